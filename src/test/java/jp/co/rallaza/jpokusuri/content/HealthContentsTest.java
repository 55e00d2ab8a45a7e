/*
 * Checks the four content screens that health_contents opens, chosen by contents_type 0 to 3, and
 * how they handle their pages. Before each test the stub endpoints are seeded with an infection
 * page and a question page, which single tests replace or clear. Pages.launch brings up the main
 * page and the @After hook destroys it. Each screen is driven through its WebView's shadow: the
 * URL it loaded, the cookies on its host, the chrome client's dialogs and file chooser, and clicks
 * on its tabs and close button.
 */
package jp.co.rallaza.jpokusuri.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.service.urls.ServiceUrls;
import appinfo.AppEnvironment;
import device.DeviceInfo;
import dialogs.ConfirmDialog;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.HeartRestRoomFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.HeartTalkFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.InfectionFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.PhamacistColumnFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.WebViewFragment;
import jp.co.rallaza.jpokusuri.R;
import stubserver.AppDriver;
import stubserver.ContentEndpoints;

/** page: health_contents?contents_type=0..3&token -> the content screens. */
@RunWith(RobolectricTestRunner.class)
public class HealthContentsTest {

    @After
    public void finish() {
        Pages.finish();
    }


    @Before
    public void pages() {
        // The map is static, so clearing it keeps one test's changes from reaching the next.
        ContentEndpoints.pages.clear();
        ContentEndpoints.pages.put("/mental/infectionInformation", "<html>infection</html>");
        ContentEndpoints.pages.put("/mental/questionWarning", "<html>question</html>");
    }

    /** Each contents type opens its screen with the session cookie, answers the page, and back closes it. */
    @Test
    public void eachContentsTypeOpensItsScreen() {
        AppDriver app = Pages.launch();
        // screens, pages and hosts are indexed by contents_type; the column screen's cookie goes
        // to a different host from the other three.
        Class<?>[] screens = {HeartRestRoomFragment.class, HeartTalkFragment.class, InfectionFragment.class,
                PhamacistColumnFragment.class};
        String[] pages = {"https://www.service.example/mental/kPlusTop?device_type=1&android_id="
                + DeviceInfo.getInstance().getAndroidId(), "https://www.service.example/mental/heartTalkTop",
                ServiceUrls.infectionUrl, ServiceUrls.commonListUrl};
        String[] hosts = {"https://www.service.example", "https://www.service.example", "https://www.service.example",
                "https://www.column-service.example"};
        for (int type = 0; type < 4; type++) {
            app.webView().loadUrl("about:blank"); // the WebView keeps only its last URL: clear the previous answer
            assertTrue(app.navigate("medapp://app.example/health_contents?contents_type=" + type + "&token=S" + type));
            Fragment screen = app.top();
            assertEquals(screens[type], screen.getClass());
            // Read only after waiting, since a screen may load its page only after fetching from
            // the content endpoints.
            app.waitFor(() -> Pages.loaded(screen) != null);
            // startsWith, because a loaded URL can carry more parameters after these, as the
            // rest-room URL carries its ids.
            assertTrue(Pages.loaded(screen), Pages.loaded(screen).startsWith(pages[type]));
            // The link's token becomes the PHPSESSID cookie on the screen's host; S0 to S3 show
            // which pass set it.
            assertTrue(CookieManager.getInstance().getCookie(hosts[type]).contains("PHPSESSID=S" + type));
            assertEquals("javascript:responseHealthContents()", app.loadedUrl());
            Pages.back(app);
            assertTrue(app.top() instanceof WebViewFragment);
        }
        // The app's own last fetch of the infection page sent pass 2's session cookie, not only
        // the WebView's cookie store.
        assertTrue(app.server.lastRequest("/mental/infectionInformation").getHeader("Cookie").contains("PHPSESSID=S2"));
    }

