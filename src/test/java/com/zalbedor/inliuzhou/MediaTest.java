/*
 * Robolectric tests drive the app's listening and watching screens from the outside, each starting
 * with a new speech reader and floating bar. A screen is reached either by launching it directly
 * with a Bundle of extras or by clicking through from the home screen, and the test then waits on
 * what the screen shows. Playback is faked through ShadowMediaPlayer, so a stream opens only after
 * playable() has registered its address, and each test registers it before the player that loads
 * it starts. Loss of network is faked by clearing the shadow connectivity manager's active
 * network. Results are read as flattened text from visible TextViews, drawable resource ids,
 * started intents and the latest toast.
 */
package com.zalbedor.inliuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;
import com.zalbedor.inliuzhou.Activity.DouyinVideoListActivity;
import com.zalbedor.inliuzhou.Activity.IndexActivity;
import com.zalbedor.inliuzhou.Activity.ListenFreelyActivity;
import com.zalbedor.inliuzhou.Activity.LiveActivity;
import com.zalbedor.inliuzhou.Activity.LiveSingleListActivity;
import com.zalbedor.inliuzhou.Activity.MainActivity;
import com.zalbedor.inliuzhou.Activity.PlayRadioActivity;
import com.zalbedor.inliuzhou.Activity.PlayVideoActivity;
import com.zalbedor.inliuzhou.Activity.RadioActivity;
import com.zalbedor.inliuzhou.Activity.SearchActivity;
import com.zalbedor.inliuzhou.Activity.SearchVideoActivity;
import com.zalbedor.inliuzhou.Activity.VideoCategoryListActivity;
import com.zalbedor.inliuzhou.Activity.VideoListActivity;
import com.zalbedor.inliuzhou.Activity.VideoRoadListActivity;
import com.zalbedor.inliuzhou.Activity.VideoTvListActivity;
import com.zalbedor.inliuzhou.Activity.VoiceColumnActivity;
import com.zalbedor.inliuzhou.Utils.TTSUtils;
import com.zalbedor.inliuzhou.View.MyFloatView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Listening and watching: the listening hub (stations, spoken news, audio series), radio, video
 * and live lists, video search and the players.
 */
public class MediaTest extends AppTest {

    /**
     * The step passed to waitFor for most waits in these tests; home() passes 500 ms instead.
     */
    private static final Duration STEP = Duration.ofMillis(100);

    /** The speech reader and its floating bar live as long as the app's process: each test starts a new one. */
    @Before
    public void freshSpeech() throws Exception {
        // Both classes keep a static field named instance, so clearing it here stops one test's
        // reader or bar, with its queued or playing item, from reaching the next test.
        for (Class<?> c : new Class<?>[]{TTSUtils.class, MyFloatView.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The field is static, so the target object is null and only the stored value is
            // cleared.
            f.set(null, null);
        }
    }

    // ---- helpers ----

    private static MainActivity home() {
        // Both flags are written with commit(), which writes synchronously, so they are stored
        // before IndexActivity is created.
        ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE).edit()
                .putString("isPrivacy", "1.0").putString("isFirst2", "1.0").commit();
        IndexActivity index = launch(IndexActivity.class, null);
        // The index screen passes control on by starting another activity, so the first started
        // intent is what shows the home screen has been reached.
        waitFor("the home screen", () -> shadowOf(index).peekNextStartedActivity() != null, Duration.ofMillis(500));
        MainActivity main = (MainActivity) follow(index);
        // Any dialog still showing over the home screen is dismissed so that later clicks reach
        // the screen beneath it.
        if (shownDialog() != null) shownDialog().dismiss();
        return main;
    }

    /** The listening hub as the home screen's top-bar button (自由聆听) opens it, once its lists are in. */
    private static ListenFreelyActivity hub() {
        // Each call builds a new home screen and hub, so tests that use it share no activity
        // state.
        MainActivity main = home();
        click(main.findViewById(R.id.btn_more));
        ListenFreelyActivity hub = (ListenFreelyActivity) follow(main);
        RecyclerView series = hub.findViewById(R.id.rv_columnt);
        // The series list fills later than the stations and news, so a non-empty series adapter is
        // taken as the sign that the hub has loaded.
        waitFor("the hub's lists", () -> series.getAdapter().getItemCount() > 0, STEP);
        return hub;
    }

