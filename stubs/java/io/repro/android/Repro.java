// Stand-in for io.repro.android.Repro, the Repro analytics/marketing SDK (not served by a public
// Maven repository). Analytics is not rebuilt: this keeps what the app tells it (set-up token,
// push switch and registration id, user id and gender, the tracked WebViews) so the app runs and a
// test can read it back. Only the members the app calls, plus read-back getters and reset().
package io.repro.android;

import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.repro.android.user.UserProfileGender;

import java.util.ArrayList;
import java.util.List;

public final class Repro {
    private static Application application;
    private static String sdkToken;
    private static boolean pushNotificationEnabled;
    private static String pushRegistrationID;
    private static String userID;
    private static UserProfileGender userGender;
    private static final List<WebView> trackedWebViews = new ArrayList<>();
    private static final List<WebViewClient> trackedClients = new ArrayList<>();

    private Repro() {
    }

    public static synchronized void setup(Application app, String token) {
        application = app;
        sdkToken = token;
    }

    public static synchronized void enablePushNotification() {
        pushNotificationEnabled = true;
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

    public static synchronized void startWebViewTracking(WebView webView, WebViewClient client) {
        trackedWebViews.add(webView);
        trackedClients.add(client);
    }

    // Read-back for tests.
    public static synchronized Application getApplication() { return application; }
    public static synchronized String getSdkToken() { return sdkToken; }
    public static synchronized boolean isPushNotificationEnabled() { return pushNotificationEnabled; }
    public static synchronized String getPushRegistrationID() { return pushRegistrationID; }
    public static synchronized String getUserID() { return userID; }
    public static synchronized UserProfileGender getUserGender() { return userGender; }
    public static synchronized List<WebView> getTrackedWebViews() { return new ArrayList<>(trackedWebViews); }
    public static synchronized List<WebViewClient> getTrackedClients() { return new ArrayList<>(trackedClients); }

    public static synchronized void reset() {
        application = null;
        sdkToken = null;
        pushNotificationEnabled = false;
        pushRegistrationID = null;
        userID = null;
        userGender = null;
        trackedWebViews.clear();
        trackedClients.clear();
    }
}
