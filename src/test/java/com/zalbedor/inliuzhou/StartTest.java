/*
 * Tests the app's start sequence and its home screen under Robolectric, following each started
 * activity through the test base's launch and follow helpers. The privacy dialog and the guide
 * pages depend on two keys in the "inLiuzhou" preferences. "isPrivacy" holds the accepted privacy
 * version and "isFirst2" holds the version whose guide was seen, so each test writes them before
 * launching. The home() helper writes both as current, waits for the splash to hand over to
 * MainActivity, and waits for the bottom tabs before any tab test touches them.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Activity.ActivitySingleListActivity;
import com.zalbedor.inliuzhou.Activity.GuideActivity;
import com.zalbedor.inliuzhou.Activity.IndexActivity;
import com.zalbedor.inliuzhou.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start (GuideActivity → IndexActivity → MainActivity) and the home screen's own jobs.
 */
public class StartTest extends AppTest {

    /**
     * The same preferences file the app reads at start, so tests can set its state before a launch
     * and check what the app stored after it.
     */
    private static SharedPreferences prefs() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE);
    }

    private static void seenGuideOf(String privacy, String guide) {
        // commit() writes synchronously, so the values are stored before the next launch reads
        // them. Passing "1.0" for both skips the privacy dialog and the guide.
        prefs().edit().putString("isPrivacy", privacy).putString("isFirst2", guide).commit();
    }

    /** Taps the guide's last page, as a user does after swiping through. */
    private static void tapLastGuidePage(GuideActivity guide) {
        // The guide view holds its ViewPager as its first child. This cast fails if the guide's
        // layout puts anything else there.
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.guide_CustomView)).getChildAt(0);
        // Jumps without smooth scrolling, so no animation has to run. The idle() then lets the
        // pager lay out the page it now shows.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicks every attached page that has a click listener, because the child index of the
        // last page depends on how the pager orders its children.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) click(pages.getChildAt(i));
        }
    }

    private MainActivity home() {
        // Both stored versions match the current one, so neither the privacy dialog nor the guide
        // shows.
        seenGuideOf("1.0", "1.0");
        IndexActivity index = launch(IndexActivity.class, null);
        // The splash starts the home screen only after its own delay, so the test waits until a
        // started activity is queued.
        waitFor("the home screen", () -> shadowOf(index).peekNextStartedActivity() != null, Duration.ofMillis(500));
        MainActivity main = (MainActivity) follow(index);
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // The tabs are added after the screen is created, so the tests wait until the count is
        // above zero rather than checking it at once.
        waitFor("the bottom tabs", () -> tabs.getTabCount() > 0);
        return main;
    }

    @Test
    public void privacyAcceptedOnceIsNotAskedAgain() {
        // With no "isPrivacy" stored yet, the guide shows the privacy dialog.
        GuideActivity guide = launch(GuideActivity.class, null);
        Dialog privacy = shownDialog();
        assertNotNull(privacy);
        assertTrue(screenText(guide).contains("《隐私政策》"));
        click(privacy.findViewById(R.id.btn_pos));
        assertFalse(privacy.isShowing());
        // Accepting stores the current privacy version, which the second launch reads to skip the
        // dialog.
        assertEquals("1.0", prefs().getString("isPrivacy", null));

        launch(GuideActivity.class, null);
        assertNull("asked again", shownDialog());
    }

    @Test
    public void declinedPrivacyIsAskedAgainAndClosesTheApp() {
        GuideActivity guide = launch(GuideActivity.class, null);
        click(shownDialog().findViewById(R.id.btn_neg));
        // Declining finishes the guide and stores nothing, so the next launch asks again.
        assertTrue(guide.isFinishing());
        assertNull(prefs().getString("isPrivacy", null));

        launch(GuideActivity.class, null);
        assertNotNull("not asked again", shownDialog());
    }

    @Test
    public void guidePagesShowOnANewVersionThenTheSplash() {
        // Privacy is accepted, but the guide was seen for "0.9", an older version than "1.0", so
        // the guide pages show.
        seenGuideOf("1.0", "0.9");
        GuideActivity guide = launch(GuideActivity.class, null);
        assertNull(shownDialog());
        assertEquals(View.GONE, guide.findViewById(R.id.ly_img).getVisibility());
        // peekNextStartedActivity leaves the intent queued, so follow() can still take it later.
        assertNull("left the guide before it was seen", shadowOf(guide).peekNextStartedActivity());
        tapLastGuidePage(guide);
        assertTrue(follow(guide) instanceof IndexActivity);
        // Finishing the guide records the current version, so the next start skips the pages.
        assertEquals("1.0", prefs().getString("isFirst2", null));
    }

    @Test
    public void seenGuideGoesStraightToTheSplash() {
        seenGuideOf("1.0", "1.0");
        GuideActivity guide = launch(GuideActivity.class, null);
        // getNextStartedActivity removes the intent from the queue. With both versions current,
        // the guide starts the splash at once.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The splash showing its second item, where the skip button appears. */
    private IndexActivity secondSplash() {
        seenGuideOf("1.0", "1.0");
        IndexActivity index = launch(IndexActivity.class, null);
        View skip = index.findViewById(R.id.btn_skip);
        ImageView picture = index.findViewById(R.id.img);
        // Waits for the first picture to be set, then keeps that Drawable so the next wait can
        // tell when the picture changes.
        waitFor("the first splash item", () -> picture.getDrawable() != null, Duration.ofMillis(100));
        Drawable first = picture.getDrawable();
        // The second item has arrived only once the skip button is visible and the image holds a
        // different Drawable object.
        waitFor("the second splash item", () -> skip.getVisibility() == View.VISIBLE && picture.getDrawable() != first,
                Duration.ofMillis(100));
        assertNull("left the splash early", shadowOf(index).peekNextStartedActivity());
        return index;
    }

    @Test
    public void skippingTheSplashGoesHome() {
        IndexActivity index = secondSplash();
        click(index.findViewById(R.id.btn_skip));
        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingASplashItemOpensItsContentOverTheHomeScreen() {
        IndexActivity index = secondSplash();
        click(index.findViewById(R.id.img));
        // the latest started screen comes first
        Intent content = shadowOf(index).getNextStartedActivity();
        // The tapped splash item opens article 1, and the home screen is started after it.
        assertEquals("com.zalbedor.inliuzhou.Activity.NewsDetailActivity", content.getComponent().getClassName());
        assertEquals(1, content.getIntExtra("nID", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes after handing over, so Back from the article lands on the home
        // screen.
        assertTrue(index.isFinishing());
    }

    @Test
    public void splashHandsOverToTheHomeScreenWithTheServersTabs() {
        MainActivity main = home();
        // The version the splash stored on the application instance.
        assertEquals("1.0", MyApplication.getInstance().version.version);
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // Six tabs come from the server. The check loop covers only five labels because the home
        // tab has no text.
        assertEquals(6, tabs.getTabCount());
        String text = screenText(main);
        // the home tab (首页) shows only its icon
        for (String tab : new String[]{"新闻", "生活", "视听", "我的", "活动"}) {
            assertTrue(tab, text.contains(tab));
        }
    }

    @Test
    public void switchingBottomTabsShowsTheirPages() {
        MainActivity main = home();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        ViewPager pages = main.findViewById(R.id.vp_content);
        // Index 2 is the home tab, which sits in the middle of the bar.
        assertEquals("starts on the home tab", 2, pages.getCurrentItem());
        tabs.getTabAt(0).select();
        // Letting time pass lets the tab listener switch the pager before its index is read.
        passTime(Duration.ofSeconds(1));
        assertEquals(0, pages.getCurrentItem());
        tabs.getTabAt(3).select();
        passTime(Duration.ofSeconds(1));
        assertEquals(3, pages.getCurrentItem());
    }

    @Test
    public void theUserTabNeedsALogin() {
        MainActivity main = home();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // Tab 4 opens the login screen while signed out. The bar then goes back to tab 2 instead
        // of staying on the user tab.
        tabs.getTabAt(4).select();
        passTime(Duration.ofSeconds(1));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zalbedor.inliuzhou.Activity.LoginActivity", login.getComponent().getClassName());
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void aTabThatIsALinkOpensItsScreen() {
        MainActivity main = home();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // Tab 5 opens a list screen titled by its "nString" extra instead of showing a page. The
        // selection then returns to tab 2.
        tabs.getTabAt(5).select();
        passTime(Duration.ofSeconds(1));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySingleListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("热门活动", opened.getStringExtra("nString"));
        assertEquals("the bar went back to the shown tab", 2, tabs.getSelectedTabPosition());
    }

    @Test
    public void theTopBarShowsTheWeather() {
        MainActivity main = home();
        TextView temperature = main.findViewById(R.id.txt_temperature);
        // The weather arrives after the screen is up. The regex then requires at least one digit
        // in the temperature text.
        waitFor("the weather", () -> temperature.getText().length() > 0);
        assertTrue(temperature.getText().toString(), temperature.getText().toString().matches(".*\\d.*"));
    }

    @Test
    public void locationIsSharedOnceAllowed() {
        MainActivity main = home();
        // The home screen shows its own location dialog first. Only its positive button leads on
        // to the system permission request.
        Dialog ask = shownDialog();
        assertTrue(screenText(main).contains(main.getString(R.string.permission_message_location)));
        click(ask.findViewById(R.id.btn_pos));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Robolectric does not answer permission requests by itself. The test grants the
        // permission, then hands the result back with the activity's own request code.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A simulated GPS fix. The app copies its latitude and a fix time onto the application
        // instance.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.33);
        fix.setLongitude(109.41);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(24.33, MyApplication.getInstance().gps_lat, 1e-6);
        assertTrue(MyApplication.getInstance().last_gps_time > 0);
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = home();
        Dialog d = shownDialog();
        // The location dialog may still be up, so it is dismissed first so that Back reaches the
        // activity.
        if (d != null) d.dismiss();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first Back only shows this toast and keeps the screen; the second, sent straight
        // after it, finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
