package io.repro.android;

import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.repro.android.user.UserProfileGender;

/**
 * Stand-in for io.repro.android.Repro, the Repro analytics/marketing SDK (not served by a public
 * Maven repository). Analytics is not rebuilt: this keeps the push registration id, user id and
 * gender the app tells it, so the app runs and a test can read them back. Only the members the app
 * calls, plus read-back getters and reset().
 */
public final class Repro {
    private static String pushRegistrationID;
    private static String userID;
    private static UserProfileGender userGender;

    private Repro() {
    }

    /**
     * Takes the Application and the token and does nothing with them; the Repro SDK's own setup
     * starts the SDK with that token.
     */
    public static synchronized void setup(Application app, String token) {
    }

    public static synchronized void enablePushNotification() {
    }

    public static synchronized void setPushRegistrationID(String id) {
        pushRegistrationID = id;
    }

    public static synchronized void setUserID(String id) {
        userID = id;
    }

    public static synchronized void setUserGender(UserProfileGender gender) {
        userGender = gender;
    }

    /**
     * Does nothing with the WebView or its client; Repro's own call starts tracking that WebView.
     */
    public static synchronized void startWebViewTracking(WebView webView, WebViewClient client) {
    }

    // Read-back for tests.
    public static synchronized String getPushRegistrationID() { return pushRegistrationID; }
    public static synchronized String getUserID() { return userID; }
    public static synchronized UserProfileGender getUserGender() { return userGender; }

    public static synchronized void reset() {
        pushRegistrationID = null;
        userID = null;
        userGender = null;
    }
}
