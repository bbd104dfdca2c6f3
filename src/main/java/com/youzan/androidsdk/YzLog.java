/*
 * Android logger under one tag, silent until setEnabled(true) is called. Each message is prefixed
 * with the caller's file, line and capitalized method name, read from the current thread's stack
 * trace.
 */
package com.youzan.androidsdk;

import android.text.TextUtils;
import android.util.Log;

public final class YzLog {
    private static final String TAG = "YZSDK";

    private static boolean isEnabled = false;

    public static boolean isEnabled() {
        return isEnabled;
    }


    public static void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static void warn(String msg) {
        // Empty or null messages are dropped even when logging is enabled.
        if (!isEnabled() || TextUtils.isEmpty(msg)) {
            return;
        }
        Log.w(TAG, buildLogMessage(msg));
    }

    public static void error(Object object) {
        if (!isEnabled() || object == null) {
            return;
        }
        Log.e(TAG, buildLogMessage(object));
    }

    private static String buildLogMessage(Object object) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements.length > 4) {
            String fileName = elements[4].getFileName();
            String methodName = elements[4].getMethodName();
            int lineNum = elements[4].getLineNumber();

            // Only the first character is upper-cased, so run becomes Run.
            methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
            StringBuilder builder = new StringBuilder(24);
            builder.append("(")
                    .append(fileName)
                    .append(':')
                    .append(lineNum).append(")->")
                    .append(methodName)
                    .append(" : ")
                    .append(object == null ? "CONTENT IS NONE" : object.toString());
            return builder.toString();
        }

        // Reached only when the stack is too shallow to name a caller, and the message itself is
        // then not logged.
        return "CONTENT IS NONE";
    }
}
