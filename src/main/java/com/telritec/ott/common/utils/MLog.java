/*
 * Writes info and error log lines under one tag, each prefixed with the class, method and line
 * taken from a stack trace that the caller passes in.
 */
package com.telritec.ott.common.utils;

import android.util.Log;

/** Logs with the calling class and method, taken from the caller's stack. */
public class MLog {

    private static final String TAG = "MLog";

    private static String where(StackTraceElement[] stack) {
        // Element 1 is used, with element 0 as the fallback for a one-element array; an empty
        // array throws.
        StackTraceElement e = stack.length > 1 ? stack[1] : stack[0];
        return e.getClassName() + "." + e.getMethodName() + "(" + e.getLineNumber() + ") ";
    }

    public static void i(StackTraceElement[] stack) {
        Log.i(TAG, where(stack));
    }

    public static void i(StackTraceElement[] stack, String msg) {
        Log.i(TAG, where(stack) + msg);
    }

    public static void e(StackTraceElement[] stack, Exception e) {
        Log.e(TAG, where(stack), e);
    }
}
