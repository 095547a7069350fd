package com.zalbedor.inliuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Activity.GuideActivity;
import com.zalbedor.inliuzhou.Activity.IndexActivity;
import com.zalbedor.inliuzhou.Activity.MainActivity;

import org.junit.Test;

import java.time.Duration;

/**
 * The start: privacy consent, the guide pages, the splash and the home screen's bottom tabs.
 */
public class StartTest extends AppTest {

    private static SharedPreferences prefs() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE);
    }

    @Test
    public void startRunsFromGuideToMain() {
        GuideActivity guide = launch(GuideActivity.class, null);
        Dialog privacy = shownDialog();
        assertNotNull("privacy dialog", privacy);
        click(privacy.findViewById(R.id.btn_pos));
        assertEquals("1.0", prefs().getString("isPrivacy", null));
        // first run of this version: the guide pages, then the splash
        assertEquals(View.GONE, guide.findViewById(R.id.ly_img).getVisibility());
        Activity index = follow(guideLastPageTapped(guide));
        assertTrue(index instanceof IndexActivity);
        waitFor("the version feed", () -> MyApplication.getInstance().httpServer.size() > 0);
        passTime(Duration.ofSeconds(12));
        waitFor("the splash to end", () -> org.robolectric.Shadows.shadowOf(index).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) follow(index);
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        waitFor("the bottom tabs", () -> tabs.getTabCount() > 0);
        System.out.println(screenText(main));
    }

    private static GuideActivity guideLastPageTapped(GuideActivity guide) {
        guide.onClickLastListener();
        return guide;
    }
}