    /** The stream at this address plays (for the duration given) once the player opens it. */
    private static void playable(String url, int durationMs) {
        // MediaInfo takes the duration and a preparation delay of 100 ms, so the player is
        // prepared shortly after it opens the address; tests pass 600000 ms (ten minutes) so a
        // stream outlasts the test, or 1000 ms so it ends and playback moves on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
    }

    private static String base() {
        // Stream, image and share addresses in the assertions are built on this base string
        // resource, so they follow whatever server the build points to.
        return ApplicationProvider.getApplicationContext().getString(R.string.http_server);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as having no connection; the change holds for
        // the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String toast() {
        // The clock runs one second first so a toast posted after a click or a load has appeared
        // before it is read; without any toast the result is null.
        passTime(Duration.ofSeconds(1));
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The shown text inside a view, also below the fold of a scrolled page. */
    private static String text(View v) {
        // For example, a row holding a visible title "A" and a hidden subtitle "B" gives "A\n".
        StringBuilder sb = new StringBuilder();
        collectAll(v, sb);
        return sb.toString();
    }

    private static void collectAll(View v, StringBuilder sb) {
        // A view that is INVISIBLE or GONE is skipped with everything inside it, so hidden layers
        // add no text.
        if (v.getVisibility() != View.VISIBLE) return;
        // Any TextView counts, buttons and edit fields included; blank text adds nothing and each
        // kept text is trimmed and ends with a newline.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
            sb.append(((TextView) v).getText().toString().trim()).append('\n');
        // Children are visited depth first in child order, with no check of scroll position, so
        // rows laid out off the visible area still count.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The row views a list shows, in order. */
    private static List<View> rows(RecyclerView list) {
        // Only the rows the RecyclerView has laid out as children are returned, which can be fewer
        // than its adapter's item count.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The titles of a list's rows, in order. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            TextView t = row.findViewById(R.id.txt_title);
            // Rows with no txt_title, such as a footer, or with a hidden title are left out, so an
            // empty list or a list of footers gives an empty result.
            if (t != null && t.getVisibility() == View.VISIBLE) titles.add(t.getText().toString());
        }
        return titles;
    }

    /** The drawable resource a view shows. */
    private static int shown(Drawable d) {
        // A null drawable gives 0, which matches no resource id; otherwise the id is the one the
        // shadow recorded when the drawable was loaded.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** A swipe up to the list's end, as the user asks for the next page. */
    private static void swipeToEnd(RecyclerView list) {
        // The target is the adapter's last position, for example 6 when it holds 7 items, and the
        // two seconds let the scroll finish and the next-page request start.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        passTime(Duration.ofSeconds(2));
    }

    private static Bundle extras(int nID, String nString, String nURL, String nPic) {
        Bundle b = new Bundle();
        b.putInt("nID", nID);
        b.putString("nString", nString);
        // A null address or picture leaves its key out entirely, so the activity reads the extra
        // as absent; the station-without-a-stream test depends on this.
        if (nURL != null) b.putString("nURL", nURL);
        if (nPic != null) b.putString("nPic", nPic);
        return b;
    }

    // ---- the listening hub ----

    @Test
    public void theHubShowsBannerStationsSpokenNewsAndSeries() {
        ListenFreelyActivity hub = hub();
        TabLayout stations = hub.findViewById(R.id.tl_tab);
        // Three stations come back from the server, one tab each.
        assertEquals(3, stations.getTabCount());
        assertTrue(text(stations).contains("FM100.6"));
        String news = text(hub.findViewById(R.id.rv_list));
        assertTrue(news, news.contains("柳州螺蛳粉产业年产值再创新高"));
        assertTrue(text(hub.findViewById(R.id.ly_count)).contains("1280人都在听"));
        // Six series come on the first page; the load-more test expects a seventh.
        assertEquals("first page of series", 6, ((RecyclerView) hub.findViewById(R.id.rv_columnt)).getAdapter().getItemCount());
        Banner banner = hub.findViewById(R.id.banner);
        // getRealCount counts the banner's data items, two here.
        assertEquals(2, banner.getRealCount());
    }

    @Test
    public void aPullToRefreshKeepsOneSetOfStations() {
        // the user pulls the hub down to reload it and still sees each station once
        ListenFreelyActivity hub = hub();
        // A refresh runs the same load again, so this checks that the station tabs are replaced
        // rather than appended (still 3, not 6).
        RefreshLayout refresh = hub.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // The refresh layout goes back to RefreshState.None when the reload has finished.
        waitFor("the reload", () -> refresh.getState() == RefreshState.None, STEP);
        assertEquals(3, ((TabLayout) hub.findViewById(R.id.tl_tab)).getTabCount());
    }

    @Test
    public void theBannerAndTheMiniProgramTileOpenTheirTargets() {
        ListenFreelyActivity hub = hub();
        Banner banner = hub.findViewById(R.id.banner);
        ViewPager2 pages = banner.getViewPager2();
        // ViewPager2 holds its pages in an inner RecyclerView as its first child, so the shown
        // page's item view is found by the pager's current position.
        RecyclerView inner = (RecyclerView) pages.getChildAt(0);
        click(inner.findViewHolderForAdapterPosition(pages.getCurrentItem()).itemView);
        // getNextStartedActivity takes the intent off the queue, so the intent started later by
        // the tile cannot be mistaken for it.
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(VoiceColumnActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("nID", 0));

        click(hub.findViewById(R.id.img_miniprogram));
        // The tile needs an app that is not installed under Robolectric, so only the toast saying
        // so can be seen.
        assertEquals("您还未安装微信客户端", toast());
    }

    @Test
    public void moreSeriesLoadWhenThePageIsPulledUp() {
        ListenFreelyActivity hub = hub();
        RecyclerView series = hub.findViewById(R.id.rv_columnt);
        ((RefreshLayout) hub.findViewById(R.id.refreshLayout)).autoLoadMore();
        // The count goes from 6 to 7, so the second page brings a single series.
        waitFor("the second page", () -> series.getAdapter().getItemCount() == 7, STEP);
    }

    @Test
    public void aStationPlaysAndPauses() {
        ListenFreelyActivity hub = hub();
        TabLayout stations = hub.findViewById(R.id.tl_tab);
        click(stations.getTabAt(0).getCustomView().findViewById(R.id.root));
        // peek leaves the intent queued for follow(hub), and its stream address is read here so it
        // can be registered before the player opens it.
        Intent sent = shadowOf(hub).peekNextStartedActivity();
        assertEquals(PlayRadioActivity.class.getName(), sent.getComponent().getClassName());
        playable(sent.getStringExtra("nURL"), 600000);
        PlayRadioActivity radio = (PlayRadioActivity) follow(hub);
        assertTrue(screenText(radio).contains("电台直播"));
        View button = radio.findViewById(R.id.btn);
        // The video view being hidden is taken as the sign that the stream has started.
        waitFor("the stream", () -> radio.findViewById(R.id.video_view).getVisibility() == View.GONE, STEP);
        // While playing, the button shows the pause picture; each click swaps it between pause and
        // play.
        assertEquals(R.drawable.btn_fm_pause, shown(button.getBackground()));
        click(button);
        assertEquals(R.drawable.btn_fm_play, shown(button.getBackground()));
        click(button);
        assertEquals(R.drawable.btn_fm_pause, shown(button.getBackground()));
    }

    @Test
    public void aStreamThatCannotBeOpenedSaysSoAndCanBeTriedAgain() {
        // No media info is registered for this address at first, so opening it fails.
        Bundle b = extras(1, "FM100.6柳州交通音乐广播", base() + "media/no_such_radio.m3u8", base() + "img/radio_1.png");
        // The station icon extra is present but empty.
        b.putString("mIcon", "");
        PlayRadioActivity radio = launch(PlayRadioActivity.class, b);
        View button = radio.findViewById(R.id.btn);
        passTime(Duration.ofSeconds(1));
        // The failure is read straight from the toast after one second; the button then offers
        // play again.
        assertEquals("网络断开，播放失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_fm_play, shown(button.getBackground()));
        // Registering the address now lets the next click, a retry, open the same stream.
        playable(base() + "media/no_such_radio.m3u8", 600000);
        click(button);
        waitFor("the stream", () -> radio.findViewById(R.id.video_view).getVisibility() == View.GONE, STEP);
    }

    @Test
    public void aStationWithoutAStreamAddressClosesAtOnce() {
        Bundle b = extras(1, "FM100.6柳州交通音乐广播", null, base() + "img/radio_1.png");
        PlayRadioActivity radio = launch(PlayRadioActivity.class, b);
        // Half a second is enough for the screen to see that nURL is missing and close itself.
        passTime(Duration.ofMillis(500));
        assertTrue(radio.isFinishing());
        assertEquals("获取播放地址失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    // ---- spoken news ----

    private static View newsRow(ListenFreelyActivity hub, int i) {
        return ((RecyclerView) hub.findViewById(R.id.rv_list)).getChildAt(i);
    }

    private static boolean speaking(View row) {
        // The row being read aloud is marked by its title being selected.
        return row.findViewById(R.id.txt_title).isSelected();
    }

    @Test
    public void oneNewsItemIsReadAloudPausedAndResumed() {
        ListenFreelyActivity hub = hub();
        click(newsRow(hub, 0));
        waitFor("the reading", () -> speaking(newsRow(hub, 0)), STEP);
        click(newsRow(hub, 0));
        assertFalse(speaking(newsRow(hub, 0)));
        // While paused, the row keeps the activated play picture.
        assertEquals(R.drawable.btn_voice_entryplay_activated, shown(((ImageView) newsRow(hub, 0).findViewById(R.id.btn_play)).getDrawable()));
        click(newsRow(hub, 0));
        assertTrue(speaking(newsRow(hub, 0)));
        waitFor("the end of the item", () -> !speaking(newsRow(hub, 0)), STEP);
        // Once a single item ends, the next row is not selected, so a single click reads one item
        // only.
        assertFalse("went on without play-all", speaking(newsRow(hub, 1)));
    }

    @Test
    public void playAllReadsTheNewsOneAfterAnother() {
        ListenFreelyActivity hub = hub();
        click(hub.findViewById(R.id.btn_play_all));
        waitFor("the first item", () -> speaking(newsRow(hub, 0)), STEP);
        waitFor("the second item", () -> speaking(newsRow(hub, 1)), STEP);
        // Play-all moves the selection: when the second item starts, the first is no longer read.
        assertFalse(speaking(newsRow(hub, 0)));
    }

    @Test
    public void theHubOfflineShowsTheOfflineLayer() {
        MainActivity main = home();
        click(main.findViewById(R.id.btn_more));
        // The hub's intent is taken off the queue before the network is dropped, so only the hub
        // itself starts offline.
        Intent sent = shadowOf(main).getNextStartedActivity();
        offline();
        // The hub is built and started directly from the captured intent instead of through
        // follow().
        ListenFreelyActivity hub = Robolectric.buildActivity(ListenFreelyActivity.class, sent).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.lay_offline).getVisibility());
        assertEquals(hub.getString(R.string.un_connect_tip), toast());
    }

    // ---- audio series ----

    private static VoiceColumnActivity series(int index) {
        ListenFreelyActivity hub = hub();
        RecyclerView grid = hub.findViewById(R.id.rv_columnt);
        click(grid.getChildAt(index).findViewById(R.id.lay_main));
        VoiceColumnActivity page = (VoiceColumnActivity) follow(hub);
        // A series either fills its info text or shows the offline layer, so waiting for either
        // covers series with and without episodes.
        waitFor("the series", () -> ((TextView) page.findViewById(R.id.txt_info)).getText().length() > 0
                || page.findViewById(R.id.lay_offline).getVisibility() == View.VISIBLE, STEP);
        return page;
    }

    private static RecyclerView episodes(VoiceColumnActivity page) {
        ViewPager pager = page.findViewById(R.id.vp_content);
        // The catalogue is taken as the pager's first child page.
        return pager.getChildAt(0).findViewById(R.id.rv_list);
    }

    private static View episode(VoiceColumnActivity page, int i) {
        return episodes(page).getChildAt(i).findViewById(R.id.lay_main);
    }

    private static boolean playing(VoiceColumnActivity page, int i) {
        return episodes(page).getChildAt(i).findViewById(R.id.txt_title).isSelected();
    }

    @Test
    public void aSeriesShowsItsCatalogueAndIntroduction() {
        VoiceColumnActivity page = series(0);
        String head = screenText(page);
        // Title and subtitle are consecutive visible texts, so they appear joined by one newline
        // in the screen text.
        assertTrue(head, head.contains("龙城故事会\n讲述柳州的老故事"));
        assertTrue(head, head.contains("2024/05/01  3560次播放"));
        assertTrue(head, head.contains("目录") && head.contains("简介"));
        // The catalogue adapter holds four episodes.
        assertEquals(4, episodes(page).getAdapter().getItemCount());
        assertTrue(text(episodes(page)).contains("第1期 鱼峰山的传说"));
        TabLayout tabs = page.findViewById(R.id.tab);
        click(tabs.getTabAt(1).view);
        ViewPager pages = page.findViewById(R.id.vp_content);
        // Clicking the second tab moves the pager to page 1, the introduction.
        assertEquals("简介", 1, pages.getCurrentItem());
        assertTrue(((TextView) pages.findViewById(R.id.txt)).getText().toString().startsWith("每期十分钟，讲一个柳州的老故事"));
    }

    @Test
    public void anEpisodePlaysAndPauses() {
        VoiceColumnActivity page = series(0);
        // Only the first episode's address is registered, so only that episode can be prepared.
        playable(base() + "media/series_1_1.mp3", 600000);
        click(episode(page, 0));
        waitFor("the episode", () -> playing(page, 0), STEP);
        click(episode(page, 0));
        assertFalse(playing(page, 0));
        click(episode(page, 0));
        waitFor("the episode again", () -> playing(page, 0), STEP);
    }

    @Test
    public void playAllGoesOnToTheNextEpisode() {
        VoiceColumnActivity page = series(0);
        // The first episode lasts one second, so it ends soon and play-all goes on to the second,
        // which lasts ten minutes.
        playable(base() + "media/series_1_1.mp3", 1000);
        playable(base() + "media/series_1_2.mp3", 600000);
        click(page.findViewById(R.id.btn_play_all));
        waitFor("the first episode", () -> playing(page, 0), STEP);
        waitFor("the second episode", () -> playing(page, 1), STEP);
    }

    @Test
    public void aSeriesWithoutEpisodesHasNothingToPlay() {
        // The third series in the grid has no episodes, so its page shows the offline layer.
        VoiceColumnActivity page = series(2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_offline).getVisibility());
        click(page.findViewById(R.id.btn_play_all));
        assertEquals("无可播放内容，请返回后重试！", toast());
    }

    @Test
    public void sharingASeriesIsLoggedAndNeedsWeChat() {
        VoiceColumnActivity page = series(0);
        click(page.findViewById(R.id.btn_right));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_share_set).getVisibility());
        TabLayout share = page.findViewById(R.id.tab_share);
        click(share.getTabAt(0).view);
        assertEquals("您还未安装微信客户端", toast());
        // Each share attempt is logged in the shareLog preferences as a channel tag, a tab and the
        // share address, even though the share target is not installed.
        String log = page.getSharedPreferences("shareLog", Context.MODE_PRIVATE).getString("log", "");
        assertTrue(log, log.contains("weixin\t" + base() + "Get_Series_Info.aspx?id=1&page=share"));
    }

