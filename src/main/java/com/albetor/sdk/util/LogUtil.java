/*
 * Keeps one process-wide log tag and offers logging entry points whose bodies are empty, so
 * calling them only evaluates the arguments.
 */
package com.albetor.sdk.util;

import android.text.TextUtils;

/**
 * Logging entry points; all of them are no-ops in this build.
 */
public final class LogUtil {
    /**
     * Shared by all callers; static fields that cache getTag or getTagOf capture whatever value
     * this holds when their class initializes.
     */
    private static String tag = "WSPX";

    private LogUtil() {
    }

    public static void setTag(String str) {
        // Null or empty input is ignored and the current tag kept.
        if (!TextUtils.isEmpty(str)) {
            tag = str;
        }
    }

    public static void logDebug(String str, String str2) {
    }

    public static void logVerbose(String str, String str2, String str3) {
    }

    public static void logWarn(String str) {
    }

    public static void logInfo(String str, String str2) {
    }

    public static void logError(String str, String str2, Throwable th) {
    }

    public static void logException(String tag, Throwable t) {
    }

    public static void logNotice(String str, String str2) {
    }

    private static void logFormatted(String str, String str2, String str3) {
    }

    public static void logMessage(String str) {
    }

    public static void logFine(String str, String str2) {
    }

    public static void logWarnWithThrowable(String str, String str2, Throwable th) {
    }

    private static void logQuiet(String str) {
    }

    public static void logThrowable(Throwable th, String str) {
    }

    public static String getTag() {
        return tag;
    }

    /**
     * The argument is ignored; every caller receives the shared tag.
     */
    public static String getTagOf(String str) {
        return tag;
    }
}
