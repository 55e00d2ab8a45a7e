/*
 * Checks the chat screen opened from the main page. openChat seeds three cookies and navigates to
 * another_web_view with a URL template, a title, cookie names and a session id. The tests then
 * feed medapp links to the chat WebView's client and read the scripts each WebView was given.
 * Pages.launch starts the activity and the @After hook destroys it.
 */
package jp.co.rallaza.jpokusuri.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ChatFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.WebViewFragment;
import jp.co.rallaza.jpokusuri.R;
import stubserver.AppDriver;

/** Chat: page another_web_view -> ChatFragment; in the chat page navigate and phpsesid; another_web_view_close. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void finish() {
        Pages.finish();
    }


    private Fragment openChat(AppDriver app) {
        // Three cookies exist but the link asks for a, b and c: a and b should be carried, d is
        // not asked for and c has no value.
        CookieManager.getInstance().setCookie("https://www.app-service.example/app/", "a=1");
        CookieManager.getInstance().setCookie("https://www.app-service.example/app/", "b=2");
        CookieManager.getInstance().setCookie("https://www.app-service.example/app/", "d=4");
        // The url is not percent-encoded, so x=2 falls into the outer query; the chat still loads
        // p=1&x=2, with %s filled in as 1.
        assertTrue(app.navigate("medapp://app.example/another_web_view?url=https://chat.medapp.example/room?p=%s&x=2"
                + "&title=Room&cookie=a,b,c&session_id=SID"));
        assertTrue(app.top() instanceof ChatFragment);
        return app.top();
    }

    /** Chat opens with only the asked-for login cookies, answers the page, hands phpsesid, and closes on request. */
    @Test
    public void chatOpensAnswersAndCloses() {
        AppDriver app = Pages.launch();
        Fragment chat = openChat(app);
        // The main page is answered through a javascript: URL.
        assertEquals("javascript:responseAnotherWebView()", app.loadedUrl());
        assertEquals("https://chat.medapp.example/room?p=1&x=2", Pages.loaded(chat));
        assertEquals("Room", ((TextView) chat.getView().findViewById(R.id.txt_title_id)).getText().toString());
        String cookies = CookieManager.getInstance().getCookie("https://www.service.example");
        assertTrue(cookies, cookies.contains("a=1") && cookies.contains("b=2"));
        assertFalse(cookies, cookies.contains("d=4") || cookies.contains("c="));

        WebView view = Pages.webViewOf(chat);
        // true means the app handles the medapp link itself instead of the chat WebView loading
        // it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                AppDriver.request("medapp://app.example/phpsesid")));
        app.idle();
        // The session id given at opening reaches the chat page quoted in phpsesid_set.
        assertEquals("phpsesid_set('SID')", shadowOf(view).getLastEvaluatedJavascript());

        app.navigate("medapp://app.example/another_web_view_close");
        assertTrue(app.top() instanceof WebViewFragment);
        // Reopening creates a new ChatFragment, so the closed one is not reused.
        assertTrue(openChat(app) != chat);
    }

    /** navigate runs navigateFromNative in the main page; only close=1 closes the chat. */
    @Test
    public void navigateClosesOnlyWithCloseFlag() {
        AppDriver app = Pages.launch();
        Fragment chat = openChat(app);
        WebView view = Pages.webViewOf(chat);
        // Only the third target carries close=1; the script gets just the letter, so close is
        // taken off the target.
        String[] targets = {"a", "b&close=0", "c&close=1"};
        for (int i = 0; i < targets.length; i++) {
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                    AppDriver.request("medapp://app.example/navigate?target=" + targets[i])));
            app.idle();
            // The script runs in the main page's WebView; the chat stays on top for the first two
            // targets and closes on the third.
            assertEquals("navigateFromNative('" + "abc".charAt(i) + "')",
                    shadowOf(app.webView()).getLastEvaluatedJavascript());
            assertEquals(i < 2, app.top() == chat);
        }
        assertTrue(app.top() instanceof WebViewFragment);
    }
}
