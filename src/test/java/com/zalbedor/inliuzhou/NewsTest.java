/*
 * Drives the app's news screens under Robolectric, from the home tab through articles, comments,
 * channel lists, search and inline video. Each test either launches an activity with the intent
 * extras a row or link would send, or goes through the splash to the home screen. It then passes
 * simulated time and polls the view tree until the expected text, list size, toast or player state
 * appears. The tree-walking helpers only count views that are VISIBLE and have an on-screen area,
 * so hidden tabs and off-screen pages are ignored. Network state is switched through the shadow
 * ConnectivityManager, and reflection reads fragment and activity fields that have no getters.
 */
package com.zalbedor.inliuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Activity.CommentsReplyActivity;
import com.zalbedor.inliuzhou.Activity.IndexActivity;
import com.zalbedor.inliuzhou.Activity.MainActivity;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Activity.NewsHotListActivity;
import com.zalbedor.inliuzhou.Activity.NewsMultipleListActivity;
import com.zalbedor.inliuzhou.Activity.NewsSingleListActivity;
import com.zalbedor.inliuzhou.Activity.SearchActivity;
import com.zalbedor.inliuzhou.Activity.UserFavouritesActivity;
import com.zalbedor.inliuzhou.Adapter.NewsHorizontalAdapter;
import com.zalbedor.inliuzhou.Fragment.BrowserFragment;
import com.zalbedor.inliuzhou.Fragment.CommentFragment;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The news part: the news tab with its category tabs, banner and channel lists, an article with
 * its comments and replies, likes, favourites, sharing, font size and listening, the single
 * channel, hot and category lists, and the search. Comments are posted as the seed's news user
 * 13800000002, on news items no other test reads.
 */
@Config(qualifiers = "+w360dp-h2000dp")
public class NewsTest extends AppTest {

    /**
     * Every signIn call in this class uses this account and password, so comments, replies, likes
     * and favourites are all posted as one seeded user.
     */
    private static final String NEWS_USER = "13800000002";
    private static final String PASSWORD = "lz123456";

    // ---- helpers ----

