package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.co.rallaza.jpokusuri.MainActivity;
import jp.co.rallaza.jpokusuri.R;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.WebViewFragment;

/**
 * Runs the app in Robolectric the way a user and the web page would: launches MainActivity with the stand-in server
 * up, hands page navigations (medapp://app.example/...) to the WebView's client, and reads what the app shows and
 * answers. Used by the start command (StartApp) and the tests.
 */
public class AppDriver {

    public final StubServer server = StubServer.get();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** The apps launched before in this JVM. */
    private static final List<AppDriver> launched = new ArrayList<>();

    /**
     * Each launch starts its WebViewFragment's real 16-second startup timer. Robolectric keeps earlier launches'
     * activities alive, so their timers would fire later into another run; earlier launches are marked as having
     * had their error already (the timer then does nothing).
     */
    private static synchronized void quietEarlierLaunches(AppDriver current) {
        for (AppDriver earlier : launched) {
            WebViewFragment fragment = earlier.activity == null ? null : earlier.webViewFragment();
            if (fragment != null) {
                try {
                    Field errorOccurred = WebViewFragment.class.getDeclaredField("errorOccurred");
                    errorOccurred.setAccessible(true);
                    errorOccurred.set(fragment, true);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        launched.clear();
        launched.add(current);
    }

    public AppDriver launch() {
        return launch(null);
    }

    /** Launches with the given start Intent (a deep link, a notification's extras). */
    public AppDriver launch(android.content.Intent intent) {
        quietEarlierLaunches(this);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return this;
    }

    /** Launches and waits until the version check has loaded the service page. */
    public AppDriver launchToPage() {
        launch();
        waitFor(() -> loadedUrl() != null && loadedUrl().startsWith("https://www.medapp.example/medapp/"));
        return this;
    }

    public WebViewFragment webViewFragment() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) {
                return (WebViewFragment) f;
            }
        }
        return null;
    }

    public WebView webView() {
        try {
            Field field = WebViewFragment.class.getDeclaredField("mWebView");
            field.setAccessible(true);
            return (WebView) field.get(webViewFragment());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String loadedUrl() {
        WebViewFragment fragment = webViewFragment();
        return fragment == null || fragment.getView() == null ? null : shadowOf(webView()).getLastLoadedUrl();
    }

    /** The last javascript: URL and the last evaluated script the page received. */
    public List<String> scripts() {
        List<String> all = new ArrayList<>();
        String last = shadowOf(webView()).getLastLoadedUrl();
        if (last != null && last.startsWith("javascript:")) {
            all.add(last.substring("javascript:".length()));
        }
        String evaluated = shadowOf(webView()).getLastEvaluatedJavascript();
        if (evaluated != null) {
            all.add(evaluated);
        }
        return all;
    }

    /** The last script the page received that calls the given JavaScript function. */
    public String lastScript(String function) {
        List<String> all = scripts();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).startsWith(function + "(")) {
                return all.get(i);
            }
        }
        return null;
    }

    public String waitForScript(String function) {
        waitFor(() -> lastScript(function) != null);
        return lastScript(function);
    }

    /** Hands a page navigation to the WebView's client, as a click in the page would. */
    public boolean navigate(String url) {
        WebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(view, request(url));
        idle();
        return handled;
    }

    public static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The fragment on top of R.id.container. */
    public Fragment top() {
        FragmentManager manager = activity.getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.getId() == R.id.container) {
                return f;
            }
        }
        return null;
    }

    /** The dialog fragment shown with the tag "dialog", if any. */
    public DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds; background threads get time between checks. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
