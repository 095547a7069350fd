/*
 * Goes from `GuideActivity` to the index screen and then to the home screen, taking each next
 * screen with `follow` from the activity that started it. It waits on a visible condition before
 * each print, so the printed text comes from loaded content. Launching, waiting, clicking and
 * moving the clock all come from the inherited `AppTest` helpers.
 */
package com.zalbedor.inliuzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Activity.GuideActivity;

import org.junit.Test;

import java.time.Duration;

/**
 * The program's start, run by the README's start command (Maven profile "start"), not by the
 * tests: stubs/server on loopback, then the app from its launcher in Robolectric. It accepts the
 * privacy dialog and goes through the guide as a user would, and prints the visible text of each
 * screen it reaches, then of each bottom tab of the home screen.
 */
public class StartApp extends AppTest {

    /**
     * The header names both the step and the activity class, and a blank line separates one
     * screen's text from the next.
     */
    private static void print(String title, Activity screen) {
        System.out.println("==== " + title + " (" + screen.getClass().getSimpleName() + ") ====");
        System.out.println(screenText(screen));
        System.out.println();
    }

    @Test
    public void start() {
        GuideActivity guide = launch(GuideActivity.class, null);
        print("启动：隐私政策", guide);
        Dialog privacy = shownDialog();
        // The privacy button is clicked only when a dialog is shown, so a run in which none opens
        // still goes on.
        if (privacy != null) click(privacy.findViewById(R.id.btn_pos));
        print("引导页", guide);
        // The guide's last-page handler is called directly instead of paging through the guide.
        guide.onClickLastListener();
        Activity index = follow(guide);
        // The run waits until the application's `httpServer` list holds an entry before printing
        // the index screen.
        waitFor("the version feed", () -> MyApplication.getInstance().httpServer.size() > 0);
        print("启动页", index);
        waitFor("the home screen", () -> shadowOf(index).peekNextStartedActivity() != null, Duration.ofMillis(500));
        Activity main = follow(index);
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        waitFor("the bottom tabs", () -> tabs.getTabCount() > 0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            tab.select();
            waitFor("tab " + i, () -> true);
            // Two seconds of clock time give the selected tab time to load before its text is
            // printed.
            passTime(Duration.ofSeconds(2));
            print("首页 底部标签 " + (i + 1) + "/" + tabs.getTabCount(), main);
            Dialog d = shownDialog();
            // Any dialog the tab opened is dismissed, so it cannot cover the next tab's text.
            if (d != null) d.dismiss();
            // a tab that needs a login, or that is a link, opens another screen
            if (shadowOf(main).peekNextStartedActivity() != null) {
                Activity opened = follow(main);
                passTime(Duration.ofSeconds(2));
                waitFor(opened.getClass().getSimpleName(), () -> true);
                print("底部标签 " + (i + 1) + " 打开的页面", opened);
                // The opened screen is finished, so the loop goes back to the home screen for the
                // next tab.
                opened.finish();
            }
        }
    }
}
