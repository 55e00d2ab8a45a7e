/*
 * Shared launch and inspection helpers for the content tests. launch registers the content
 * endpoints on the stub server, launches to the main page and keeps the driver in a static field.
 * finish uses that field to destroy the activity in each test's @After hook. The other helpers
 * reach a screen's WebView through its private container field and read it through the Robolectric
 * shadow.
 */
package jp.co.rallaza.jpokusuri.content;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import java.lang.reflect.Field;

import stubserver.AppDriver;
import stubserver.ContentEndpoints;

/** Small helpers the content tests share: launch with the content endpoints up, read a screen's WebView. */
final class Pages {

    private Pages() {
    }

    /**
     * Only the latest launch is kept; finish clears it so it never reaches a later test.
     */
    private static AppDriver launched;

    /** Stops the activity a test launched, so its push receiver and fragments don't outlive the test. */
    static void finish() {
        // Skips an activity already destroyed, so one a test ended itself is not destroyed twice.
        if (launched != null && !launched.activity.isDestroyed()) {
            launched.controller.pause().stop().destroy();
        }
        launched = null;
    }

    /** Launches to the service page and lets the page report it has finished, which dismisses the splash. */
    static AppDriver launch() {
        ContentEndpoints.register(stubserver.StubServer.get());
        AppDriver app = new AppDriver().launchToPage();
        WebView view = app.webView();
        // The shadow WebView does not report a finished page on its own, so it is called by hand
        // with the URL already loaded.
        shadowOf(view).getWebViewClient().onPageFinished(view, app.loadedUrl());
        app.idle();
        launched = app;
        return app;
    }

    static WebView webViewOf(Object fragment) {
        try {
            // Looks only at the fragment's own class, so each screen must declare container
            // itself.
            Field field = fragment.getClass().getDeclaredField("container");
            field.setAccessible(true);
            return (WebView) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            // Wraps reflection failures as unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static String loaded(Object fragment) {
        // null until the screen's WebView has loaded something.
        return shadowOf(webViewOf(fragment)).getLastLoadedUrl();
    }

    static void back(AppDriver app) {
        // Sends only a BACK key-up straight to the activity's onKeyUp, then idles so the resulting
        // fragment change runs.
        app.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
    }
}