    /** The self-check and column tabs carry the device ids and environment; close goes back through history first. */
    @Test
    public void restRoomTabsAndCloseWalkBackFirst() {
        AppDriver app = Pages.launch();
        app.navigate("medapp://app.example/health_contents?contents_type=0&token=T");
        Fragment screen = app.top();
        WebView view = Pages.webViewOf(screen);
        // The rest-room URL ends with the advertising id and then the environment, in that order.
        assertTrue(Pages.loaded(screen).endsWith("&gps_adid=" + DeviceInfo.getInstance().getAdvertisingId()
                + "&environment=" + AppEnvironment.environment));
        // the page's alert and confirm closed with the back key answer the page, as cancelled
        JsResult alert = new JsResult(r -> { });
        JsResult confirm = new JsResult(r -> { });
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", "a", alert);
        // Backing out of each dialog must cancel its result so the page is not left waiting.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "c", confirm);
        ShadowDialog.getLatestDialog().onBackPressed();
        app.idle();
        assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled());
        // the WebView here keeps no history of its own: the self-check page and the column tab's page go into it
        shadowOf(view).pushEntryToHistory(Pages.loaded(screen));
        screen.getView().findViewById(R.id.menu_column).performClick();
        app.idle();
        // The column tab loads its own page with device_type=1 in place of the self-check page.
        assertTrue(Pages.loaded(screen).startsWith("https://www.service.example/mental/kPlusColumnTop?device_type=1"));
        shadowOf(view).pushEntryToHistory(Pages.loaded(screen));
        // With history present the first close goes back one page, counted once, and the screen
        // stays; the second close returns to the main page.
        screen.getView().findViewById(R.id.bt_close_id).performClick();
        app.idle();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(screen, app.top());
        screen.getView().findViewById(R.id.bt_close_id).performClick();
        app.idle();
        assertTrue(app.top() instanceof WebViewFragment);
    }

    /** The no-content marker hides a tab; the question tab opens when infection has none; none at all -> dialog. */
    @Test
    public void infectionNoContentMarker() {
        // The marker leads the infection body, which must hide the infection tab and open the
        // question page instead.
        ContentEndpoints.pages.put("/mental/infectionInformation", ContentEndpoints.NO_CONTENTS + "<html></html>");
        AppDriver app = Pages.launch();
        app.navigate("medapp://app.example/health_contents?contents_type=2&token=T");
        Fragment screen = app.top();
        app.waitFor(() -> Pages.loaded(screen) != null);
        assertEquals(ServiceUrls.questionUrl, Pages.loaded(screen));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.menu_infection_tab).getVisibility());
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.menu_question_tab).getVisibility());
        Pages.back(app);

        // With no pages at all nothing is loaded and a ConfirmDialog appears; its positive button
        // closes the screen.
        ContentEndpoints.pages.clear();
        app.navigate("medapp://app.example/health_contents?contents_type=2&token=T");
        Fragment empty = app.top();
        app.waitFor(() -> app.dialog() instanceof ConfirmDialog);
        assertEquals(null, Pages.loaded(empty));
        ((AlertDialog) app.dialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertTrue(app.top() instanceof WebViewFragment);
    }

    /** The page's file input in HeartTalk: the picker is started for result; MainActivity hands back the Uri or null. */
    @Test
    public void heartTalkFileInputGetsPickedUri() {
        AppDriver app = Pages.launch();
        app.navigate("medapp://app.example/health_contents?contents_type=1&token=T");
        assertTrue(app.top() instanceof HeartTalkFragment);
        WebView view = Pages.webViewOf(app.top());
        // Read from the fragment's private static field, so the test follows whatever value it
        // holds.
        int requestCode = ReflectionHelpers.getStaticField(HeartTalkFragment.class, "FILE_CHOOSER_REQUEST_CODE");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Pairs of result code and data: OK with the picked Uri, then cancelled with no data.
        Object[] results = {Activity.RESULT_OK, new Intent().setData(picked), Activity.RESULT_CANCELED, null};
        for (int i = 0; i < results.length; i += 2) {
            List<Uri[]> answers = new ArrayList<>();
            ValueCallback<Uri[]> input = answers::add;
            // true tells the WebView the fragment keeps the callback and will answer it later.
            assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, input, chooser()));
            ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
            assertEquals(requestCode, started.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
            assertTrue(answers.isEmpty());
            // The result goes to the activity, which must route it to the fragment's callback
            // exactly once per chooser.
            shadowOf(app.activity).receiveResult(started.intent, (int) results[i], (Intent) results[i + 1]);
            app.idle();
            assertEquals(1, answers.size());
            if (i == 0) {
                // OK answers an array holding only the picked Uri; cancelled answers null, meaning
                // no file was chosen.
                assertArrayEquals(new Uri[]{picked}, answers.get(0));
            } else {
                assertNull(answers.get(0));
            }
        }
    }

    /** The file chooser parameters the WebView hands over for an <input type="file" accept="image/*">. */
    private static WebChromeClient.FileChooserParams chooser() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            }
        };
    }
}
