package jp.co.rallaza.jpokusuri.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        StubServer.get().resetLaunchData();
        MainActivity.restartRequested = false;
        MyApplication.restartRequested = false;
    }

    private static void pageFinished(AppDriver app) {
        WebView view = app.webView();
        shadowOf(view).getWebViewClient().onPageFinished(view, app.loadedUrl());
        app.idle();
    }

    private static void enter(AppDriver app, String code) {
        EditText field = app.top().getView().findViewById(R.id.et_passcode_tmp);
        field.setText(code);
        app.idle();
    }

    /** Sends the app to the background long enough for MyApplication to count it as away. */
    private static void toBackground(AppDriver app) {
        app.controller.pause().stop();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void pageSetsPassCodeWhichLocksTheNextLaunch() {
        AppDriver app = new AppDriver().launchToPage();
        app.navigate("medapp://app.example/passcode?mode=2");
        assertTrue(app.top() instanceof PassCodeInputFragment);
        enter(app, "1234");
        enter(app, "1234");
        assertEquals("responsePassCode(0, '1234')", app.waitForScript("responsePassCode"));
        assertEquals("1234", PrefsUtil.getPreference("PASS_CODE_KEY", app.activity));

        AppDriver next = new AppDriver().launch();
        assertTrue(next.top() instanceof PassCodeInputFragment);
        enter(next, "9999");
        assertTrue(next.dialog() instanceof ConfirmDialog);
        next.dialog().dismiss();
        next.idle();
        enter(next, "1234");
        assertTrue(next.top() instanceof WebViewFragment);
    }

    @Test
    public void returnAfterAnHourWithNewTimestampReloadsAndPassCodeIsAsked() {
        AppDriver app = new AppDriver().launchToPage();
        pageFinished(app);
        toBackground(app);
        PrefsUtil.putPreference("SWITCH_BACK_GROUND_DATETIME_KEY", "2000/01/01 00:00:00", app.activity);
        PrefsUtil.putPreference("FRONT_TIMETAMP_KEY", "&front_timestamp=old", app.activity);
        PrefsUtil.putPreference("PASS_CODE_KEY", "1111", app.activity);
        int checks = app.server.received().size();
        app.controller.start().resume();
        app.waitFor(() -> app.activity.isFinishing());
        assertTrue(app.server.received().size() > checks);
        assertTrue(MainActivity.restartRequested && MyApplication.restartRequested);
        assertTrue(app.top() instanceof PassCodeInputFragment);
    }

    private static long versionChecks(AppDriver app) {
        return app.server.received().stream().filter(r -> StubServer.pathOf(r).equals("/api/checkAppVersion")).count();
    }

    @Test
    public void returnWithinAnHourKeepsThePageAndForcedUpdateIsShown() {
        AppDriver app = new AppDriver().launchToPage();
        pageFinished(app);
        toBackground(app);
        PrefsUtil.putPreference("SWITCH_BACK_GROUND_DATETIME_KEY", MyApplication.currentDateTimeString(), app.activity);
        PrefsUtil.putPreference("FRONT_TIMETAMP_KEY", "&front_timestamp=old", app.activity);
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
        assertTrue(app.loadedUrl(), app.loadedUrl().endsWith("&deep_link=login"));
        assertTrue(MainActivity.deepLinkHandled);
        pageFinished(app);
        assertFalse(MainActivity.deepLinkHandled);

        Intent idLink = new Intent(Intent.ACTION_VIEW, Uri.parse("com.example.pillnotes://idlink?code=abc"));
        assertEquals("&id_link=dialbetics&code=abc", resolve(idLink));
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("okusurinote://other/page?cookie=%7B%22sid%22%3A%22s1%22%7D"));
        assertTrue(resolve(other).startsWith("&deep_link=%2Fpage%3Fcookie%3D"));
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("https://www.medicine-service.example").contains("sid=s1"));
        Intent push = new Intent().putExtra("home", "notice").putExtra("payload", "42");
        assertEquals("&push_payload=notice@42", resolve(push));
    }

    /** The parameters the service URL loaded after a launch with this intent ends with. */
    private static String resolve(Intent intent) {
        AppDriver app = new AppDriver().launch(intent);
        app.waitFor(() -> app.loadedUrl() != null && app.loadedUrl().startsWith("https://"));
        return app.loadedUrl().substring(app.loadedUrl().indexOf("&err_keys=") + "&err_keys=".length());
    }

    @Test
    public void backKeyGoesToThePageThenClosesScreensOnTop() {
        AppDriver app = new AppDriver().launchToPage();
        pageFinished(app);
        app.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
        assertEquals("backPageFromAndroid();", app.lastScript("backPageFromAndroid"));
        app.navigate("medapp://app.example/license");
        app.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
        assertTrue(app.top() instanceof WebViewFragment);
    }
}
