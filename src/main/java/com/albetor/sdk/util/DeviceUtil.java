/*
 * Gathers device, app and network facts through Android system services, the PackageManager, shell
 * commands and bundled assets, each as a standalone static call with no shared state beyond one
 * Random and a cached log tag. Most lookups catch their expected failures and return a fallback
 * instead of throwing: the package name, an empty string, an empty list, null or true. The two
 * telephony getters catch nothing, so their failures reach the caller. It also formats the current
 * time, tells whether the caller runs on the main thread and joins strings.
 */
package com.albetor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.albetor.sdk.core.ErrorReporter;
import com.albetor.sdk.core.crypto.DigestUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public final class DeviceUtil {
    /**
     * getTagOf ignores its argument and returns LogUtil's tag as it stands when this class
     * initializes, so a later setTag does not change this field.
     */
    private static final String logTag = LogUtil.getTagOf("WspxUtil");
    /**
     * One instance is shared by every getRandom caller; java.util.Random is safe to use from
     * several threads.
     */
    private static final Random random = new Random();

    private DeviceUtil() {
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns an empty string when the package cannot be found or has no signatures.
     */
    public static String getSignatureMd5(Context context) {
        String md5 = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, even when the package reports several.
            if (pi != null && pi.signatures != null && pi.signatures.length > 0) md5 = DigestUtil.toMd5Hex(pi.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException pnfe) {
            LogUtil.logException("signed md5", pnfe);
        }
        return md5;
    }

    /**
     * Falls back to the package name when the label cannot be read.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        String result = pkg;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            if (ai != null) {
                result = pm.getApplicationLabel(ai).toString();
            }
        } catch (PackageManager.NameNotFoundException ex) {
            LogUtil.logFine(logTag, ex.toString());
        } catch (SecurityException se) {
            LogUtil.logFine(logTag, se.toString());
        }
        return result;
    }

    /**
     * Returns null when the package info is missing or its version name is unset.
     */
    public static String getAppVersionName(Context context) {
        String ver = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException nfe) {
            LogUtil.logInfo(logTag, "Could not determine package version");
        }
        return ver;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Exceptions thrown by getDeviceId, such as a SecurityException without phone-state
     * permission, are not caught here.
     */
    public static String getDeviceId2(Context context) {
        String deviceId = getTelephonyManager(context).getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            // Note the lower-case fallback here versus "Unknown" in getSubscriberId2; callers
            // comparing against these strings must match each exactly.
            deviceId = "unknown";
        }
        return deviceId;
    }

    public static String getSubscriberId2(Context context) {
        String subscriber = getTelephonyManager(context).getSubscriberId();
        if (TextUtils.isEmpty(subscriber)) {
            subscriber = "Unknown";
        }
        return subscriber;
    }

    public static String getFormattedTimestamp() {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe; it uses the default locale and time zone.
        SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        return timestamp.format(new Date());
    }

    private static String getFormattedDateTime() {
        SimpleDateFormat datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return datetime.format(new Date());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics of the default display only.
        display.getMetrics(metrics);
        return metrics;
    }

    public static String getCpuAbi() {
        String abi = Build.CPU_ABI;
        // Any ABI containing "arm" or "ARM" counts. For example "armeabi-v7a" becomes "arm", while
        // "x86" passes through unchanged.
        if (abi.contains("arm") || abi.contains("ARM")) {
            abi = "arm";
        }
        return abi;
    }

    public static boolean isWapNetwork(Context context) {
        // Starts as true so that an exception thrown before either assignment leaves the result
        // true.
        boolean isWap = true;
        try {
            NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
            // No active network counts as not WAP.
            if (networkInfo == null) isWap = false;
            else {
                String extraInfo = networkInfo.getExtraInfo();
                LogUtil.logVerbose(logTag, "The wap is", extraInfo);
                // Only an extra-info value equal to "3gwap", ignoring case, counts as WAP.
                isWap = extraInfo != null && extraInfo.equalsIgnoreCase("3gwap");
            }
        } catch (Throwable ex) {
            // a failed check is treated as a WAP network
        }
        return isWap;
    }

    public static List<String> getDnsServers() {
        List<String> dnsServers = new ArrayList<String>();
        // Each getprop call yields at most its non-empty output lines, so the list is empty when
        // both properties are unset or the commands fail.
        dnsServers.addAll(runCommandLines("getprop net.dns1"));
        dnsServers.addAll(runCommandLines("getprop net.dns2"));
        return dnsServers;
    }

    private static List<String> runCommandLines(String command) {
        List<String> result = new ArrayList<String>();
        Process process = null;
        BufferedReader br = null;
        InputStream is = null;
        try {
            process = Runtime.getRuntime().exec(command);
            is = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            // Standard output is drained to the end before waitFor, so the child cannot stall on a
            // full pipe while this thread waits.
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    result.add(line);
                }
            }
            process.waitFor();
        } catch (InterruptedException ignored) {
        } catch (Throwable t) {
            LogUtil.logException("get dns list", t);
            // Any other failure is logged and reported together with the command text, and the
            // partial result is returned.
            ErrorReporter.getInstance().report(t, command);
        } finally {
            if (process != null) process.destroy();
            // Closing the reader also closes the wrapped stream; the else branch closes the raw
            // stream only when the reader was never built.
            if (br != null) try {
                br.close();
            } catch (IOException ignored) {
            }
            else if (is != null) try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    public static List<String> getSupportedAbis(Context context) {
        List<String> result = new ArrayList<String>();
        // "arm" is always listed first; "x86" is added only when the asset below opens.
        result.add("arm");
        InputStream is = null;
        try {
            is = context.getAssets().open("x86/wspx.tmp");
            result.add("x86");
            // The stream is closed only on this path; when open fails, is stays null.
            is.close();
            LogUtil.logDebug(logTag, "support x86");
        } catch (IOException e) {
            LogUtil.logNotice(logTag, "The sdk not support x86");
        }
        return result;
    }

    /**
     * Returns null on any failure, including the exception Android throws for a blocking lookup
     * made on the main thread.
     */
    public static String resolveHostAddress(String host) {
        String address = null;
        try {
            address = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            LogUtil.logInfo(logTag, "caught unknown host exception");
        } catch (Throwable ex) {
            LogUtil.logError(logTag, "unknown error", ex);
        }
        return address;
    }

    public static boolean isMainThread() {
        // True only when the calling thread is the one bound to the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static String concat(String s, String and) {
        StringBuilder sb = new StringBuilder();
        // StringBuilder appends a null argument as the text "null", so this never throws on null
        // input.
        sb.append(s);
        sb.append(and);
        return sb.toString();
    }

    public static Random getRandom() {
        return random;
    }
}
