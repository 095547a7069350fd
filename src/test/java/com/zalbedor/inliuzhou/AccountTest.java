/*
 * Drives the account screens end to end on Robolectric against the test server that AppTest
 * provides. A test starts at home(), and from there open() and returnTo() move along the screen
 * stack the way Android would. Each screen brought up that way keeps its controller in the screens
 * map, so the screen below can be paused, stopped, restarted, given its result and resumed in
 * Android's order. Accounts that a test needs but does not create through the screens come from
 * the app's own SOAP calls (call, newAccount, login), with SMS codes read back from the server.
 * The stored login in BaseTools' preferences is shared by the screens and the direct calls, and
 * leaveEventBus undoes what a test leaves open on EventBus.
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
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yalantis.ucrop.UCrop;
import com.zalbedor.inliuzhou.Activity.AboutActivity;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.CaptchaActivity;
import com.zalbedor.inliuzhou.Activity.EditUserDataActivity;
import com.zalbedor.inliuzhou.Activity.ForgotPwdActivity;
import com.zalbedor.inliuzhou.Activity.GeneralActivity;
import com.zalbedor.inliuzhou.Activity.GuideActivity;
import com.zalbedor.inliuzhou.Activity.HelpAndFeedbackActivity;
import com.zalbedor.inliuzhou.Activity.IndexActivity;
import com.zalbedor.inliuzhou.Activity.LoginActivity;
import com.zalbedor.inliuzhou.Activity.LogoutActivity;
import com.zalbedor.inliuzhou.Activity.MainActivity;
import com.zalbedor.inliuzhou.Activity.ModNickNameActivity;
import com.zalbedor.inliuzhou.Activity.ModPassWordActivity;
import com.zalbedor.inliuzhou.Activity.ModTelephoneActivity;
import com.zalbedor.inliuzhou.Activity.SettingsActivity;
import com.zalbedor.inliuzhou.Activity.SignupActivity;
import com.zalbedor.inliuzhou.Activity.SignupByWXActivity;
import com.zalbedor.inliuzhou.Activity.UserFavouritesActivity;
import com.zalbedor.inliuzhou.Activity.UserActivity;
import com.zalbedor.inliuzhou.Activity.UserReplyActivity;
import com.zalbedor.inliuzhou.Activity.UserRevelationActivity;
import com.zalbedor.inliuzhou.Activity.WebDisplayActivity;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.Utils.md5;
import com.zalbedor.inliuzhou.XmlHandle.LoginHandler;
import com.zalbedor.inliuzhou.XmlHandle.user_info_Handler;
import com.zalbedor.inliuzhou.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account part: sign-up, login (password and WeChat), password reset, profile,
 * avatar, nickname, password and phone changes, favourites, replies, general settings, about,
 * help, log out and account cancellation, each from where the program reaches it.
 */
public class AccountTest extends AppTest {

    /**
     * Used only by newPhone. The numbers it builds start with 139, so a new account never takes
     * one of the server's fixed 138 accounts that several tests log in with.
     */
    private static final Random RANDOM = new Random();

    /** The screens this test brought up, so a return can resume the screen below, as Android does. */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new IdentityHashMap<>();

    /**
     * Runs after every test. EventBus.getDefault() is one instance for the whole run, so a screen
     * still registered on it would outlive its test and could receive a later test's events.
     */
    @After
    public void leaveEventBus() {
        // LoginActivity stays registered on EventBus until it is destroyed: take the ones left open off it
        for (Activity a : screens.keySet()) {
            // Unregisters only screens still registered; a screen that returnTo destroyed has
            // normally left EventBus already, and the check skips it.
            if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        }
        // Drops the controllers once their screens are off EventBus; the next test starts with an
        // empty stack.
        screens.clear();
    }

    // ---- moving between screens ----

    /** The next screen the given one started, brought up as Android would (the given one stops). */
    @SuppressWarnings("unchecked")
    private Activity open(Activity from) {
        // Taking the intent consumes it from the shadow's queue, so each started screen is opened
        // once; calling open again on the same screen takes the next intent it started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A screen that started nothing fails the test here, naming that screen, instead of
        // failing later with a null intent.
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        // Null for a screen this test never put in the map (for example one started through
        // AppTest's launch); that screen then gets no lifecycle calls here.
        ActivityController<? extends Activity> below = screens.get(from);
        // Android pauses the old screen before it creates the new one and stops it only after the
        // new one is shown; pause here and stop after setup keep that order.
        if (below != null) below.pause();
        try {
            // The class comes from the intent's component, so only explicit intents can be
            // followed; the unchecked cast is why the method carries @SuppressWarnings.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Passing the same intent lets the new screen read its extras through getIntent(), and
            // lets returnTo later match its result to the request that started it.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
            // Keyed by instance, since the map is an IdentityHashMap: two open screens of one
            // class stay separate entries, and an Activity's equals plays no part.
            screens.put(c.get(), c);
            if (below != null) below.stop();
            return c.get();
        } catch (ClassNotFoundException e) {
            // A started class that does not exist counts as a test failure, not as a checked
            // exception the tests must declare.
            throw new AssertionError(e);
        }
    }

    /** A finished screen goes away; the one below gets its result and comes back to the front. */
    private void returnTo(Activity parent, Activity child) {
        // returnTo needs the child to have finished itself, for instance through a result, a close
        // button or a successful answer; a screen that is still open fails the test here.
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        // Removing the child before destroying it keeps leaveEventBus from touching a destroyed
        // screen.
        ActivityController<? extends Activity> c = screens.remove(child);
        if (c != null) c.pause().stop().destroy();
        ActivityController<? extends Activity> p = screens.get(parent);
        // onRestart and onStart run first, then the result, then onResume, which is the order in
        // which Android hands a result to the screen below.
        if (p != null) p.restart();
        // The shadow finds the request code by the intent the child was started with, which is why
        // open builds the child with that exact intent; the child's result code and data are
        // passed on unchanged.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // a screen that finished on the result is not resumed (as ActivityThread skips it)
        if (p != null && !parent.isFinishing()) p.resume();
        // Runs the main-thread work the result and the resume posted, such as toasts or reloads,
        // before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both flags are written to the app's "inLiuzhou" preferences before launch. With them set,
     * the test expects the index screen to start the next screen within a second, and fails
     * otherwise.
     */
    private MainActivity home() {
        ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE).edit()
                .putString("isPrivacy", "1.0").putString("isFirst2", "1.0").commit();
        // Opened through AppTest's launch rather than open, so the index screen is not in the
        // screens map and gets no pause or stop when the home screen comes up.
        IndexActivity index = launch(IndexActivity.class, null);
        waitFor("the home screen", () -> shadowOf(index).peekNextStartedActivity() != null, Duration.ofSeconds(1));
        // The screen the index started is taken to be MainActivity; any other class fails the
        // cast.
        MainActivity main = (MainActivity) open(index);
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // The bottom tabs fill in after setup, so the tests wait for them before selecting any
        // tab.
        waitFor("the bottom tabs", () -> tabs.getTabCount() > 0);
        return main;
    }

