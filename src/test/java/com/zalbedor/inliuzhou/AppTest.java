/*
 * Runs the app's screens under Robolectric against a stub server on loopback, and gives subclasses
 * the helpers to drive them as a user would. The server is started lazily by the first test and
 * shared by every later one. Before each test the static preference holders and the FileProvider
 * cache are reset; after each test open windows are detached and any worker-thread crash fails the
 * test. Worker threads run for real while the main looper is only advanced by hand, so every
 * helper that waits pumps the looper (waitFor, passTime, click) and results posted by workers
 * arrive only then.
 */
package com.zalbedor.inliuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.Model.UserInfo;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.Utils.md5;
import com.zalbedor.inliuzhou.XmlHandle.LoginHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs in Robolectric against stubs/server on loopback (port
 * 18080, the app's address setting), as a user would drive it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one server serves every test class in the JVM; nothing shown ever stops it.
     */
    protected static StubServer server;

    /** Uncaught exceptions of the app's own threads (the phone would crash on them). */
    protected static final java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        // Android's default handler ends the app; here the crash is kept for the test to see. The
        // analytics SDK hands uncaught exceptions on to this handler (without one it exits the JVM).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // The crash is only recorded here and fails the test later in noCrashes, so the trace
            // is printed at once to keep the failing thread's stack visible.
            System.err.println("UNCAUGHT in " + thread.getName());
            e.printStackTrace();
            // Written from worker threads while the test thread reads it, hence a
            // CopyOnWriteArrayList.
            crashes.add(e);
        });
    }

    /** The server runs on the port of the app's address setting, once for all tests. */
    @Before
    public void startServer() throws Exception {
        // Only the first test in the JVM starts the server; the port comes from the app's own
        // address string, so app and stub always agree.
        if (server == null) {
            String address = ApplicationProvider.getApplicationContext().getString(R.string.http_server);
            server = StubServer.start(URI.create(address).getPort());
        }
    }

    @Before
    public void freshPreferences() throws Exception {
        // the app keeps its preferences in statics; each test runs in a new application
        BaseActivity.sp = null;
        // The field is not accessible, so it is nulled through reflection, as BaseActivity.sp is
        // on the line above.
        java.lang.reflect.Field sp = BaseTools.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, null);
        // FileProvider keeps the folders of the first application it served; each test has its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Drops crashes recorded after an earlier test's check, so a late failure there does not
        // fail this test.
        crashes.clear();
    }

    /**
     * Takes the screens a test left open off the window manager, so that their layout passes
     * don't run on in the next test, after this test's application is gone.
     */
    @After
    @SuppressWarnings("unchecked")
    public void closeScreens() throws Exception {
        // The list of open activities is a static of MyApplication. It is copied before the loop,
        // so the loop is unaffected if the list changes while windows are removed.
        java.lang.reflect.Field open = MyApplication.class.getDeclaredField("activities");
        open.setAccessible(true);
        for (Activity a : new java.util.ArrayList<>((java.util.List<Activity>) open.get(null))) {
            // peekDecorView does not create a decor view, so a screen that never showed one is
            // skipped.
            View decor = a.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) a.getWindowManager().removeViewImmediate(decor);
        }
    }

    /** An app thread that crashed fails the test, as the crash would end the app on a phone. */
    @After
    public void noCrashes() {
        // Only the first crash is attached as the cause; the rest were printed when they happened.
        if (!crashes.isEmpty()) throw new AssertionError("the app crashed on a worker thread", crashes.get(0));
    }

    /** Lets the main thread and the app's worker threads run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A zero step runs only tasks already due and never moves the looper clock.
        waitFor(what, condition, Duration.ZERO);
    }

    /**
     * As waitFor, and lets the app's own timers run too: each round moves the clock on by step
     * (used for the splash and other timed screens).
     */
    protected static void waitFor(String what, BooleanSupplier condition, Duration step) {
        // The 20-second limit is wall-clock time, not looper time. Each round idles the looper,
        // checks the condition, then sleeps 20 ms so that real worker threads can progress; with a
        // 100 ms step, 50 rounds move the app's clock on by 5 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling comes before the check, so answers that workers have posted are delivered
            // before the condition reads them.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app's own timers run for the given time. */
    protected static void passTime(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    protected static <T extends Activity> T launch(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), screen);
        if (extras != null) intent.putExtras(extras);
        // setup() runs the screen through create, start, resume and becoming visible, so its views
        // exist and are laid out.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the given one started, brought up as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started screens in order; when none is left it returns null and the assertion fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        try {
            // Works only for explicit intents, because the class comes from the intent's component
            // name.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in with phone (or user name) and password through the app's own SOAP login and stores
     * the account as LoginActivity does once its captcha is passed.
     */
    protected static void signIn(BaseActivity host, String user, String password) {
        // A one-element array lets the anonymous handler write the answer that the lambda below
        // reads.
        final WebServiceInfo[] answer = new WebServiceInfo[1];
        // The handler runs on the main looper, so the answer is stored only while waitFor idles
        // it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (WebServiceInfo) msg.obj;
            }
        };
        WebService ws = new WebService(host, "http://tempuri.org/", handler);
        LoginHandler login = new LoginHandler();
        ws.Get_UserID_ByLogin(user, md5.UserMd5(password), 1, login);
        waitFor("the login answer", () -> answer[0] != null);
        // State 0 is taken as success; on refusal obj carries what is shown in the failure
        // message.
        assertEquals("login refused: " + answer[0].obj, 0, answer[0].state);
        // Parses the answer into login._UserInfo, which the next line reads.
        login.ADD_Object(answer[0].obj);
        UserInfo u = login._UserInfo;
        ws.Write_User(u.userID, user, u.isValidTel, u.isValidEmail, u.smk_ID, u.pay, u.password, u.login_hash,
                u.nickname, u.picstring, u.another_name, u.wx, u.phone);
    }

    /** Gives the system's answer to the permissions the screen asked for last; returns their names. */
    protected static String[] answerPermissions(Activity screen, int answer) {
        // The screen must already have asked for permissions; otherwise asked is null and the next
        // line throws.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The permission is granted in the application only on a grant, so the app's later
        // permission checks match the answer it was given.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        // Only one result is passed, so this answers a request for a single permission.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
        shadowOf(Looper.getMainLooper()).idle();
        return asked.requestedPermissions;
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog has been dismissed, not only when none was ever
        // shown.
        return d != null && d.isShowing() ? d : null;
    }

    /** The text a user sees on a screen (and on a dialog over it), in layout order. */
    protected static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        // The screen's decor view is collected before the dialog's, so dialog text comes last.
        collect(activity.getWindow().getDecorView(), sb);
        Dialog d = shownDialog();
        if (d != null) collect(d.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not visible, or that has no on-screen rectangle (such as a row scrolled
        // out of view), is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Whitespace-only text is dropped; every other text is trimmed and given its own line.
            if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
