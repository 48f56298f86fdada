/*
 * Robolectric tests for DeviceUtil, run against the test Application. Each test first shapes the
 * simulated environment: package info, telephony and connectivity shadows, display size, Build
 * fields, a property file or an asset APK. It then checks what DeviceUtil reads back, including
 * the fallback values it returns when data is missing or a lookup fails.
 */
package com.albetor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    /**
     * Robolectric resets this application between tests, so edits to its package info do not carry
     * over to other tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the PackageInfo that the shadow package manager keeps for this app; changing its
     * fields changes what later package queries return.
     */
    private PackageInfo ownPackage() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    @Test
    public void appIdentity() {
        ownPackage().applicationInfo.nonLocalizedLabel = "Demo App";
        ownPackage().versionName = "2.1";

        assertEquals(app.getPackageName(), DeviceUtil.getPackageName(app));
        assertEquals("Demo App", DeviceUtil.getAppLabel(app));
        assertEquals("2.1", DeviceUtil.getAppVersionName(app));
        assertEquals(app.getFilesDir().getAbsolutePath(), DeviceUtil.getFilesDirPath(app));
    }

    @Test
    public void signatureMd5HashesOnlyTheFirstSignature() {
        // Two signatures are set, but the expected digest comes from the first one alone, so the
        // second must not affect the result.
        ownPackage().signatures = new Signature[] {new Signature("abc".getBytes()), new Signature("def".getBytes())};

        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtil.getSignatureMd5(app));
    }

    @Test
    public void missingPackageOrSignaturesFallBack() {
        // The default package has no signatures set, which gives an empty string rather than an
        // exception.
        assertEquals("", DeviceUtil.getSignatureMd5(app));

        // Once the package is gone, the label falls back to the package name, the version name to
        // null and the signature digest to an empty string.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        assertEquals(app.getPackageName(), DeviceUtil.getAppLabel(app));
        assertNull(DeviceUtil.getAppVersionName(app));
        assertEquals("", DeviceUtil.getSignatureMd5(app));
    }

    @Test
    public void phoneIdentitiesAndTheirPlaceholders() {
        shadowOf(DeviceUtil.getTelephonyManager(app)).setDeviceId("358240051111110");
        shadowOf(DeviceUtil.getTelephonyManager(app)).setSubscriberId("460001234567890");
        assertEquals("358240051111110", DeviceUtil.getDeviceId2(app));
        assertEquals("460001234567890", DeviceUtil.getSubscriberId2(app));

        // The placeholders differ: an empty device ID gives lowercase "unknown", while a null
        // subscriber ID gives capitalized "Unknown".
        shadowOf(DeviceUtil.getTelephonyManager(app)).setDeviceId("");
        shadowOf(DeviceUtil.getTelephonyManager(app)).setSubscriberId(null);
        assertEquals("unknown", DeviceUtil.getDeviceId2(app));
        assertEquals("Unknown", DeviceUtil.getSubscriberId2(app));
    }

    @Test
    public void wapCheck() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(DeviceUtil.getConnectivityManager(app)).setActiveNetworkInfo(mobile);
        // Extra info "3GWAP" counts as WAP and "3gnet" does not; with no active network at all the
        // result is false.
        shadowOf(mobile).setExtraInfo("3GWAP");
        assertTrue(DeviceUtil.isWapNetwork(app));

        shadowOf(mobile).setExtraInfo("3gnet");
        assertFalse(DeviceUtil.isWapNetwork(app));

        shadowOf(DeviceUtil.getConnectivityManager(app)).setActiveNetworkInfo(null);
        assertFalse(DeviceUtil.isWapNetwork(app));
    }

    @Test
    public void failedWapCheckCountsAsWap() {
        // With getSystemService returning null the check cannot finish, and this failure is
        // reported as WAP (true), not as non-WAP.
        assertTrue(DeviceUtil.isWapNetwork(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        }));
    }

    private static void setDeviceProperties(String lines) throws IOException {
        // Overwrites the file named by the GETPROP_FILE environment variable with key=value lines,
        // so the test run must set that variable.
        try (FileWriter writer = new FileWriter(System.getenv("GETPROP_FILE"))) {
            writer.write(lines);
        }
    }

    @Test
    public void dnsServersComeInOrder() throws Exception {
        // The file lists net.dns2 before net.dns1, yet the result puts dns1 first, so the order
        // follows the property names, not the file.
        setDeviceProperties("net.dns2=192.0.2.2\nnet.dns1=192.0.2.1\n");

        assertEquals(Arrays.asList("192.0.2.1", "192.0.2.2"), DeviceUtil.getDnsServers());
    }

    @Test
    public void unsetDnsServerAddsNothing() throws Exception {
        // With net.dns2 absent the list has one entry, not an empty or null second element.
        setDeviceProperties("net.dns1=192.0.2.1\n");

        assertEquals(Collections.singletonList("192.0.2.1"), DeviceUtil.getDnsServers());
    }

    @Test
    public void displayMetricsOfTheDefaultDisplay() {
        // Width 480 and height 800 set on the default display must come back unchanged in the
        // returned metrics.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(480);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(800);

        DisplayMetrics metrics = DeviceUtil.getDisplayMetrics(app);
        assertEquals(480, metrics.widthPixels);
        assertEquals(800, metrics.heightPixels);
    }

    @Test
    public void cpuAbi() {
        // "armeabi-v7a" is reported as "arm", while "x86_64" passes through unchanged.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
        assertEquals("arm", DeviceUtil.getCpuAbi());

        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        assertEquals("x86_64", DeviceUtil.getCpuAbi());
    }

    @Test
    public void supportedAbisListX86OnlyWithTheMarkerAsset() throws Exception {
        // Without the marker asset only "arm" is listed.
        assertEquals(Arrays.asList("arm"), DeviceUtil.getSupportedAbis(app));

        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // An empty zip entry at assets/x86/wspx.tmp is enough for the asset to exist, and that
            // makes "x86" appear after "arm".
            zip.putNextEntry(new ZipEntry("assets/x86/wspx.tmp"));
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        assertEquals(Arrays.asList("arm", "x86"), DeviceUtil.getSupportedAbis(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }));
    }

    @Test
    public void hostLookup() {
        // A name that resolves gives its textual address; the reserved .invalid domain never
        // resolves and gives null instead of an exception.
        assertEquals("127.0.0.1", DeviceUtil.resolveHostAddress("localhost"));
        assertNull(DeviceUtil.resolveHostAddress("no-such-host.invalid"));
    }

    @Test
    public void timestampIsNowToTheMinute() throws Exception {
        // The timestamp only has minute precision, so the start time is cut down to its minute,
        // e.g. 12:34:56.789 becomes 12:34:00.000, before the parsed value is compared with it.
        long before = System.currentTimeMillis() / 60000 * 60000;
        String timestamp = DeviceUtil.getFormattedTimestamp();

        assertTrue(timestamp, timestamp.matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}"));
        long parsed = new SimpleDateFormat("yyyy-MM-dd-HH-mm").parse(timestamp).getTime();
        assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
    }

    @Test
    public void mainThreadCheck() throws Exception {
        assertTrue(DeviceUtil.isMainThread());

        // A one-element array lets the Runnable pass its result out; it starts as true, so the
        // assertion fails unless the thread really ran and reported false.
        final boolean[] onOtherThread = {true};
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                onOtherThread[0] = DeviceUtil.isMainThread();
            }
        });
        other.start();
        // Joining before the read makes sure the other thread has finished and its write can be
        // seen.
        other.join();
        assertFalse(onOtherThread[0]);
    }

    @Test
    public void smallHelpers() {
        assertEquals("ab", DeviceUtil.concat("a", "b"));
        // A null part is appended as the text "null", the same as Java string concatenation.
        assertEquals("anull", DeviceUtil.concat("a", null));
        // getRandom hands back the same instance on every call.
        assertSame(DeviceUtil.getRandom(), DeviceUtil.getRandom());
    }
}
