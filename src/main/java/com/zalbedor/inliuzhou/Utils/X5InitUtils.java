/*
 * Sets up the Tencent X5 (TBS) web core for the app. init applies loader settings, registers a
 * download and install listener, and starts initX5Environment. When the core fails to load,
 * initFinish resets the SDK and starts a fresh core download, a bounded number of times per
 * process. A successful load is stored under TBS_INIT_KEY so later failures stop retrying, while
 * originalInit instead forces the system WebView.
 */
package com.zalbedor.inliuzhou.Utils;

import com.zalbedor.inliuzhou.MyApplication;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;

/**
 * 描述：X5初始化工具类，自动下载内核
 */
public class X5InitUtils {
    public static final String TAG = "X5InitUtils";
    private static final String TBS_INIT_KEY = "tbs_init_key";
    /**
     * Last known load result, set by the view-init callback and by the install-finish callback.
     */
    private static boolean mInit;
    /**
     * Retry counter held only in memory, so the limit starts over on each process start.
     */
    private static int mCount;

    private X5InitUtils() {
    }

    public static void originalInit() {
        LogUtils.e(TAG, "originalInit ======================= ");
        QbSdk.forceSysWebView();
    }

    public static void init() {
        LogUtils.e(TAG, "hasInit ========= ");
        resetSdk();
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                LogUtils.e(TAG, "onDownloadFinish=========" + i);
                // Codes 100 and 0 end here; any other finish code triggers a retry attempt.
                if (i == 100 || i == 0) {
                    return;
                }
                initFinish();
            }

            @Override
            public void onInstallFinish(int i) {
                LogUtils.e(TAG, "onInstallFinish=========" + i);
                // Only code 200 marks the core as loaded.
                mInit = i == 200;
            }

            @Override
            public void onDownloadProgress(int i) {
                LogUtils.e(TAG, "onDownloadProgress=========" + i);
            }
        });
        //x5内核初始化接口
        QbSdk.initX5Environment(MyApplication.getInstance(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                mInit = b;
                LogUtils.e(TAG, "X5加载内核是否成功:" + b);
                if (!b) {
                    // Skips retrying while a download is already running; that download's finish
                    // callback retries instead.
                    if (!TbsDownloader.isDownloading()) {
                        initFinish();
                    }
                }
                // This saved value is what later short-circuits initFinish.
                SPUtils.getInstance().put(TBS_INIT_KEY, mInit);
            }

            @Override
            public void onCoreInitFinished() {
                LogUtils.e(TAG, "X5加载内核完成");
            }
        });
    }

    /**
     * 配置TBS内核加载选项，非Wifi下也允许下载
     */
    private static void resetSdk() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        map.put("use_private_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);//非Wifi也进行下载
    }

    /**
     * 内核未加载成功时重新下载内核，超过重试次数后等待下次启动
     */
    public static boolean initFinish() {
        // Once a successful load has been saved, no more downloads are started.
        if (SPUtils.getInstance().getBoolean(TBS_INIT_KEY, false)) {
            return mInit;
        }
        // Because the check is <= 5, it passes for mCount 0 through 5, which allows six download
        // attempts.
        if (mCount <= 5) {
            mCount++;
            LogUtils.e(TAG, "重试次数:" + mCount);
            if (!mInit && !TbsDownloader.isDownloading()) {
                QbSdk.reset(MyApplication.getInstance());
                resetSdk();
                //单独下载接口
                TbsDownloader.startDownload(MyApplication.getInstance());
            }
        } else {
            LogUtils.e(TAG, "重试次数已满，下次启动再尝试");
        }
        return mInit;
    }
}
