/*
 * Thin wrappers that write a message to the Android verbose log under the given tag; the two
 * methods behave the same.
 */
package com.valtatix.util;

import android.util.Log;

public class P {
    public static void debug(String cmd, String s) {
        Log.v(cmd, s);
    }

    public static void debug_t(String cmd, String s) {
        Log.v(cmd, s);
    }
}
