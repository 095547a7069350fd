/*
 * Stand-in for the Youzan mall SDK (com.youzan.androidsdk; not rebuilt): the app starts it and
 * tells it when the user signed out. There is no mall session here, so the calls are accepted and
 * do nothing.
 */
package com.youzan.androidsdk;

import android.content.Context;

public final class YouzanSDK {

    private YouzanSDK() {
    }

    public static void init(Context context, String clientId) {
    }

    public static void userLogout(Context context) {
    }
}
