/*
 * Writes error and debug lines to the Android log, under the given tag or the app's own.
 */
package com.zalbedor.inliuzhou.Utils;

import android.util.Log;

/**
 * The app's log: a null tag becomes the app's tag.
 */
public class LogUtils {

    private static final String TAG = "inLiuzhou";

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into "null", which Log would otherwise reject.
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
