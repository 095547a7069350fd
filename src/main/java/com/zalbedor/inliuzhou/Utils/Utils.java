package com.zalbedor.inliuzhou.Utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.Model.revelations_Config;
import com.zalbedor.inliuzhou.Model.server_Config;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;

import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's shared helpers: screen sizing on a 360-wide design, server addresses, the
 * protocol's text encoding, the act tag → screen table and small text, time and file helpers.
 */
public class Utils {

    /**
     * Key and IV of the protocol's DES encoding (EncryptAsDoNet / DecryptDoNet); the server uses the same.
     */
    public static final String DES_KEY = "lzApp#26";
    private static final float DESIGN_WIDTH = 360f;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Server act tags of the older app generation and the screens that now stand for them. Any
     * other act naming a screen of this app is opened as it is.
     */
    private static final Map<String, String> ACT_TABLE = new HashMap<>();

    static {
        String a = "com.zalbedor.inliuzhou.Activity.";
        ACT_TABLE.put("com.user.login", a + "LoginActivity");
        ACT_TABLE.put("com.user.user", a + "UserActivity");
        ACT_TABLE.put("com.zalbedor.MainActivity", a + "MainActivity");
        ACT_TABLE.put("com.zalbedor.news.news_info", a + "NewsDetailActivity");
        ACT_TABLE.put("com.zalbedor.news.news_single_list", a + "NewsSingleListActivity");
        ACT_TABLE.put("com.zalbedor.news.news_main", a + "NewsMultipleListActivity");
        ACT_TABLE.put("com.zalbedor.news.search_news_main", a + "SearchActivity");
        ACT_TABLE.put("com.zalbedor.bbs.bbs_info", a + "BBSDetialActivity");
        ACT_TABLE.put("com.zalbedor.Revelations.Revelations", a + "RevelationActivity");
        ACT_TABLE.put("com.zalbedor.pic.pic_info", a + "ShowNetPicActivity");
        ACT_TABLE.put("com.zalbedor.video.video_main", a + "VideoCategoryListActivity");
        ACT_TABLE.put("com.zalbedor.video.search_video_main", a + "SearchVideoActivity");
        ACT_TABLE.put("com.zalbedor.hd_special", a + "ActivitySingleListActivity");
    }

    /**
     * Headline types (HeadlineHandle) and the screens they open.
     */
    private static final String[] TYPE_TABLE = {null, "NewsDetailActivity", "BrowserActivity", "PlayVideoActivity",
            "ShowNetPicActivity", "com.zalbedor.WxApplet"};

    private static float scale(int screenWidth, int value) {
        if (value < 0) {
            return value;
        }
        return value * screenWidth / DESIGN_WIDTH;
    }

    private static int size(int screenWidth, int value) {
        // -1 and -2 stay MATCH_PARENT and WRAP_CONTENT
        return value < 0 ? value : Math.round(scale(screenWidth, value));
    }

