/*
 * Process-wide singleton that hands each reported throwable, with the command that failed, to
 * LogUtil.logThrowable.
 */
package com.albetor.sdk.core;

import com.albetor.sdk.util.LogUtil;

public final class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return instance;
    }

    /**
     * Reports the failure with the command that failed.
     */
    public void report(Throwable th, String command) {
        LogUtil.logThrowable(th, command);
    }
}