    /** The login screen the me tab's gate opens. */
    private LoginActivity meTabGate(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tl_tab)).getTabAt(4).select();
        // Gives the me tab's login gate a second to start LoginActivity before open takes the
        // started intent.
        passTime(Duration.ofSeconds(1));
        return (LoginActivity) open(main);
    }

    /** Passes the captcha stand-in LoginActivity opens and hands its answer back. */
    private void passCaptcha(LoginActivity login) {
        // The screen LoginActivity starts after a login attempt must be CaptchaActivity; its
        // answer decides whether the login goes on.
        Activity captcha = open(login);
        assertTrue(captcha instanceof CaptchaActivity);
        // The OK button gives a passing answer; btn_captcha_cancel gives the refusal that
        // loginRefusesWithoutTheAgreementOrTheRightPassword checks.
        click(captcha.findViewById(R.id.btn_captcha_ok));
        // Hands the captcha's result to the login screen, which sends the login only then.
        returnTo(login, captcha);
    }

    /**
     * Fills both fields, ticks the agreement box and taps login. Without the tick the screen only
     * shows a toast and starts no captcha, and passCaptcha would then fail in open.
     */
    private void sendLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.login_username_txt, phone);
        type(login, R.id.login_userpassword_txt, password);
        click(login.findViewById(R.id.img_check));
        click(login.findViewById(R.id.login_btn));
        passCaptcha(login);
    }

    /** The me tab after logging in through its gate, with the profile loaded. */
    private MainActivity meTab(MainActivity main, String phone, String password) {
        // Each call goes through the whole gate: tab, login screen, captcha, server answer, then a
        // return to the home screen.
        LoginActivity login = meTabGate(main);
        sendLogin(login, phone, password);
        // The login screen finishes itself once the server accepts the login, so its finishing
        // marks success.
        waitFor("the login answer", login::isFinishing);
        returnTo(main, login);
        TextView ip = main.findViewById(R.id.txt_ip);
        // The "IP属地" prefix shows only when the profile has come back from the server, so waiting
        // on it keeps later steps from reading an empty tab.
        waitFor("my profile", () -> ip.getText().toString().startsWith("IP属地"));
        return main;
    }

    /** Settings, opened from the me tab, once it shows the account summary. */
    private SettingsActivity settings(MainActivity main) {
        // Tapping the settings row starts SettingsActivity from the home screen, so open takes it
        // from main.
        click(main.findViewById(R.id.lay_settings));
        SettingsActivity settings = (SettingsActivity) open(main);
        // "已绑定" follows the masked phone only after the account has loaded, and callers read the
        // summary right after this returns.
        waitFor("the account summary", () -> screenText(settings).contains("已绑定"));
        return settings;
    }

    /**
     * Sets the text directly, with no key events, so fields react only to the text itself.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Lets a second pass so a toast posted by the last action is shown; with no new toast it
     * returns whichever toast came last, which may be an older one.
     */
    private static String toast() {
        passTime(Duration.ofSeconds(1));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Matches the exact toast text, giving the server's answer time to arrive before the toast
     * shows; AppTest's waitFor gets the 200 ms Duration.
     */
    private static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), Duration.ofMillis(200));
    }

    // ---- accounts through the app's own SOAP calls ----

    private static String newPhone() {
        // Pads to eight digits, so the number always has 11: nextInt gives 12345 → "139" +
        // "00012345" → 13900012345.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /**
     * Runs one SOAP request the way a screen would and blocks on waitFor until the handler has the
     * answer; the one-element array is how the lambda and the handler share the result.
     */
    private static WebServiceInfo call(BaseActivity host, BiConsumer<WebService, Integer> request) {
        final WebServiceInfo[] answer = new WebServiceInfo[1];
        // The handler is bound to the main looper, so the answer arrives only while the main
        // looper runs, which waitFor is relied on to do.
        WebService ws = new WebService(host, "http://tempuri.org/", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler takes the obj of whatever message arrives, without checking its
                // what, so the 7 passed below only has to be passed along.
                answer[0] = (WebServiceInfo) msg.obj;
            }
        });
        request.accept(ws, 7);
        waitFor("the server's answer", () -> answer[0] != null);
        return answer[0];
    }

    /** A fresh account (SMS code, then registration); returns its phone. */
    private static String newAccount(BaseActivity host, String password) {
        // A fresh number each call keeps tests apart; the server must not already know it.
        String phone = newPhone();
        // The app's current hash goes with the code request, as SignupActivity sends it.
        String hash = MyApplication.getInstance().hash;
        // State 0 means the server accepted the request and sent a code, which lastSmsCode then
        // reads back from the server.
        assertEquals(0, call(host, (ws, what) -> ws.ADD_ValidTel(phone, hash, what, null)).state);
        String code = server.lastSmsCode(phone);
        // The nickname is "网友" plus the last six digits: 13912345678 → substring(5) = "345678" →
        // 网友345678, which later tests look for on screen.
        WebServiceInfo reg = call(host, (ws, what) -> ws.Reg_User_ByTel(phone, code, "网友" + phone.substring(5), password, what, null));
        // The failing message shows the server's obj, its reason for refusing.
        assertEquals("" + reg.obj, 0, reg.state);
        return phone;
    }

    private static WebServiceInfo login(BaseActivity host, String user, String password) {
        // The password goes through md5.UserMd5 as it does from the login screen; state 0 is an
        // accepted login, and any other state or obj is the refusal.
        return call(host, (ws, what) -> ws.Get_UserID_ByLogin(user, md5.UserMd5(password), what, new LoginHandler()));
    }

    // ---- log in, sign up, WeChat, forgotten password ----

    /** The me tab's login gate, phone and password through the captcha, then my profile on the tab. */
    @Test
    public void loggingInFromTheMeTabShowsMyProfile() {
        // One of the server's fixed accounts, whose profile carries the name and IP place checked
        // below.
        MainActivity main = meTab(home(), "13800000001", "lz123456");
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // Returning from the login gate must leave the me tab selected.
        assertEquals(4, tabs.getSelectedTabPosition());
        String text = screenText(main);
        assertTrue(text, text.contains("柳州小李"));
        assertTrue(text, text.contains("用户名：柳州小李"));
        assertTrue(text, text.contains("IP属地：广西柳州"));
        // The login screen stores the user ID in the preferences that changeURL and the other
        // screens read.
        assertTrue(BaseTools.GetVal("userid") > 0);
    }

    /** Sign up by phone with the SMS code, which logs the new account in. */
    @Test
    public void signingUpWithTheSmsCodeLogsTheNewAccountIn() {
        MainActivity main = home();
        LoginActivity login = meTabGate(main);
        click(login.findViewById(R.id.txt_register));
        SignupActivity signup = (SignupActivity) open(login);
        // A number the server does not know, so the code request is not refused as already
        // registered.
        String phone = newPhone();
        type(signup, R.id.username_txt, phone);
        click(signup.findViewById(R.id.code_txt));
        TextView codeBtn = signup.findViewById(R.id.code_txt);
        // The countdown text shows only after the code request was accepted, so the server holds a
        // code for this number by then.
        waitFor("the code countdown", () -> codeBtn.getText().toString().contains("秒后重新发送"));
        type(signup, R.id.code_edt, server.lastSmsCode(phone));
        // "新人" plus the last four digits keeps the nickname inside the 2 to 12 character rule of
        // Utils.isUserName.
        String nick = "新人" + phone.substring(7);
        type(signup, R.id.nickname_txt, nick);
        type(signup, R.id.password_txt, "abc12345");
        click(signup.findViewById(R.id.img_check));
        click(signup.findViewById(R.id.signup_btn));
        // Sign-up registers and logs in, then finishes itself.
        waitFor("the sign-up and login", signup::isFinishing);
        returnTo(login, signup);
        // Sign-up's result closes the login screen as well, so both leave the stack before the
        // home screen comes back.
        assertTrue(login.isFinishing());
        returnTo(main, login);
        // The home screen reloads the profile on its return and must show the new nickname.
        waitFor("the new profile", () -> screenText(main).contains(nick));
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tl_tab)).getSelectedTabPosition());
    }

    /** The intent WeChat sends the app's entry screen with its answer to the login request. */
    private static Intent weChatAnswer(String code) {
        // Builds the answer that the WeChat SDK delivers to WXEntryActivity, putting the SDK's
        // response fields into the bundle through toBundle.
        Bundle b = new Bundle();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        // The state the answer carries back to the app along with the login code.
        resp.state = "inliuzhou_wx_login";
        resp.toBundle(b);
        // The same app id string that Utils passes to WXAPIFactory.
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 0x28000000;
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        b.putString("_mmessage_content", content);
        b.putInt("_mmessage_sdkVersion", sdkVersion);
        b.putString("_mmessage_appPackage", "com.tencent.mm");
        b.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
        // Targets the app's own entry screen with the bundle as extras, as the SDK would hand it
        // over.
        return new Intent(ApplicationProvider.getApplicationContext(), WXEntryActivity.class).putExtras(b);
    }

    /** WeChat's answer, the captcha, then binding a phone logs the WeChat user in. */
    @Test
    public void weChatLoginBindsAPhoneAndLogsIn() {
        MainActivity main = home();
        LoginActivity login = meTabGate(main);
        click(login.findViewById(R.id.img_check));
        // With the agreement ticked, tapping WeChat starts a request aimed at the WeChat package;
        // the shadow records the request and nothing runs.
        click(login.findViewById(R.id.img_wx));
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("the login request went to WeChat", "com.tencent.mm", request.getComponent().getPackageName());
        // A code unique to this run; the binding screen must receive it unchanged.
        String code = "wx" + newPhone();
        // The entry screen is built directly with the answer and finishes at once; it is not in
        // the screens map, so it is torn down by hand.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(code)).setup();
        assertTrue(entry.get().isFinishing());
        entry.pause().stop().destroy();
        // The captcha follows WeChat's answer, as it follows a password login.
        passCaptcha(login);
        // The binding screen is started only after the server has answered the WeChat code, so the
        // test waits for it.
        waitFor("the binding screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        SignupByWXActivity bind = (SignupByWXActivity) open(login);
        // The code from WeChat's answer reaches the binding screen as the wxCode extra.
        assertEquals(code, bind.getIntent().getStringExtra("wxCode"));
        String phone = newPhone();
        type(bind, R.id.username_txt, phone);
        click(bind.findViewById(R.id.code_txt));
        waitFor("the SMS code", () -> server.lastSmsCode(phone) != null);
        type(bind, R.id.code_edt, server.lastSmsCode(phone));
        click(bind.findViewById(R.id.img_check));
        click(bind.findViewById(R.id.signup_btn));
        waitFor("the binding and login", bind::isFinishing);
        returnTo(login, bind);
        assertTrue(login.isFinishing());
        returnTo(main, login);
        // The server names a bound WeChat user "柳州网友" plus the last four digits of the bound
        // phone.
        waitFor("the WeChat user's profile", () -> screenText(main).contains("柳州网友" + phone.substring(7)));
        // isWX = 1 records that this login came through WeChat.
        assertEquals(1, BaseTools.GetVal("isWX"));
    }

    /** Reset a forgotten password by SMS code, then log in with the new one. */
    @Test
    public void aForgottenPasswordIsResetBySmsCode() {
        MainActivity main = home();
        // The account is created directly, so only the reset itself runs through the screens.
        String phone = newAccount(main, "old12345");
        LoginActivity login = meTabGate(main);
        click(login.findViewById(R.id.txt_forget));
        ForgotPwdActivity forgot = (ForgotPwdActivity) open(login);
        type(forgot, R.id.username_txt, phone);
        click(forgot.findViewById(R.id.code_txt));
        TextView codeBtn = forgot.findViewById(R.id.code_txt);
        waitFor("the code countdown", () -> codeBtn.getText().toString().contains("秒后重新发送"));
        type(forgot, R.id.code_edt, server.lastSmsCode(phone));
        type(forgot, R.id.password_txt, "new12345");
        click(forgot.findViewById(R.id.submit_btn));
        // Success shows the toast first; the screen then closes itself shortly after.
        waitForToast("密码修改成功");
        waitFor("the screen to close", forgot::isFinishing, Duration.ofMillis(200));
        returnTo(login, forgot);
        // The reset returns to the login screen without logging in.
        assertFalse(login.isFinishing());
        // Checked straight against the server, so the old password must be refused before the new
        // one is tried in the app.
        assertTrue("the old password still works", login(main, phone, "old12345").state != 0);
        sendLogin(login, phone, "new12345");
        waitFor("the login", login::isFinishing);
        returnTo(main, login);
        // The nickname newAccount gave: 网友 plus the phone's last six digits.
        waitFor("my profile", () -> screenText(main).contains("网友" + phone.substring(5)));
    }

    // ---- profile and account settings ----

    /** Settings and the profile editor show the account from the server. */
    @Test
    public void settingsAndTheProfileEditorShowMyAccount() {
        // A fixed server account whose nickname and phone are known.
        MainActivity main = meTab(home(), "13800000002", "lz123456");
        SettingsActivity settings = settings(main);
        String text = screenText(settings);
        assertTrue(text, text.contains("龙城阿姨"));
        // The phone is masked as Utils.hidePhoneNum does it: 13800000002 → first three "138" +
        // "****" + last four "0002".
        assertTrue(text, text.contains("138****0002已绑定"));
        // The app's version name as the settings screen shows it.
        assertTrue(text, text.contains("当前版本：1.0"));
        click(settings.findViewById(R.id.lay_user));
        EditUserDataActivity edit = (EditUserDataActivity) open(settings);
        TextView username = edit.findViewById(R.id.edt_username);
        // The editor fills its fields from the server, so they are empty until the answer arrives.
        waitFor("the profile", () -> username.getText().length() > 0);
        assertEquals("龙城阿姨", username.getText().toString());
        assertEquals("龙城阿姨", ((TextView) edit.findViewById(R.id.edt_nickname)).getText().toString());
    }

    /**
     * Writes a 64 by 64 PNG through the JVM's ImageIO, where Android's codecs are not available.
     * Red rises with x and green with y, 4 per pixel, so the highest value is 63 × 4 = 252 and
     * fits a colour byte; blue stays 0.
     */
    private static File picture(File f) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8);
        }
        // Creates the folder first, since a crop output path may point into a folder that does not
        // exist yet.
        f.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }

    /** Change the avatar: storage permission, the picker, the crop, then the upload to the server. */
    @Test
    public void aNewAvatarIsCroppedAndUploaded() throws Exception {
        MainActivity main = home();
        // A new account, so the avatar being checked is the one this test uploads.
        String phone = newAccount(main, "face1234");
        SettingsActivity settings = settings(meTab(main, phone, "face1234"));
        click(settings.findViewById(R.id.lay_user));
        EditUserDataActivity edit = (EditUserDataActivity) open(settings);
        waitFor("the profile", () -> ((TextView) edit.findViewById(R.id.edt_username)).getText().length() > 0);

        // a phone with room in its cache for the crop
        ShadowStatFs.registerStats(edit.getCacheDir(), 100000, 50000, 50000);
        // The first tap shows the storage permission explanation, not the picker.
        click(edit.findViewById(R.id.lay_avatars));
        assertTrue(screenText(edit).contains(edit.getString(R.string.permission_message_storage)));
        // Confirming the explanation makes the screen ask for the permission; answerPermissions
        // grants it and returns what was asked.
        click(shownDialog().findViewById(R.id.btn_pos));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermissions(edit, PackageManager.PERMISSION_GRANTED)[0]);

        // After the grant the screen starts the system picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = picture(new File(edit.getCacheDir(), "picked.png"));
        // The picker's answer is a file URI of the generated picture, as a real picker returns a
        // content address.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Runs the result's work on the main thread; that work starts the crop screen.
        shadowOf(Looper.getMainLooper()).idle();

        // uCrop's screen does not run on the JVM: play its part, writing the square crop where the app asked
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // The crop was started with uCrop's request code, which the screen's result handling
        // expects.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The place the app asked uCrop to write, read from the same extra it put into the
        // request.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        picture(new File(output.getPath()));
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        shadowOf(Looper.getMainLooper()).idle();

        // Each poll makes a full SOAP call; the address changes to the upload folder only once the
        // server has stored the new face.
        waitFor("the uploaded avatar", () -> {
            WebServiceInfo me = call(edit, (ws, what) -> ws.Get_User(what, new user_info_Handler()));
            return me.state == 0 && faceOf(me).contains("/app_pic/Upload/File/app/face");
        });
    }

    /**
     * String.valueOf turns a missing picture into "null", so the contains checks answer false
     * instead of throwing.
     */
    private static String faceOf(WebServiceInfo me) {
        return String.valueOf(((com.zalbedor.inliuzhou.Model.user_info_Config) me.obj).picstring);
    }

    /** Change the nickname from the profile editor, which shows it on return. */
    @Test
    public void theNicknameIsChangedFromTheProfileEditor() {
        MainActivity main = home();
        String phone = newAccount(main, "nick1234");
        SettingsActivity settings = settings(meTab(main, phone, "nick1234"));
        click(settings.findViewById(R.id.lay_user));
        EditUserDataActivity edit = (EditUserDataActivity) open(settings);
        TextView nickname = edit.findViewById(R.id.edt_nickname);
        waitFor("the profile", () -> nickname.getText().length() > 0);
        // The nickname row opens its own editing screen from the profile editor.
        click(edit.findViewById(R.id.lay_nickname));
        ModNickNameActivity mod = (ModNickNameActivity) open(edit);
        type(mod, R.id.edt_nickname, "鱼峰山下");
        click(mod.findViewById(R.id.btn_submit));
        waitFor("the change", mod::isFinishing);
        // The success toast comes with the screen closing, so it is read after the close.
        assertEquals("昵称修改成功", toast());
        returnTo(edit, mod);
        // The profile editor reloads on its return and must show the new nickname.
        waitFor("the new nickname", () -> nickname.getText().toString().equals("鱼峰山下"));
    }

    /** Change the password in settings; the new one logs in, the old one no longer does. */
    @Test
    public void thePasswordIsChangedInSettings() {
        MainActivity main = home();
        String phone = newAccount(main, "pass1234");
        SettingsActivity settings = settings(meTab(main, phone, "pass1234"));
        click(settings.findViewById(R.id.lay_password));
        ModPassWordActivity mod = (ModPassWordActivity) open(settings);
        // Old, new and repeated new password; the old one must be this account's.
        type(mod, R.id.edt_old_pwd, "pass1234");
        type(mod, R.id.edt_new_pwd, "word5678");
        type(mod, R.id.edt_check_pwd, "word5678");
        click(mod.findViewById(R.id.btn_submit));
        waitFor("the change", mod::isFinishing);
        assertEquals("密码修改成功", toast());
        // The screen stores the new password in the form md5.UserMd5 gives it, the same form
        // changeURL reads from the preferences.
        assertEquals(md5.UserMd5("word5678"), BaseTools.GetValString("password"));
        returnTo(settings, mod);
        waitFor("the summary again", () -> screenText(settings).contains("已绑定"));
        // A password change keeps the user logged in, so settings stays open.
        assertFalse("still logged in", settings.isFinishing());
        // Checked on the server both ways: the new password is accepted, the old one refused.
        assertEquals(0, login(main, phone, "word5678").state);
        assertTrue(login(main, phone, "pass1234").state != 0);
    }

    /** Move the account to a new phone by the SMS code sent to it. */
    @Test
    public void thePhoneIsChangedBySmsCode() {
        MainActivity main = home();
        String phone = newAccount(main, "tel12345");
        SettingsActivity settings = settings(meTab(main, phone, "tel12345"));
        click(settings.findViewById(R.id.lay_phone));
        ModTelephoneActivity mod = (ModTelephoneActivity) open(settings);
        String newPhone = newPhone();
        type(mod, R.id.edt_phone, newPhone);
        // The code goes to the new number, not the old one.
        click(mod.findViewById(R.id.btn_get_code));
        TextView codeBtn = mod.findViewById(R.id.btn_get_code);
        waitFor("the code countdown", () -> codeBtn.getText().toString().contains("秒后重新发送"));
        type(mod, R.id.edt_code, server.lastSmsCode(newPhone));
        click(mod.findViewById(R.id.btn_submit));
        waitFor("the change", mod::isFinishing);
        assertEquals("手机号修改成功", toast());
        returnTo(settings, mod);
        // The new number masked as hidePhoneNum does: 13912345678 → "139" + "****" + "5678" +
        // "已绑定".
        String hidden = newPhone.substring(0, 3) + "****" + newPhone.substring(7) + "已绑定";
        waitFor("the new phone in settings", () -> screenText(settings).contains(hidden));
        // The account keeps its password and now logs in under the new number.
        assertEquals(0, login(main, newPhone, "tel12345").state);
    }

    // ---- the me tab's lists ----

    /** My favourite news and forum posts, each on its tab. */
    @Test
    public void myFavouritesListNewsAndPosts() {
        MainActivity main = home();
        String phone = newAccount(main, "fav12345");
        meTab(main, phone, "fav12345");
        // Two favourites are added through the app's own call before the list opens; the news one
        // has to show on the first tab, the post only on the second.
        assertEquals(0, call(main, (ws, what) -> ws.Control_User_Favorites(what, 2, 0, null)).state);
        assertEquals(0, call(main, (ws, what) -> ws.Control_User_Favorites(what, 104, 1, null)).state);
        click(main.findViewById(R.id.lay_my_favorites));
        UserFavouritesActivity favourites = (UserFavouritesActivity) open(main);
        waitFor("my favourite news", () -> screenText(favourites).contains("柳江两岸夜景灯光秀今晚开启"));
        // The news tab must not show the post.
        assertFalse(screenText(favourites).contains("家里做酸笋的小技巧"));
        ((TabLayout) favourites.findViewById(R.id.tl_tab)).getTabAt(1).select();
        // Robolectric draws no frames: run the pager's scroll frame by frame as drawing would
        ViewPager pages = favourites.findViewById(R.id.vp_content);
        // At most 40 frames of 16 ms (640 ms), stopping once the pager has scrolled a full page
        // width onto the second tab.
        for (int i = 0; i < 40 && pages.getScrollX() < pages.getWidth(); i++) {
            passTime(Duration.ofMillis(16));
            // computeScroll moves the pager's scroller one step, as drawing a frame would.
            pages.computeScroll();
        }
        waitFor("my favourite post", () -> screenText(favourites).contains("家里做酸笋的小技巧"));
    }

    /** With nothing to list, a new account's favourites and replies say so. */
    @Test
    public void aNewAccountHasNoFavouritesAndNoReplies() {
        MainActivity main = home();
        String phone = newAccount(main, "new12345");
        meTab(main, phone, "new12345");
        click(main.findViewById(R.id.lay_my_favorites));
        UserFavouritesActivity favourites = (UserFavouritesActivity) open(main);
        // An empty list shows its own text instead of rows.
        waitFor("the empty news list", () -> screenText(favourites).contains("暂无新闻"));
        // The back button finishes the screen, so returnTo finds it finishing.
        click(favourites.findViewById(R.id.btn_left));
        returnTo(main, favourites);
        click(main.findViewById(R.id.lay_my_reply));
        UserReplyActivity replies = (UserReplyActivity) open(main);
        // The replies list shows its own text when it is empty.
        waitFor("the empty reply list", () -> screenText(replies).contains("暂无回复"));
    }

    /** Replies others wrote to my comments. */
    @Test
    public void repliesToMyCommentsAreListed() {
        MainActivity main = meTab(home(), "13800000001", "lz123456");
        // Builds the replies feed address as the app does: the current feed server plus the
        // signed-in user's credentials, added by changeURL.
        String feed = Utils.changeURL(Utils.Get_httpServer_URL(main) + "Get_Comment_Remind.aspx?Page=1", main, false);
        // The stored password is the MD5 form, and changeURL sends it DES-encoded and URL-encoded,
        // so it must not appear as it stands in the address.
        assertFalse("the password stays out of the address", feed.contains(BaseTools.GetValString("password")));
        click(main.findViewById(R.id.lay_my_reply));
        UserReplyActivity replies = (UserReplyActivity) open(main);
        waitFor("my replies", () -> screenText(replies).contains("哪家店最正宗？求推荐"));
        String text = screenText(replies);
        // Either of the replies the server holds for this account's comment is enough.
        assertTrue(text, text.contains("去五星街那几家老店看看") || text.contains("谷埠街附近也不错"));
    }

    /** A reply to my comment lights the me tab's dot; reading my replies clears it. */
    @Test
    public void aReplyToMyCommentLightsTheDotUntilRead() throws Exception {
        MainActivity main = home();
        // Two accounts: one writes a comment, the other replies to it.
        String mine = newAccount(main, "dot12345"), other = newAccount(main, "dot67890");
        meTab(main, mine, "dot12345");
        View dot = main.findViewById(R.id.dot_my_reply);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // The phone's last four digits make the comment this test's own, so the pattern below
        // cannot match another test's comment.
        String comment = "鱼峰山几点开门" + mine.substring(7);
        assertEquals(0, call(main, (ws, what) -> ws.ADD_Comment_V2(23, 0, comment, what, null)).state);
        String feed = new GetURLString().GetString(Utils.Get_httpServer_URL(main) + "Get_Comment_v3.aspx?id=23&page=1");
        // Finds the new comment's ID in the comment feed of item 23. The pattern expects ID,
        // Root_ID and BBSContent side by side in that order.
        Matcher m = Pattern.compile("<ID>(\\d+)</ID><Root_ID>23</Root_ID><BBSContent>" + comment).matcher(feed);
        assertTrue(feed, m.find());
        int commentId = Integer.parseInt(m.group(1));
        signIn(main, other, "dot67890");
        // The reply names the found comment's ID where the first comment passed 0, so it answers
        // that comment.
        assertEquals(0, call(main, (ws, what) -> ws.ADD_Comment_V2(23, commentId, "早上六点就开了", what, null)).state);
        // Back as the comment's author, whose me tab must now show the dot.
        signIn(main, mine, "dot12345");

        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // Moving to another tab and back makes the me tab look again; the dot must show after
        // that.
        tabs.getTabAt(2).select();
        passTime(Duration.ofSeconds(1));
        tabs.getTabAt(4).select();
        passTime(Duration.ofSeconds(1));
        waitFor("the reply dot", () -> dot.getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.lay_my_reply));
        // The tap clears the dot at once, before the replies screen opens.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        UserReplyActivity replies = (UserReplyActivity) open(main);
        waitFor("the reply", () -> screenText(replies).contains(comment) && screenText(replies).contains("早上六点就开了"));
    }

    /** UserActivity, the profile page a server act (com.user.user) opens: profile, lists, avatar. */
    @Test
    public void theProfilePageOpenedByAnActShowsMeAndUploadsANewAvatar() throws Exception {
        MainActivity main = home();
        String phone = newAccount(main, "act12345");
        // Logged in through AppTest's signIn, without the me tab's gate.
        signIn(main, phone, "act12345");
        // changeTagName maps the server's act "com.user.user" through its table to UserActivity,
        // the way act tags from the server open screens.
        Intent intent = new Intent().setClassName(main, Utils.changeTagName("com.user.user"));
        // The extras initBundleMain reads; an empty nURL and nPic stay empty here, since only
        // missing ones become "none".
        intent.putExtra("nID", 0).putExtra("nString", "我的").putExtra("nURL", "").putExtra("nPic", "");
        main.startActivity(intent);
        UserActivity user = (UserActivity) open(main);
        waitFor("my profile", () -> screenText(user).contains("网友" + phone.substring(5)));
        assertTrue(screenText(user).contains("IP属地：广西柳州"));

        click(user.findViewById(R.id.lay_my_favorites));
        // The favourites row starts the favourites screen; only the started intent is checked.
        assertEquals(UserFavouritesActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());

        ShadowStatFs.registerStats(user.getCacheDir(), 100000, 50000, 50000);
        // On this page the avatar itself starts the same permission, picker and crop steps as the
        // profile editor.
        click(user.findViewById(R.id.img_user));
        click(shownDialog().findViewById(R.id.btn_pos));
        answerPermissions(user, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = picture(new File(user.getCacheDir(), "picked.png"));
        shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult crop = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        picture(new File(output.getPath()));
        // The stored face address before the upload; a change in it marks the upload's end.
        String before = BaseTools.GetValString("userface");
        shadowOf(user).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf lets a missing address compare as "null" instead of throwing.
        waitFor("the upload's end", () -> !String.valueOf(before).equals(String.valueOf(BaseTools.GetValString("userface"))));
        String[] face = new String[1];
        waitFor("the uploaded avatar", () -> {
            WebServiceInfo me = call(user, (ws, what) -> ws.Get_User(what, new user_info_Handler()));
            face[0] = me.state == 0 ? faceOf(me) : "";
            return face[0].contains("/app_pic/Upload/File/app/face");
        });
        // the face address the upload stored (on the app's picture host) loads the new picture
        String stored = BaseTools.GetValString("userface");
        assertTrue(stored, stored.startsWith("https://i.app.example/app_pic/Upload/File/app/face"));
        // changeURL moves the stored address onto the current feed server and adds the
        // credentials, as the app does when it loads the picture.
        byte[] shown = bytes(Utils.changeURL(stored, user, false));
        // 0xFF 0xD8 is the start marker of every JPEG file.
        assertTrue("a JPEG", shown.length > 2 && (shown[0] & 0xff) == 0xff && (shown[1] & 0xff) == 0xd8);
        // The address the app loads and the face address the server reports must give the same
        // bytes.
        assertTrue(java.util.Arrays.equals(bytes(face[0]), shown));
    }

    /**
     * Reads a whole address into memory; a failed read fails the test and names the address.
     */
    private static byte[] bytes(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** My news tips (the list is the forum area's) open from the me tab. */
    @Test
    public void myNewsTipsOpenFromTheMeTab() {
        MainActivity main = meTab(home(), "13800000003", "lz123456");
        click(main.findViewById(R.id.lay_my_revelation));
        // The news tips row must open UserRevelationActivity.
        assertTrue(open(main) instanceof UserRevelationActivity);
    }

    // ---- general, about, help ----

    /** Font size, cache size and clearing, push switch. */
    @Test
    public void generalSettingsChangeTheFontClearTheCacheAndSwitchPush() throws Exception {
        MainActivity main = meTab(home(), "13800000003", "lz123456");
        SettingsActivity settings = settings(main);
        // 300 × 1024 = 307200 bytes in the cache, so the shown size cannot be "0KB" before
        // clearing.
        File junk = new File(settings.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[300 * 1024]);
        }
        click(settings.findViewById(R.id.lay_general));
        GeneralActivity general = (GeneralActivity) open(settings);
        TextView font = general.findViewById(R.id.txt_font);
        TextView cache = general.findViewById(R.id.txt_cache);
        assertEquals("标准", font.getText().toString());
        // The size is a number with a KB or MB unit and above zero.
        assertTrue(cache.getText().toString(), cache.getText().toString().matches("[0-9.]+(KB|MB)") && !cache.getText().toString().equals("0KB"));

        click(general.findViewById(R.id.lay_font));
        // "大" is stored as fontnum 0, for which Utils.setTitleFontSizer gives 19 sp titles.
        click(shownDialog().findViewById(R.id.lay_big));
        assertEquals("大", font.getText().toString());
        assertEquals(0, BaseTools.GetVal("fontnum"));

        click(general.findViewById(R.id.lay_cache));
        // Clearing deletes the cache files and then shows the new size, 0KB.
        assertEquals("清理完毕！", toast());
        assertFalse(junk.exists());
        assertEquals("0KB", cache.getText().toString());

        Switch push = general.findViewById(R.id.switch_button);
        // Push is on for an account that never switched it off.
        assertTrue(push.isChecked());
        click(push);
        // Switching off stores ispushon false, and a fresh start must then send no registration.
        assertFalse(BaseTools.GetBoolean("ispushon"));
        assertEquals("registered with push off", 0, pushRegistrationsOfAStart());
        click(push);
        // Switched on again, a fresh start sends exactly one registration.
        assertEquals(1, pushRegistrationsOfAStart());
    }

    /** Starts the app again from its launcher (in a new process) and counts its push registrations. */
    private static int pushRegistrationsOfAStart() {
        MyApplication app = MyApplication.getInstance();
        // Resetting isInitSDK makes the next start run the app's SDK start-up again, as it would
        // in a new process.
        app.isInitSDK = false;
        // Clears earlier broadcasts so only this start's registrations are counted.
        shadowOf(app).clearBroadcastIntents();
        launch(GuideActivity.class, null);
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // A push registration is a broadcast whose type extra is "register".
            if ("register".equals(sent.getStringExtra("type"))) n++;
        }
        return n;
    }

    /** The version, checking for an update, the legal pages. */
    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensTheLegalPages() {
        SettingsActivity settings = settings(meTab(home(), "13800000003", "lz123456"));
        click(settings.findViewById(R.id.lay_about));
        AboutActivity about = (AboutActivity) open(settings);
        assertTrue(screenText(about).contains("当前版本：1.0"));
        click(about.findViewById(R.id.lay_update));
        // The server offers 1.0, the local version is 1.0: Utils.checkVersion compares 1 with 1
        // and 0 with 0, finds no difference and returns false, so no update is offered.
        waitForToast("已经是最新版本!");
        click(about.findViewById(R.id.lay_agreement));
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebDisplayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("nString"));
        // The legal pages open in WebDisplayActivity with the title in nString and the page in
        // nURL.
        assertTrue(page.getStringExtra("nURL").endsWith("/ceshi/me/agreement.html"));
        click(about.findViewById(R.id.lay_policy));
        assertEquals("隐私政策", shadowOf(about).getNextStartedActivity().getStringExtra("nString"));
    }

    /** A newer version is flagged on open and downloaded and handed to the installer on tap. */
    @Test
    public void aNewerVersionIsDownloadedAndInstalledFromAbout() {
        SettingsActivity settings = settings(meTab(home(), "13800000003", "lz123456"));
        // a phone with a mounted card that has room for the package
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File files = settings.getExternalFilesDir(null);
        // Room on the mounted storage for the package to download.
        ShadowStatFs.registerStats(files, 100000, 50000, 50000);
        // checkVersion("1.0", "9.9") sees 9 > 1 in the first part, so the about screen flags an
        // update.
        server.setAndroidVersion("9.9", 0);
        // The finally puts the server back to 1.0, so later tests are not offered an update.
        try {
            click(settings.findViewById(R.id.lay_about));
            AboutActivity about = (AboutActivity) open(settings);
            View tips = about.findViewById(R.id.txt_tips_update);
            waitFor("the new-version flag", () -> tips.getVisibility() == View.VISIBLE);
            click(about.findViewById(R.id.lay_update));
            // The installer is started only when the download has finished.
            waitFor("the installer", () -> shadowOf(about).peekNextStartedActivity() != null, Duration.ofMillis(100));
            Intent install = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The package archive type makes the system installer handle the file.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.setAndroidVersion("1.0", 0);
        }
    }

    /** Help and feedback open the problems page, the feedback form, the dialler and mail. */
    @Test
    public void helpAndFeedbackOpenTheirPagesTheDiallerAndMail() {
        MainActivity main = meTab(home(), "13800000003", "lz123456");
        click(main.findViewById(R.id.lay_help_feedback));
        HelpAndFeedbackActivity help = (HelpAndFeedbackActivity) open(main);
        click(help.findViewById(R.id.lay_problem));
        // Both help pages open with their title in nString.
        assertEquals("常见问题", shadowOf(help).getNextStartedActivity().getStringExtra("nString"));
        click(help.findViewById(R.id.lay_online_feedback));
        assertEquals("在线反馈", shadowOf(help).getNextStartedActivity().getStringExtra("nString"));
        click(help.findViewById(R.id.lay_hotline));
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:07720000000", dial.getDataString());
        click(help.findViewById(R.id.lay_mail));
        // Mail goes through a chooser; the mail intent itself is inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
    }

    // ---- log out, cancel ----

    /** Logging out clears the login and goes home, where the me tab asks for a login again. */
    @Test
    public void loggingOutClearsTheLoginAndGoesHome() {
        MainActivity main = meTab(home(), "13800000003", "lz123456");
        SettingsActivity settings = settings(main);
        click(settings.findViewById(R.id.btn_exit));
        // Log out finishes settings at once, without asking the server.
        assertTrue(settings.isFinishing());
        assertEquals(0, BaseTools.GetVal("userid"));
        // Both the user ID and the login hash are cleared, so changeURL adds no credentials
        // afterwards.
        assertNull(BaseTools.GetValString("login_hash"));
        // Log out starts the home screen again.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // A fresh WebService also finds no login, without starting the login screen.
        assertFalse(new WebService(main, "http://tempuri.org/", new Handler(Looper.getMainLooper())).isLoggedInWithOutJump());
    }

    /** Cancel the account after reading the terms; it can no longer log in. */
    @Test
    public void cancellingTheAccountRemovesItAndLogsOut() {
        MainActivity main = home();
        String phone = newAccount(main, "bye12345");
        SettingsActivity settings = settings(meTab(main, phone, "bye12345"));
        click(settings.findViewById(R.id.txt_logout));
        LogoutActivity cancel = (LogoutActivity) open(settings);
        // The cancellation screen uses the Tencent WebView, which wraps a system WebView; the
        // shadow of that view records the last address loaded.
        android.webkit.WebView terms = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) cancel.findViewById(R.id.tencent_webview)).getView();
        String url = shadowOf(terms).getLastLoadedUrl();
        // The terms page address carries launchType=app, as Utils.addLaunchType adds it.
        assertTrue(url, url.contains("/ceshi/me/cancellation.html?time=") && url.contains("launchType=app"));
        click(cancel.findViewById(R.id.btn_exit));
        // The cancellation asks for a confirmation first.
        click(shownDialog().findViewById(R.id.btn_pos));
        waitFor("the cancellation", cancel::isFinishing);
        assertEquals("账号已注销", toast());
        returnTo(settings, cancel);
        // The cancellation's result closes settings too.
        assertTrue(settings.isFinishing());
        assertEquals(0, BaseTools.GetVal("userid"));
        // The server no longer knows the account and answers as for a wrong login.
        assertEquals("用户名或密码错误", login(main, phone, "bye12345").obj);
    }

    // ---- the checks the screens make and the server's refusals ----

    /** LoginActivity: the agreement tick, an incomplete form, a cancelled captcha, a wrong password. */
    @Test
    public void loginRefusesWithoutTheAgreementOrTheRightPassword() {
        MainActivity main = home();
        LoginActivity login = meTabGate(main);
        type(login, R.id.login_username_txt, "13800000001");
        type(login, R.id.login_userpassword_txt, "lz123456");
        click(login.findViewById(R.id.login_btn));
        // Without the agreement tick, neither a password login nor a WeChat login is sent.
        assertEquals("您还没有同意用户协议及隐私政策", toast());
        click(login.findViewById(R.id.img_wx));
        assertEquals("您还没有同意用户协议及隐私政策", toast());
        assertNull("a request went out", shadowOf(login).peekNextStartedActivity());

        // the agreement's name in the hint opens it
        TextView hint = login.findViewById(R.id.txt_login_hint);
        // The hint holds two links; the first opens the user agreement.
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(hint);
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(WebDisplayActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("nString"));

        // Ticks the agreement once; it stays ticked for the rest of the test.
        click(login.findViewById(R.id.img_check));
        type(login, R.id.login_userpassword_txt, "");
        click(login.findViewById(R.id.login_btn));
        // An empty password is refused before any captcha.
        assertEquals("信息未完成", toast());

        type(login, R.id.login_userpassword_txt, "lz123456");
        click(login.findViewById(R.id.login_btn));
        Activity captcha = open(login);
        // Cancelling the captcha sends no login and shows its own toast.
        click(captcha.findViewById(R.id.btn_captcha_cancel));
        returnTo(login, captcha);
        assertEquals("用户取消验证", toast());

        type(login, R.id.login_userpassword_txt, "wrong999");
        click(login.findViewById(R.id.login_btn));
        passCaptcha(login);
        // A wrong password passes the captcha and is then refused by the server.
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A refused login leaves no user ID stored.
        assertTrue(BaseTools.GetVal("userid") <= 0);
    }

    /** SignupActivity: a malformed or taken phone, the form, the nickname and password rules, a wrong code. */
    @Test
    public void signUpChecksThePhoneTheFormAndTheCode() {
        MainActivity main = home();
        LoginActivity login = meTabGate(main);
        click(login.findViewById(R.id.txt_register));
        SignupActivity signup = (SignupActivity) open(login);
        // Seven digits are refused before any request.
        type(signup, R.id.username_txt, "1380000");
        click(signup.findViewById(R.id.code_txt));
        assertEquals("请输入11位手机号码", toast());
        type(signup, R.id.username_txt, "13800000001");
        click(signup.findViewById(R.id.code_txt));
        // A number the server already knows gets no code.
        waitForToast("该手机号已注册");

        String phone = newPhone();
        type(signup, R.id.username_txt, phone);
        click(signup.findViewById(R.id.code_txt));
        waitFor("the SMS code", () -> server.lastSmsCode(phone) != null);
        // "柳" is one character, below the 2 to 12 that Utils.isUserName allows, so this nickname
        // fails once the other checks pass.
        type(signup, R.id.nickname_txt, "柳" );
        type(signup, R.id.password_txt, "abc12345");
        type(signup, R.id.code_edt, "");
        click(signup.findViewById(R.id.img_check));
        click(signup.findViewById(R.id.signup_btn));
        // The test reads the button's tag "0" as the form not having been sent while the code is
        // empty.
        assertEquals("the form without a code was sent", "0", signup.findViewById(R.id.signup_btn).getTag());
        // A code surely different from the one the server sent.
        type(signup, R.id.code_edt, "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
        // The box was ticked above, so this tap clears the tick, and sign-up must then send
        // nothing.
        click(signup.findViewById(R.id.img_check));
        click(signup.findViewById(R.id.signup_btn));
        assertFalse("sent without the agreement", shownDialog() instanceof ProgressDialog);
        // Ticked again; the next refusals come from the nickname and password rules.
        click(signup.findViewById(R.id.img_check));
        click(signup.findViewById(R.id.signup_btn));
        assertEquals("昵称格式不正确", toast());
        // "柳州" plus four digits is six characters and passes the nickname rule.
        type(signup, R.id.nickname_txt, "柳州" + phone.substring(7));
        // Two characters, below the 6 to 16 of Utils.isPassword.
        type(signup, R.id.password_txt, "12");
        click(signup.findViewById(R.id.signup_btn));
        assertEquals("密码须为6到16位字母或数字", toast());
        type(signup, R.id.password_txt, "abc12345");
        click(signup.findViewById(R.id.signup_btn));
        // With the form valid, the wrong code is refused by the server and the screen stays open.
        waitForToast("验证码错误或已过期");
        assertFalse(signup.isFinishing());
    }

    /** ForgotPwdActivity: an unregistered phone gets no code. */
    @Test
    public void aPasswordResetNeedsARegisteredPhone() {
        MainActivity main = home();
        LoginActivity login = meTabGate(main);
        click(login.findViewById(R.id.txt_forget));
        ForgotPwdActivity forgot = (ForgotPwdActivity) open(login);
        // A fresh random number is not registered, so the server refuses to send a code.
        type(forgot, R.id.username_txt, newPhone());
        click(forgot.findViewById(R.id.code_txt));
        waitForToast("该手机号未注册");
        // No countdown starts on a refusal; the button keeps its text.
        assertEquals("获取验证码", ((TextView) forgot.findViewById(R.id.code_txt)).getText().toString());
    }

    /** ModNickName, ModPassWord, ModTelephone: the length rule, passwords that differ, a wrong old password, a taken phone. */
    @Test
    public void accountChangesCheckTheirInputAndTheServersRefusals() {
        SettingsActivity settings = settings(meTab(home(), "13800000003", "lz123456"));

        click(settings.findViewById(R.id.lay_user));
        EditUserDataActivity edit = (EditUserDataActivity) open(settings);
        click(edit.findViewById(R.id.lay_nickname));
        ModNickNameActivity nick = (ModNickNameActivity) open(edit);
        // Twelve characters, one more than the rule allows.
        type(nick, R.id.edt_nickname, "十二个字的昵称太长了吧啊");
        click(nick.findViewById(R.id.btn_submit));
        assertEquals("昵称长度为1到11个字符", toast());
        assertFalse(nick.isFinishing());

        click(settings.findViewById(R.id.lay_password));
        ModPassWordActivity pwd = (ModPassWordActivity) open(settings);
        type(pwd, R.id.edt_old_pwd, "lz123456");
        type(pwd, R.id.edt_new_pwd, "abc12345");
        // The repeat differs from the new password in its last digit.
        type(pwd, R.id.edt_check_pwd, "abc12346");
        click(pwd.findViewById(R.id.btn_submit));
        assertEquals("两次输入的密码不一致", toast());
        // The repeat now matches, so the refusal comes from the server's check of the old
        // password.
        type(pwd, R.id.edt_old_pwd, "wrong999");
        type(pwd, R.id.edt_check_pwd, "abc12345");
        click(pwd.findViewById(R.id.btn_submit));
        waitForToast("原密码错误");
        assertFalse(pwd.isFinishing());

        click(settings.findViewById(R.id.lay_phone));
        ModTelephoneActivity tel = (ModTelephoneActivity) open(settings);
        type(tel, R.id.edt_phone, "13800000001");
        // Submitting stays off until a code has been requested.
        assertFalse("sendable without a code", tel.findViewById(R.id.btn_submit).isClickable());
        click(tel.findViewById(R.id.btn_get_code));
        waitForToast("该手机号已注册");
        // After all the refusals the fixed account still logs in with its password.
        assertEquals(0, login(settings, "13800000003", "lz123456").state);
    }

    /** The login gates: favourites close when the login is abandoned; settings load once it is done. */
    @Test
    public void screensBehindTheLoginGateWaitForALogin() {
        MainActivity main = home();
        // Built straight, without a login, so the screen's own gate starts the login screen;
        // putting it in the map lets open and returnTo treat it as the screen below.
        ActivityController<UserFavouritesActivity> f = Robolectric.buildActivity(UserFavouritesActivity.class,
                new Intent(main, UserFavouritesActivity.class)).setup();
        screens.put(f.get(), f);
        LoginActivity gate = (LoginActivity) open(f.get());
        // Closing the login screen abandons the login, and favourites must then finish too.
        click(gate.findViewById(R.id.img_close));
        returnTo(f.get(), gate);
        assertTrue("favourites stayed open without a login", f.get().isFinishing());

        ActivityController<SettingsActivity> s = Robolectric.buildActivity(SettingsActivity.class, new Intent(main, SettingsActivity.class)).setup();
        screens.put(s.get(), s);
        LoginActivity login = (LoginActivity) open(s.get());
        sendLogin(login, "13800000003", "lz123456");
        waitFor("the login answer", login::isFinishing);
        returnTo(s.get(), login);
        // Once the login is done, settings loads and shows this account's nickname.
        waitFor("the account summary", () -> screenText(s.get()).contains("江滨跑者"));
    }

    /** A login the server no longer accepts (the password was reset elsewhere) closes settings with its text. */
    @Test
    public void settingsCloseWhenTheServerRefusesTheStoredLogin() {
        MainActivity main = home();
        String phone = newAccount(main, "exp12345");
        meTab(main, phone, "exp12345");
        String hash = MyApplication.getInstance().hash;
        // Requests a reset code through the app's call, as though the reset happened on another
        // device.
        assertEquals(0, call(main, (ws, what) -> ws.ADD_ValidTel_ForgetPassword(phone, hash, what, null)).state);
        String code = server.lastSmsCode(phone);
        // The password changes on the server, so the login stored on this device is no longer
        // accepted.
        assertEquals(0, call(main, (ws, what) -> ws.Mod_User_Password_ByTelCode(phone, code, "exp67890", what, null)).state);
        click(main.findViewById(R.id.lay_settings));
        SettingsActivity settings = (SettingsActivity) open(main);
        // Settings checks the stored login with the server and closes itself when it is refused.
        waitFor("the refusal", settings::isFinishing);
        assertEquals("请先登录", toast());
    }
}