    private static void pastTheGuide() {
        // commit() writes both guide flags synchronously, so they are stored before IndexActivity
        // is launched and reads them; the file name and keys have to match the ones the app reads.
        ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE).edit()
                .putString("isPrivacy", "1.0").putString("isFirst2", "1.0").commit();
    }

    /** The home screen after the splash, on its 新闻 tab. */
    private static MainActivity newsTab() {
        // The guide flags have to be in place before the splash starts, so this call comes first.
        pastTheGuide();
        IndexActivity index = launch(IndexActivity.class, null);
        // Waits until the splash has started its next activity; the cast below assumes that
        // activity is MainActivity and fails with ClassCastException otherwise.
        waitFor("the home screen", () -> shadowOf(index).peekNextStartedActivity() != null, Duration.ofMillis(500));
        MainActivity main = (MainActivity) follow(index);
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        waitFor("the bottom tabs", () -> tabs.getTabCount() > 0);
        // A dialog shown at start-up would sit over the tabs, so it is dismissed before any tab is
        // selected.
        if (shownDialog() != null) shownDialog().dismiss();
        // Tab 0 is selected explicitly, and a second of simulated time lets its fragment start
        // loading before callers look for text.
        tabs.getTabAt(0).select();
        passTime(Duration.ofSeconds(1));
        return main;
    }

    /** Lets page swipes the app started (ViewPager.setCurrentItem) run to their end. */
    private static void settle(View v) {
        // A ViewPager moved with setCurrentItem advances its pending scroll in computeScroll, so
        // calling it here moves the pager on. The recursion reaches nested pagers as well, so an
        // inner pager settles along with the outer one.
        if (v instanceof ViewPager) v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) settle(((ViewGroup) v).getChildAt(i));
        }
    }

    private static boolean shows(Activity screen, String text) {
        // Settling first means text on a page the app has just swiped to counts as shown, instead
        // of waiting for the swipe to finish by itself.
        settle(screen.getWindow().getDecorView());
        return screenText(screen).contains(text);
    }

    private static void waitShown(Activity screen, String text) {
        // The wait's label names both the text and the activity class, so a timeout says which
        // screen lacked which text.
        waitFor("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> shows(screen, text), Duration.ofMillis(100));
    }

    private static TextView findText(View v, String text) {
        // A view that is not VISIBLE or has no on-screen rectangle returns null before its
        // children are searched, so nothing inside a hidden or scrolled-away container is ever
        // matched.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return null;
        // Matching is exact after trimming, depth-first in child order, and the first hit wins.
        // For example, a label reading " 全部 " matches "全部", but "全部新闻" does not.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the shown text: the row or button that holds it. */
    private static void tapText(Activity screen, String text) {
        // In list rows the listener usually sits on the row container rather than on the label, so
        // the search climbs to the nearest ancestor that has a listener or is clickable.
        View v = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, v);
        // If the climb reaches the top of the hierarchy, where the parent is not a View, the
        // assertion fails with the text that could not be tapped.
        while (!v.hasOnClickListeners() && !v.isClickable()) {
            ViewParent p = v.getParent();
            assertTrue("nothing to tap at " + text, p instanceof View);
            v = (View) p;
        }
        // Views with a listener go through the shared click helper; otherwise performClick is
        // called directly and 300 ms passes so that its posted work can run.
        if (v.hasOnClickListeners()) click(v);
        else {
            v.performClick();
            passTime(Duration.ofMillis(300));
        }
    }

    /** Selects the shown category tab with this name. */
    private static void tapTab(Activity screen, String name) {
        // Uses the first visible TabLayout holding a tab with this label, then selects every tab
        // whose label matches. If two tabs share a label, the later one ends up selected.
        TabLayout tabs = tabsWith(screen.getWindow().getDecorView(), name);
        assertNotNull("no tab " + name, tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            // Tabs with a custom view keep their label in R.id.item_tv, while plain tabs carry
            // their own text; both are trimmed before comparing.
            CharSequence t = custom != null ? ((TextView) custom.findViewById(R.id.item_tv)).getText() : tabs.getTabAt(i).getText();
            if (name.equals(String.valueOf(t).trim())) tabs.getTabAt(i).select();
        }
        // Half a second lets the newly selected page's fragment attach and start its load.
        passTime(Duration.ofMillis(500));
    }

    private static TabLayout tabsWith(View v, String name) {
        // Uses the same visibility rule as findText. A TabLayout without the name is still a
        // ViewGroup, so its children are searched for a nested match.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return null;
        if (v instanceof TabLayout) {
            TabLayout tabs = (TabLayout) v;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                View custom = tabs.getTabAt(i).getCustomView();
                CharSequence t = custom != null ? ((TextView) custom.findViewById(R.id.item_tv)).getText() : tabs.getTabAt(i).getText();
                if (name.equals(String.valueOf(t).trim())) return tabs;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TabLayout r = tabsWith(((ViewGroup) v).getChildAt(i), name);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String toast() {
        // A second passes first so toasts posted by pending callbacks get shown. The value is the
        // latest toast overall, which may come from an earlier step if nothing new appeared.
        passTime(Duration.ofSeconds(1));
        return ShadowToast.getTextOfLatestToast();
    }

    private static int count(String text, String part) {
        int n = 0;
        // Each search resumes one character after the previous hit, so overlapping occurrences are
        // counted. For example, count("aaa", "aa") finds hits at 0 and 1 and returns 2.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    /** Opens an article with the extras a news row sends (NewsAdapter): its ID, title, picture and page. */
    private static NewsDetailActivity article(int id, String subject) {
        // The extra keys mirror what a news row sends, and NewsDetailActivity reads its article
        // from them.
        Context app = ApplicationProvider.getApplicationContext();
        Bundle extras = new Bundle();
        extras.putInt("nID", id);
        extras.putString("nString", subject);
        // The picture and page addresses are built on the configured server base. For id 5, the
        // picture is that base plus "img/news_5.png".
        extras.putString("nPic", Utils.Get_httpServer_URL(app) + "img/news_" + id + ".png");
        extras.putString("nURL", Utils.Get_httpServer_URL(app) + "news/AppNews.aspx");
        NewsDetailActivity detail = launch(NewsDetailActivity.class, extras);
        // Half a second lets the article's fragments attach and its page start loading, which
        // side() and page() depend on.
        passTime(Duration.ofMillis(500));
        return detail;
    }

    /** The article screen's fragment of the given kind: its page side or its comment side. */
    private static <T extends Fragment> T side(NewsDetailActivity detail, Class<T> kind) {
        // Only the activity's own fragment manager is searched, and the first fragment of the
        // requested class is returned; if there is none, an AssertionError names the class.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static WebView page(NewsDetailActivity detail) {
        // Casts the browser fragment's tencent_webview wrapper view to WebView, because the
        // Robolectric shadow queries below work on a WebView.
        return (WebView) side(detail, BrowserFragment.class).tencent_webview.getView();
    }

    /**
     * Plays the loaded page's calls into the app's script bridge that take numbers (the host here
     * runs no page script), as the page would once loaded.
     */
    private static void runPageScript(WebView page) {
        // Robolectric runs no page script, so the page's HTML is fetched from the last loaded
        // address and the bridge calls written in it are replayed by hand.
        try (java.io.InputStream in = new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            Object bridge = shadowOf(page).getJavascriptInterface("JSInterface");
            // Only calls whose arguments are all integers match. For example,
            // "JSInterface.f(3,-1)" gives method f with arguments "3" and "-1", while "f()"
            // matches with no group 2 and so zero arguments.
            java.util.regex.Matcher call = java.util.regex.Pattern.compile("JSInterface\\.(\\w+)\\(([-\\d]+(?:,[-\\d]+)*)?\\)").matcher(html);
            while (call.find()) {
                String[] args = call.group(2) == null ? new String[0] : call.group(2).split(",");
                // Every public bridge method with that name and argument count is invoked, so
                // overloads of the same arity all run once.
                for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                    if (!m.getName().equals(call.group(1)) || m.getParameterCount() != args.length) continue;
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) values[i] = Integer.valueOf(args[i]);
                    // Each argument is passed as an Integer; reflection unboxes it for int
                    // parameters, and any other parameter type throws, which lands in the catch
                    // below.
                    m.invoke(bridge, values);
                }
            }
        } catch (Exception e) {
            // A fetch, lookup or invocation failure of any kind fails the test with its cause
            // attached.
            throw new AssertionError(e);
        }
    }

    /**
     * The comment page of an article, as its comment button shows it, once the emoji list has
     * reached it and the comment reload that its arrival starts has ended (a reload later on
     * would start the list again).
     */
    private static void showComments(NewsDetailActivity detail) {
        // The emoji list arriving starts a comment reload, and the comment page must only be shown
        // after that reload ends.
        CommentFragment comments = side(detail, CommentFragment.class);
        waitFor("the emoji on the comment page", () -> !((java.util.List<?>) field(comments, "mEmojiInfos")).isEmpty(),
                Duration.ofMillis(50));
        // The 200 ms floor keeps the wait from ending on an isReLoad of false that was read before
        // the reload had begun.
        long started = System.currentTimeMillis() + 200;
        waitFor("the reload the emoji start", () -> System.currentTimeMillis() > started && !(Boolean) field(comments, "isReLoad"),
                Duration.ofMillis(50));
        // The comment button moves vp_content to its comment page. A scrollX above zero shows the
        // pager has left its first page, and settle is what drives that scroll forward.
        click(detail.findViewById(R.id.iv_comment));
        waitFor("the comment page", () -> {
            settle(detail.getWindow().getDecorView());
            return ((ViewPager) detail.findViewById(R.id.vp_content)).getScrollX() > 0;
        }, Duration.ofMillis(100));
    }

    /**
     * Only fields declared on the fragment's exact class are found; a field inherited from a
     * superclass fails here as an AssertionError.
     */
    private static Object field(Fragment f, String name) {
        try {
            java.lang.reflect.Field field = f.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(f);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls a list to its end as a user swipes up, and lets it come to rest. */
    private static void scrollToEnd(RecyclerView list) {
        // Two seconds let the smooth scroll reach the last row and any end-of-list load begin.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        passTime(Duration.ofSeconds(2));
    }

    /** Pulls the list down until its refresh layout reloads. */
    private static void pullDown(RecyclerView list) {
        // The list has to sit somewhere inside a RefreshLayout. autoRefresh then fires its refresh
        // listener the way a pull-down gesture would.
        ViewParent p = list.getParent();
        while (!(p instanceof RefreshLayout)) p = p.getParent();
        ((RefreshLayout) p).autoRefresh();
        passTime(Duration.ofSeconds(1));
    }

    /** The first shown list that is the one wanted. */
    private static RecyclerView shownList(View root, java.util.function.Predicate<RecyclerView> wanted) {
        // A RecyclerView that fails the predicate is still a ViewGroup, so lists nested inside it
        // are searched too.
        if (root.getVisibility() != View.VISIBLE || !root.getGlobalVisibleRect(new Rect())) return null;
        if (root instanceof RecyclerView && wanted.test((RecyclerView) root)) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = shownList(((ViewGroup) root).getChildAt(i), wanted);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static RecyclerView shownList(View root) {
        // Picks the screen's main list by its id; screens that show several lists use the
        // predicate form instead.
        return shownList(root, list -> list.getId() == R.id.rv_list);
    }

    // ---- the news tab ----

    @Test
    public void newsTabShowsCategoriesBannerAndTheRecommendedListOnce() {
        // Counting the first headline on the whole screen text catches page 1 being added to the
        // list twice.
        MainActivity main = newsTab();
        waitShown(main, "柳州螺蛳粉产业年产值再创新高");
        String text = screenText(main);
        for (String s : new String[]{"推荐", "柳州", "民生", "柳江两岸夜景灯光秀今晚开启", "三江程阳八寨迎来旅游旺季", "专题：螺蛳粉美食节"}) {
            assertTrue(s, text.contains(s));
        }
        // The headline must appear exactly once across all visible text.
        assertEquals("the first page is listed once", 1, count(text, "柳州螺蛳粉产业年产值再创新高"));
        Banner<?, ?> banner = main.findViewById(R.id.banner);
        // getRealCount counts the banner's own items, not the copies it adds for looping.
        assertEquals(3, banner.getRealCount());
    }

    /**
     * The height qualifier overrides the class-wide 2000dp height with 640dp for this test alone.
     */
    @Test
    @Config(qualifiers = "+h640dp")
    public void theListPagesOnScrollAndPullingDownReloadsTheFirstPage() {
        MainActivity main = newsTab();
        waitShown(main, "柳州螺蛳粉产业年产值再创新高");
        RecyclerView list = shownList(main.getWindow().getDecorView());
        // The row count after page 1 is the baseline that the page-2 and reload waits compare
        // against.
        int firstPage = list.getAdapter().getItemCount();
        secondPageShows(main, list, firstPage);
        pullDown(list);
        // After the pull, the count must return to exactly the first page, so the reload replaced
        // the list instead of appending to it.
        waitFor("the first page alone", () -> list.getAdapter().getItemCount() == firstPage, Duration.ofMillis(100));
    }

    /** Scrolls the news list to its end and waits until page 2's rows are there. */
    private static void secondPageShows(MainActivity main, RecyclerView list, int firstPage) {
        // The first end-of-list scroll triggers page 2, and the wait holds until new rows have
        // been appended.
        scrollToEnd(list);
        waitFor("the second page", () -> list.getAdapter().getItemCount() > firstPage, Duration.ofMillis(100));
        // Rows off screen are invisible to findText, so the first row of page 2 is brought into
        // view before its headline is looked for.
        list.scrollToPosition(firstPage);
        waitShown(main, "鱼峰山公园改造完成重新开放");
    }

    @Test
    @Config(qualifiers = "+h640dp")
    public void aNextPageMissedOfflineLoadsOnceBackOnline() {
        MainActivity main = newsTab();
        waitShown(main, "柳州螺蛳粉产业年产值再创新高");
        RecyclerView list = shownList(main.getWindow().getDecorView());
        int firstPage = list.getAdapter().getItemCount();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline part of the
        // test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // the reader scrolls to the end offline and is told so; back online, the next scroll brings page 2
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(list);
        assertEquals("网络未连接，正在使用缓存数据", toast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Going back to the top and passing a second makes the next scroll to the end a fresh
        // trigger for the missed page.
        list.scrollToPosition(0);
        passTime(Duration.ofSeconds(1));
        secondPageShows(main, list, firstPage);
    }

    @Test
    public void aBannerOpensTheScreenItNames() {
        MainActivity main = newsTab();
        waitShown(main, "柳州螺蛳粉产业年产值再创新高");
        Banner<?, ?> banner = main.findViewById(R.id.banner);
        // The looping banner starts with a copy of its last item, so position 3 is the third real
        // item; false skips the animation.
        banner.setCurrentItem(3, false);
        passTime(Duration.ofMillis(300));
        // the third picture (the banner's pages start with a copy of the last one)
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // The banner's ViewPager2 keeps its pages in an internal RecyclerView, its first child,
        // and the page view is taken by adapter position.
        click(pages.getLayoutManager().findViewByPosition(3));
        Intent opened = shadowOf(main).peekNextStartedActivity();
        assertEquals(NewsSingleListActivity.class.getName(), opened.getComponent().getClassName());
        // A negative id together with the topic name in nString is what the third picture sends to
        // the single channel list.
        assertEquals(-10, opened.getIntExtra("nID", 0));
        assertEquals("专题：螺蛳粉美食节", opened.getStringExtra("nString"));
        waitShown(follow(main), "螺蛳粉制作技艺现场展示");

        // an article's picture opens the article's page on the server
        banner.setCurrentItem(1, false);
        passTime(Duration.ofMillis(300));
        // Position 1 is the first real item, an article. Its URL check includes "id=1&" so that,
        // for example, id=10 would not pass.
        click(pages.getLayoutManager().findViewByPosition(1));
        NewsDetailActivity detail = (NewsDetailActivity) follow(main);
        passTime(Duration.ofMillis(500));
        String url = shadowOf(page(detail)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Utils.Get_httpServer_URL(detail) + "news/AppNews.aspx?id=1&"));
    }

    @Test
    public void aChannelTabWithSubChannelsFiltersItsList() {
        MainActivity main = newsTab();
        waitShown(main, "推荐");
        tapTab(main, "柳州");
        waitShown(main, "县区");
        waitShown(main, "柳州新能源汽车产量保持增长");
        tapText(main, "县区");
        // The sub-channel counts as shown only once a row found only in the full list is gone and
        // a county row has appeared.
        waitFor("the sub-channel", () -> !shows(main, "紫荆花盛开 龙城街头一片粉色") && shows(main, "鹿寨县香桥岩景区游客增多"),
                Duration.ofMillis(100));
        // Tapping 全部 must bring back the full list, including the row the filter removed.
        tapText(main, "全部");
        waitShown(main, "紫荆花盛开 龙城街头一片粉色");
    }

    /** 柳州's nav links the screens that only a server-given act opens, one tap each. */
    @Test
    public void theChannelNavLinksItsScreens() {
        MainActivity main = newsTab();
        waitShown(main, "推荐");
        tapTab(main, "柳州");
        waitShown(main, "县区");
        // The nav list scrolls horizontally, so each link is scrolled into view before findText
        // can see it.
        RecyclerView nav = main.findViewById(R.id.nav_list);
        String[][] links = {{"论坛", "BBSActivity"}, {"便民电话", "PublicTelListActivity"}, {"电台", "RadioActivity"},
                {"视频", "VideoCategoryListActivity"}, {"电视直播", "VideoTvListActivity"}, {"路况直播", "VideoRoadListActivity"},
                {"直播", "LiveSingleListActivity"}, {"短视频", "DouyinVideoListActivity"}, {"个人中心", "UserActivity"},
                {"热点", "NewsHotListActivity"}, {"频道", "NewsMultipleListActivity"}};
        // Each pair is a link label and the activity class it must open, in nav order.
        for (int i = 0; i < links.length; i++) {
            // Assumes the links start at nav position 3, one position per link, in the order of
            // the table.
            nav.scrollToPosition(3 + i);
            passTime(Duration.ofMillis(100));
            tapText(main, links[i][0]);
            Activity screen = follow(main);
            assertEquals(links[i][0], "com.zalbedor.inliuzhou.Activity." + links[i][1], screen.getClass().getName());
            screen.finish();
        }
    }

    @Test
    public void theLiveTabListsTheStreams() {
        MainActivity main = newsTab();
        waitShown(main, "推荐");
        tapTab(main, "直播");
        waitShown(main, "螺蛳粉美食节开幕式直播");
    }

    @Test
    public void theTipsTabOffersToSendATip() {
        MainActivity main = newsTab();
        waitShown(main, "推荐");
        tapTab(main, "爆料");
        waitShown(main, "热心市民拾金不昧 失主登门致谢");
        // shownView returns the visible tip button, skipping same-id views in fragments that are
        // not on screen.
        click(shownView(main.getWindow().getDecorView(), R.id.btn_revelation));
        // getNextStartedActivity also removes the intent from the shadow's queue.
        Intent tip = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zalbedor.inliuzhou.Activity.RevelationActivity", tip.getComponent().getClassName());
        assertEquals("我要爆料", tip.getStringExtra("nString"));
    }

    // ---- an article ----

    @Test
    public void aNewsRowOpensItsArticleFromTheServer() {
        MainActivity main = newsTab();
        waitShown(main, "柳州螺蛳粉产业年产值再创新高");
        tapText(main, "柳州螺蛳粉产业年产值再创新高");
        NewsDetailActivity detail = (NewsDetailActivity) follow(main);
        passTime(Duration.ofMillis(500));
        String url = shadowOf(page(detail)).getLastLoadedUrl();
        // Opening a row must load the article page with id 1, font size 20 and the keywords value
        // 2 in its query.
        assertTrue(url, url.startsWith(Utils.Get_httpServer_URL(detail) + "news/AppNews.aspx?id=1&fontsize=20&keywords=2"));
        // The comment count label has to reach "10" once the article's answers arrive.
        waitFor("the comment count", () -> ((TextView) detail.findViewById(R.id.txt_count)).getText().toString().equals("10"));
    }

    @Test
    @Config(qualifiers = "+h640dp")
    public void commentsArePagedNewestFirst() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        showComments(detail);
        waitShown(detail, "哪家店最正宗？求推荐");
        // The newest comment and the total are shown, while the oldest comment is not on the first
        // page.
        assertTrue(shows(detail, "10条评论"));
        assertFalse(shows(detail, "每次外地朋友来都要带几包回去"));
        RecyclerView list = shownList(detail.getWindow().getDecorView());
        int firstPage = list.getAdapter().getItemCount();
        // The first scroll to the end loads page 2; the second scrolls to the new end, where the
        // oldest comment sits.
        scrollToEnd(list);
        waitFor("the second page", () -> list.getAdapter().getItemCount() > firstPage);
        scrollToEnd(list);
        waitShown(detail, "每次外地朋友来都要带几包回去");
    }

    @Test
    public void aCommentOpensItsReplies() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        showComments(detail);
        waitShown(detail, "哪家店最正宗？求推荐");
        tapText(detail, "哪家店最正宗？求推荐");
        Activity replies = follow(detail);
        // Tapping a comment must open the reply screen for that comment.
        assertTrue(replies instanceof CommentsReplyActivity);
        waitShown(replies, "谷埠街附近也不错");
        assertTrue(shows(replies, "2条回复"));
        assertTrue(shows(replies, "去五星街那几家老店看看"));
    }

    @Test
    public void aSignedInReaderCommentsWithAnEmoji() {
        NewsDetailActivity detail = article(13, "马鞍山夜跑路线正式启用");
        signIn(detail, NEWS_USER, PASSWORD);
        // The edit area opens the input box, and the emoji button shows the emoji grid.
        click(detail.findViewById(R.id.ly_edit));
        click(detail.findViewById(R.id.btn_emoji));
        AdapterView<?> emojis = emojiGrid(detail);
        // Clicks the first emoji of the first grid page at position 0, and its code has to land in
        // the box.
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        EditText box = detail.findViewById(R.id.etx_content);
        waitFor("the emoji in the box", () -> box.getText().toString().equals("[微笑]"), Duration.ofMillis(100));
        box.append("夜跑路线很不错");
        click(detail.findViewById(R.id.btn_send));
        waitFor("the answer", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofMillis(200));
        // A successful send empties the input box.
        assertEquals("", box.getText().toString());

        // A new article screen reloads the comments from the server, showing the post came back
        // from it rather than from the old screen's state.
        NewsDetailActivity again = article(13, "马鞍山夜跑路线正式启用");
        showComments(again);
        // The posted text must come back with the emoji code in front, and the next check expects
        // the poster's display name next to it.
        waitShown(again, "[微笑]夜跑路线很不错");
        assertTrue(shows(again, "龙城阿姨"));
    }

    @Test
    public void commentingWhileSignedOutAsksForTheLogin() {
        NewsDetailActivity detail = article(14, "鹿寨县香桥岩景区游客增多");
        click(detail.findViewById(R.id.ly_edit));
        ((EditText) detail.findViewById(R.id.etx_content)).setText("景色不错");
        click(detail.findViewById(R.id.btn_send));
        // Signed out, sending starts the login screen instead of posting, and a toast asks the
        // reader to sign in.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.zalbedor.inliuzhou.Activity.LoginActivity", login.getComponent().getClassName());
        assertEquals("请先登录", toast());
    }

    @Test
    public void aSignedInReaderRepliesToAComment() {
        Bundle extras = new Bundle();
        extras.putInt("nID", 12);
        // The reply screen reads the comment id and its reply count, the count given as a string.
        extras.putString("mReplyNum", "0");
        CommentsReplyActivity replies = launch(CommentsReplyActivity.class, extras);
        signIn(replies, NEWS_USER, PASSWORD);
        waitShown(replies, "江边人很多，注意安全");
        click(replies.findViewById(R.id.ly_edit));
        ((EditText) replies.findViewById(R.id.etx_content)).setText("人多也热闹");
        click(replies.findViewById(R.id.btn_send));
        waitFor("the answer", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofMillis(200));

        // A second launch with the same extras reloads the replies from the server, where the new
        // reply and the count of 1 must now appear.
        CommentsReplyActivity again = launch(CommentsReplyActivity.class, extras);
        waitShown(again, "人多也热闹");
        assertTrue(shows(again, "1条回复"));
    }

    @Test
    public void aReplySentBeforeTheRepliesLoadIsKept() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        signIn(detail, NEWS_USER, PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before the reply screen opens, so its first load already fails; the
        // article screen only serves as the place to sign in.
        shadowOf(cm).setActiveNetworkInfo(null);
        Bundle extras = new Bundle();
        extras.putInt("nID", 8);
        extras.putString("mReplyNum", "2");
        // Comment 8 with its two replies is the one these offline cases open.
        CommentsReplyActivity replies = launch(CommentsReplyActivity.class, extras);
        waitShown(replies, "没有可用网络");
        // offline, the reader writes a reply and sends it: told the data did not update, the text stays
        click(replies.findViewById(R.id.ly_edit));
        EditText box = replies.findViewById(R.id.etx_content);
        box.setText("五星街那几家确实好吃");
        click(replies.findViewById(R.id.btn_send));
        // The failed send is reported by toast, and the text stays in the box while the screen
        // stays open.
        assertEquals("更新数据失败", toast());
        assertEquals("五星街那几家确实好吃", box.getText().toString());
        assertFalse(replies.isFinishing());
    }

    @Test
    public void likingAndFavouritingAnArticle() {
        NewsDetailActivity detail = article(5, "柳州工业博物馆推出暑期研学活动");
        signIn(detail, NEWS_USER, PASSWORD);
        passTime(Duration.ofMillis(500));
        click(detail.findViewById(R.id.iv_like));
        // The like is confirmed through the script the app hands the page, with the arguments 1
        // and 15.
        waitFor("the like", () -> String.valueOf(shadowOf(page(detail)).getLastEvaluatedJavascript()).contains("change_ding(1,15)"),
                Duration.ofMillis(100));
        click(detail.findViewById(R.id.iv_favorite));
        passTime(Duration.ofSeconds(1));

        // the reader's favourites now hold the article
        Activity favourites = launch(UserFavouritesActivity.class, null);
        // A new favourites screen has to list the article, proving the favourite reached the
        // server.
        waitShown(favourites, "柳州工业博物馆推出暑期研学活动");
    }

    @Test
    public void sharingTellsWhenWeChatOrWeiboIsMissingAndKeepsTheShare() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        click(detail.findViewById(R.id.iv_share));
        TabLayout share = detail.findViewById(R.id.tab_share);
        assertTrue(shows(detail, "微信好友"));
        share.getTabAt(0).select();
        assertEquals("您还未安装微信客户端", toast());
        share.getTabAt(1).select();
        assertEquals("您还未安装微信客户端", toast());
        share.getTabAt(2).select();
        assertEquals("您还未安装微博客户端", toast());
        // Each of the three share tabs adds an entry to the share log, a tab-separated channel
        // name plus the article's share address, even though no app could take the share.
        String log = detail.getSharedPreferences("shareLog", Context.MODE_PRIVATE).getString("log", "");
        assertTrue(log, log.contains("weixin\thttps://app.example/news/share_news.aspx?id=1"));
        assertTrue(log, log.contains("wxtimeline\thttps://app.example/news/share_news.aspx?id=1"));
        assertTrue(log, log.contains("weibo\thttps://app.example/news/share_news.aspx?id=1"));
    }

    @Test
    public void copyingTheLink() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        click(detail.findViewById(R.id.btn_more));
        tapText(detail, "复制链接");
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://app.example/news/share_news.aspx?id=1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", toast());
    }

    @Test
    public void aChosenFontSizeAppliesNowAndToTheNextArticle() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        // the favourite-state answer (which hands the page its like count) arrives first
        long settled = System.currentTimeMillis() + 600;
        // The favourite-state answer also sends a script to the page. Waiting 600 ms lets it
        // arrive before the font size is changed, so the assertion below sees the font-size call
        // as the last script.
        waitFor("the article's answers", () -> System.currentTimeMillis() > settled);
        click(detail.findViewById(R.id.btn_more));
        tapText(detail, "字体大小");
        click(shownDialog().findViewById(R.id.lay_big));
        // Choosing the big size sends size 24 to the loaded page at once.
        assertEquals("javascript:change_fontsize(24)", shadowOf(page(detail)).getLastEvaluatedJavascript());

        NewsDetailActivity next = article(2, "柳江两岸夜景灯光秀今晚开启");
        // The next article is loaded with the chosen size in its address, so the choice is kept
        // beyond this screen.
        assertTrue(shadowOf(page(next)).getLastLoadedUrl().contains("id=2&fontsize=24&"));
    }

    @Test
    public void listeningToTheArticle() {
        NewsDetailActivity detail = article(2, "柳江两岸夜景灯光秀今晚开启");
        ImageView speech = detail.findViewById(R.id.btn_speech);
        // The listen button stays hidden until the page's script calls enable it through the
        // bridge.
        assertEquals(View.INVISIBLE, speech.getVisibility());
        // Replays the page's numeric bridge calls, which then reveal the button.
        runPageScript(page(detail));
        passTime(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, speech.getVisibility());
        click(speech);
        assertEquals("开始文字转语音，请稍候", toast());
        // The button icon switches to pause while reading and back to play when the text has been
        // read to its end; icon() compares drawable resource ids.
        waitFor("the reading", () -> icon(speech) == R.drawable.nav_icon_voice_pause, Duration.ofMillis(100));
        waitFor("the end of the article", () -> icon(speech) == R.drawable.nav_icon_voice_play, Duration.ofMillis(500));
    }

    @Test
    public void theArticleOpensTheSearch() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        click(detail.findViewById(R.id.btn_right));
        assertTrue(follow(detail) instanceof SearchActivity);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void theArticlePageGetsAllowedLocationAndFollowsAShareLinkWithoutAnId() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        // Grants fine location to the app, so the page's location prompt should be answered with
        // allow.
        shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        boolean[] allowed = new boolean[1];
        // The callback records the allow flag the chrome client passes back for the origin.
        shadowOf(page(detail)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://news.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue("the page got no answer", allowed[0]);

        // Returning false leaves the WebView to load a share address without an id itself; the
        // activity must not close over it.
        assertFalse("loaded as a page", shadowOf(page(detail)).getWebViewClient()
                .shouldOverrideUrlLoading(page(detail), "https://a.newsportal.example/news/share_news.aspx"));
        assertFalse(detail.isFinishing());
    }

    // ---- channel lists ----

    @Test
    public void theSpecialTopicOpensItsChannelWithSubChannels() {
        MainActivity main = newsTab();
        waitShown(main, "专题：螺蛳粉美食节");
        // its pictures open their articles
        click(shownList(main.getWindow().getDecorView(), list -> list.getAdapter() instanceof NewsHorizontalAdapter).getChildAt(0));
        // The first picture of the horizontal topic list opens the article with id 19.
        NewsDetailActivity item = (NewsDetailActivity) follow(main);
        passTime(Duration.ofMillis(500));
        assertTrue(shadowOf(page(item)).getLastLoadedUrl().startsWith(Utils.Get_httpServer_URL(item) + "news/AppNews.aspx?id=19&"));
        // 更多 opens the topic's own channel list.
        tapText(main, "更多");
        Activity channel = follow(main);
        assertTrue(channel instanceof NewsSingleListActivity);
        waitShown(channel, "螺蛳粉制作技艺现场展示");
        assertTrue(shows(channel, "专题：螺蛳粉美食节"));
        assertTrue(shows(channel, "美食街人气旺 一碗螺蛳粉排队半小时"));
        // The 非遗 sub-channel must drop the food-street row but keep the craft row, and 全部 must
        // restore both.
        tapText(channel, "非遗");
        waitFor("the sub-channel", () -> !shows(channel, "美食街人气旺 一碗螺蛳粉排队半小时"), Duration.ofMillis(100));
        assertTrue(shows(channel, "螺蛳粉制作技艺现场展示"));
        tapText(channel, "全部");
        waitShown(channel, "美食街人气旺 一碗螺蛳粉排队半小时");
    }

    @Test
    @Config(qualifiers = "+h640dp")
    public void aChannelOpenedByItsLinkIsPaged() {
        // an act link to a channel (its ID and name; the list address is the screen's own)
        Bundle extras = new Bundle();
        // Only an id and a name are passed, so the screen falls back on its own list address.
        extras.putInt("nID", 1);
        extras.putString("nString", "柳州");
        NewsSingleListActivity channel = launch(NewsSingleListActivity.class, extras);
        waitShown(channel, "柳州螺蛳粉产业年产值再创新高");
        RecyclerView list = shownList(channel.getWindow().getDecorView());
        int firstPage = list.getAdapter().getItemCount();
        scrollToEnd(list);
        waitFor("the second page", () -> list.getAdapter().getItemCount() > firstPage);
        // The first scroll loads page 2, and the second reaches its end, where the page-2 row is.
        scrollToEnd(list);
        waitShown(channel, "柳城县蜜橘喜获丰收");
        click(channel.findViewById(R.id.btn_right));
        assertTrue(follow(channel) instanceof SearchActivity);
    }

    @Test
    public void theHotListShowsTheNewsHome() {
        Bundle extras = new Bundle();
        extras.putInt("nID", 0);
        extras.putString("nString", "热点新闻");
        // Empty address and picture extras must still lead to the news home list.
        extras.putString("nURL", "");
        extras.putString("nPic", "");
        Activity hot = launch(NewsHotListActivity.class, extras);
        waitShown(hot, "柳州螺蛳粉产业年产值再创新高");
        assertTrue(shows(hot, "热点新闻"));
        assertTrue(shows(hot, "推荐"));
        click(hot.findViewById(R.id.btn_right));
        assertTrue(follow(hot) instanceof SearchActivity);
    }

    @Test
    public void theCategoryListShowsTheServersCategories() {
        Bundle extras = new Bundle();
        extras.putInt("nID", 0);
        extras.putString("nString", "分类新闻");
        // The category tabs come from the server, and selecting 民生 shows its own rows.
        Activity categories = launch(NewsMultipleListActivity.class, extras);
        waitShown(categories, "柳州螺蛳粉产业年产值再创新高");
        assertTrue(shows(categories, "分类新闻"));
        tapTab(categories, "民生");
        waitShown(categories, "市区新增20条公交线路 方便市民出行");
        click(categories.findViewById(R.id.btn_right));
        assertTrue(follow(categories) instanceof SearchActivity);
    }

    // ---- search ----

    private static SearchActivity searchFromTheHome() {
        MainActivity main = newsTab();
        click(main.findViewById(R.id.ly_search));
        return (SearchActivity) follow(main);
    }

    private static void search(SearchActivity screen, String words) {
        ((TextView) screen.findViewById(R.id.txt_search)).setText(words);
        // The right-hand button runs the search on the words placed in the box.
        click(screen.findViewById(R.id.btn_right));
        passTime(Duration.ofMillis(300));
    }

    @Test
    public void searchFindsNewsPostsVideosAndEvents() {
        SearchActivity screen = searchFromTheHome();
        search(screen, "螺蛳粉");
        waitShown(screen, "柳州螺蛳粉产业年产值再创新高");
        TabLayout tabs = screen.findViewById(R.id.tl_tab);
        // Tabs 1 to 3 show posts, videos and events for the same words.
        tabs.getTabAt(1).select();
        waitShown(screen, "周末去哪吃螺蛳粉？");
        tabs.getTabAt(2).select();
        waitShown(screen, "螺蛳粉产业观察");
        tabs.getTabAt(3).select();
        waitShown(screen, "螺蛳粉美食节");

        // The second search runs while tab 3 is selected and shows its event result there.
        search(screen, "夜跑");
        waitShown(screen, "江滨公园夜跑挑战赛");
        // Back on the news tab, only results for the new words appear and the earlier search's row
        // is gone.
        tabs.getTabAt(0).select();
        waitShown(screen, "马鞍山夜跑路线正式启用");
        assertFalse(shows(screen, "柳州螺蛳粉产业年产值再创新高"));
    }

    // ---- error paths ----

    @Test
    public void aSearchWithoutResultsSaysSo() {
        SearchActivity screen = searchFromTheHome();
        search(screen, "没有这个词");
        waitShown(screen, "暂无搜索结果");
    }

    @Test
    public void anArticleWithoutCommentsSaysSo() {
        NewsDetailActivity detail = article(9, "柳州市中考成绩今日公布");
        showComments(detail);
        waitShown(detail, "暂无评论");
    }

    @Test
    public void offlineAChannelTellsSoAndLoadsOnceBackOnline() {
        MainActivity main = newsTab();
        waitShown(main, "柳州螺蛳粉产业年产值再创新高");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline, selecting a tab that has not loaded yet gives the cache toast and shows none of
        // its rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapTab(main, "民生");
        // toast() passes a second first, so the message posted by the failed load is caught.
        assertEquals("网络未连接，正在使用缓存数据", toast());
        assertFalse(shows(main, "市区新增20条公交线路 方便市民出行"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The loading image is the retry; once the network is back, tapping it loads the rows.
        click(shownView(main.getWindow().getDecorView(), R.id.img_loading));
        waitShown(main, "市区新增20条公交线路 方便市民出行");
    }

    @Test
    public void offlineCommentsAskForTheNetwork() {
        NewsDetailActivity detail = article(1, "柳州螺蛳粉产业年产值再创新高");
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Bundle extras = new Bundle();
        extras.putInt("nID", 8);
        extras.putString("mReplyNum", "2");
        CommentsReplyActivity replies = launch(CommentsReplyActivity.class, extras);
        waitShown(replies, "没有可用网络");
    }

    @Test
    public void theServersRefusalOfACommentIsShown() {
        // an article the server no longer has (e.g. opened from an old push)
        NewsDetailActivity detail = article(990, "已删除的新闻");
        // the refusal comes with the favourite-state answer, over the network
        waitFor("the server's refusal", () -> "该新闻不存在".equals(ShadowToast.getTextOfLatestToast()),
                Duration.ofMillis(200));
        signIn(detail, NEWS_USER, PASSWORD);
        click(detail.findViewById(R.id.ly_edit));
        ((EditText) detail.findViewById(R.id.etx_content)).setText("还在吗");
        // The refusal toast has already been shown once, so the send is judged by the toast count
        // rising rather than by the text alone.
        int before = ShadowToast.shownToastCount();
        click(detail.findViewById(R.id.btn_send));
        waitFor("the answer", () -> ShadowToast.shownToastCount() > before, Duration.ofMillis(200));
        assertEquals("该新闻不存在", ShadowToast.getTextOfLatestToast());
    }

    private static View shownView(View v, int id) {
        // The same visibility rule as findText applies, and the first visible view with the id in
        // depth-first order is returned.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = shownView(((ViewGroup) v).getChildAt(i), id);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static int icon(View v) {
        // Returns 0 when the view has no drawable; otherwise the resource id the drawable was
        // created from.
        Drawable d = ((ImageView) v).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static AdapterView<?> emojiGrid(Activity screen) {
        ViewPager pages = screen.findViewById(R.id.vp_emoji);
        // Each poll passes 50 ms so the emoji pages can load and lay out; the first page must be
        // an AdapterView with child views.
        waitFor("the emoji", () -> {
            passTime(Duration.ofMillis(50));
            return pages.getChildCount() > 0 && ((AdapterView<?>) pages.getChildAt(0)).getChildCount() > 0;
        });
        return (AdapterView<?>) pages.getChildAt(0);
    }

    // ---- inline videos ----

    private static final String VIDEO_NEWS = "紫荆花盛开 龙城街头一片粉色";

    /** The 柳州 channel (its second row has a video), opened with the extras a channel link sends. */
    private static NewsSingleListActivity videoChannel() {
        Context app = ApplicationProvider.getApplicationContext();
        // the player's source: a one-minute video that is ready 300 ms after it is opened
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.Get_httpServer_URL(app) + "media/news_6.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 300));
        Bundle extras = new Bundle();
        extras.putInt("nID", 1);
        extras.putString("nString", "柳州");
        // The channel is opened with the nURL extra set to "none".
        extras.putString("nURL", "none");
        NewsSingleListActivity channel = launch(NewsSingleListActivity.class, extras);
        waitShown(channel, VIDEO_NEWS);
        return channel;
    }

    /** The player of the list plays (its MediaPlayer runs). */
    private static boolean playing(NewsSingleListActivity channel) {
        try {
            // Reads the private mVodPlayer field by reflection; no player yet counts as not
            // playing.
            java.lang.reflect.Field f = NewsSingleListActivity.class.getDeclaredField("mVodPlayer");
            f.setAccessible(true);
            Object player = f.get(channel);
            return player != null && ((com.tencent.rtmp.TXVodPlayer) player).isPlaying();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The video shows: its picture is painted once playback has begun. */
    private static boolean showsVideo(View row) {
        View video = row.findViewById(R.id.rl_video);
        // Playback counts as shown only when rl_video is VISIBLE with an opaque black
        // ColorDrawable background; any other background counts as not shown.
        Drawable bg = video.getBackground();
        return video.getVisibility() == View.VISIBLE && bg instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) bg).getColor() == 0xFF000000;
    }

    private static int background(View v) {
        // Returns 0 when there is no background; otherwise its resource id.
        Drawable d = v.getBackground();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void aVideoRowPlaysOnTapAndPausesOnTheNextTap() {
        NewsSingleListActivity channel = videoChannel();
        View row = (View) findText(channel.getWindow().getDecorView(), VIDEO_NEWS).getParent();
        View playBtn = row.findViewById(R.id.playBtn);
        // on mobile data nothing starts by itself
        passTime(Duration.ofSeconds(1));
        // A second on the default network starts nothing, and the play button still shows its
        // video icon.
        assertFalse(playing(channel));
        assertEquals(View.VISIBLE, playBtn.getVisibility());
        assertEquals(R.drawable.icon_indexvideo, background(playBtn));

        // Tapping the picture starts playback and hides the play button.
        click(row.findViewById(R.id.rl_img));
        waitFor("the video", () -> showsVideo(row), Duration.ofMillis(100));
        assertTrue(playing(channel));
        assertEquals(View.INVISIBLE, playBtn.getVisibility());

        // the video now covers the picture: the next tap lands on it
        click(((ViewGroup) row.findViewById(R.id.rl_video)).getChildAt(0));
        // The tap on the video's first child pauses it, and the play button comes back with the
        // same icon.
        assertFalse(playing(channel));
        assertEquals(View.VISIBLE, playBtn.getVisibility());
        assertEquals(R.drawable.icon_indexvideo, background(playBtn));
    }

    @Test
    @Config(qualifiers = "+h640dp")
    public void onWifiAFullyShownVideoStartsWhenTheListComesToRest() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the channel opens, so the list sees Wi-Fi from
        // its first load.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NewsSingleListActivity channel = videoChannel();
        View row = (View) findText(channel.getWindow().getDecorView(), VIDEO_NEWS).getParent();
        assertFalse(playing(channel));

        RecyclerView list = shownList(channel.getWindow().getDecorView());
        // The row's parent is the list item, whose bottom edge is what has to come into view.
        View item = (View) row.getParent();
        // the video row is cut off by the bottom edge: a short scroll leaves it waiting
        list.smoothScrollBy(0, 30);
        // After the 30-pixel scroll the row is still cut off, so nothing plays.
        passTime(Duration.ofSeconds(1));
        assertFalse(playing(channel));
        // scrolled fully into view, it starts once the list comes to rest
        list.smoothScrollBy(0, item.getBottom() - list.getHeight() + 20);
        // The second scroll moves the item's bottom 20 pixels above the list's bottom edge; for
        // example, item bottom 1300 and list height 1200 give a scroll of 120, leaving the bottom
        // at 1180.
        waitFor("the video", () -> showsVideo(row), Duration.ofMillis(100));
        assertTrue(playing(channel));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.playBtn).getVisibility());
    }
}
