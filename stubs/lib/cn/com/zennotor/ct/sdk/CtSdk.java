/*
 * Stand-in for the maker's SDK (cn.com.zennotor.ct.sdk; not rebuilt): its log, written to the
 * Android log under the tag "CtSdk".
 */
package cn.com.zennotor.ct.sdk;

import android.util.Log;

public final class CtSdk {

    private CtSdk() {
    }

    public static void log(String message) {
        Log.i("CtSdk", String.valueOf(message));
    }
}
