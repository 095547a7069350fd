/*
 * Holds one lazily created instance over a private preferences file, built on the Application
 * instance, through which boolean flags are written and read.
 */
package com.zalbedor.inliuzhou.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalbedor.inliuzhou.MyApplication;

/**
 * 描述：应用级 SharedPreferences 工具（X5 内核初始化结果等），不依赖 Activity
 */
public class SPUtils {
    private static final String SP_NAME = "inLiuzhou_sp";
    private static SPUtils mInstance;
    private final SharedPreferences mSp;

    private SPUtils(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot create two instances on first use.
     */
    public static synchronized SPUtils getInstance() {
        if (mInstance == null) {
            mInstance = new SPUtils(MyApplication.getInstance());
        }
        return mInstance;
    }

    public void put(String key, boolean value) {
        // apply writes to disk in the background, but getBoolean sees the new value at once.
        mSp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }
}
