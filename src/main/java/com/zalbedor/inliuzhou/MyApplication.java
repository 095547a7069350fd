/*
 * Holds process-wide state in public fields that screens read and write through getInstance. It
 * keeps its own stack of live activities from lifecycle callbacks, and buffers share events in
 * SharedPreferences until a background upload sends them. Nothing third-party starts in onCreate;
 * initSDK starts the SDKs later. Share entries are written by saveShareLog and cleared by
 * uploadShareLog, and both hold the application's own lock while changing the stored log.
 */
package com.zalbedor.inliuzhou;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.android.tpush.XGPushManager;
import com.youzan.androidsdk.YouzanSDK;
import com.zalbedor.inliuzhou.Model.BottomTabInfo;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.revelations_Config;
import com.zalbedor.inliuzhou.Model.server_Config;
import com.zalbedor.inliuzhou.Model.version_index;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.TTSUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.X5InitUtils;
import com.zalbedor.inliuzhou.Utils.X5ProcessInitService;

import java.net.URLEncoder;
import java.util.ArrayList;
import com.zalbedor.inliuzhou.View.MyFloatView;

/**
 * The application: what the version feed hands over (version, server lists, upload servers),
 * data prefetched for the home screen, the player state, the last location, the share log, and
 * the SDKs started once the user has accepted the privacy policy.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before that.
     */
    private static MyApplication instance;
    /**
     * Ordered oldest to newest, with the last resumed activity moved to the end. Every access
     * locks the list itself.
     */
    private static final ArrayList<Activity> activities = new ArrayList<>();

    public version_index version = new version_index();
    public String hash;
    public int silence = 0;
    public int showBeiZi = 0;
    public ArrayList<server_Config> httpServer = new ArrayList<>();
    public ArrayList<server_Config> webServiceServer = new ArrayList<>();
    public ArrayList<server_Config> imageServer = new ArrayList<>();
    public ArrayList<revelations_Config> revelations = new ArrayList<>();
    public ArrayList<revelations_Config> web_revelations = new ArrayList<>();
    /**
     * Index of the server in use in the server lists.
     */
    public int serverNum = 0;
    public int commentRemind = 0;

    public ArrayList<FusionResult> preHomePageResultsV3;
    public ArrayList<FusionResult> preHomePageResults;
    public ArrayList<FusionResult> preHomePageResultsV2;
    public BottomTabInfo preBottomTabInfo;
    public long lastGetWeatherTime = 0;
    public int currentHomePage = 0;

    public long last_gps_time = 0;
    /**
     * gps_lat and gps_lng both 0 is read by SensorsDataAPIHelper.saveGPS as having no location.
     */
    public double gps_lat = 0;
    public double gps_lng = 0;

    /**
     * What the floating player bar controls: 0 speech, 1 audio/video.
     */
    public int mTXVodOrTTS = MyFloatView.TTS;
    public boolean isInitSDK = false;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The activity in front (the most recently created one still alive), or null.
     */
    public static Activity currentActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * Closes every screen of the app.
     */
    public static void appExit() {
        ArrayList<Activity> all;
        synchronized (activities) {
            // Iterates a copy so the lock is not held while calling finish, and the loop never
            // walks the list that destroy callbacks change.
            all = new ArrayList<>(activities);
        }
        for (Activity a : all) {
            a.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        synchronized (activities) {
            activities.clear();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (activities) {
                    // Remove-then-add moves an already listed activity to the end without
                    // duplicating it. The last resumed activity is then reported as current even
                    // when another was created after it.
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    /**
     * Starts the SDKs; GuideActivity calls it once the privacy policy is accepted.
     */
    public void initSDK() {
        // Set before any SDK starts, so it is already true if one of the init calls below throws.
        isInitSDK = true;
        // analytics: no collection server is configured, so events stay on the device
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(""));
        X5InitUtils.init();
        // pre-initialises the X5 core in the web pages' process
        startService(new Intent(this, X5ProcessInitService.class));
        TTSUtils.getInstance().init();
        // push, unless the switch in GeneralActivity turned it off: the result comes back to
        // Receiver/MessageReceiver
        if (BaseTools.GetBoolean("ispushon")) {
            XGPushManager.registerPush(this);
        }
        // the mall
        YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID");
    }

    /**
     * One preferences file with key "log". Each entry is type, url and time in milliseconds joined
     * by tabs, one entry per line.
     */
    private SharedPreferences shareLog() {
        return getSharedPreferences("shareLog", Context.MODE_PRIVATE);
    }

    /**
     * Keeps a share (platform, address) until uploadShareLog hands it to the server.
     */
    public synchronized void saveShareLog(String type, String url) {
        String log = shareLog().getString("log", "");
        String entry = type + "\t" + url + "\t" + System.currentTimeMillis();
        // The first entry gets no leading newline. The method is synchronized so an append never
        // interleaves with the rewrite in uploadShareLog.
        shareLog().edit().putString("log", log.isEmpty() ? entry : log + "\n" + entry).apply();
    }

    /**
     * Sends the kept shares to the server (Add_Share_Log.aspx) and drops those it took.
     */
    public void uploadShareLog() {
        // Sends a snapshot; entries saved during the upload are not in it and stay for the next
        // call.
        final String log = shareLog().getString("log", "");
        if (log.isEmpty()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> sent = new ArrayList<>();
                GetURLString loader = new GetURLString();
                for (String entry : log.split("\n")) {
                    String[] p = entry.split("\t");
                    // An entry that throws, when sending or when it has fewer than three fields,
                    // is logged and kept. Any return from GetString counts as sent.
                    try {
                        loader.GetString(Utils.Get_httpServer_URL(MyApplication.this) + "Add_Share_Log.aspx?type="
                                + URLEncoder.encode(p[0], "UTF-8") + "&url=" + URLEncoder.encode(p[1], "UTF-8")
                                + "&time=" + p[2]);
                        sent.add(entry);
                    } catch (Exception e) {
                        LogUtils.e("MyApplication", "share log not sent: " + e);
                    }
                }
                // Re-reads the current log under the same lock as saveShareLog and keeps every
                // entry not sent. For example, with log "a\nb", a sent and c added meanwhile, the
                // result is "b\nc".
                synchronized (MyApplication.this) {
                    ArrayList<String> keep = new ArrayList<>();
                    for (String entry : shareLog().getString("log", "").split("\n")) {
                        // Splitting an empty log yields one empty string, which this check drops.
                        // When nothing is left the stored log becomes empty, and the next upload
                        // returns at once.
                        if (!entry.isEmpty() && !sent.contains(entry)) keep.add(entry);
                    }
                    shareLog().edit().putString("log", TextUtils.join("\n", keep)).apply();
                }
            }
        }).start();
    }
}
