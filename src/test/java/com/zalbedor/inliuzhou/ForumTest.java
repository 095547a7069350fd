/*
 * Exercises the forum boards and threads, events, the public phone list, the picture viewers and
 * the tip/post composer end to end against the stub server. Each test opens screens the way the
 * app does (act-tag extras, the home screen's buttons, the board's buttons) and carries started
 * intents on with follow or by feeding results back through receiveResult. Accounts are made fresh
 * for each test through the app's own SOAP sign-up, using the SMS code the stub recorded. Device
 * features the host lacks (media store, geocoder, location fix, microphone recording, camera
 * output) are stood up with shadows, files or reflection just before the screen needs them.
 */
package com.zalbedor.inliuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tencent.map.geolocation.TencentLocationManager;
import com.zalbedor.inliuzhou.Activity.ActivitySingleListActivity;
import com.zalbedor.inliuzhou.Activity.BBSActivity;
import com.zalbedor.inliuzhou.Activity.BrowserActivity;
import com.zalbedor.inliuzhou.Activity.BBSDetialActivity;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.IndexActivity;
import com.zalbedor.inliuzhou.Activity.LoginActivity;
import com.zalbedor.inliuzhou.Activity.MainActivity;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Activity.PublicTelListActivity;
import com.zalbedor.inliuzhou.Activity.RevelationActivity;
import com.zalbedor.inliuzhou.Activity.SearchActivity;
import com.zalbedor.inliuzhou.Activity.ShowNetPicActivity;
import com.zalbedor.inliuzhou.Activity.ShowPicActivity;
import com.zalbedor.inliuzhou.Activity.ShowPoiActivity;
import com.zalbedor.inliuzhou.Activity.UserRevelationActivity;
import com.zalbedor.inliuzhou.Model.FavoritesInfo;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.Model.revelations_Config;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.XmlHandle.FavInfoHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The forum (a board's posts, a post's thread, replies, favourites, likes, sharing), news
 * tips and new posts (the composer with photos, voice note and place, its upload to the server's
 * revelation port, my tips), events, the public phone list and the picture viewers, each started
 * where the program starts it.
 */
public class ForumTest extends AppTest {

    /** The phone has storage to spare (the composer keeps its uploads in the cache only then). */
    @Before
    public void freeStorage() {
        // Registers 1,048,576 blocks for "/", of which 524,288 are free and available, so the
        // composer sees free space.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    /** A screen opened by an act tag (server list, tab, banner): nID and nString as those launchers send. */
    private static <T extends Activity> T openByAct(Class<T> screen, int nID, String nString) {
        // The screen gets the same four extras the act launchers send; only nID and nString vary
        // between callers.
        Bundle b = new Bundle();
        b.putInt("nID", nID);
        b.putString("nString", nString);
        b.putString("nURL", "");
        b.putString("nPic", "");
        return launch(screen, b);
    }

    private static String latestToast() {
        // A second of looper time passes first, so a toast still queued is shown; the result is
        // null if no toast was ever shown.
        passTime(Duration.ofSeconds(1));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Counts across all tests in the JVM, so every account gets a number the server has not seen.
     */
    private static int accounts;

    /**
     * Signs up a new phone number through the app's own SOAP calls (the code as the SMS gateway
     * would send it) and signs in with it; returns the phone number.
     */
    private static String newAccount(BaseActivity host) {
        // With accounts at 3 the phone is "13914080003" and its nick is "论坛网友0003". Past 9999
        // accounts the number grows to twelve digits.
        String phone = String.format("1391408%04d", ++accounts), nick = nickOf(phone);
        WebServiceInfo[] answer = new WebServiceInfo[1];
        WebService ws = new WebService(host, "http://tempuri.org/", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (WebServiceInfo) msg.obj;
            }
        });
        // The first call makes the stub record an SMS code, which lastSmsCode then reads for the
        // sign-up.
        ws.ADD_ValidTel(phone, "", 1, null);
        waitFor("the SMS code", () -> answer[0] != null);
        // The answer is cleared before the next call; otherwise the second waitFor would return at
        // once on the stale answer.
        answer[0] = null;
        // Every account shares the password lz123456, which signIn below uses.
        ws.Reg_User_ByTel(phone, server.lastSmsCode(phone), nick, "lz123456", 2, null);
        waitFor("the sign-up", () -> answer[0] != null);
        assertEquals("sign-up refused: " + answer[0].obj, 0, answer[0].state);
        signIn(host, phone, "lz123456");
        return phone;
    }

    private static String nickOf(String phone) {
        return "论坛网友" + phone.substring(7);
    }

