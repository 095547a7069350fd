/*
 * Stand-in for the Youzan mall SDK (com.youzan.androidsdk; not rebuilt): the app only tells it
 * that the user signed out. There is no mall session here, so the call is accepted and does
 * nothing.
 */
package com.youzan.androidsdk;

import android.content.Context;

public final class YouzanSDK {

    private YouzanSDK() {
    }

    public static void userLogout(Context context) {
    }
}
