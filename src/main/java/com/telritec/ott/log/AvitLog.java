/*
 * Wraps android.util.Log so any object can be logged; String.valueOf turns a null message into the
 * text "null".
 */
package com.telritec.ott.log;

import android.util.Log;

public class AvitLog {

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