    // ---- the radio page ----

    @Test
    public void theRadioPageShowsStationsAndRadioNews() {
        RadioActivity radio = launch(RadioActivity.class, extras(0, "柳州电台", null, null));
        RecyclerView news = radio.findViewById(R.id.rv_list);
        waitFor("the radio news", () -> text(news).contains("交通音乐广播推出周末新节目"), STEP);
        ViewPager gallery = radio.findViewById(R.id.gallery);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page in view, so
            // only that picture is clicked.
            if (gallery.getChildAt(i).getLeft() == gallery.getScrollX()) click(gallery.getChildAt(i));
        }
        Intent item = shadowOf(radio).getNextStartedActivity();
        // The gallery's first picture carries item id 23.
        assertEquals("the gallery's first picture", 23, item.getIntExtra("nID", 0));
        TabLayout stations = radio.findViewById(R.id.tl_tab);
        assertEquals(3, stations.getTabCount());
        // The second station tab is clicked, so the intent must carry the second station's stream
        // and icon.
        click(stations.getTabAt(1).getCustomView().findViewById(R.id.root));
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(PlayRadioActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(base() + "media/radio_2.m3u8", sent.getStringExtra("nURL"));
        assertEquals("the station's icon", base() + "img/radio_2.png", sent.getStringExtra("mIcon"));
    }

