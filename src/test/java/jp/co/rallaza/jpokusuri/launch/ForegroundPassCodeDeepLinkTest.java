/*
 * Robolectric tests on launch and return behaviour, run against the shared StubServer through
 * AppDriver: setting and asking for the pass code, the relaunch or stay decision when the app
 * comes back to the foreground, and how deep links and push extras become parameters on the
 * service URL. Time away is simulated by pausing and stopping the controller, advancing the main
 * looper, and writing the stored away time and front timestamp straight into preferences before
 * resuming. pageFinished calls the WebViewClient's onPageFinished by hand, since the tests wait on
 * that callback, for example for MainActivity.deepLinkHandled to clear. After each test
 * resetServer clears the server's launch data and the static restartRequested flags, which would
 * otherwise carry over to the next test.
 */
package jp.co.rallaza.jpokusuri.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util.PrefsUtil;
import dialogs.ConfirmDialog;
import dialogs.ForceUpdateDialog;
import jp.co.rallaza.jpokusuri.MainActivity;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.PassCodeInputFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.WebViewFragment;
import stubserver.AppDriver;
import stubserver.StubServer;

/** Return to the foreground, the pass-code lock, deep links and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundPassCodeDeepLinkTest {

    @After
    public void resetServer() {
        // The restartRequested flags are static, so they outlive the activity and have to be
        // cleared here.
        StubServer.get().resetLaunchData();
        MainActivity.restartRequested = false;
        MyApplication.restartRequested = false;
    }

    private static void pageFinished(AppDriver app) {
        WebView view = app.webView();
        // The client is called with the URL the WebView last loaded, as if that page had just
        // finished.
        shadowOf(view).getWebViewClient().onPageFinished(view, app.loadedUrl());
        app.idle();
    }

    private static void enter(AppDriver app, String code) {
        EditText field = app.top().getView().findViewById(R.id.et_passcode_tmp);
        // No button press is needed: setting the text is all the pass-code screen receives, and
        // idling lets it act on the text.
        field.setText(code);
        app.idle();
    }

    /** Sends the app to the background long enough for MyApplication to count it as away. */
    private static void toBackground(AppDriver app) {
        app.controller.pause().stop();
        // Two seconds of main-looper time lets delayed work posted on stop run before the test
        // edits the stored away time.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void pageSetsPassCodeWhichLocksTheNextLaunch() {
        AppDriver app = new AppDriver().launchToPage();
        // mode=2 sets a new pass code, which is entered twice, once to set it and once to confirm
        // it.
        app.navigate("medapp://app.example/passcode?mode=2");
        assertTrue(app.top() instanceof PassCodeInputFragment);
        enter(app, "1234");
        enter(app, "1234");
        assertEquals("responsePassCode(0, '1234')", app.waitForScript("responsePassCode"));
        // The confirmed code is stored under PASS_CODE_KEY, and that stored code is what locks the
        // next launch.
        assertEquals("1234", PrefsUtil.getPreference("PASS_CODE_KEY", app.activity));

        AppDriver next = new AppDriver().launch();
        assertTrue(next.top() instanceof PassCodeInputFragment);
        // A wrong code shows ConfirmDialog and leaves the lock in place; only after it is
        // dismissed does the right code reach the page.
        enter(next, "9999");
        assertTrue(next.dialog() instanceof ConfirmDialog);
        next.dialog().dismiss();
        next.idle();
        enter(next, "1234");
        assertTrue(next.top() instanceof WebViewFragment);
    }

    /** Away an hour while the front timestamp changed: one relaunch, the pass code asked; the next hour away, unchanged, keeps the page. */
    @Test
    public void returnAfterAnHourWithNewTimestampRelaunchesOnceAndPassCodeIsAsked() throws Exception {
        AppDriver app = new AppDriver().launchToPage();
        pageFinished(app);
        toBackground(app);
        // An away time in the year 2000 is far more than an hour ago, and the stored front
        // timestamp is changed to "old", so this return has to relaunch.
        PrefsUtil.putPreference("SWITCH_BACK_GROUND_DATETIME_KEY", "2000/01/01 00:00:00", app.activity);
        PrefsUtil.putPreference("FRONT_TIMETAMP_KEY", "&front_timestamp=old", app.activity);
        PrefsUtil.putPreference("PASS_CODE_KEY", "1111", app.activity);
        long checks = versionChecks(app);
        app.controller.start().resume();
        app.waitFor(() -> app.activity.isFinishing());
        // Exactly one version check is made before the activity finishes, and the pass-code screen
        // is shown because PASS_CODE_KEY is set.
        assertEquals(checks + 1, versionChecks(app));
        assertTrue(app.top() instanceof PassCodeInputFragment);

        // The pass code is cleared so that the relaunched app can reach the service page that the
        // next steps wait for.
        PrefsUtil.putPreference("PASS_CODE_KEY", "", app.activity);
        app.controller.pause().stop().destroy();
        Intent relaunch = shadowOf(app.activity).getNextStartedActivity();
        // Started intents without a component are skipped; the first explicit intent is taken as
        // the relaunch.
        while (relaunch.getComponent() == null) {
            relaunch = shadowOf(app.activity).getNextStartedActivity();
        }
        AppDriver next = new AppDriver().launch(relaunch);
        next.waitFor(() -> next.loadedUrl() != null && next.loadedUrl().startsWith("https://www.medapp.example/medapp/"));
        pageFinished(next);
        // Away more than an hour again, but now the front timestamp is as the relaunch left it, so
        // the app stays up.
        returnAndStay(next, "2000/01/01 00:00:00");
        // An away time that can't be read counts as none: no relaunch, however the timestamp stands.
        PrefsUtil.putPreference("FRONT_TIMETAMP_KEY", "&front_timestamp=old", next.activity);
        returnAndStay(next, "");
    }

    /** Back after being away since the given time: once the version check is answered, the app is still up. */
    private static void returnAndStay(AppDriver app, String awaySince) throws Exception {
        toBackground(app);
        PrefsUtil.putPreference("SWITCH_BACK_GROUND_DATETIME_KEY", awaySince, app.activity);
        // API_CON_TIMEOUT_KEY is emptied first, and its becoming non-empty again is the sign that
        // the version check's answer has been handled.
        PrefsUtil.putPreference("API_CON_TIMEOUT_KEY", "", app.activity);
        app.controller.start().resume();
        // the version check's answer has been handled
        app.waitFor(() -> !PrefsUtil.getPreference("API_CON_TIMEOUT_KEY", app.activity).isEmpty());
        // The extra sleep and idle give any finish that was posted after the answer a chance to
        // run before isFinishing is checked.
        Thread.sleep(200);
        app.idle();
        assertFalse(app.activity.isFinishing());
    }

    private static long versionChecks(AppDriver app) {
        // Counts every request the stub received on the version-check path, across the whole test.
        return app.server.received().stream().filter(r -> StubServer.pathOf(r).equals("/api/checkAppVersion")).count();
    }

    @Test
    public void returnWithinAnHourKeepsThePageAndForcedUpdateIsShown() {
        AppDriver app = new AppDriver().launchToPage();
        pageFinished(app);
        toBackground(app);
        // An away time of now is inside the hour, so although the timestamp changed the page is
        // kept, and only the forced update appears.
        PrefsUtil.putPreference("SWITCH_BACK_GROUND_DATETIME_KEY", MyApplication.currentDateTimeString(), app.activity);
        PrefsUtil.putPreference("FRONT_TIMETAMP_KEY", "&front_timestamp=old", app.activity);
        // A newer server version together with forceUpdate makes the version check answer show
        // ForceUpdateDialog instead of finishing.
        StubServer.get().currentVersion = "9.9.9";
        StubServer.get().forceUpdate = true;
        long checks = versionChecks(app);
        app.controller.start().resume();
        app.waitFor(() -> app.dialog() instanceof ForceUpdateDialog);
        assertTrue(versionChecks(app) > checks);
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void deepLinksAndPushExtrasGoOnTheServiceUrl() {
        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("okusurinote://login"));
        AppDriver app = new AppDriver().launch(login);
        app.waitFor(() -> app.loadedUrl() != null && app.loadedUrl().startsWith("https://"));
        // The deep link's host ends up as the deep_link parameter at the end of the service URL.
        assertTrue(app.loadedUrl(), app.loadedUrl().endsWith("&deep_link=login"));
        assertTrue(MainActivity.deepLinkHandled);
        pageFinished(app);
        // deepLinkHandled stays true only until the page finishes loading, and onPageFinished
        // clears it.
        assertFalse(MainActivity.deepLinkHandled);

        Intent idLink = new Intent(Intent.ACTION_VIEW, Uri.parse("com.example.pillnotes://idlink?code=abc"));
        // The idlink scheme becomes id_link=dialbetics followed by the link's own code parameter.
        assertEquals("&id_link=dialbetics&code=abc", resolve(idLink));
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("okusurinote://other/page?cookie=%7B%22lxs%22%3A%22s-9%22%2C%22lxu%22%3A%22u-3%22%7D"));
        // Other hosts put their path and query, URL-encoded, into deep_link, and the cookie
        // parameter's JSON keys lxs and lxu are also set as cookies for the service domain.
        assertTrue(resolve(other).startsWith("&deep_link=%2Fpage%3Fcookie%3D"));
        String cookies = android.webkit.CookieManager.getInstance().getCookie("https://www.medicine-service.example");
        assertTrue(cookies, cookies.contains("lxs=s-9") && cookies.contains("lxu=u-3"));
        Intent push = new Intent().putExtra("home", "notice").putExtra("payload", "42");
        // Push extras become push_payload, with the home value and the payload joined by '@'.
        assertEquals("&push_payload=notice@42", resolve(push));
    }

    /** The parameters the service URL loaded after a launch with this intent ends with. */
    private static String resolve(Intent intent) {
        AppDriver app = new AppDriver().launch(intent);
        app.waitFor(() -> app.loadedUrl() != null && app.loadedUrl().startsWith("https://"));
        // Returns everything after "&err_keys="; the err_keys value is empty in these cases, so
        // the result starts with the next parameter.
        return app.loadedUrl().substring(app.loadedUrl().indexOf("&err_keys=") + "&err_keys=".length());
    }

    private static void back(AppDriver app) {
        app.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
    }

    /** Screens on top close first; the photo screen with an explanation has Glide's headless fragment above it. */
    @Test
    public void backKeyClosesScreensOnTopThenGoesBackInThePage() {
        // Without CAMERA and READ_MEDIA_IMAGES granted the camera screen would not open, and the
        // back key steps would then test the wrong thing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        AppDriver app = new AppDriver().launchToPage();
        pageFinished(app);
        // Adds one row to the image store before the camera screen opens.
        app.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        app.navigate("medapp://app.example/camera?mode=ins");
        // The screen's own close button returns to the page.
        app.top().getView().findViewById(R.id.bt_close).performClick();
        app.idle();
        assertTrue(app.top() instanceof WebViewFragment);
        app.navigate("medapp://app.example/camera?mode=ins");
        // A single back press closes the camera screen even though another fragment sits above it.
        back(app);
        assertTrue(app.top() instanceof WebViewFragment);
        back(app);
        // With nothing above the page, back is passed to the page as backPageFromAndroid().
        assertEquals("backPageFromAndroid();", app.lastScript("backPageFromAndroid"));
        app.navigate("medapp://app.example/license");
        back(app);
        assertTrue(app.top() instanceof WebViewFragment);
    }
}
