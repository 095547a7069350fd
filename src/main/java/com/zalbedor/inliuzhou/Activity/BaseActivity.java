/*
 * Base for the app's activities: onCreate hides the action bar, records screen width and night
 * mode, and opens the shared preferences once. It then calls the subclass's init and registers a
 * connectivity receiver, which onDestroy unregisters. Subclasses can rely on mContext,
 * mScreenWidth and sp being set before init runs. It also pins the font scale to 1 on every resume
 * and offers permission, toast and preference helpers. When the night mode changes, it restarts
 * the app's launch activity.
 */
package com.zalbedor.inliuzhou.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalbedor.inliuzhou.BroadcastReceicer.NetBroadcastReceiver;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public abstract class BaseActivity extends AppCompatActivity implements NetBroadcastReceiver.NetChangeListener {

    public int mScreenWidth = 0;
    /**
     * Starts as 0x10 (Configuration.UI_MODE_NIGHT_NO) and onCreate overwrites it with the current
     * night bits; onConfigurationChanged compares against it.
     */
    public int currentNightMode = 0x10;
    /**
     * Static, so every activity shares one preferences handle, opened by the first activity
     * created.
     */
    public static SharedPreferences sp = null;
    /**
     * Holds the most recently created activity; onDestroy sets it back to null.
     */
    public static NetBroadcastReceiver.NetChangeListener netEvent = null;
    private NetBroadcastReceiver networkChangeReceiver;
    public static SharedPreferences.Editor editor;
    public Dialog mNoConnectDialog;
    public Context mContext;
    public String cid = "99999";
    /**
     * When true, onWindowFocusChanged hides the navigation bar.
     */
    public boolean isHideNavigation = false;

    /**
     * Called from onCreate after mContext, mScreenWidth and sp are set, but before the subclass's
     * own onCreate code, so no content view exists yet.
     */
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mContext = this;
        currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        netEvent = this;
        mScreenWidth = Utils.getWindowsWidth(this);
        if (sp == null) {
            //系统信息保存
            sp = this.getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE);
        }
        //初始化
        init();
        //网络监听注册
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetBroadcastReceiver();
        // Registered once per onCreate and paired with unregisterReceiver in onDestroy.
        registerReceiver(networkChangeReceiver, filter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again on every focus gain so the bars are hidden after dialogs or other windows;
        // sticky immersive mode lets a swipe show them briefly.
        if (isHideNavigation && hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Resources resources = getResources();
        // 修改字体大小后，导致app内所有字体变化
        // KEY_1：修改Configuration字体大小的缩放比例
        Configuration configuration = resources.getConfiguration();
        // Runs on every resume, so a system font size change made while this activity was paused
        // is undone when the user returns.
        configuration.fontScale = 1f;
        // KEY_2：将修改后的Configuration更新到DisplayMetrics
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        netEvent = null;
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }

    /**
     * 点击返回按钮触发
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity here, and the default key handling still runs
                // afterwards.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 动态权限检查
     * 请求的权限字符串参考android.Manifest.permission
     *
     * @param permissions: 请求的权限
     * @return 授权结果
     */
    public boolean hasPermission(String... permissions) {
        // Returns false at the first permission not granted; with no arguments it returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     */
    public void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Hook for subclasses; it does nothing by default and receives only the request code and the
     * grant results.
     */
    public void doRequestPermissionsResult(int requestCode, int[] grantResults) {

    }

    public Toast toast;

    /**
     * Ignores null or blank text. One Toast is reused: its text is replaced, any toast on screen
     * is cancelled, and the new one appears 200 ms later, with errors swallowed. The delayed
     * Handler binds to the calling thread's looper, so callers need a looper thread such as the
     * main thread.
     */
    public void showToast(String tip) {
        try {
            if (tip != null) {
                if (!TextUtils.isEmpty(tip.trim())) {
                    if (toast == null) {
                        toast = Toast.makeText(mContext, tip, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(tip);
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.cancel();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                toast.show();
                            } catch (Exception e) {

                            }

                        }
                    }, 200);
                }
            }
        } catch (Exception e) {
        }

    }

    public void showNoConnectDialog() {
        mNoConnectDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("网络异常")
                .setMessage("没有可用网络")
                .setPositiveButton("设置网络",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //跳转到网络设置界面
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    startActivity(new Intent(
                                            Settings.ACTION_SETTINGS));
                                } else {
                                    startActivity(new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS));
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelling the dialog also closes this activity.
                                finish();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                            }
                        })
                .create();
        mNoConnectDialog.show();
    }

    @Override
    public void onNetChange(boolean netWorkState) {
    }

    /**
     * Returns -1 when the key is missing.
     */
    public int GetVal(String key) {
        return sp.getInt(key, -1);
    }

    public void SetVal(String key, int val) {
        // commit writes synchronously on the calling thread; the editor is kept in the static
        // field.
        editor = sp.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public String GetValString(String key) {
        // Returns null when the key is missing.
        return sp.getString(key, null);
    }

    public void SetValString(String key, String val) {
        editor = sp.edit();
        editor.putString(key, val);
        editor.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newNightMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        LogUtils.e(null, "BaseActivity currentNightMode = " + currentNightMode);
        LogUtils.e(null, "BaseActivity newNightMode = " + newNightMode);

        // Only a real change of the night bits restarts, for example 0x10 to 0x20 when night mode
        // turns on. The app's launch activity is started with CLEAR_TOP, and this one finishes
        // with no transition animation.
        if (newNightMode != currentNightMode) {
            currentNightMode = newNightMode;

            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            BaseActivity.this.finish();
            overridePendingTransition(0, 0);
        }

    }
}