    @Test
    public void aRadioNewsVideoPlaysInTheList() {
        RadioActivity radio = launch(RadioActivity.class, extras(0, "柳州电台", null, null));
        RecyclerView news = radio.findViewById(R.id.rv_list);
        waitFor("the radio news", () -> text(news).contains("早高峰路况播报"), STEP);
        // The news video is registered before the picture is clicked, so the inline player can
        // open it.
        playable(base() + "media/news_22.mp4", 600000);
        View row = news.getChildAt(0);
        click(row.findViewById(R.id.rl_img));
        // The video has started in the row once a view sits inside rl_video and the loading
        // spinner is no longer visible.
        waitFor("the video", () -> ((ViewGroup) row.findViewById(R.id.rl_video)).getChildCount() > 0
                && row.findViewById(R.id.loading).getVisibility() != View.VISIBLE, STEP);
    }

    // ---- video ----

    @Test
    public void videoCategoriesOpenTheirVideosPageByPage() {
        // The page extras use nURL "none" and an empty picture.
        VideoCategoryListActivity cats = launch(VideoCategoryListActivity.class, extras(0, "视频", "none", ""));
        RecyclerView list = cats.findViewById(R.id.rv_list);
        // The list lays out three category rows.
        waitFor("the categories", () -> list.getChildCount() == 3, STEP);
        assertTrue(text(list).contains("柳州新闻"));
        click(list.getChildAt(0).findViewById(R.id.lay_main));
        VideoListActivity videos = (VideoListActivity) follow(cats);
        assertEquals("柳州新闻", ((TextView) videos.findViewById(R.id.txt_center)).getText().toString());
        RecyclerView vl = videos.findViewById(R.id.rv_list);
        waitFor("the videos", () -> text(vl).contains("螺蛳粉产业观察"), STEP);
        // The adapter counts one footer row after the six videos, so 7; the next page adds one
        // video, giving 8.
        assertEquals("6 videos and the footer", 7, vl.getAdapter().getItemCount());
        swipeToEnd(vl);
        waitFor("the next page", () -> vl.getAdapter().getItemCount() == 8, STEP);
        // The categories screen stays alive behind the video list, so its search button can still
        // be clicked.
        click(cats.findViewById(R.id.btn_right));
        assertEquals(SearchActivity.class.getName(), shadowOf(cats).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoOfTheListPlays() {
        VideoListActivity videos = launch(VideoListActivity.class, extras(1, "柳州新闻", null, null));
        RecyclerView vl = videos.findViewById(R.id.rv_list);
        waitFor("the videos", () -> text(vl).contains("螺蛳粉产业观察"), STEP);
        click(vl.getChildAt(0).findViewById(R.id.lay_main));
        Intent sent = shadowOf(videos).peekNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), sent.getComponent().getClassName());
        playable(base() + "media/video_1.mp4", 600000);
        PlayVideoActivity player = (PlayVideoActivity) follow(videos);
        assertTrue(screenText(player).contains("螺蛳粉产业观察"));
        waitFor("the video", () -> player.findViewById(R.id.pb_loading).getVisibility() == View.GONE, STEP);
        // With the stream registered no error toast appears, so the latest toast is still null.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoWithoutAStreamSaysSo() {
        // Item id 999 has no stream on the server.
        PlayVideoActivity player = launch(PlayVideoActivity.class, extras(999, "不存在的视频", null, null));
        waitFor("the answer", () -> player.findViewById(R.id.pb_loading).getVisibility() == View.GONE, STEP);
        assertEquals("获取播放地址失败，请重试", toast());
    }

