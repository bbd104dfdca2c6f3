/*
 * Static logging helpers taking a tag and a message; each one returns at once when the message is
 * null or empty, which TextUtils.isEmpty treats alike.
 */
package com.torletec.zhuozan.framework.base;

import android.text.TextUtils;

public class AppLogger {
    public static void verbose(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    public static void info(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    public static void warn(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    /**
     * The throwable is not checked; only an empty message ends the call early.
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    public static void debug(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }
}
