/*
 * Tests the app's in-app web pages under Robolectric: each X5 view wraps a system WebView, and
 * that view's shadow records the URLs it loads, the JavaScript it evaluates and the objects
 * registered with it. A test reaches the home screen through home(), finds a tab's view with
 * tabPage() or a screen's view with pageOf(), fetches the registered "JSInterface" object with
 * js(), and plays the page by calling that object through page(). page() runs each call on one
 * looper thread per test, kept in the bridge field and quit by stopBridge() after the test. Push
 * tests send a broadcast instead and read the application's started intents.
 */
package com.zalbedor.inliuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.zalbedor.inliuzhou.Activity.AboutActivity;
import com.zalbedor.inliuzhou.Activity.BrowserActivity;
import com.zalbedor.inliuzhou.Activity.GuideActivity;
import com.zalbedor.inliuzhou.Activity.HelpAndFeedbackActivity;
import com.zalbedor.inliuzhou.Activity.MainActivity;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Activity.WebDisplayActivity;
import com.zalbedor.inliuzhou.Fragment.HomeBrowserFragment;
import com.zalbedor.inliuzhou.Fragment.MainBrowserFragment;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.Utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * In-app web pages (the home screen's web tabs, BrowserActivity, WebDisplayActivity), the calls
 * their pages make into the app, push messages and analytics. The pages' hosts can't be had: the
 * WebView records what it loads, and a test plays the page's part by calling the JS interface the
 * app registered, from a thread of its own as the WebView's bridge does.
 */
public class WebTest extends AppTest {

    /**
     * Joined with a simple class name to compare against an intent's component, e.g. ACTIVITY +
     * "NewsDetailActivity" gives "com.zalbedor.inliuzhou.Activity.NewsDetailActivity".
     */
    private static final String ACTIVITY = "com.zalbedor.inliuzhou.Activity.";

    /** The home screen, reached from the launcher with privacy and guide already seen. */
    private static MainActivity home() {
        // commit() writes synchronously, so both values are stored before GuideActivity is
        // launched and reads them.
        ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE).edit()
                .putString("isPrivacy", "1.0").putString("isFirst2", "1.0").commit();
        GuideActivity guide = launch(GuideActivity.class, null);
        // The guide screen starts the next screen on its own; follow() moves on to that screen.
        Activity index = follow(guide);
        // The index screen starts the home screen only after a delay, so the test waits until a
        // started intent is queued before following it.
        waitFor("the home screen", () -> shadowOf(index).peekNextStartedActivity() != null, Duration.ofMillis(500));
        // The cast fails with ClassCastException if the index screen led anywhere but
        // MainActivity.
        MainActivity main = (MainActivity) follow(index);
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // Later tests select tabs by index, so the tab bar must have tabs before home() returns.
        waitFor("the bottom tabs", () -> tabs.getTabCount() > 0);
        Dialog askLocation = shownDialog();
        // A dialog may or may not be showing at this point; it is dismissed only when present, and
        // its absence is not an error.
        if (askLocation != null) askLocation.dismiss();
        return main;
    }

    /**
     * Checks every fragment the manager holds; for the two browser fragment types it takes the
     * tencent_webview field and returns the first view whose last loaded URL contains the given
     * text. Matching on a substring lets "/zt/life_2022/index.html" match a full URL that carries
     * query parameters. If nothing matches, it throws AssertionError.
     */
    private static com.tencent.smtt.sdk.WebView tabPage(MainActivity main, String address) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            com.tencent.smtt.sdk.WebView x5 = null;
            if (f instanceof HomeBrowserFragment) x5 = ((HomeBrowserFragment) f).tencent_webview;
            if (f instanceof MainBrowserFragment) x5 = ((MainBrowserFragment) f).tencent_webview;
            // loaded() can return null for a view that has loaded nothing, so it is checked before
            // contains().
            if (x5 != null && loaded(x5) != null && loaded(x5).contains(address)) return x5;
        }
        throw new AssertionError("no tab shows " + address);
    }

    /** The system WebView the X5 view falls back to. */
    private static WebView sys(com.tencent.smtt.sdk.WebView x5) {
        // The cast assumes getView() returns the platform WebView. That is what gives the tests
        // Robolectric's shadow; any other view type would throw ClassCastException here.
        return (WebView) x5.getView();
    }

    private static String loaded(com.tencent.smtt.sdk.WebView x5) {
        // Shadow record of the last URL passed to loadUrl; callers such as tabPage treat null as
        // "nothing loaded yet".
        return shadowOf(sys(x5)).getLastLoadedUrl();
    }

    /**
     * The unchecked cast lets each caller receive the bridge type of its own screen, e.g.
     * HomeBrowserFragment.AndroidtoJs. A wrong type only fails with ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T> T js(com.tencent.smtt.sdk.WebView x5) {
        return (T) shadowOf(sys(x5)).getJavascriptInterface("JSInterface");
    }

    private static com.tencent.smtt.sdk.WebView pageOf(Activity screen) {
        // BrowserActivity and WebDisplayActivity both keep their X5 view under this id.
        return screen.findViewById(R.id.tencent_webview);
    }

    /** The WebView's bridge thread: a thread with its own looper, as Android's "JavaBridge". */
    private android.os.HandlerThread bridge;

    /**
     * JUnit makes a new instance for each test, so each test starts with no bridge thread;
     * quitting it here ends that test's thread.
     */
    @After
    public void stopBridge() {
        if (bridge != null) bridge.quit();
    }

    /** A call the page makes: on the bridge thread, then the main thread runs what it posted. */
    private void page(Runnable call) {
        // The thread is created at the first call and reused by every later page() call in the
        // same test, so the page's calls run one after another in the order they are made.
        if (bridge == null) {
            bridge = new android.os.HandlerThread("JavaBridge");
            bridge.start();
        }
        // The call runs on another thread, so its failure travels back through this reference.
        AtomicReference<Throwable> failed = new AtomicReference<>();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(bridge.getLooper()).post(() -> {
            try {
                // Throwable is caught so that countDown() always runs; a failing call therefore
                // reports its error instead of timing out.
                call.run();
            } catch (Throwable t) {
                failed.set(t);
            }
            done.countDown();
        });
        try {
            // await returns false after 10 seconds without countDown(), and that turns into this
            // assertion failure.
            assertTrue("the page's call did not return", done.await(10, java.util.concurrent.TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The page's exception is rethrown on the test thread, kept as the cause, so the test
        // fails with the real error.
        if (failed.get() != null) throw new AssertionError("the page's call failed", failed.get());
        // Whatever the call posted to the main thread (starting a screen, showing a toast or
        // dialog) runs here, so it is in place when page() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps a link in the page. */
    private static boolean tapLink(com.tencent.smtt.sdk.WebView x5, String url) {
        WebView view = sys(x5);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    /**
     * Launches BrowserActivity with the same nID, nString and nURL extras that the app puts on the
     * intents it starts elsewhere in these tests.
     */
    private static BrowserActivity browser(String title, String url) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("nID", 0);
        extras.putString("nString", title);
        extras.putString("nURL", url);
        return launch(BrowserActivity.class, extras);
    }

    // ---- the home screen's web tabs ----

    @Test
    public void theHomeScreensWebTabsLoadTheirPages() {
        MainActivity main = home();
        com.tencent.smtt.sdk.WebView home = tabPage(main, "/portal/apphtml/appHome/index.html");
        // The app appends "/inLiuzhou" to the WebView's user agent; the assertion checks that
        // suffix.
        assertTrue(sys(home).getSettings().getUserAgentString().endsWith("/inLiuzhou"));
        assertNotNull("the home page can't call the app", js(home));

        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // Selecting a tab shows its fragment, and the second of time lets it load its page before
        // tabPage() searches for it.
        tabs.getTabAt(1).select();
        passTime(Duration.ofSeconds(1));
        com.tencent.smtt.sdk.WebView life = tabPage(main, "/zt/life_2022/index.html");
        // The life tab's URL carries launchType=app.
        assertTrue(loaded(life).contains("launchType=app"));
        // the home page is told it is out of sight (its bullet comments stop)
        assertEquals("javascript:showTalkBullet(0)", shadowOf(sys(home)).getLastEvaluatedJavascript());
        tabs.getTabAt(3).select();
        passTime(Duration.ofSeconds(1));
        com.tencent.smtt.sdk.WebView listen = tabPage(main, "/zt/shiting/index.aspx");
        assertNotNull(js(listen));

        // pulling the page down reloads it
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) ((View) listen.getParent()).findViewById(R.id.refreshLayout)).autoRefresh();
        passTime(Duration.ofSeconds(2));
        assertEquals(1, shadowOf(sys(listen)).getReloadInvocations());
    }

    // ---- a page opens native screens and reports it (analytics) ----

    @Test
    public void aHomePageLinkOpensTheArticleAndReportsIt() {
        MainActivity main = home();
        // The analytics callback may run off the test thread, so the list is synchronized.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, properties) -> {
            events.add(name + " " + properties);
            return true;
        });
        HomeBrowserFragment.AndroidtoJs page = js(tabPage(main, "/portal/apphtml/appHome/index.html"));
        // Arguments: screen name, id 1, title, and two empty strings.
        page(() -> page.open_app("com.zalbedor.news.news_info", 1, "柳州新闻", "", ""));

        // peek leaves the intent queued, so follow(main) can still take it and open the article
        // screen.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        assertEquals(ACTIVITY + "NewsDetailActivity", opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("nID", 0));
        assertTrue(follow(main) instanceof NewsDetailActivity);
        try {
            // Waits for a "thirdService" event whose properties hold the title and a share URL
            // ending in id=1.
            waitFor("the thirdService event", () -> events.stream().anyMatch(e -> e.startsWith("thirdService ")
                    && e.contains("柳州新闻") && e.contains("share_news.aspx?id=1")));
        } finally {
            // SensorsDataAPI.sharedInstance() lasts beyond this test, so the callback is removed
            // even when the wait fails.
            SensorsDataAPI.sharedInstance().setTrackEventCallBack(null);
        }
    }

    @Test
    public void aPageOpensListsLoginPicturesAndVideo() {
        MainActivity main = home();
        MainBrowserFragment.AndroidtoJs page = js(tabPage(main, "/zt/life_2022/index.html"));

        // The id is passed as the string "2", but the started intent carries the int 2, so the app
        // parses it.
        page(() -> page.open_app("com.zalbedor.news.news_single_list", "2", "民生", "", "", "0"));
        // getNextStartedActivity removes the intent from the queue, so each check below sees only
        // the intent from the call just before it.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ACTIVITY + "NewsSingleListActivity", list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("nID", 0));
        assertEquals("民生", list.getStringExtra("nString"));

        page(() -> page.open_app("com.user.login", 0, "登录", "", ""));
        assertEquals(ACTIVITY + "LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Two Table entries are stored first; the pic_info call then opens them starting at index
        // 1.
        page(() -> page.load_pic("<NewDataSet><Table><picString>https://img.newsportal.example/a.png</picString><instr>一</instr></Table>"
                + "<Table><picString>https://img.newsportal.example/b.png</picString><instr>二</instr></Table></NewDataSet>"));
        page(() -> page.open_app("com.zalbedor.pic.pic_info", 1, "图集", "", ""));
        Intent pictures = shadowOf(main).getNextStartedActivity();
        assertEquals(ACTIVITY + "ShowNetPicActivity", pictures.getComponent().getClassName());
        assertEquals(1, pictures.getIntExtra("currentID", -1));
        @SuppressWarnings("unchecked")
        ArrayList<news_info_pic> pics = (ArrayList<news_info_pic>) pictures.getSerializableExtra("pics");
        // Index 1 holds "二", the second Table entry, so the list keeps the XML's order.
        assertEquals("二", pics.get(1).instr);

        page(() -> page.open_video("https://v.newsportal.example/v1.mp4"));
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(ACTIVITY + "PlayVideoActivity", video.getComponent().getClassName());
        assertEquals("https://v.newsportal.example/v1.mp4", video.getStringExtra("nURL"));
        // The video screen is opened with needCache set to true.
        assertTrue(video.getBooleanExtra("needCache", false));
    }

    @Test
    public void anUnknownScreenOrANewsOnlyCallFromATabOpensNothing() {
        MainActivity main = home();
        HomeBrowserFragment.AndroidtoJs home = js(tabPage(main, "/portal/apphtml/appHome/index.html"));
        // None of the five calls in this test may start a screen or close the home screen.
        page(() -> home.open_app("com.zalbedor.no.such.screen", 3, "未知", "", ""));
        page(() -> home.open_app("com.zalbedor.pic.pic_info", 0, "图集", "", ""));
        // calls made for an article page (share info, like, share) while the page is a tab
        page(() -> home.init(3, "标题", ""));
        page(home::ding);
        page(() -> home.startShare(1));
        // null means the queue is empty, so not one of the five calls started anything.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aHomeTabNewsEntryWithoutAnIdAsksToTryAgain() {
        MainActivity main = home();
        HomeBrowserFragment.AndroidtoJs home = js(tabPage(main, "/portal/apphtml/appHome/index.html"));
        // Six empty strings.
        page(() -> home.reLoadNews("", "", "", "", "", ""));   // a news entry without an id
        // The toast is checked after a second has passed.
        passTime(Duration.ofSeconds(1));
        assertEquals("获取新闻失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    // ---- the page asks who the user is ----

    @Test
    public void aPageLearnsTheUserOnlyOnceSignedIn() throws Exception {
        MainActivity main = home();
        MainBrowserFragment.AndroidtoJs page = js(tabPage(main, "/zt/life_2022/index.html"));
        String[] info = new String[1];
        page(() -> info[0] = page.getUserInfo());
        // getUserInfo returns tagged text; the userid element holds an encrypted value, and before
        // sign-in it decrypts to "-1".
        assertEquals("-1", Utils.DecryptDoNet(between(info[0], "userid")));

        signIn(main, "13800000003", "lz123456");
        page(() -> info[0] = page.getUserInfo());
        // The signed-in user id is kept in the "inLiuzhou" preferences and must be positive after
        // signIn().
        int userid = ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE)
                .getInt("userid", -1);
        assertTrue(userid > 0);
        assertEquals(String.valueOf(userid), Utils.DecryptDoNet(between(info[0], "userid")));

        BrowserActivity browser = browser("会员", "https://www.newsportal.example/zt/member/index.html");
        BrowserActivity.AndroidtoJs member = js(pageOf(browser));
        // isLogin answers by evaluating set_userID with the stored id in the member page.
        page(member::isLogin);
        assertEquals("javascript:set_userID(" + userid + ")", shadowOf(sys(pageOf(browser))).getLastEvaluatedJavascript());
    }

    @Test
    public void aPageThatALinkLeadsToAnotherSiteCannotUseTheApp() {
        BrowserActivity browser = browser("便民服务", "https://www.newsportal.example/zt/service/index.html");
        com.tencent.smtt.sdk.WebView x5 = pageOf(browser);
        BrowserActivity.AndroidtoJs page = js(x5);
        android.webkit.WebViewClient client = shadowOf(sys(x5)).getWebViewClient();
        // false: a link to another site is left for the WebView to load.
        assertFalse(tapLink(x5, "https://elsewhere.example/offer.html"));
        // The client is told the other site's page has started, as the WebView would tell it
        // during that navigation.
        client.onPageStarted(sys(x5), "https://elsewhere.example/offer.html", null);
        String[] info = new String[1];
        page(() -> info[0] = page.getUserInfo());
        page(() -> page.open_app("com.zalbedor.news.news_info", 8, "新闻", "", ""));
        page(() -> page.update_app("9.9", "新版"));
        // While the other site's page is current, getUserInfo returns "error", open_app starts
        // nothing and update_app shows no dialog.
        assertEquals("error", info[0]);
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertNull(shownDialog());

        // back on the site's own page
        client.onPageStarted(sys(x5), "https://www.newsportal.example/zt/service/index.html", null);
        // Once the site's own page has started again, open_app works, this time with id 9.
        page(() -> page.open_app("com.zalbedor.news.news_info", 9, "新闻", "", ""));
        assertEquals(9, shadowOf(browser).getNextStartedActivity().getIntExtra("nID", 0));
    }

    /**
     * Starts just past "<tag>" (the tag's length plus two for the brackets) and ends at the first
     * "</tag>". For "<userid>abc</userid>" with tag "userid" that is substring(8, 11), which is
     * "abc". If the closing tag is missing, the end index is -1 and substring throws.
     */
    private static String between(String xml, String tag) {
        return xml.substring(xml.indexOf("<" + tag + ">") + tag.length() + 2, xml.indexOf("</" + tag + ">"));
    }

    // ---- BrowserActivity: watch TV ----

    @Test
    public void watchTvOpensItsPageWithAProgrammeSearch() {
        MainActivity main = home();
        // The right-hand title button on the home screen opens the TV page in BrowserActivity.
        click(main.findViewById(R.id.btn_right));
        BrowserActivity tv = (BrowserActivity) follow(main);
        String url = loaded(pageOf(tv));
        // The URL starts with the kandianshi title query and ends with launchType=app&darkmode=0.
        assertTrue(url, url.startsWith("https://a.newsportal.example/tv/watchtv/Default.aspx?title=kandianshi"));
        assertTrue(url, url.endsWith("launchType=app&darkmode=0"));
        assertEquals(View.VISIBLE, tv.findViewById(R.id.img_center).getVisibility());
        // the loading sign shows until the page is in
        android.webkit.WebChromeClient chrome = shadowOf(sys(pageOf(tv))).getWebChromeClient();
        // At 40 percent the loading view stays visible; at 100 percent it is gone after a second.
        chrome.onProgressChanged(sys(pageOf(tv)), 40);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.ly_loading).getVisibility());
        chrome.onProgressChanged(sys(pageOf(tv)), 100);
        passTime(Duration.ofSeconds(1));
        assertEquals(View.GONE, tv.findViewById(R.id.ly_loading).getVisibility());

        // On the TV page the right button opens the programme search for a result, with
        // isKandianshi set.
        click(tv.findViewById(R.id.btn_right));
        Intent search = shadowOf(tv).getNextStartedActivityForResult().intent;
        assertEquals(ACTIVITY + "SearchVideoActivity", search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isKandianshi", false));
    }

    @Test
    public void followingLinksInAPage() {
        BrowserActivity browser = browser("便民服务", "https://www.newsportal.example/zt/service/index.html");
        com.tencent.smtt.sdk.WebView x5 = pageOf(browser);
        // A share_news link with an id is handled by the app: it opens the article screen with nID
        // 42.
        assertTrue(tapLink(x5, "https://a.newsportal.example/news/share_news.aspx?id=42"));
        Intent article = shadowOf(browser).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(42, article.getIntExtra("nID", 0));

        // A tel: link is handed to the system as an ACTION_VIEW intent with the same URI.
        assertTrue(tapLink(x5, "tel:07720000000"));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:07720000000", dial.getDataString());

        // A share_news link without an id is not handled, and no screen is started.
        assertFalse("a share link without an id loads as a page", tapLink(x5, "https://a.newsportal.example/news/share_news.aspx"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertFalse("the WebView loads plain links itself", tapLink(x5, "https://www.newsportal.example/zt/service/2.html"));
        // Two history entries give the view a page to go back to, so Back calls goBack() once and
        // the screen stays open.
        shadowOf(sys(x5)).pushEntryToHistory("https://www.newsportal.example/zt/service/index.html");
        shadowOf(sys(x5)).pushEntryToHistory("https://www.newsportal.example/zt/service/2.html");
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(sys(x5)).getGoBackInvocations());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void aPageInTheBrowserOpensANativeScreenOnce() {
        BrowserActivity browser = browser("便民服务", "https://www.newsportal.example/zt/service/index.html");
        BrowserActivity.AndroidtoJs page = js(pageOf(browser));
        // Two calls made back to back, with no time passing between them.
        page(() -> page.open_app("com.zalbedor.news.news_info", 8, "新闻", "", ""));
        page(() -> page.open_app("com.zalbedor.news.news_info", 9, "新闻", "", ""));
        // Only the first call, id 8, started a screen; the second started none.
        assertEquals(8, shadowOf(browser).getNextStartedActivity().getIntExtra("nID", 0));
        assertNull("a double tap opened two screens", shadowOf(browser).getNextStartedActivity());
    }

    // ---- share a page ----

    @Test
    public void sharingAPageWithoutWeChatOrWeibo() {
        MainActivity main = home();
        HomeBrowserFragment.AndroidtoJs home = js(tabPage(main, "/portal/apphtml/appHome/index.html"));
        // open_app also accepts a full class name together with a URL; here it opens
        // BrowserActivity titled "城市服务".
        page(() -> home.open_app(ACTIVITY + "BrowserActivity", 0, "城市服务", "https://www.newsportal.example/zt/city/index.html", ""));
        BrowserActivity browser = (BrowserActivity) follow(main);
        assertTrue(screenText(browser).contains("城市服务"));

        // The right button shows the share panel, and Cancel hides it again.
        click(browser.findViewById(R.id.btn_right));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.ll_share_set).getVisibility());
        TabLayout share = browser.findViewById(R.id.tab_share);
        // Tab 0 is WeChat; with no WeChat client installed, only a toast shows.
        share.getTabAt(0).select();
        passTime(Duration.ofSeconds(1));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        click(browser.findViewById(R.id.btn_cancel));
        assertEquals(View.GONE, browser.findViewById(R.id.ll_share_set).getVisibility());

        // the page's own share button hands over what to share
        BrowserActivity.AndroidtoJs page = js(pageOf(browser));
        // share_url swaps in the page's own title and link and opens the share panel.
        page(() -> page.share_url("城市服务指南", "https://www.newsportal.example/zt/city/share.html", ""));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.ll_share_set).getVisibility());
        // Tab 2 is Weibo.
        share.getTabAt(2).select();
        passTime(Duration.ofSeconds(1));
        assertEquals("您还未安装微博客户端", ShadowToast.getTextOfLatestToast());

        // Each share attempt adds "channel<TAB>url" to the "shareLog" preferences. WeChat logged
        // the page's own URL, and Weibo logged the URL handed over by share_url.
        String log = browser.getSharedPreferences("shareLog", Context.MODE_PRIVATE).getString("log", "");
        assertTrue(log, log.contains("weixin\thttps://www.newsportal.example/zt/city/index.html"));
        assertTrue(log, log.contains("weibo\thttps://www.newsportal.example/zt/city/share.html"));
    }

    @Test
    public void aFullScreenVideoLeavesOnBack() {
        BrowserActivity browser = browser("视频", "https://www.newsportal.example/video/list.html");
        WebView view = sys(pageOf(browser));
        View video = new View(browser);
        boolean[] hidden = new boolean[1];
        // The custom view is added to the activity's content frame. Back is consumed (true) and
        // runs the callback, which records hidden[0].
        shadowOf(view).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.getParent() == browser.findViewById(android.R.id.content));
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(hidden[0]);
        // The test makes this call itself, as the WebView would after that callback; it takes the
        // video off screen.
        shadowOf(view).getWebChromeClient().onHideCustomView();
        assertNull(video.getParent());
        assertFalse(browser.isFinishing());
    }

    // ---- let a page use location ----

    private static boolean[] askLocation(com.tencent.smtt.sdk.WebView x5) {
        // allowed[0] records that the page got an answer, and allowed[1] holds that answer. The
        // array is returned before the answer arrives and is filled in later, once the permission
        // result comes in.
        boolean[] allowed = new boolean[2];
        shadowOf(sys(x5)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.newsportal.example",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        allowed[0] = true;
                        allowed[1] = allow;
                    }
                });
        // Runs what the prompt posted to the main thread, such as the explanation dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return allowed;
    }

    private static void answerPermission(Activity screen, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The permission is granted on the shadow application before the result is delivered,
            // so a permission check made while handling the result sees it granted.
            shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The request must name fine location as its first permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Delivers a single result under the request code the screen used, as the system would.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPageGetsLocationOnceAllowed() {
        BrowserActivity browser = browser("周边", "https://www.newsportal.example/zt/map/index.html");
        boolean[] allowed = askLocation(pageOf(browser));
        // The explanation dialog's text shows on screen before the system permission is asked.
        assertTrue(screenText(browser).contains(browser.getString(R.string.permission_message_location)));
        click(shownDialog().findViewById(R.id.btn_pos));
        answerPermission(browser, PackageManager.PERMISSION_GRANTED);
        assertTrue("the page got no answer", allowed[0]);
        assertTrue(allowed[1]);

        // With the permission already granted, a second prompt is answered as allowed without any
        // dialog click or permission result.
        boolean[] again = askLocation(pageOf(browser));
        assertTrue("allowed once, asked again", again[0] && again[1]);
    }

    @Test
    public void aHomeTabPageIsToldWhenLocationIsRefused() {
        MainActivity main = home();
        boolean[] allowed = askLocation(tabPage(main, "/portal/apphtml/appHome/index.html"));
        click(shownDialog().findViewById(R.id.btn_pos));
        // When permission is refused, the page's callback is never called, and the user sees a
        // toast starting with "所需权限被拒绝".
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        assertFalse(allowed[0]);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("所需权限被拒绝"));
    }

    // ---- update the app from a page's prompt ----

    @Test
    public void aPagesUpdatePromptDownloadsAndInstallsTheUpdate() {
        MainActivity main = home();
        MainBrowserFragment.AndroidtoJs page = js(tabPage(main, "/zt/life_2022/index.html"));
        // update_app shows a dialog holding the given version and notes.
        page(() -> page.update_app("2.0", "新版上线：修复已知问题"));
        Dialog update = shownDialog();
        assertNotNull("no update dialog", update);
        assertEquals("2.0", ((TextView) update.findViewById(R.id.txt_version)).getText().toString());
        assertEquals("新版上线：修复已知问题", ((TextView) update.findViewById(R.id.txt_content)).getText().toString());

        // the phone has its storage mounted, with room for the package
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(main.getExternalFilesDir(null), 100000, 100000, 100000);
        // Confirming starts the download; the test waits for an intent whose type is the Android
        // package MIME type, which is the installer.
        click(update.findViewById(R.id.btn_pos));
        waitFor("the installer", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        }, Duration.ofMillis(100));
    }

    // ---- the legal, help and feedback pages ----

    @Test
    public void legalHelpAndFeedbackPagesOpenInThePlainBrowser() {
        AboutActivity about = launch(AboutActivity.class, null);
        click(about.findViewById(R.id.lay_agreement));
        WebDisplayActivity agreement = (WebDisplayActivity) follow(about);
        // The agreement opens in WebDisplayActivity titled with the user_agreement string.
        assertEquals(about.getString(R.string.user_agreement), ((TextView) agreement.findViewById(R.id.txt_center)).getText().toString());
        String url = loaded(pageOf(agreement));
        // The URL carries a numeric time parameter followed by launchType=app&darkmode=0, and the
        // right button is hidden.
        assertTrue(url, url.matches("https://z\\.host\\.example/ceshi/me/agreement\\.html\\?time=\\d+&launchType=app&darkmode=0"));
        assertEquals(View.INVISIBLE, agreement.findViewById(R.id.btn_right).getVisibility());

        HelpAndFeedbackActivity help = launch(HelpAndFeedbackActivity.class, null);
        click(help.findViewById(R.id.lay_online_feedback));
        WebDisplayActivity feedback = (WebDisplayActivity) follow(help);
        assertTrue(loaded(pageOf(feedback)).startsWith("https://v.app-host.example/feedback/feedback.aspx?time="));
        WebDisplayActivity.AndroidtoJs page = js(pageOf(feedback));
        int[] bar = new int[1];
        // The feedback page can ask for the status bar height, which must be positive.
        page(() -> bar[0] = page.getStatusBarHeight());
        assertTrue(bar[0] > 0);
        // The left title button finishes the screen.
        click(feedback.findViewById(R.id.btn_left));
        assertTrue(feedback.isFinishing());
    }

    // ---- a push message opens its screen ----

    private static void pushClicked(String customContent) {
        Application app = ApplicationProvider.getApplicationContext();
        // The broadcast is limited to the app's own package and carries the "clicked" type plus
        // the custom JSON. Idling the main looper lets the receiver run before the caller checks
        // started intents.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra("type", "clicked").putExtra("title", "在柳州").putExtra("content", "推送")
                .putExtra("customContent", customContent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aClickedPushMessageOpensItsScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        // nID comes as the string "15", and nURL has "&amp;" where the opened intent must hold
        // "&".
        pushClicked("{\"act\":\"com.zalbedor.news.news_info\",\"nID\":\"15\",\"nString\":\"推送新闻\","
                + "\"nURL\":\"https://a.newsportal.example/news/share_news.aspx?id=15&amp;s=1\",\"nPic\":\"\"}");
        // The screen is started from the application, not from an activity, so it is read from the
        // application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the push opened nothing", opened);
        assertEquals(ACTIVITY + "NewsDetailActivity", opened.getComponent().getClassName());
        assertEquals(15, opened.getIntExtra("nID", 0));
        assertEquals("https://a.newsportal.example/news/share_news.aspx?id=15&s=1", opened.getStringExtra("nURL"));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aPushMessageForAnUnknownScreenOrWithABadIdOpensNothing() {
        Application app = ApplicationProvider.getApplicationContext();
        // An unknown act, a non-numeric nID ("15a") and an empty payload must each start nothing.
        pushClicked("{\"act\":\"com.zalbedor.no.such.screen\",\"nID\":\"15\"}");
        pushClicked("{\"act\":\"com.zalbedor.news.news_info\",\"nID\":\"15a\"}");
        pushClicked("");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
