/*
 * pageData and contentData hold the property sets several events share, and nonNull keeps every
 * string property present even when its argument is null. PageStart and PageEnd share a static map
 * of start times. A page's stay time is reported only when PageEnd gets the same page name and
 * content id that PageStart did. Login, Logout and saveGPS call the SensorsDataAPI instance
 * directly rather than EventReporter.
 */
package com.zalbedor.inliuzhou.SensorsDataUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.Utils.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;

import cn.gx.city.EventReporter;

/**
 * 神策数据上报：每个方法把自己的属性放进一个 JSONObject，经 cn.gx.city.EventReporter 上报；
 * 登录、退出登录使用 SensorsDataAPI 的 login/logout（用户ID取自 SharedPreferences "inLiuzhou" 的 userid）。
 * 上报失败只记日志，不影响调用者。
 */
public class SensorsDataAPIHelper {
    private static final String TAG = "SensorsDataAPIHelper";

    /**
     * 页面开始时间，键为 页面名|内容ID，PageEnd 用它计算停留时长
     */
    private static final HashMap<String, Long> mPageStartTimes = new HashMap<>();

    /**
     * Goes through MyApplication.getInstance, so it only works once the application has been
     * created.
     */
    private static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE);
    }

    /**
     * Android's JSONObject.put drops the key when given null, so mapping null to an empty string
     * keeps every property in the event.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * 登录：loginId 为空时使用已保存的用户ID；未登录（userid 不大于0）时不上报。
     * 两个 int 参数所有调用者都传 0，不参与上报。
     */
    public static void Login(String loginId, int type, int flag) {
        try {
            String id = loginId;
            if (TextUtils.isEmpty(id)) {
                // A missing key reads as -1, and a stored 0 or below also counts as logged out.
                // For example, loginId null with userid 0 returns without login.
                int userid = getPreferences().getInt("userid", -1);
                if (userid > 0) {
                    id = String.valueOf(userid);
                }
            }
            if (TextUtils.isEmpty(id)) {
                LogUtils.e(TAG, "Login 未登录，不上报");
                return;
            }
            // An explicit loginId is passed as given, without comparing it to the stored id.
            SensorsDataAPI.sharedInstance().login(id);
        } catch (Exception e) {
            LogUtils.e(TAG, "Login e = " + e);
        }
    }

    /**
     * Does not touch the stored userid, so a later Login with no loginId logs in again while that
     * id is still positive.
     */
    public static void Logout() {
        try {
            SensorsDataAPI.sharedInstance().logout();
        } catch (Exception e) {
            LogUtils.e(TAG, "Logout e = " + e);
        }
    }

    /**
     * 把最近一次定位（MyApplication.gps_lat/gps_lng）交给神策，之后的事件都带上经纬度；没有定位时清除
     */
    public static void saveGPS() {
        try {
            double lat = MyApplication.getInstance().gps_lat;
            double lng = MyApplication.getInstance().gps_lng;
            // 0,0 is taken as no location, and one non-zero coordinate is enough. For example, lat
            // 0 and lng 109.4 is still sent.
            if (lat != 0 || lng != 0) {
                SensorsDataAPI.sharedInstance().setGPSLocation(lat, lng);
            } else {
                SensorsDataAPI.sharedInstance().clearGPSLocation();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "saveGPS e = " + e);
        }
    }

    /**
     * 打开设置菜单
     */
    public static void menuClickCount() {
        try {
            JSONObject data = new JSONObject();
            data.put("menu_name", "设置");
            EventReporter.INSTANCE.trackEvent("menuClickCount", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "menuClickCount e = " + e);
        }
    }

    /**
     * The keyword is not checked, so null or empty searches are reported too, with keyword "".
     */
    public static void Search(String keyword) {
        try {
            JSONObject data = new JSONObject();
            data.put("keyword", nonNull(keyword));
            EventReporter.INSTANCE.trackEvent("search", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "Search e = " + e);
        }
    }

    /**
     * 网页中打开原生界面/第三方服务
     */
    public static void thirdService(String serviceName, String title, String url, String from, String contentId) {
        try {
            JSONObject data = new JSONObject();
            // contentId goes under content_id, the key the other events also use for content ids.
            data.put("service_name", nonNull(serviceName));
            data.put("content_name", nonNull(title));
            data.put("content_url", nonNull(url));
            data.put("service_from", nonNull(from));
            data.put("content_id", nonNull(contentId));
            EventReporter.INSTANCE.trackEvent("thirdService", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "thirdService e = " + e);
        }
    }

    /**
     * Shared by PageStart and PageEnd so both events carry the same seven properties. It throws
     * only what JSONObject.put throws, which callers catch.
     */
    private static JSONObject pageData(String page, String url, String id, String subject, String keyword, String contentType, int sourceType) throws Exception {
        JSONObject data = new JSONObject();
        data.put("page_name", nonNull(page));
        data.put("page_url", nonNull(url));
        data.put("content_id", nonNull(id));
        data.put("content_name", nonNull(subject));
        data.put("keyword", nonNull(keyword));
        data.put("content_type", nonNull(contentType));
        data.put("source_type", sourceType);
        return data;
    }

    public static void PageStart(String page, String url, String id, String subject, String keyword, String contentType, int sourceType) {
        try {
            synchronized (mPageStartTimes) {
                // The key is page|id with nulls as empty strings, so a null id and an empty id
                // share a key. A second PageStart for the same key replaces the earlier time.
                mPageStartTimes.put(nonNull(page) + "|" + nonNull(id), System.currentTimeMillis());
            }
            // The start time is recorded before the event is built, so it is kept even if
            // reporting then throws.
            EventReporter.INSTANCE.trackEvent("pageStart", pageData(page, url, id, subject, keyword, contentType, sourceType));
        } catch (Exception e) {
            LogUtils.e(TAG, "PageStart e = " + e);
        }
    }

    /**
     * 页面结束，带上自 PageStart 起的停留时长（秒）
     */
    public static void PageEnd(String page, String url, String id, String subject, String keyword, String contentType, int sourceType) {
        try {
            JSONObject data = pageData(page, url, id, subject, keyword, contentType, sourceType);
            Long start;
            synchronized (mPageStartTimes) {
                // remove makes each start time usable once; a start that never gets its PageEnd
                // stays in the map.
                start = mPageStartTimes.remove(nonNull(page) + "|" + nonNull(id));
            }
            if (start != null) {
                // Milliseconds become seconds as a double, for example start 10000 and end 12500
                // give 2.5. With no matching PageStart the property is left out.
                data.put("stay_time", (System.currentTimeMillis() - start) / 1000.0);
            }
            EventReporter.INSTANCE.trackEvent("pageEnd", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "PageEnd e = " + e);
        }
    }

    /**
     * publish_date and source_type are sent as numbers, the rest as strings. sort is stored in
     * sort_name and is also passed to trackReadArticle.
     */
    public static void readArticle(int publishDate, String pic, String id, String subject, String sort, String isOriginal, String keyword, String contentType, int sourceType) {
        try {
            JSONObject data = new JSONObject();
            data.put("publish_date", publishDate);
            data.put("cover_url", nonNull(pic));
            data.put("content_id", nonNull(id));
            data.put("content_name", nonNull(subject));
            data.put("sort_name", nonNull(sort));
            data.put("is_original", nonNull(isOriginal));
            data.put("keyword", nonNull(keyword));
            data.put("content_type", nonNull(contentType));
            data.put("source_type", sourceType);
            EventReporter.INSTANCE.trackReadArticle(nonNull(sort), data);
        } catch (Exception e) {
            LogUtils.e(TAG, "readArticle e = " + e);
        }
    }

    /**
     * 列表中点开一条内容（新闻 0 / 视频 1）
     */
    public static void readCount(String id, String sort, String subject, String url, int sourceType) {
        try {
            JSONObject data = new JSONObject();
            data.put("content_id", nonNull(id));
            data.put("sort_name", nonNull(sort));
            data.put("content_name", nonNull(subject));
            data.put("content_url", nonNull(url));
            data.put("source_type", sourceType);
            // Unlike readArticle, this adds content_url and sends no date or cover; sort again
            // goes both to the reporter call and into sort_name.
            EventReporter.INSTANCE.trackEventWithType(nonNull(sort), "readCount", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "readCount e = " + e);
        }
    }

    /**
     * Common to Share, Favor, UnFavor, Like and Comment, each of which adds at most one property
     * on top.
     */
    private static JSONObject contentData(String sort, String subject, String url, String id, int sourceType) throws Exception {
        JSONObject data = new JSONObject();
        data.put("sort_name", nonNull(sort));
        data.put("content_name", nonNull(subject));
        data.put("content_url", nonNull(url));
        data.put("content_id", nonNull(id));
        data.put("source_type", sourceType);
        return data;
    }

    /**
     * 分享，platform：1 微信好友、2 朋友圈、4 微博（其它值原样上报）
     */
    public static void Share(int platform, String sort, String subject, String url, String id, int sourceType) {
        try {
            JSONObject data = contentData(sort, subject, url, id, sourceType);
            // platform is stored as the number given, not mapped to a name.
            data.put("share_platform", platform);
            EventReporter.INSTANCE.trackEventWithType(nonNull(sort), "share", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "Share e = " + e);
        }
    }

    public static void Favor(String pageUrl, String sort, String subject, String url, String id, int sourceType) {
        try {
            JSONObject data = contentData(sort, subject, url, id, sourceType);
            // Favor and UnFavor differ only in event name, and both add page_url.
            data.put("page_url", nonNull(pageUrl));
            EventReporter.INSTANCE.trackEventWithType(nonNull(sort), "favor", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "Favor e = " + e);
        }
    }

    public static void UnFavor(String pageUrl, String sort, String subject, String url, String id, int sourceType) {
        try {
            JSONObject data = contentData(sort, subject, url, id, sourceType);
            data.put("page_url", nonNull(pageUrl));
            EventReporter.INSTANCE.trackEventWithType(nonNull(sort), "unFavor", data);
        } catch (Exception e) {
            LogUtils.e(TAG, "UnFavor e = " + e);
        }
    }

    public static void Like(String sort, String subject, String url, String id, int sourceType) {
        try {
            // Like and Comment send contentData unchanged.
            EventReporter.INSTANCE.trackEventWithType(nonNull(sort), "like", contentData(sort, subject, url, id, sourceType));
        } catch (Exception e) {
            LogUtils.e(TAG, "Like e = " + e);
        }
    }

    public static void Comment(String sort, String subject, String url, String id, int sourceType) {
        try {
            EventReporter.INSTANCE.trackEventWithType(nonNull(sort), "comment", contentData(sort, subject, url, id, sourceType));
        } catch (Exception e) {
            LogUtils.e(TAG, "Comment e = " + e);
        }
    }
}
