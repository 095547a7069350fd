/*
 * Forwards connectivity changes to whichever listener is held in the static BaseActivity.netEvent,
 * passing the result of Utils.isConnect at that moment.
 */
package com.zalbedor.inliuzhou.BroadcastReceicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Utils.Utils;

/**
 * Tells the current screen (BaseActivity.netEvent) when the network comes or goes.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetChangeListener {
        void onNetChange(boolean netWorkState);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts are ignored, and so is this one when no listener is set.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && BaseActivity.netEvent != null) {
            BaseActivity.netEvent.onNetChange(Utils.isConnect(context));
        }
    }
}
