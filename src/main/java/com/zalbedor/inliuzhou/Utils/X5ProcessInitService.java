/*
 * Android Service whose onCreate pre-initializes the X5 web core with QbSdk.preInit in the process
 * the service runs in, and only logs whether the core loaded.
 */
package com.zalbedor.inliuzhou.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 描述： 子进程服务类
 */
public class X5ProcessInitService extends Service {
    private static final String TAG = "X5InitUtils";
    @Override
    public void onCreate() {
        //在子进程中预初始化X5内核
        QbSdk.preInit(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {
                //x5內核初始化完成的回调，为true表示x5內核加载成功
                LogUtils.e(TAG, "X5ProcessInitService init web process x5: " + b);
            }
        });
    }
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e(TAG, "X5ProcessInitService Service OnBind");
        return null;
    }
}
