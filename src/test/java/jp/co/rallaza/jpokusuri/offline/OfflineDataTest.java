/*
 * Drives the app to the get_offline_data page and checks when it calls notebook/getOfflineData on
 * the server and what it keeps in USER_ID_LIST, OFFLINE_VIEW_DATA and
 * LAST_OFFLINE_UPDATE_DATE_TIME. setUp registers the endpoints, lets the version check succeed and
 * gives token A two users. getOfflineData counts requests to PATH before and after each
 * navigation, so every test measures fetches by that count. Tests and app share the preferences
 * through PrefsUtil, so a value put before navigating is the one the app reads.
 */
package jp.co.rallaza.jpokusuri.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefsUtil;
import jp.co.rallaza.jpokusuri.MyApplication;
import stubserver.AppDriver;
import stubserver.OfflineEndpoints;

/** page: get_offline_data?access_token&is_force -> notebook/getOfflineData -> the three preferences. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {

    static final String PATH = "/med_api/notebook/getOfflineData";
    /**
     * Same pattern the app writes LAST_OFFLINE_UPDATE_DATE_TIME in: the tests parse the saved
     * value and write aged values with it, to the second.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
    AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        OfflineEndpoints.register(app.server);
        OfflineEndpoints.versionCheckFails(app.server, false);
        OfflineEndpoints.offlineData.put("A", new JsonParser().parse("[{\"jpo_user_id\":\"u1\",\"user_name\":\"山田\","
                + "\"patient_info\":{\"name\":\"山田太郎\"}},{\"jpo_user_id\":\"u2\",\"user_name\":\"花子\"}]").getAsJsonArray());
    }

    static String pref(String key) {
        return PrefsUtil.getPreference(key, MyApplication.getAppContext());
    }

    static void put(String key, String value) {
        PrefsUtil.putPreference(key, value, MyApplication.getAppContext());
    }

    /**
     * Counts every request the server has received on PATH, so a caller compares counts taken
     * before and after an action.
     */
    int requests() {
        return (int) app.server.received().stream().filter(r -> r.getPath().equals(PATH)).count();
    }

    /** Navigates and waits: for one more request when one is expected, else long enough for one to have come. */
    void getOfflineData(String query, boolean expectFetch) throws Exception {
        int before = requests();
        app.navigate("medapp://app.example/get_offline_data?" + query);
        if (expectFetch) {
            app.waitFor(() -> requests() == before + 1);
        } else {
            // No request is awaited here, so wait a fixed 700 ms and drain the looper; the exact
            // count check below then also fails on a late fetch.
            Thread.sleep(700);
            app.idle();
        }
        assertEquals(before + (expectFetch ? 1 : 0), requests());
    }

    @Test
    public void fetchSavesUsersRecordsAndDate() throws Exception {
        app.launchToPage();
        android.webkit.CookieManager.getInstance().setCookie("https://www.medapp.example", "sid=c2Q=");
        // Truncated to the whole second because FORMAT drops milliseconds: at x.750 s, start is
        // x.000 s, and a save in that second parses back to x.000 s, still not below start.
        long start = System.currentTimeMillis() / 1000 * 1000;
        getOfflineData("access_token=A&is_force=0", true);
        assertTrue(app.server.lastRequest(PATH).getHeader("Cookie").contains("sid=c2Q="));
        app.waitFor(() -> !pref("LAST_OFFLINE_UPDATE_DATE_TIME").isEmpty());

        assertEquals("A", app.server.jsonBody(app.server.lastRequest(PATH)).get("access_token").getAsString());
        JSONArray users = new JSONObject(pref("USER_ID_LIST")).getJSONArray("user_id_list");
        assertEquals(2, users.length());
        assertEquals("u1", users.getJSONObject(0).getString("user_id"));
        assertEquals("山田", users.getJSONObject(0).getString("name"));
        assertEquals("花子", users.getJSONObject(1).getString("name"));
        // Compared as Gson trees, so the app must keep the server's array unchanged, though key
        // order or spacing may differ.
        assertEquals(OfflineEndpoints.offlineData.get("A"), new JsonParser().parse(pref("OFFLINE_VIEW_DATA")));
        Date saved = FORMAT.parse(pref("LAST_OFFLINE_UPDATE_DATE_TIME"));
        assertTrue(saved.getTime() >= start && saved.getTime() <= System.currentTimeMillis());
    }

    /** The interval (hours) comes from the version check's offline_data_interval; is_force=1 ignores it. */
    @Test
    public void fetchesOnlyWhenIntervalPassedOrForced() throws Exception {
        // Set before launch because the interval comes from the version check made there; reset in
        // finally so later tests get 24 even if launch throws.
        app.server.offlineDataInterval = "2";
        try {
            app.launchToPage();
        } finally {
            app.server.offlineDataInterval = "24";
        }
        long hour = 3600_000L;
        // One hour old with a 2-hour interval is not due, so no fetch; is_force=1 below fetches
        // anyway, and three hours old, further down, is past the interval.
        put("LAST_OFFLINE_UPDATE_DATE_TIME", FORMAT.format(new Date(System.currentTimeMillis() - hour)));
        getOfflineData("access_token=A&is_force=0", false);
        getOfflineData("access_token=A&is_force=1", true);

        put("LAST_OFFLINE_UPDATE_DATE_TIME", FORMAT.format(new Date(System.currentTimeMillis() - 3 * hour)));
        getOfflineData("access_token=A&is_force=0", true);
    }

    @Test
    public void unknownTokenSavesNothing() throws Exception {
        app.launchToPage();
        getOfflineData("access_token=nobody&is_force=1", true);
        // Waits after the request so a save, if any, would have landed before the preferences are
        // read.
        Thread.sleep(300);
        app.idle();
        assertEquals("", pref("USER_ID_LIST") + pref("OFFLINE_VIEW_DATA") + pref("LAST_OFFLINE_UPDATE_DATE_TIME"));
    }
}