    /** The account's password is reset on another phone (forgot password): its sign-ins here lapse. */
    private static void resetPasswordElsewhere(BaseActivity host, String phone) {
        WebServiceInfo[] answer = new WebServiceInfo[1];
        WebService ws = new WebService(host, "http://tempuri.org/", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (WebServiceInfo) msg.obj;
            }
        });
        // Same two-step flow as sign-up, but through the forgot-password calls; the new password
        // lz654321 differs from the one the app signed in with.
        ws.ADD_ValidTel_ForgetPassword(phone, "", 1, null);
        waitFor("the SMS code", () -> answer[0] != null);
        answer[0] = null;
        ws.Mod_User_Password_ByTelCode(phone, server.lastSmsCode(phone), "lz654321", 2, null);
        waitFor("the reset", () -> answer[0] != null);
        assertEquals(0, answer[0].state);
    }

    /** The post's favourite/like state for the signed-in user, as the thread screen asks for it on opening. */
    private static FavoritesInfo postState(BaseActivity host, int postId) {
        WebServiceInfo[] answer = new WebServiceInfo[1];
        new WebService(host, "http://tempuri.org/", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (WebServiceInfo) msg.obj;
            }
        }).Get_User_Favorites_info(6, postId, 1, new FavInfoHandler());
        // The app's sign-in stored by newAccount is what this request is made with, so the state
        // is that account's.
        waitFor("the post's state", () -> answer[0] != null);
        return (FavoritesInfo) answer[0].obj;
    }

    /** Swipes the list up to its end, as a user does to get the next page. */
    private static void swipeToEnd(RecyclerView list) {
        // Starting from the top gives the smooth scroll a known origin. 100000 px is far past any
        // end, and the three seconds let the scroll finish and the next-page request start.
        list.scrollToPosition(0);
        passTime(Duration.ofMillis(100));
        list.smoothScrollBy(0, 100000);
        passTime(Duration.ofSeconds(3));
    }

    private static void showEnd(RecyclerView list) {
        // Assumes a non-empty list; with no items the position would be -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        passTime(Duration.ofMillis(100));
    }

    /** The row view of the list whose text contains the given text, scrolled into view. */
    private static View row(RecyclerView list, String text) {
        // A RecyclerView only has child views for rows near the viewport, so each position is
        // scrolled to in turn and the visible children are searched. The first row whose text
        // matches wins.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            passTime(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder sb = new StringBuilder();
                collectText(list.getChildAt(i), sb);
                if (sb.toString().contains(text)) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void collectText(View v, StringBuilder sb) {
        // Unlike AppTest's collector, this one ignores visibility, so all of a row's text is
        // matched even when part of it is clipped.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), sb);
    }

    private static BBSActivity chatBoard() {
        BBSActivity board = openByAct(BBSActivity.class, 2, "扯坛聊天");
        RecyclerView list = board.findViewById(R.id.rv_list);
        // Board id 2 with this name is what the stub serves the chat posts under. The test waits
        // until the adapter holds more than one item.
        waitFor("the board's posts", () -> list.getAdapter().getItemCount() > 1);
        return board;
    }

    private static BBSDetialActivity thread(BBSActivity board, String subject) {
        RecyclerView list = board.findViewById(R.id.rv_list);
        // The click goes to the row's lay_main, the view that opens the thread.
        click(row(list, subject).findViewById(R.id.lay_main));
        BBSDetialActivity post = (BBSDetialActivity) follow(board);
        // The thread is ready once its list holds more than one item; the extra 100 ms lets the
        // layout settle.
        waitFor("the thread", () -> ((RecyclerView) post.findViewById(R.id.rv_list)).getAdapter().getItemCount() > 1);
        passTime(Duration.ofMillis(100));
        return post;
    }

    @Test
    public void aBoardShowsItsPostsPageByPage() {
        BBSActivity board = chatBoard();
        RecyclerView list = board.findViewById(R.id.rv_list);
        // row() scrolls the post into view, which screenText needs because it reads only on-screen
        // views.
        row(list, "周末去哪吃螺蛳粉？");
        String text = screenText(board);
        assertTrue(text.contains("扯坛聊天"));
        assertTrue(text, text.contains("【周末去哪吃螺蛳粉？】想找一家汤底浓郁的老店"));
        assertTrue(text.contains("来自广西柳州"));
        assertFalse("the tip board's posts are not on the chat board", text.contains("小区门口路灯坏了"));
        // The item count before the swipe; the next page is proven by the count growing past it.
        int shown = list.getAdapter().getItemCount();
        swipeToEnd(list);
        waitFor("the next page", () -> list.getAdapter().getItemCount() > shown);
        showEnd(list);
        assertTrue(screenText(board).contains("窑埠古镇晚上人多吗"));
    }

    @Test
    public void aPostShowsItsThreadPageByPage() {
        BBSDetialActivity post = thread(chatBoard(), "周末去哪吃螺蛳粉？");
        assertTrue(screenText(post).contains("扯坛聊天"));
        assertTrue(screenText(post).contains("想找一家汤底浓郁的老店"));
        RecyclerView list = post.findViewById(R.id.rv_list);
        showEnd(list);
        assertTrue(screenText(post).contains("记得多放酸笋。"));
        int shown = list.getAdapter().getItemCount();
        swipeToEnd(list);
        waitFor("the next page of replies", () -> list.getAdapter().getItemCount() > shown);
        showEnd(list);
        assertTrue(screenText(post).contains("下次一起去。"));
    }

    @Test
    public void aSignedInUserRepliesToAPostWithAnEmoji() {
        BBSActivity board = chatBoard();
        String nick = nickOf(newAccount(board));
        BBSDetialActivity post = thread(board, "家里做酸笋的小技巧");
        click(post.findViewById(R.id.ly_edit));
        assertTrue(post.findViewById(R.id.ll_comment).isShown());
        EditText box = post.findViewById(R.id.etx_content);
        View send = post.findViewById(R.id.btn_send);
        // The send button stays unclickable while the reply box is empty.
        assertFalse("nothing to send yet", send.isClickable());
        click(post.findViewById(R.id.btn_emoji));
        ViewPager faces = post.findViewById(R.id.vp_emoji);
        waitFor("the emoji", () -> faces.getChildCount() > 0);
        ((GridView) faces.getChildAt(0)).performItemClick(null, 2, 2);
        waitFor("the emoji in the reply", () -> box.getText().toString().equals("[赞]"));
        box.append("腌得真好");
        assertTrue(send.isClickable());
        click(send);
        // The reply box is cleared once the server has answered.
        waitFor("the answer", () -> box.length() == 0);
        assertEquals("回复成功", latestToast());

        ((RefreshLayout) post.findViewById(R.id.refreshLayout)).autoRefresh();
        RecyclerView list = post.findViewById(R.id.rv_list);
        waitFor("the reply in the thread", () -> list.getAdapter().getItemCount() > 2, Duration.ofMillis(100));
        row(list, "[赞]腌得真好");
        assertTrue(screenText(post).contains(nick));
    }

    @Test
    public void aSignedInUserFavouritesAndLikesAPost() {
        BBSActivity board = chatBoard();
        newAccount(board);
        BBSDetialActivity post = thread(board, "雨天开车注意桥下积水");
        View favourite = post.findViewById(R.id.iv_favorite), like = post.findViewById(R.id.iv_like);
        click(favourite);
        // The test takes the icon being clickable again as the sign that the answer has arrived.
        waitFor("the favourite answer", favourite::isClickable);
        click(like);
        waitFor("the like answer", like::isClickable);
        // 105 is the stub's id for this post. After one favourite and one like, fav and rank are 1
        // and ding reads 5.
        FavoritesInfo state = postState(post, 105);
        assertEquals(1, state.fav);
        assertEquals(1, state.rank);
        assertEquals(5, state.ding);

        click(favourite);
        waitFor("the favourite answer", favourite::isClickable);
        click(like);
        waitFor("the like answer", like::isClickable);
        // The second taps undo both, so fav and rank drop back to 0.
        state = postState(post, 105);
        assertEquals(0, state.fav);
        assertEquals(0, state.rank);
    }

    @Test
    public void aGuestIsSentToLogInToReplyFavouriteOrLike() {
        BBSDetialActivity post = thread(chatBoard(), "柳东新区新开通的公交线路体验");
        for (int id : new int[]{R.id.iv_favorite, R.id.iv_like}) {
            click(post.findViewById(id));
            assertEquals("请先登录", latestToast());
            // Each round takes the started intent off the queue, so the next check sees only the
            // next login screen.
            assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        }
        click(post.findViewById(R.id.ly_edit));
        ((EditText) post.findViewById(R.id.etx_content)).setText("我也来说两句");
        click(post.findViewById(R.id.btn_send));
        assertEquals("请先登录", latestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingAPostNeedsTheSharingApps() {
        BBSDetialActivity post = thread(chatBoard(), "周末去哪吃螺蛳粉？");
        click(post.findViewById(R.id.iv_share));
        String text = screenText(post);
        assertTrue(text, text.contains("微信好友") && text.contains("朋友圈") && text.contains("微博"));
        TabLayout share = post.findViewById(R.id.tab_share);
        // No sharing apps are installed on the host, so each tab gives its not-installed toast.
        // The share log in the "shareLog" preferences still records each attempt with the post's
        // link.
        share.getTabAt(0).select();
        assertEquals("您还未安装微信客户端", latestToast());
        share.getTabAt(2).select();
        assertEquals("您还未安装微博客户端", latestToast());
        String log = post.getSharedPreferences("shareLog", Context.MODE_PRIVATE).getString("log", "");
        assertTrue(log, log.contains("weixin\thttps://forum.example/bbs/bbs.aspx?id=101"));
        assertTrue(log, log.contains("weibo\thttps://forum.example/bbs/bbs.aspx?id=101"));
    }

    // ---- events, public phones ----

    @Test
    public void eventsAreListedPageByPage() {
        ActivitySingleListActivity events = openByAct(ActivitySingleListActivity.class, 0, "热门活动");
        waitFor("the events", () -> screenText(events).contains("螺蛳粉美食节"));
        assertTrue(screenText(events).contains("热门活动"));
        assertTrue(screenText(events).contains("2024/05/11 — 2024/05/15"));
        RecyclerView list = events.findViewById(R.id.rv_list);
        int shown = list.getAdapter().getItemCount();
        swipeToEnd(list);
        waitFor("the next page", () -> list.getAdapter().getItemCount() > shown);
        showEnd(list);
        assertTrue(screenText(events).contains("窑埠古镇非遗市集"));
        // an event opens its page
        click(row(list, "窑埠古镇非遗市集").findViewById(R.id.lay_main));
        Intent page = shadowOf(events).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The event's page address is the app's server address followed by hd/7.html.
        assertEquals(ApplicationProvider.getApplicationContext().getString(R.string.http_server) + "hd/7.html", page.getStringExtra("nURL"));

        click(events.findViewById(R.id.btn_right));
        assertEquals(SearchActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheListsSaySo() {
        ConnectivityManager network = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        PublicTelListActivity tels = openByAct(PublicTelListActivity.class, 0, "便民电话");
        assertEquals("网络未连接，正在使用缓存数据", latestToast());
        // With nothing cached yet, no numbers are listed.
        assertFalse(screenText(tels).contains("市民服务热线"));
        // a post opened by its act tag (com.zalbedor.bbs.bbs_info)
        BBSDetialActivity post = openByAct(BBSDetialActivity.class, 101, "扯坛聊天");
        waitFor("the no-network dialog", () -> screenText(post).contains("没有可用网络"));
    }

    @Test
    public void publicPhonesAreListedFilteredAndDialled() {
        PublicTelListActivity tels = openByAct(PublicTelListActivity.class, 0, "便民电话");
        waitFor("the numbers", () -> screenText(tels).contains("市民服务热线:12345"));
        assertTrue(screenText(tels).contains("政务咨询、投诉建议"));
        EditText search = tels.findViewById(R.id.txt_search);
        // Both numbers containing 0772 remain and the fire line drops out; the filter applies as
        // the text changes, once 100 ms of looper time pass.
        search.setText("0772");
        passTime(Duration.ofMillis(100));
        String text = screenText(tels);
        assertTrue(text.contains("市公交服务:0772-3666666"));
        assertTrue(text.contains("自来水服务:0772-2888888"));
        assertFalse(text.contains("火警"));
        search.setText("火警");
        passTime(Duration.ofMillis(100));
        RecyclerView list = tels.findViewById(R.id.rv_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping a number opens the dialler with a tel: URI, not a direct call.
        click(row(list, "火警:119").findViewById(R.id.lay_main));
        Intent dial = shadowOf(tels).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:119", dial.getDataString());
        search.setText("");
        passTime(Duration.ofMillis(100));
        // Clearing the filter brings back the full list of 8 numbers.
        assertEquals(8, list.getAdapter().getItemCount());
    }

    // ---- picture viewer ----

    // a picture without a link closes the viewer
    @Test
    public void aPostsPicturesOpenInTheViewerToSwipeAndSave() {
        // the device's album (the media store), which the host lacks: what is saved lands here
        ContentResolver resolver = ApplicationProvider.getApplicationContext().getContentResolver();
        // Fixes the ids of media-store inserts so that the saved picture lands on the URI
        // registered on the next lines, whose stream stands in for the album.
        shadowOf(resolver).setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        shadowOf(resolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        BBSActivity board = chatBoard();
        RecyclerView list = board.findViewById(R.id.rv_list);
        GridView pics = row(list, "周末去哪吃螺蛳粉？").findViewById(R.id.noScrollgridview);
        passTime(Duration.ofMillis(100));
        View second = pics.getChildAt(1);
        // Taps the second thumbnail (position 1), so the viewer opens on it and shows 2/2.
        pics.performItemClick(second, 1, 1);
        ShowNetPicActivity viewer = (ShowNetPicActivity) follow(board);
        assertTrue(screenText(viewer).contains("2/2"));
        ViewPager pager = viewer.findViewById(R.id.gallery01);
        pager.setCurrentItem(0);
        passTime(Duration.ofMillis(100));
        assertTrue(screenText(viewer).contains("1/2"));

        click(viewer.findViewById(R.id.btn_right));
        waitFor("the save answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the album folder the picture went to; the album stream must also have
        // received bytes.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存到Pictures/inLiuzhou/"));
        assertTrue(album.size() > 0);

        // This picture has no link, so a tap closes the viewer.
        tapPicture(pager);
        assertTrue(viewer.isFinishing());
    }

    // a picture with a link (as a web page hands them over) opens the linked screen
    @Test
    public void aLinkedPictureOpensItsScreen() {
        ArrayList<news_info_pic> pics = new ArrayList<>();
        news_info_pic p = new news_info_pic();
        p.picString = ApplicationProvider.getApplicationContext().getString(R.string.http_server) + "img/news_1.png";
        p.instr = "螺蛳粉产业";
        // The picture carries an act class name and nID, as a web page's list of pictures does;
        // tapping it starts that screen with those extras.
        p.act = "com.zalbedor.inliuzhou.Activity.NewsDetailActivity";
        p.nID = 1;
        p.nString = "柳州螺蛳粉产业年产值再创新高";
        pics.add(p);
        Bundle b = new Bundle();
        // currentID 0 opens the viewer on the only picture, shown as 1/1.
        b.putInt("currentID", 0);
        b.putSerializable("pics", pics);
        ShowNetPicActivity viewer = launch(ShowNetPicActivity.class, b);
        assertTrue(screenText(viewer).contains("1/1"));
        assertTrue(screenText(viewer).contains("螺蛳粉产业"));
        tapPicture(viewer.findViewById(R.id.gallery01));
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("nID", 0));
        assertFalse(viewer.isFinishing());
    }

    /** A single tap on the shown picture. */
    private static void tapPicture(ViewPager pager) {
        // ViewPager lays its pages side by side, so the page whose left edge equals the scroll
        // offset is the one on screen. If none matches, page stays null and the next lines throw.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        long t = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        // A down and an up 50 ms apart at the page's centre make a single tap; the second of
        // looper time that follows lets any delayed tap handling run.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        passTime(Duration.ofSeconds(1));
    }

    // ---- news tips and new posts (RevelationActivity) ----

    private static MainActivity home() {
        // Both preferences are stored before IndexActivity launches, so it reads them; with them
        // set, the start screen goes on to the home screen.
        ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE).edit()
                .putString("isPrivacy", "1.0").putString("isFirst2", "1.0").commit();
        IndexActivity index = launch(IndexActivity.class, null);
        // Each round moves the clock on 500 ms, so the start screen's timers fire until it starts
        // the next screen.
        waitFor("the home screen", () -> shadowOf(index).peekNextStartedActivity() != null, Duration.ofMillis(500));
        MainActivity main = (MainActivity) follow(index);
        // Any dialog the home screen opens is dismissed so it does not cover the screens the test
        // opens next.
        if (shownDialog() != null) shownDialog().dismiss();
        return main;
    }

    /** The composer as 我要爆料 on the home screen's top bar opens it. */
    private static RevelationActivity tipComposer(MainActivity main) {
        click(main.findViewById(R.id.btn_more_2));
        return ready((RevelationActivity) follow(main));
    }

    private static RevelationActivity ready(RevelationActivity composer) {
        // The composer is ready once its waiting overlay is gone.
        waitFor("the composer", () -> composer.findViewById(R.id.waitLinearLayout).getVisibility() == View.GONE);
        passTime(Duration.ofMillis(100));
        return composer;
    }

    /** A picture in the phone's gallery. */
    private static Uri galleryPhoto(String name, int width, int height) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dir.mkdirs();
            File f = new File(dir, name);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            // Each pixel gets (x*7 + y*3) masked to 24 bits, so the image is not flat: pixel (1,1)
            // is 10 and (2,0) is 14.
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, (x * 7 + y * 3) & 0xffffff);
            javax.imageio.ImageIO.write(img, "jpg", f);
            return Uri.fromFile(f);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static GridView pictures(RevelationActivity composer) {
        passTime(Duration.ofMillis(100));
        return composer.findViewById(R.id.gridview);
    }

    /** Taps a cell of the picture grid and chooses an entry of the menu it opens. */
    private static void tapPicture(RevelationActivity composer, int cell, int choice) {
        GridView grid = pictures(composer);
        // Clicks the cell's view, then chooses an entry from the list dialog the grid opens.
        grid.performItemClick(grid.getChildAt(cell), cell, 0);
        ((android.app.AlertDialog) shownDialog()).getListView().performItemClick(null, choice, choice);
        passTime(Duration.ofMillis(100));
    }

    /** Adds pictures as a user does: the add tile, 本地图片, then the system picker's choice. */
    private static void pickPhotos(RevelationActivity composer, Uri... photos) {
        // The last cell is the add tile; its menu entry 0 opens the system picker.
        tapPicture(composer, pictures(composer).getAdapter().getCount() - 1, 0);
        Intent picker = shadowOf(composer).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent picked = new Intent();
        // Every chosen photo goes into the result's ClipData: the first creates it and the rest
        // are added as items.
        picked.setClipData(ClipData.newRawUri("", photos[0]));
        for (int i = 1; i < photos.length; i++) picked.getClipData().addItem(new ClipData.Item(photos[i]));
        shadowOf(composer).receiveResult(picker, Activity.RESULT_OK, picked);
        passTime(Duration.ofMillis(100));
    }

    /** Records a voice note: tap the microphone, speak for a while, tap again. */
    private static void recordVoice(RevelationActivity composer, Duration length) {
        click(composer.findViewById(R.id.sound_btn));
        View mic = composer.findViewById(R.id.revelations_sound_ImageView);
        click(mic);
        answerMicrophone(composer, PackageManager.PERMISSION_GRANTED);
        // "点击完成" is the composer's prompt while it records.
        assertEquals("点击完成", ((TextView) composer.findViewById(R.id.tipString_TextView)).getText().toString());
        try {
            Thread.sleep(length.toMillis()); // the recorder's clock is the wall clock
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The looper clock is moved on by the same length, so the on-screen timer advances with
        // the recording.
        passTime(length);
        // The timer shows a time under ten seconds, such as 0:01.10.
        assertTrue(((TextView) composer.findViewById(R.id.timerString_TextView)).getText().toString().matches("0:0\\d\\.\\d\\d"));
        click(mic);
        // the microphone's recording (the host's MediaRecorder records nothing)
        try {
            // sound_Config is private, so its path is read through reflection. A 3000-byte file
            // that begins with the AMR header and is otherwise zeros is written there, giving the
            // upload a non-empty voice note.
            java.lang.reflect.Field f = RevelationActivity.class.getDeclaredField("sound_Config");
            f.setAccessible(true);
            String path = ((RevelationActivity.media_Config) f.get(composer)).path;
            byte[] amr = new byte[3000];
            System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
            java.nio.file.Files.write(new File(path).toPath(), amr);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The microphone is asked for first (a rationale, then the system's question); answers it. */
    private static void answerMicrophone(RevelationActivity composer, int answer) {
        // The app shows its own rationale dialog first; confirming it leads to the system request
        // that answerPermissions answers.
        assertTrue(screenText(composer).contains(composer.getString(R.string.permission_message_record)));
        click(shownDialog().findViewById(R.id.btn_pos));
        assertEquals(Manifest.permission.RECORD_AUDIO, answerPermissions(composer, answer)[0]);
    }

    private static void write(RevelationActivity composer, String subject, String text) {
        ((EditText) composer.findViewById(R.id.main_subject)).setText(subject);
        ((EditText) composer.findViewById(R.id.main_message)).setText(text);
    }

    /** Sends and lets the upload run until the composer closes; returns the last toast. */
    private static String send(RevelationActivity composer) {
        // The top-right button sends; the composer finishes only after the whole upload is done.
        click(composer.findViewById(R.id.top_right_ImageButton));
        waitFor("the upload", composer::isFinishing, Duration.ofMillis(100));
        return ShadowToast.getTextOfLatestToast();
    }

    // the news tip (old_app.md, Revelations): text, photo, voice note and place, sent and uploaded
    @Test
    public void aNewsTipWithPhotoVoiceAndPlaceIsUploaded() {
        MainActivity main = home();
        String nick = nickOf(newAccount(main));
        RevelationActivity tip = tipComposer(main);
        assertTrue(screenText(tip).contains("我要爆料"));
        assertEquals("身边的新鲜事，欢迎爆料", ((EditText) tip.findViewById(R.id.main_message)).getHint().toString());
        write(tip, "路口积水", "柳石路口下雨后积水很深，车辆绕行。");
        pickPhotos(tip, galleryPhoto("water.jpg", 1200, 900));
        // The grid holds the one photo plus the add tile.
        assertEquals("the photo and the add tile", 2, pictures(tip).getAdapter().getCount());
        recordVoice(tip, Duration.ofMillis(1100));
        // After recording about 1.1 s the prompt shows the rounded length, 00:01.
        assertEquals("00:01", ((TextView) tip.findViewById(R.id.tipString_TextView)).getText().toString());
        Intent place = new Intent().putExtra("name", "柳石路口").putExtra("address", "柳州市柳南区柳石路").putExtra("lat", 24.30).putExtra("lng", 109.39);
        click(tip.findViewById(R.id.gps_btn));
        Intent picker = shadowOf(tip).getNextStartedActivity();
        assertEquals(ShowPoiActivity.class.getName(), picker.getComponent().getClassName());
        // The place comes back with result code 1 and the name, address, lat and lng extras, and
        // its name then shows on the composer.
        shadowOf(tip).receiveResult(picker, 1, place);
        assertTrue(screenText(tip).contains("柳石路口"));

        assertEquals("已经提交成功，感谢您的参与!", send(tip));

        // Board 1 is the tip board, where the sent tip should appear.
        BBSActivity board = openByAct(BBSActivity.class, 1, "我要爆料");
        RecyclerView list = board.findViewById(R.id.rv_list);
        waitFor("the tip board", () -> list.getAdapter().getItemCount() > 1);
        View row = row(list, "【路口积水】柳石路口下雨后积水很深");
        assertTrue(screenText(board).contains(nick));
        assertEquals("柳石路口", ((TextView) row.findViewById(R.id.txt_location)).getText().toString());
        // The row's picture grid counts only the photo.
        assertEquals("the photo, not the voice note, shows", 1, ((GridView) row.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
    }

    @Test
    public void aVoiceNoteDeletedWhilePlayingIsGone() {
        // the user plays back the voice note, deletes it before it ends, and the composer stays open
        MainActivity main = home();
        newAccount(main);
        RevelationActivity tip = tipComposer(main);
        recordVoice(tip, Duration.ofMillis(1100));
        // Every clip the media player opens reports a 1000 ms length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(note -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A plain performClick starts playback without idling, so the delete below happens while
        // the note is still playing.
        tip.findViewById(R.id.revelations_sound_ImageView).performClick();
        click(tip.findViewById(R.id.sound_right_ImageView));
        passTime(Duration.ofSeconds(2));
        // After deletion the prompt is back to "点击开始" and the composer is still open.
        assertEquals("点击开始", ((TextView) tip.findViewById(R.id.tipString_TextView)).getText().toString());
        assertFalse(tip.isFinishing());
    }

    @Test
    public void aTipIsSentWithoutAVoiceNoteWhenTheMicrophoneIsRefused() {
        MainActivity main = home();
        newAccount(main);
        RevelationActivity tip = tipComposer(main);
        // The subject may be empty; a body alone is enough to send.
        write(tip, "", "路边的垃圾桶满了，请及时清理。");
        click(tip.findViewById(R.id.sound_btn));
        click(tip.findViewById(R.id.revelations_sound_ImageView));
        answerMicrophone(tip, PackageManager.PERMISSION_DENIED);
        // A refused microphone only brings up a toast; the tip can still be sent without a voice
        // note.
        assertEquals("所需权限被拒绝，请前往设置手动开启！", ShadowToast.getTextOfLatestToast());
        assertFalse(tip.isFinishing());
        assertEquals("已经提交成功，感谢您的参与!", send(tip));
    }

    @Test
    public void aNewPostIsWrittenFromItsBoard() {
        // Board 3 is the food board; its right-hand button opens the composer for a new post
        // there.
        BBSActivity board = openByAct(BBSActivity.class, 3, "美食");
        RecyclerView list = board.findViewById(R.id.rv_list);
        waitFor("the board's posts", () -> list.getAdapter().getItemCount() > 1);
        String phone = newAccount(board);
        click(board.findViewById(R.id.btn_right));
        RevelationActivity post = ready((RevelationActivity) follow(board));
        write(post, "", "推荐一家新开的螺蛳粉店，汤很鲜。");
        assertEquals("已经提交成功，感谢您的参与!", send(post));

        ((RefreshLayout) board.findViewById(R.id.refreshLayout)).autoRefresh();
        // The condition also moves the clock on, so the refresh keeps running while the test
        // waits.
        waitFor("the new post", () -> {
            passTime(Duration.ofMillis(100));
            return screenText(board).contains("推荐一家新开的螺蛳粉店，汤很鲜。");
        });
        assertTrue(screenText(board).contains(nickOf(phone)));
    }

    @Test
    public void myTipsListTheTipsISent() {
        MainActivity main = home();
        newAccount(main);
        UserRevelationActivity mine = launch(UserRevelationActivity.class, null);
        // A new account has no tips yet, so the list shows its empty text.
        waitFor("my tips", () -> screenText(mine).contains("暂无爆料"));
        assertTrue(screenText(mine).contains("我的爆料"));

        RevelationActivity tip = tipComposer(main);
        write(tip, "", "小区门口的井盖松动了，请尽快修理。");
        send(tip);
        UserRevelationActivity again = launch(UserRevelationActivity.class, null);
        waitFor("my tip", () -> screenText(again).contains("小区门口的井盖松动了，请尽快修理。"));
        // Another user's tip from the stub's data must not appear among this account's tips.
        assertFalse("others' tips are not mine", screenText(again).contains("小区门口路灯坏了"));
    }

    // the camera as a source too
    @Test
    public void photosAreTakenOrPickedReviewedAndDeleted() throws Exception {
        MainActivity main = home();
        newAccount(main);
        RevelationActivity tip = tipComposer(main);
        pickPhotos(tip, galleryPhoto("a.jpg", 640, 480), galleryPhoto("b.jpg", 640, 480));
        // With two photos the add tile is cell 2; menu entry 1 opens the camera.
        tapPicture(tip, 2, 1); // 拍照
        Intent camera = shadowOf(tip).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the path it should write to in "filename"; the test copies a
        // 480x640 JPEG there as the shot.
        File shot = new File(camera.getStringExtra("filename"));
        java.nio.file.Files.copy(new File(galleryPhoto("c.jpg", 480, 640).getPath()).toPath(), shot.toPath());
        shadowOf(tip).receiveResult(camera, Activity.RESULT_OK, null);
        // Three photos plus the add tile.
        assertEquals(4, pictures(tip).getAdapter().getCount());

        tapPicture(tip, 1, 0); // 查看图片
        Intent opened = shadowOf(tip).getNextStartedActivity();
        ShowPicActivity review = Robolectric.buildActivity(ShowPicActivity.class, opened).setup().get();
        // Cell 1 is the second of three photos, shown as 2/3.
        assertTrue(screenText(review).contains("2/3"));
        // The right button deletes the shown photo, leaving two (2/2); the left button closes the
        // viewer, and its result is handed back to the composer.
        click(review.findViewById(R.id.btn_right));
        assertTrue(screenText(review).contains("2/2"));
        click(review.findViewById(R.id.btn_left));
        shadowOf(tip).receiveResult(opened, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        // Two photos are left (the first picked one and the shot) plus the tile.
        assertEquals(3, pictures(tip).getAdapter().getCount());

        // Deleting cell 0 removes the first picked photo, so the camera shot is the only one left.
        tapPicture(tip, 0, 1); // 删除图片
        assertEquals(2, pictures(tip).getAdapter().getCount());
        // The cell's tag holds its file path, which must lie in the same folder as the camera
        // shot.
        assertEquals("the photo taken is what is left", shot.getParent(), new File((String) pictures(tip).getChildAt(0).getTag()).getParent());
    }

    /** The device's geocoder (the host has none): the places around any fix. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static and shared by every test that installs this shadow; aNearbyPlaceOrNoneIsPicked
         * clears it before adding its own places.
         */
        static final List<Address> around = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Returns a copy of at most max entries from the front, so a max of 0 gives an empty
            // list.
            return new ArrayList<>(around.subList(0, Math.min(max, around.size())));
        }
    }

    private static void place(String name, String address, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, address);
        a.setLatitude(lat);
        a.setLongitude(lng);
        Places.around.add(a);
    }

    /** The phone knows where it is (location allowed, a GPS fix). */
    private static void locatedAt(double lat, double lng) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Location permissions are granted and a GPS fix timed now is set as the last known one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // the location SDK keeps its manager for the process; each test runs in a new application
        java.lang.reflect.Field f = TencentLocationManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    @Config(shadows = Places.class)
    public void aNearbyPlaceOrNoneIsPicked() throws Exception {
        // The fix lies near both places added below, and the geocoder shadow returns those two for
        // any fix.
        locatedAt(24.326, 109.428);
        Places.around.clear();
        place("柳州市人民广场", "柳州市城中区三中路", 24.327, 109.410);
        place("五星步行街", "柳州市城中区五星街", 24.322, 109.412);
        MainActivity main = home();
        newAccount(main);
        RevelationActivity tip = tipComposer(main);
        click(tip.findViewById(R.id.gps_btn));
        Intent opened = shadowOf(tip).getNextStartedActivity();
        ShowPoiActivity picker = Robolectric.buildActivity(ShowPoiActivity.class, opened).setup().get();
        waitFor("the places nearby", () -> screenText(picker).contains("五星步行街"), Duration.ofMillis(100));
        String text = screenText(picker);
        // Besides the places, the picker offers its title and a no-place row.
        assertTrue(text, text.contains("选择位置") && text.contains("不显示位置") && text.contains("柳州市城中区三中路"));
        click(row(picker.findViewById(R.id.rv_list), "五星步行街").findViewById(R.id.lay_main));
        assertTrue(picker.isFinishing());
        shadowOf(tip).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(screenText(tip).contains("五星步行街"));

        click(tip.findViewById(R.id.gps_btn));
        opened = shadowOf(tip).getNextStartedActivity();
        ShowPoiActivity again = Robolectric.buildActivity(ShowPoiActivity.class, opened).setup().get();
        View none = again.findViewById(R.id.lay_poi_none);
        // The no-place row is not selected, because a place was picked the first time.
        assertFalse(((RadioButton) none.findViewById(R.id.btn_selected)).isChecked());
        click(none.findViewById(R.id.lay_main));
        // Choosing no place removes the shown place from the composer.
        shadowOf(tip).receiveResult(opened, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertFalse(screenText(tip).contains("五星步行街"));
    }

    // without a location fix
    @Test
    public void withoutALocationThePlacePickerGivesUp() {
        Bundle b = new Bundle();
        // No permission or fix is set up in this test, so locating fails, a toast is shown and the
        // picker closes.
        b.putString("currentName", "");
        ShowPoiActivity picker = launch(ShowPoiActivity.class, b);
        passTime(Duration.ofMillis(100));
        assertEquals("定位失败，请返回后重试！", latestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aTipIsRefusedToAGuestOrWhenTooShort() {
        MainActivity main = home();
        // A guest's composer opens the login screen at once.
        click(main.findViewById(R.id.btn_more_2));
        RevelationActivity guest = (RevelationActivity) follow(main);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        newAccount(main);
        RevelationActivity tip = tipComposer(main);
        // A one-character body is rejected with a required-field toast and nothing is sent.
        write(tip, "积水", "水");
        click(tip.findViewById(R.id.top_right_ImageButton));
        passTime(Duration.ofSeconds(1));
        assertEquals("内容为必填项", ShadowToast.getTextOfLatestToast());
        assertFalse(tip.isFinishing());
    }

    @Test
    public void aTipFromALapsedSignInShowsTheServersRefusal() {
        MainActivity main = home();
        String phone = newAccount(main);
        RevelationActivity tip = tipComposer(main);
        // The password is reset after the composer has opened with the old sign-in, so sending
        // meets the server's refusal.
        resetPasswordElsewhere(main, phone);
        write(tip, "", "桥下的路灯不亮了，晚上很危险。");
        click(tip.findViewById(R.id.top_right_ImageButton));
        waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), Duration.ofMillis(100));
        assertFalse(tip.isFinishing());
    }

    @Test
    public void anUploadThatFailsIsResumedLater() {
        MainActivity main = home();
        newAccount(main);
        // the upload server the version feed named is down
        revelations_Config down = new revelations_Config();
        // Loopback port 9, where the test runs no server, so the upload connection fails.
        down.ip = "127.0.0.1";
        down.port = 9;
        // Replaces the upload servers held by the application with the unreachable one, just for
        // this composer.
        MyApplication.getInstance().revelations.clear();
        MyApplication.getInstance().revelations.add(down);
        RevelationActivity tip = tipComposer(main);
        write(tip, "", "菜市场门口的台阶破损，容易绊倒。");
        pickPhotos(tip, galleryPhoto("step.jpg", 800, 600));
        click(tip.findViewById(R.id.top_right_ImageButton));
        waitFor("the network warning", () -> screenText(tip).contains("网络发生异常，请检查网络!"), Duration.ofMillis(100));
        // The composer is closed while the upload is still unfinished, leaving it to be resumed.
        tip.finish();

        MainActivity later = home(); // the app is opened again: the version feed names the server anew
        RevelationActivity resumed = tipComposer(later);
        assertTrue(screenText(resumed).contains("发现有未传完文件。"));
        // Confirming the resume dialog restarts the unfinished upload, this time against the
        // server named again.
        click(((android.app.AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the upload", resumed::isFinishing, Duration.ofMillis(100));
        assertEquals("已经提交成功，感谢您的参与!", ShadowToast.getTextOfLatestToast());

        UserRevelationActivity mine = launch(UserRevelationActivity.class, null);
        RecyclerView list = mine.findViewById(R.id.rv_list);
        waitFor("my tip", () -> list.getAdapter().getItemCount() > 1);
        View row = row(list, "菜市场门口的台阶破损");
        // The resumed tip arrives with its one photo.
        assertEquals(1, ((GridView) row.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
    }
}