    @Test
    public void anEmptyCategorySaysSoAndOfflineAsksForANetwork() {
        // Category 99 has no videos, so the offline layer shows and no row has a visible title.
        VideoListActivity empty = launch(VideoListActivity.class, extras(99, "空栏目", null, null));
        waitFor("the answer", () -> empty.findViewById(R.id.lay_offline).getVisibility() == View.VISIBLE, STEP);
        assertTrue(titles(empty.findViewById(R.id.rv_list)).isEmpty());

        // From here on the network is gone, so the second list shows the no-network text instead
        // of loading.
        offline();
        VideoListActivity off = launch(VideoListActivity.class, extras(1, "柳州新闻", null, null));
        assertTrue(screenText(off).contains("没有可用网络"));
    }

    @Test
    public void roadCamerasPlayPageByPage() {
        VideoRoadListActivity road = launch(VideoRoadListActivity.class, extras(1, "路况直播", "none", ""));
        RecyclerView list = road.findViewById(R.id.rv_list);
        waitFor("the cameras", () -> text(list).contains("文昌大桥"), STEP);
        swipeToEnd(list);
        waitFor("the next page", () -> list.getAdapter().getItemCount() >= 8, STEP);
        // After paging, the list is scrolled back to the top and given one step to lay out, so
        // child 0 is the first camera again.
        list.scrollToPosition(0);
        passTime(STEP);
        click(list.getChildAt(0).findViewById(R.id.lay_main));
        Intent sent = shadowOf(road).getNextStartedActivity();
        // The first camera's own stream address is handed to the player.
        assertEquals(base() + "media/road_11.m3u8", sent.getStringExtra("nURL"));
    }