    /**
     * Sets a view's width and height, given in units of a 360-wide design (-1 match parent,
     * -2 wrap content), scaled to the screen width. kind 1 and 2 are the two design drafts the
     * screens were laid out on; both use the 360 grid.
     */
    public static void setSize(View view, int kind, int screenWidth, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(size(screenWidth, width), size(screenWidth, height));
        } else {
            lp.width = size(screenWidth, width);
            lp.height = size(screenWidth, height);
        }
        view.setLayoutParams(lp);
    }

    /**
     * Sets a view's margins in design units, when its parent gives it margin layout params.
     */
    public static void setMargins(View view, int kind, int screenWidth, int left, int top, int right, int bottom) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(size(screenWidth, left), size(screenWidth, top),
                    size(screenWidth, right), size(screenWidth, bottom));
            view.setLayoutParams(lp);
        }
    }

    public static void setPadding(View view, int kind, int screenWidth, int left, int top, int right, int bottom) {
        if (view == null) return;
        view.setPadding(size(screenWidth, left), size(screenWidth, top), size(screenWidth, right), size(screenWidth, bottom));
    }

    /**
     * Grows the touch area of a small view by the given pixels on each side, through its parent.
     */
    public static void expandTouchArea(final View view, final int size) {
        final View parent = (View) view.getParent();
        if (parent == null) return;
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= size;
                rect.top -= size;
                rect.right += size;
                rect.bottom += size;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    public static boolean isNightMode(int uiModeNight) {
        return uiModeNight == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Dark status bar icons on a light bar when dark is true, light icons otherwise.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getWindowsHeight(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Number of lines the view's current text takes at the given width.
     */
    public static int getTextViewLines(TextView textView, int width) {
        int w = width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (w <= 0) return 1;
        CharSequence text = textView.getText();
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), w, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        return layout.getLineCount();
    }

    /**
     * Title text size in sp for the article font setting (pref fontnum: 0 large, 1 normal, 2 small).
     */
    public static float setTitleFontSizer() {
        int fontNum = BaseTools.sp == null ? 1 : BaseTools.GetVal("fontnum");
        if (fontNum == 0) return 19;
        if (fontNum == 2) return 15;
        return 17;
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the server's version is newer than the local one (dotted numbers compared part by part).
     */
    public static boolean checkVersion(String local, String server) {
        if (local == null || server == null) return false;
        String[] l = local.trim().split("\\.");
        String[] s = server.trim().split("\\.");
        for (int i = 0; i < Math.max(l.length, s.length); i++) {
            int a = i < l.length ? parseInt(l[i]) : 0;
            int b = i < s.length ? parseInt(s[i]) : 0;
            if (a != b) return b > a;
        }
        return false;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String pick(ArrayList<server_Config> servers, Context context, int defaultRes) {
        MyApplication app = MyApplication.getInstance();
        if (servers != null && servers.size() > 0) {
            server_Config sc = servers.get(Math.abs(app.serverNum) % servers.size());
            if (sc != null && sc.param != null && sc.param.length() > 0) {
                return sc.param.trim();
            }
        }
        return context.getApplicationContext().getString(defaultRes);
    }

    /**
     * Base of the feeds (ends with "/"): the current server of the version feed's list, else the
     * address setting.
     */
    public static String Get_httpServer_URL(Context context) {
        String s = pick(MyApplication.getInstance().httpServer, context, R.string.http_server);
        return s.endsWith("/") ? s : s + "/";
    }

    /**
     * Base of the SOAP web services (no trailing "/"; callers append "/user/...asmx").
     */
    public static String Get_webServiceServer_URL(Context context) {
        String s = pick(MyApplication.getInstance().webServiceServer, context, R.string.webservice_server);
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * An image URL with the image server placeholder replaced by the current image server.
     */
    public static String Get_ImageServer_URL(String url, Context context) {
        if (url == null) return "";
        String placeholder = context.getApplicationContext().getString(R.string.imageServer);
        if (!url.startsWith(placeholder)) return url;
        String server = pick(MyApplication.getInstance().imageServer, context, R.string.image_server);
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        return server + url.substring(placeholder.length());
    }

    /**
     * The upload server for news tips (the version feed's Revelations_Info), or null when none is known.
     */
    public static revelations_Config Get_revelations(Context context) {
        ArrayList<revelations_Config> list = MyApplication.getInstance().revelations;
        if (list == null || list.size() == 0) return null;
        return list.get((int) (Math.random() * list.size()));
    }

    /**
     * Moves a feed URL on one of the app's own hosts (the app_hosts setting) onto the server in
     * use, and adds the signed-in user's credentials (the pair the SOAP calls send), so the server
     * can answer per-user feeds. Both are sent encoded (EncryptAsDoNet), for a feed and for a web
     * page address (isWeb) alike, so the stored password never stands in plain text in a URL.
     */
    public static String changeURL(String url, Context context, boolean isWeb) {
        if (url == null) return null;
        for (String host : context.getApplicationContext().getResources().getStringArray(R.array.app_hosts)) {
            for (String scheme : new String[]{"https://", "http://"}) {
                if (url.startsWith(scheme + host + "/")) {
                    url = Get_httpServer_URL(context) + url.substring((scheme + host + "/").length());
                }
            }
        }
        if (BaseTools.sp == null && context instanceof Activity) {
            BaseTools.setSharedPreferences((Activity) context);
        }
        int userID = BaseTools.sp == null ? -1 : BaseTools.GetVal("userid");
        if (userID <= 0) return url;
        String password = BaseTools.GetValString("password");
        String hash = BaseTools.GetValString("login_hash");
        String pwd = (password == null ? "none" : password) + (hash == null ? "none" : hash);
        try {
            String id = EncryptAsDoNet(Integer.toString(userID));
            pwd = EncryptAsDoNet(pwd);
            return url + (url.contains("?") ? "&" : "?") + "_userID=" + URLEncoder.encode(id, "UTF-8")
                    + "&_password=" + URLEncoder.encode(pwd, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Marks an in-app page address as opened by the app, with the night mode.
     */
    public static String addLaunchType(String url, Activity activity) {
        if (url == null) return null;
        int night = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return url + (url.contains("?") ? "&" : "?") + "launchType=app&darkmode=" + (isNightMode(night) ? 1 : 0);
    }

    /**
     * Marks a shared address as shared from the app (fxdb = 分享到第三方).
     */
    public static String addFxdb(String url) {
        if (url == null) return null;
        return url + (url.contains("?") ? "&" : "?") + "fxdb=1";
    }

    /**
     * URL-decodes text handed over by a page (falls back to the text itself).
     */
    public static String convertString(String s) {
        if (s == null) return null;
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Undoes the extra "&amp;" escaping of addresses inside the server's XML text.
     */
    public static String escapeURL(String s) {
        if (s == null) return "";
        return s.replace("&amp;", "&");
    }

    /**
     * Reads the act-compatible extras (nID, nString, nURL, nPic, subject, act) into a bundle_main.
     * "Subject|Title" in nString gives both; a missing nString gives the default title, missing
     * nURL and nPic give "none".
     */
    public static bundle_main initBundleMain(Bundle bundle) {
        bundle_main b = new bundle_main();
        b.nID = bundle.getInt("nID", 0);
        b.act = bundle.getString("act");
        b.nPic = bundle.getString("nPic");
        if (b.nPic == null) b.nPic = "none";
        String nString = bundle.getString("nString");
        if (nString == null || nString.isEmpty()) nString = "在柳州";
        String[] parts = nString.split("\\|");
        if (parts.length == 2) {
            b.subject = parts[0];
            b.nString = parts[1];
        } else {
            b.subject = nString;
            b.nString = nString;
        }
        if (bundle.getString("subject") != null) b.subject = bundle.getString("subject");
        b.nURL = bundle.getString("nURL");
        if (b.nURL == null) b.nURL = "none";
        return b;
    }

    /**
     * The screen class an act tag opens: the older generation's tags through the table, this
     * app's own screens as they are, the pseudo-targets com.zalbedor.WxApplet and
     * com.zalbedor.RefreshList unchanged; null for anything else.
     */
    public static String changeTagName(String act) {
        if (act == null) return null;
        act = act.trim();
        if (act.length() == 0) return null;
        if (act.equals("com.zalbedor.WxApplet") || act.equals("com.zalbedor.RefreshList")) return act;
        String mapped = ACT_TABLE.get(act);
        if (mapped != null) return mapped;
        try {
            Class<?> c = Class.forName(act);
            if (Activity.class.isAssignableFrom(c) && act.startsWith("com.zalbedor.inliuzhou.")) return act;
        } catch (ClassNotFoundException e) {
            LogUtils.e("Utils", "unknown act " + act);
        }
        return null;
    }

    public static String getTagNameByType(String type) {
        try {
            int t = Integer.parseInt(type.trim());
            if (t <= 0 || t >= TYPE_TABLE.length) return null;
            String name = TYPE_TABLE[t];
            return name.startsWith("com.") ? name : "com.zalbedor.inliuzhou.Activity." + name;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a WeChat mini program; nURL is "userName" or "userName|path".
     */
    public static void openWxApplet(Context context, String nURL) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        String[] parts = (nURL == null ? "" : nURL.trim()).split("\\|", 2);
        req.userName = parts[0];
        if (parts.length > 1) req.path = parts[1];
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * Comment text with each emoji tag (face_tag) shown as its picture.
     */
    public static CharSequence changeText(String content, ArrayList<EmojiInfo> emojis, BaseActivity activity) {
        if (content == null) return "";
        Spanned html = Html.fromHtml(content);
        SpannableStringBuilder sb = new SpannableStringBuilder(html);
        String text = sb.toString();
        for (EmojiInfo info : emojis) {
            if (info.face_tag == null || info.face_tag.length() == 0 || info.bitmap == null) continue;
            int from = 0;
            int i;
            while ((i = text.indexOf(info.face_tag, from)) >= 0) {
                BitmapDrawable d = new BitmapDrawable(activity.getResources(), info.bitmap);
                int s = Math.round(activity.mScreenWidth * 20 / DESIGN_WIDTH);
                d.setBounds(0, 0, s, s);
                sb.setSpan(new CenterAlignImageSpan(d, 1), i, i + info.face_tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = i + info.face_tag.length();
            }
        }
        return sb;
    }

    /**
     * "刚刚", "N分钟前", "N小时前", "N天前" or the date, for a server time "yyyy-MM-dd HH:mm:ss"
     * (or "yyyy/MM/dd HH:mm:ss").
     */
    public static String formatDiffTime(String time) {
        if (time == null) return "";
        String t = time.trim().replace('/', '-').replace('T', ' ');
        Date date = null;
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                date = new SimpleDateFormat(f, Locale.CHINA).parse(t);
                break;
            } catch (Exception ignored) {
            }
        }
        if (date == null) return time;
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 60) return "刚刚";
        if (diff < 3600) return diff / 60 + "分钟前";
        if (diff < 86400) return diff / 3600 + "小时前";
        if (diff < 86400 * 7) return diff / 86400 + "天前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * True when the first "yyyy-MM-dd" date is after the second.
     */
    public static boolean isDateOneBigger(String one, String two) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            return f.parse(one.trim()).after(f.parse(two.trim()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean isPassword(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * A nickname of 2 to 12 Chinese characters, letters, digits or underscores.
     */
    public static boolean isUserName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,12}");
    }

    /**
     * 13812345678 → 138****5678.
     */
    public static String hidePhoneNum(String phone) {
        if (phone == null || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * The app's cache folder of that name (created when missing).
     */
    public static String getCachFile(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) base = context.getCacheDir();
        File dir = new File(base, name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Saves a picture into the system album, then posts what 1 with arg1 -1 on failure or the
     * saved place in obj.
     */
    public static void saveToSystemGallery(final Context context, final Bitmap bitmap, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(1);
                try {
                    String name = "inLiuzhou_" + System.currentTimeMillis() + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/inLiuzhou");
                    }
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) throw new IllegalStateException("no album");
                    OutputStream out = context.getContentResolver().openOutputStream(uri);
                    if (out == null) throw new IllegalStateException("no album");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    msg.arg1 = 0;
                    msg.obj = Environment.DIRECTORY_PICTURES + "/inLiuzhou/" + name;
                } catch (Exception e) {
                    msg.arg1 = -1;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private static Cipher des(int mode) throws Exception {
        byte[] key = DES_KEY.getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        return cipher;
    }

    /**
     * The protocol's encoding: DES-CBC (key = IV = DES_KEY) of the UTF-8 text, in Base64.
     */
    public static String EncryptAsDoNet(String text) throws Exception {
        byte[] out = des(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String DecryptDoNet(String text) throws Exception {
        byte[] out = des(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }
}
