/*
 * Stand-in for the Tencent XG push SDK's manager (com.tencent.android.tpush; not rebuilt). There is
 * no push service here: registerPush answers the way the service answers its caller, with the
 * "register" FEEDBACK broadcast (a device token, error code 0) to the app's XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

    /**
     * Each call sends a new random token; the SDK keeps one token per install.
     */
    public static void registerPush(Context context) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", "register");
        intent.putExtra("token", UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }
}
