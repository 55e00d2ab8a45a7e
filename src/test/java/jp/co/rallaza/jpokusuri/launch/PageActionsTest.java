package jp.co.rallaza.jpokusuri.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import badge.BadgeUtil;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.DisplayLicenseFragment;
import jp.co.rallaza.jpokusuri.R;
import stubserver.AppDriver;

/** The page's everyday bridge actions, each from its medapp:// navigation to the JavaScript answer. */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

    private static final String APP = "medapp://app.example/";

    @Test
    public void localStorageSingleMultipleAndLegacyKeys() {
        AppDriver app = new AppDriver().launchToPage();
        // param is percent-encoded UTF-8; the get answer shows it decoded, with the apostrophe
        // escaped for the JavaScript string.
        app.navigate(APP + "set_local_storage?key=memo&param=%E3%81%82%27b");
        // A set action answers with a script that has no arguments, which stays the WebView's last
        // load.
        assertEquals("javascript:setLocalStorageData()", app.loadedUrl());
        app.navigate(APP + "get_local_storage?key=memo");
        assertEquals("getLocalStorageData('あ\\'b')", app.waitForScript("getLocalStorageData"));

        // keyparams is a JSON object of key and value pairs; the get request below takes a JSON
        // object holding a "keys" array.
        app.navigate(APP + "set_local_storage_for_multiple?keyparams=%7B%22x%22%3A%221%22%2C%22y%22%3A%222%22%7D");
        app.navigate(APP + "get_local_storage_for_multiple?keys=%7B%22keys%22%3A%5B%22x%22%2C%22y%22%5D%7D");
        String multiple = app.waitForScript("getLocalStorageDataForMultiple");
        // The answer is JSON carried inside a JavaScript string, so its quotes arrive
        // backslash-escaped.
        assertTrue(multiple, multiple.contains("\\\"x\\\":\\\"1\\\"") && multiple.contains("\\\"y\\\":\\\"2\\\""));
        app.navigate(APP + "get_local_storage_for_multiple?key=x");
        // A key parameter instead of keys gives an empty answer rather than an error.
        assertEquals("getLocalStorageDataForMultiple('')", app.waitForScript("getLocalStorageDataForMultiple"));

        // Values an earlier version stored under its own keys and types are found under the current key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.activity);
        // INITIAL_KEY is removed so that the read has to fall back to the older "initial" int,
        // which comes back as the text '3'.
        prefs.edit().remove("INITIAL_KEY").putString("jpoUserId", "U9").putInt("initial", 3).commit();
        app.navigate(APP + "get_local_storage?key=JPO_USER_ID_KEY");
        assertEquals("getLocalStorageData('U9')", app.waitForScript("getLocalStorageData"));
        app.navigate(APP + "get_local_storage?key=INITIAL_KEY");
        assertEquals("getLocalStorageData('3')", app.waitForScript("getLocalStorageData"));
        prefs.edit().putBoolean("agreement", true).commit();
        app.navigate(APP + "get_local_storage?key=AGREEMENT_KEY");
        // A stored boolean true is answered as '1'.
        assertEquals("getLocalStorageData('1')", app.waitForScript("getLocalStorageData"));
        // A stored value of the wrong type is recorded as an error key for the next service URL.
        prefs.edit().putBoolean("broken", true).commit();
        app.navigate(APP + "get_local_storage?key=broken");
        // The key's name is appended to the error keys with an '@' in front.
        assertTrue(errorKeys().endsWith("@broken"));
    }

    private static String errorKeys() {
        return app.util.PrefsUtil.getErrorKeys();
    }

    @Test
    public void alreadyReadIdsPerUser() {
        AppDriver app = new AppDriver().launchToPage();
        app.navigate(APP + "set_already_read?jpo_user_id=u1&notice_id=10&publication_date=2026-01-01");
        // Storing a read notice answers 1.
        assertEquals("setAlreadyReadNoticeIdListResponse(1)", app.waitForScript("setAlreadyReadNoticeIdListResponse"));
        app.navigate(APP + "set_already_read?jpo_user_id=u1&notice_id=11&publication_date=2026-01-02");
        app.navigate(APP + "set_already_read?jpo_user_id=u2&notice_id=99&publication_date=2026-01-02");
        app.navigate(APP + "get_already_read?jpo_user_id=u1");
        // Only u1's notice ids are returned, in the order stored and joined by '-'; u2's 99 is
        // left out.
        assertEquals("getAlreadyReadNoticeIdListResponse('10-11')", app.waitForScript("getAlreadyReadNoticeIdListResponse"));
    }

    @Test
    public void deviceInfoNotificationsBadgeAndBrightness() {
        AppDriver app = new AppDriver().launchToPage();
        app.navigate(APP + "get_device_info");
        String info = app.waitForScript("responseGetDeviceInfo");
        // The device info starts with the UUID stored in the default preferences file; the '?'
        // default only makes the assertion fail if that value is missing.
        assertTrue(info, info.startsWith("responseGetDeviceInfo('" + app.activity.getSharedPreferences(
                app.activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("UUID_KEY", "?") + "'"));

        app.navigate(APP + "get_device_notificatable");
        assertEquals("responseGetDeviceNotificatable(0, 1)", app.waitForScript("responseGetDeviceNotificatable"));

        app.navigate(APP + "set_badge?count=5");
        Intent badge = shadowOf(app.activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> BadgeUtil.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        app.navigate(APP + "set_badge?count=0");
        badge = shadowOf(app.activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> BadgeUtil.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(0, badge.getIntExtra("badge_count", -1));

        // The system brightness is set first, so the app has a stored system value when the window
        // override is applied.
        Settings.System.putString(app.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, "51");
        app.navigate(APP + "set_brightness?ratio=0.8");
        // The ratio becomes the window's own screenBrightness.
        assertEquals(0.8f, app.activity.getWindow().getAttributes().screenBrightness, 0.001f);
        app.navigate(APP + "restore_brightness");
        // Restoring removes the window override, and the answer 1 follows.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, app.activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("restoreBrightnessResponse(1)", app.waitForScript("restoreBrightnessResponse"));
    }

    @Test
    public void exitLicenseBrowserAndOutsideLinks() {
        AppDriver app = new AppDriver().launchToPage();
        app.navigate(APP + "license");
        assertTrue(app.top() instanceof DisplayLicenseFragment);
        // the license text reaches the WebView as it is, '%' included (loadData would read it as URL escapes)
        WebView license = app.top().getView().findViewById(R.id.display_container);
        app.waitFor(() -> shadowOf(license).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(license).getLastLoadDataWithBaseURL().data.contains("fifty percent (50%) or more"));

        // Everything after url= is taken as the target, so its own query with '&' is passed to the
        // browser intact.
        app.navigate(APP + "browser?url=https://www.other.example/a?b=1&c=2");
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.other.example/a?b=1&c=2", browser.getDataString());

        // navigate returns true when the app handles the URL itself, as here by opening outside
        // hosts in the browser, and false for the service host, which the WebView loads.
        assertTrue(app.navigate("https://www.outside.example/page"));
        assertEquals("https://www.outside.example/page", shadowOf(app.activity).getNextStartedActivity().getDataString());
        assertEquals(false, app.navigate("https://www.medapp.example/medapp/next"));

        app.navigate(APP + "exit?dialog=1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // With dialog=1 the activity does not finish until the positive button is pressed.
        assertTrue(!app.activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void exitWithoutDialogAndReboot() {
        AppDriver app = new AppDriver().launchToPage();
        // the page's last answer is the WebView's last load until reboot loads the service page again
        app.navigate(APP + "set_local_storage?key=memo&param=1");
        assertEquals("javascript:setLocalStorageData()", app.loadedUrl());
        app.navigate(APP + "reboot");
        // reboot loads the service page again, so the WebView's last load is no longer the earlier
        // answer.
        app.waitFor(() -> app.loadedUrl().startsWith("https://www.medapp.example/medapp/"));
        app.navigate(APP + "exit");
        // Without dialog=1, exit finishes the activity at once.
        assertTrue(app.activity.isFinishing());
    }
}