    @Test
    public void liveTvChannelsPlay() {
        VideoTvListActivity tv = launch(VideoTvListActivity.class, extras(1, "电视直播", "none", ""));
        RecyclerView list = tv.findViewById(R.id.rv_list);
        waitFor("the channels", () -> text(list).contains("柳州新闻综合频道"), STEP);
        swipeToEnd(list);
        // Paging is checked with at least 8, so a larger second page also passes.
        waitFor("the next page", () -> list.getAdapter().getItemCount() >= 8, STEP);
        list.scrollToPosition(0);
        passTime(STEP);
        click(list.getChildAt(0).findViewById(R.id.lay_main));
        Intent sent = shadowOf(tv).peekNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), sent.getComponent().getClassName());
        playable(base() + "media/tv_1.m3u8", 600000);
        PlayVideoActivity player = (PlayVideoActivity) follow(tv);
        waitFor("the channel", () -> player.findViewById(R.id.pb_loading).getVisibility() == View.GONE, STEP);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamsListPageByPageAndOpen() {
        LiveSingleListActivity lives = launch(LiveSingleListActivity.class, extras(1, "直播", "none", ""));
        RecyclerView list = lives.findViewById(R.id.rv_list);
        waitFor("the lives", () -> text(list).contains("螺蛳粉美食节开幕式直播"), STEP);
        swipeToEnd(list);
        waitFor("the next page", () -> text(list).contains("工业博物馆云参观"), STEP);
        list.scrollToPosition(0);
        passTime(STEP);
        click(list.getChildAt(0).findViewById(R.id.lay_main));
        Intent sent = shadowOf(lives).peekNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), sent.getComponent().getClassName());
        playable(base() + "media/live_1.m3u8", 600000);
        LiveActivity live = (LiveActivity) follow(lives);
        waitFor("the live", () -> screenText(live).contains("直播中"), STEP);
        // The cover picture is hidden once the stream plays over it.
        waitFor("the stream over the cover", () -> live.findViewById(R.id.img).getVisibility() == View.GONE, STEP);
    }

    // ---- video search ----

    private static SearchVideoActivity videoSearch(String keyword) {
        Bundle b = new Bundle();
        // The search screen is opened with isKandianshi set to true.
        b.putBoolean("isKandianshi", true);
        SearchVideoActivity search = launch(SearchVideoActivity.class, b);
        ((EditText) search.findViewById(R.id.txt_search)).setText(keyword);
        // The right-hand button sends the typed keyword as the search.
        click(search.findViewById(R.id.btn_right));
        return search;
    }

    private static RecyclerView results(SearchVideoActivity search, int tab) {
        ViewPager pager = search.findViewById(R.id.vp_content);
        // Each results tab is read from the pager child at the same index.
        return pager.getChildAt(tab).findViewById(R.id.rv_list);
    }

    @Test
    public void videosAreFoundByKeyword() {
        SearchVideoActivity search = videoSearch("螺蛳粉");
        waitFor("the results", () -> text(results(search, 0)).contains("螺蛳粉产业观察"), STEP);
        // The keyword filters the results, so a video without it is not listed.
        assertFalse(text(results(search, 0)).contains("芦笙踩堂"));
    }

    @Test
    public void videosAreFilteredByColumnAndDate() {
        // An empty keyword lists every video, so the filters alone decide the result.
        SearchVideoActivity search = videoSearch("");
        waitFor("the results", () -> results(search, 0).getAdapter().getItemCount() > 1, STEP);
        click(search.findViewById(R.id.btn_select));
        GridView columns = search.findViewById(R.id.gridview);
        waitFor("the columns", () -> columns.getChildCount() == 3, STEP);
        // The second column in the grid is picked, at position 1 with id 1.
        columns.performItemClick(columns.getChildAt(1), 1, 1);
        click(search.findViewById(R.id.txt_time_start));
        DatePicker picker = search.findViewById(R.id.datePicker);
        // DatePicker months count from zero, so the assertion message names each month one higher
        // than the month passed here.
        picker.updateDate(2024, 4, 17);
        click(search.findViewById(R.id.txt_time_end));
        picker.updateDate(2024, 4, 18);
        click(search.findViewById(R.id.btn_confirm));
        waitFor("the filtered results", () -> !text(results(search, 0)).contains("螺蛳粉产业观察"), STEP);
        // Exactly two videos of that column fall between the start and end dates, listed in this
        // order.
        assertEquals("生活频道 from 5-17 to 5-18", "[家常酸笋做法, 周末去哪儿：大龙潭]", titles(results(search, 0)).toString());
    }

    @Test
    public void aStartDateAfterTheEndDateIsRefused() {
        SearchVideoActivity search = videoSearch("");
        click(search.findViewById(R.id.btn_select));
        // The end date is set first, then a start date after it is chosen.
        click(search.findViewById(R.id.txt_time_end));
        DatePicker picker = search.findViewById(R.id.datePicker);
        picker.updateDate(2024, 4, 10);
        click(search.findViewById(R.id.txt_time_start));
        picker.updateDate(2024, 4, 20);
        assertEquals(search.getString(R.string.data_picker_error), toast());
        // The refused start date is not written into its field, which stays empty.
        assertEquals("", ((TextView) search.findViewById(R.id.txt_time_start)).getText().toString());
    }

    @Test
    public void aSearchWithoutResultsSaysSo() {
        SearchVideoActivity search = videoSearch("没有这个视频");
        ViewPager pager = search.findViewById(R.id.vp_content);
        // The no-results layer on the first results page shows the empty-search text.
        waitFor("the answer", () -> pager.getChildAt(0).findViewById(R.id.lay_null).getVisibility() == View.VISIBLE, STEP);
        assertTrue(screenText(search).contains("暂无搜索结果"));
    }

    // ---- short videos ----

    @Test
    public void shortVideosListPageByPageReloadAndPlay() {
        DouyinVideoListActivity douyin = launch(DouyinVideoListActivity.class, extras(1, "短视频", "none", ""));
        RecyclerView list = douyin.findViewById(R.id.rv_list);
        RefreshLayout refresh = douyin.findViewById(R.id.refreshLayout);
        // The first page holds six short videos and the second adds one, giving 7.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 6, STEP);
        assertTrue(text(list).contains("螺蛳粉产业观察"));
        refresh.autoLoadMore();
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 7, STEP);
        // One second passes before the next load-more so the first one has settled.
        passTime(Duration.ofSeconds(1));
        refresh.autoLoadMore();
        // A load-more with no further items shows the end marker and keeps the count at 7.
        waitFor("the end of the list", () -> douyin.findViewById(R.id.ll_end).getVisibility() == View.VISIBLE, STEP);
        assertEquals(7, list.getAdapter().getItemCount());
        refresh.autoRefresh();
        // A reload replaces the list with the first page again, so the count drops back to 6.
        waitFor("the reload", () -> list.getAdapter().getItemCount() == 6, STEP);

        list.scrollToPosition(0);
        passTime(STEP);
        click(list.getChildAt(0).findViewById(R.id.lay_main));
        // getNextStartedActivity takes the player's intent off the queue without opening the
        // player.
        assertEquals(PlayVideoActivity.class.getName(), shadowOf(douyin).getNextStartedActivity().getComponent().getClassName());
        // The back button finishes the short-video screen.
        click(douyin.findViewById(R.id.btn_left));
        assertTrue(douyin.isFinishing());
    }
}
