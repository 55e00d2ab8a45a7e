package stubserver;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app under Robolectric with the stand-in server running, prints the screen,
 * then hands each page navigation given in -Dnav to the WebView and prints what the app answers and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver app = new AppDriver();
        OfflineEndpoints.register(app.server);
        FilesEndpoints.register(app.server);
        NfcEndpoints.register(app.server);
        ContentEndpoints.register(app.server);
        app.launch();
        print("launched", app);
        try {
            app.waitFor(() -> app.loadedUrl() != null && app.loadedUrl().startsWith("https://"));
        } catch (AssertionError e) {
            System.out.println("(no page loaded)");
        }
        if (app.loadedUrl() != null) {
            // The page has loaded: the WebView tells its client, as a real page would.
            android.webkit.WebView view = app.webView();
            org.robolectric.Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, app.loadedUrl());
            app.idle();
        }
        print("after version check", app);
        String nav = System.getProperty("nav", "").trim();
        for (String url : nav.isEmpty() ? new String[0] : nav.split("\\s+")) {
            java.util.List<String> before = app.scripts();
            app.navigate(url);
            long end = System.currentTimeMillis() + 3000;
            while (app.scripts().equals(before) && System.currentTimeMillis() < end) {
                app.waitFor(() -> true);
            }
            System.out.println("== " + url);
            for (String script : app.scripts()) {
                if (!before.contains(script)) {
                    System.out.println("   javascript: " + script);
                }
            }
            print("after " + url, app);
        }
    }

    private static void print(String when, AppDriver app) {
        System.out.println("== " + when);
        Fragment top = app.top();
        System.out.println("   screen: " + (top == null ? "-" : top.getClass().getSimpleName()));
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                System.out.println("   dialog: " + f.getClass().getSimpleName() + " [" + f.getTag() + "]");
            }
        }
        System.out.println("   page: " + app.loadedUrl());
    }
}
