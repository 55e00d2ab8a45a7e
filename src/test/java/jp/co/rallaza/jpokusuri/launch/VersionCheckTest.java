/*
 * Runs full app launches against the shared stub server, with a different version-check answer in
 * each test, and asserts what follows: the service page, with the splash dismissed once the page
 * finishes; an optional or forced update dialog; a retry-or-offline choice when the check fails;
 * and a splash error whose buttons post logs. Each test sets StubServer fields before launching,
 * because the launch reads them, and resetLaunchData restores them afterwards.
 */
package jp.co.rallaza.jpokusuri.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dialogs.ConfirmDialog;
import dialogs.ForceUpdateDialog;
import dialogs.SplashErrorDialog;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.OfflineSelectUserFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.WebViewFragment;
import stubserver.AppDriver;
import stubserver.StubServer;

/** Launch: splash, the version check and what each answer leads to. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * StubServer.get() is one instance across tests, so fields such as currentVersion, forceUpdate
     * and versionCheckDown would otherwise carry into the next test.
     */
    @After
    public void resetServer() {
        StubServer.get().resetLaunchData();
    }

    @Test
    public void latestLoadsServicePageAndPageFinishedDismissesSplash() {
        StubServer.get().frontTimestamp = "777";
        AppDriver app = new AppDriver().launchToPage();
        // The request body carries the app's own version, and the page URL repeats it together
        // with the front_timestamp the server returned, 777 here.
        assertEquals("4.1.36", app.server.jsonBody(app.server.lastRequest("/api/checkAppVersion")).get("version").getAsString());
        assertTrue(app.loadedUrl(), app.loadedUrl().contains("&version=4.1.36&") && app.loadedUrl().contains("&front_timestamp=777"));
        // The splash is still present after the page URL is loaded; only the WebViewClient's
        // onPageFinished removes it, and the test calls that by hand.
        assertNotNull(app.activity.getSupportFragmentManager().findFragmentByTag("SplashDialog"));
        WebView view = app.webView();
        shadowOf(view).getWebViewClient().onPageFinished(view, app.loadedUrl());
        app.idle();
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("SplashDialog"));
    }

    @Test
    public void oldVersionShowsUpdateDialogAndCancelReloads() {
        // A server version above the app's 4.1.36, without forceUpdate, gives the optional form of
        // the dialog.
        StubServer.get().currentVersion = "4.2.0";
        AppDriver app = new AppDriver().launch();
        app.waitFor(() -> app.dialog() instanceof ForceUpdateDialog);
        ForceUpdateDialog dialog = (ForceUpdateDialog) app.dialog();
        assertFalse(dialog.isForced());
        ((AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        app.waitFor(() -> app.loadedUrl() != null && app.loadedUrl().startsWith("https://www.medapp.example/medapp/"));
    }

    @Test
    public void forcedUpdateOffersOnlyTheUpdate() {
        StubServer.get().currentVersion = "5.0";
        StubServer.get().forceUpdate = true;
        AppDriver app = new AppDriver().launch();
        app.waitFor(() -> app.dialog() instanceof ForceUpdateDialog);
        AlertDialog alert = (AlertDialog) app.dialog().getDialog();
        assertTrue(((ForceUpdateDialog) app.dialog()).isForced());
        // The forced form hides the negative button rather than leaving it out, so the test checks
        // for GONE.
        assertEquals(android.view.View.GONE, alert.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.idle();
        android.content.Intent started;
        String store = null;
        // Drains every activity started during the launch and keeps the last non-null data string,
        // which must point at the app's store listing.
        while ((started = shadowOf(app.activity.getApplication()).getNextStartedActivity()) != null) {
            store = started.getDataString() != null ? started.getDataString() : store;
        }
        assertTrue(store, store.contains("id=jp.co.rallaza.jpokusuri"));
    }

    @Test
    public void failedCheckOffersRetryAndOffline() {
        StubServer.get().versionCheckDown = true;
        AppDriver app = new AppDriver().launch();
        app.waitFor(() -> app.dialog() instanceof ConfirmDialog);
        // The request count is taken before the server comes back up, so a higher count afterwards
        // proves that the retry sent a new request.
        int before = app.server.received().size();
        StubServer.get().versionCheckDown = false;
        ((AlertDialog) app.dialog().getDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        app.waitFor(() -> app.loadedUrl() != null && app.loadedUrl().startsWith("https://www.medapp.example/medapp/"));
        assertTrue(app.server.received().size() > before);

        StubServer.get().versionCheckDown = true;
        AppDriver offline = new AppDriver().launch();
        offline.waitFor(() -> offline.dialog() instanceof ConfirmDialog);
        ((AlertDialog) offline.dialog().getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        offline.idle();
        // Going offline puts the offline user picker on top in place of the page.
        assertTrue(offline.top() instanceof OfflineSelectUserFragment);
    }

    @Test
    public void noPageAfterTimeoutShowsSplashErrorWhoseButtonsPostTheLog() throws Exception {
        AppDriver app = new AppDriver().launch();
        // The WebView's cookies for the service go with the app's own requests (CookieStore -> OkHttp).
        android.webkit.CookieManager.getInstance().setCookie("https://www.medapp.example", "sid=abc");
        android.webkit.CookieManager.getInstance().setCookie("https://www.medapp.example", "k=v==");
        // The 16-second timer's task: the app is in front and no page has finished loading.
        Method timeout = WebViewFragment.class.getDeclaredMethod("onStartupTimeout");
        // onStartupTimeout is private, so reflection calls it directly instead of waiting for the
        // timer.
        timeout.setAccessible(true);
        timeout.invoke(app.webViewFragment());
        app.waitFor(() -> app.dialog() instanceof SplashErrorDialog);
        // (Earlier tests' own 16-second timers may post logs too, so each check looks for its own entry.)
        app.waitFor(() -> hasLog(app, "ダイアログ表示"));
        app.waitFor(() -> app.server.received().stream().anyMatch(r -> "/med_api/common/outputLog".equals(StubServer.pathOf(r))
                && r.getHeader("Cookie") != null && r.getHeader("Cookie").contains("sid=abc") && r.getHeader("Cookie").contains("k=v==")));
        ((AlertDialog) app.dialog().getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button leads to a second removeSplashError entry with a different message
        // ending.
        app.waitFor(() -> hasLog(app, "アプリ終了"));
    }

    /**
     * Looks for a removeSplashError log entry whose message ends with the given text, and holds
     * the list's lock for the whole scan, as streaming over a shared list needs.
     */
    private static boolean hasLog(AppDriver app, String messageEnd) {
        synchronized (app.server.logs) {
            return app.server.logs.stream().anyMatch(l -> "removeSplashError".equals(l.get("method"))
                    && l.get("message") != null && l.get("message").endsWith(messageEnd));
        }
    }
}
