/*
 * Runs the app's index screen in Robolectric against the server reached through the inherited
 * `server` field, and checks a SOAP login, a fused multi-feed request and the update prompt from
 * the version feed. Each test first uses `splashWithoutGuide` so the preference flags are in place
 * before the screen starts. The answers arrive on the main looper, so the tests wait on a
 * condition instead of reading the results right after the call. The version tests change state on
 * the shared server and reset it to "1.0" in `finally`, so later tests start with no newer
 * version.
 */
package com.zalbedor.inliuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zalbedor.inliuzhou.Activity.IndexActivity;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.Model.WeatherInfo;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.Utils.md5;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.LoginHandler;
import com.zalbedor.inliuzhou.XmlHandle.WeatherHandle;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app against its server: a SOAP call, a fused feed and the version feed's update prompt.
 */
public class ServerTest extends AppTest {

    private static IndexActivity splashWithoutGuide() {
        // The flags are committed before `launch`, so the index screen finds them already stored
        // when it starts.
        ApplicationProvider.getApplicationContext().getSharedPreferences("inLiuzhou", Context.MODE_PRIVATE).edit()
                .putString("isPrivacy", "1.0").putString("isFirst2", "1.0").commit();
        return launch(IndexActivity.class, null);
    }

    @Test
    public void loginThroughSoapStoresTheAccount() {
        IndexActivity host = splashWithoutGuide();
        signIn(host, "13800000001", "lz123456");
        assertTrue(BaseTools.GetVal("userid") > 0);
        assertNotNull(BaseTools.GetValString("login_hash"));
        // A new `WebService` is built here, so the check rests on the account the sign-in stored
        // and not on the instance that signed in.
        assertTrue(new WebService(host, "http://tempuri.org/", new Handler(Looper.getMainLooper())).isLoggedInWithOutJump());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersText() {
        IndexActivity host = splashWithoutGuide();
        // A one-element array lets the anonymous handler hand its result back, because the inner
        // class cannot assign a local variable.
        final WebServiceInfo[] answer = new WebServiceInfo[1];
        WebService ws = new WebService(host, "http://tempuri.org/", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (WebServiceInfo) msg.obj;
            }
        });
        // The password is hashed with `md5.UserMd5` before it is sent, as the sign-in call
        // expects, so only the password itself is wrong.
        ws.Get_UserID_ByLogin("13800000001", md5.UserMd5("wrong-pass"), 1, new LoginHandler());
        waitFor("the login answer", () -> answer[0] != null);
        // A non-zero `state` marks a refused login, and `obj` carries the server's own message
        // text.
        assertTrue(answer[0].state != 0);
        assertEquals("用户名或密码错误", answer[0].obj);
    }

    @Test
    public void aFusedFeedAnswersEachInnerUrlAndOtherHostsByPath() throws Exception {
        IndexActivity host = splashWithoutGuide();
        // The four URLs are two relative feeds, an absolute URL on another host and a feed the
        // server does not have, which lets the test check each kind of answer.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("Get_Double_Index_Tap.aspx",
                "Get_Index_News_Category_V3.aspx", "https://a.newsportal.example/ajax/tq.aspx", "Get_No_Such_Feed.aspx"));
        // `buildURL` fuses the list into one request, `changeURL` adapts it for the host, and the
        // whole XML answer is fetched as a single string.
        String answer = new GetURLString().GetString(Utils.changeURL(FusionUtil.buildURL(urls), host, false));
        ArrayList<FusionResult> results = new FusionHandle().readXML(answer);
        assertEquals(4, results.size());
        for (FusionResult r : results) {
            // Each result's `FusionURL` must appear inside one of the requested URLs, so the
            // absolute URL is matched by its path alone.
            assertTrue(r.FusionURL, urls.stream().anyMatch(u -> u.contains(r.FusionURL)));
        }
        // Results keep the request order, so index 3 is the missing feed, which comes back with
        // state -1.
        assertEquals(-1, results.get(3).state);
        assertFalse("a failed inner feed fails the whole", FusionUtil.checkResult(results));
        results.remove(3);
        assertTrue(FusionUtil.checkResult(results));
        // Once the failed entry is removed, index 2 is still the absolute URL, and its content is
        // read as weather XML.
        WeatherInfo weather = new WeatherHandle().readXML(results.get(2).XMLContent);
        assertNotNull(weather.temperature);
    }

    @Test
    public void aNewerVersionBringsTheUpdateDialog() {
        server.setAndroidVersion("9.9", 0);
        try {
            IndexActivity index = splashWithoutGuide();
            waitFor("the update dialog", () -> shownDialog() != null);
            Dialog update = shownDialog();
            assertEquals("9.9", ((TextView) update.findViewById(R.id.txt_version)).getText().toString());
            click(update.findViewById(R.id.img_close));
            // Closing the update dialog lets the index screen go on and start the next activity.
            waitFor("the home screen", () -> shadowOf(index).peekNextStartedActivity() != null, Duration.ofMillis(500));
        } finally {
            server.setAndroidVersion("1.0", 0);
        }
    }

    @Test
    public void aFailedUpdateDownloadOffersTheUpdateAgain() {
        server.setAndroidVersion("9.9", 0);
        try {
            IndexActivity index = splashWithoutGuide();
            waitFor("the update dialog", () -> shownDialog() != null);
            // the user taps update on a phone with room for it, and the package can't be fetched
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The arguments are the block count, the free blocks and the available blocks, which
            // gives the download directory room for the package.
            ShadowStatFs.registerStats(index.getExternalFilesDir(null), 100000, 50000, 50000);
            ((MyApplication) index.getApplication()).version.apk = "http://127.0.0.1:1/apk/none.apk";
            click(shownDialog().findViewById(R.id.btn_pos));
            // The wait also requires `txt_version`, so it ends only when a dialog showing the
            // version field appears again.
            waitFor("the update dialog again", () -> shownDialog() != null && shownDialog().findViewById(R.id.txt_version) != null);
        } finally {
            server.setAndroidVersion("1.0", 0);
        }
    }

    @Test
    public void aForcedUpdateThatIsDeclinedStopsTheApp() {
        server.setAndroidVersion("9.9", 1);
        try {
            IndexActivity index = splashWithoutGuide();
            waitFor("the update dialog", () -> shownDialog() != null);
            click(shownDialog().findViewById(R.id.img_close));
            // One second of clock time lets the toast show and the finish happen before the
            // asserts run.
            passTime(Duration.ofSeconds(1));
            assertEquals("此次更新为强制更新，如不更新则无法正常使用！", ShadowToast.getTextOfLatestToast());
            assertTrue(index.isFinishing());
        } finally {
            server.setAndroidVersion("1.0", 0);
        }
    }
}
