/*
 * Runs the start_health_app_link job end to end. A scheme link starts it and the page gets
 * responseStartHealthAppLink(0); the app then asks for a Google account through an activity
 * result, reads the linked kinds from the HistoryClient stub and posts them to
 * health/putHealthRecord, while the access view shows a message and animates. NfcEndpoints.RECORDS
 * collects what the server received for each kind, so the tests read their results from it. Each
 * test resets the stubs before launching, because the Fit data and the records are held
 * statically.
 */
package jp.co.rallaza.jpokusuri.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.fitness.data.HealthFields;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import okhttp3.mockwebserver.RecordedRequest;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import jp.co.rallaza.jpokusuri.R;
import stubserver.AppDriver;
import stubserver.NfcEndpoints;

/**
 * The start_health_app_link job: the Google account, the Fit data, health/putHealthRecord and the access view.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthSyncTest {

    /**
     * Turns on all four kinds; weight_from keeps only weight data from May 2 on, which drops the
     * May 1 weight in the sync test.
     */
    private static final String ALL_KINDS = "medapp://app.example/start_health_app_link?weight_link_flag=1"
            + "&pedometer_link_flag=1&blood_pressure_link_flag=1&glucose_link_flag=1&weight_from=2024-05-02";

    /**
     * Set by startSync or by the test itself; signInResult and the view helpers read the activity
     * from it, so they work only after a launch.
     */
    private AppDriver app;

    /**
     * Resets the stores, launches to the service page, then navigates to the link; the page's
     * answer 0 is already sent while sign-in is still pending.
     */
    private AppDriver startSync(String url) {
        NfcTestSupport.reset(true);
        app = new AppDriver().launchToPage();
        app.navigate(url);
        assertEquals("responseStartHealthAppLink(0)", app.lastScript("responseStartHealthAppLink"));
        return app;
    }

    /** Delivers the sign-in activity's result back to MainActivity. */
    private void signInResult(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(app.activity);
        // Takes the next activity started for a result, which must be the sign-in request, and
        // returns the result against that request's intent.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("sign-in asked for", started);
        shadow.receiveResult(started.intent, resultCode, data);
        app.idle();
    }

    /**
     * Success data: an account built from a plain Android Account, plus RESULT_SUCCESS, under the
     * two extras keys.
     */
    private static Intent signedIn() {
        return new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("user@example.com", "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /**
     * Epoch milliseconds for 08:00 local time on the given day of May 2024; for example, day(3) is
     * the value the pedometer row's recordDate must equal.
     */
    private static long day(int day) {
        return LocalDate.of(2024, 5, day).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * The caller adds fields and builds; the time is in milliseconds, to match day.
     */
    private static DataPoint.Builder point(DataType type, long time) {
        return DataPoint.builder(type).setTimestamp(time, TimeUnit.MILLISECONDS);
    }

    private View accessView() {
        return app.activity.findViewById(R.id.accessView);
    }

    private String accessText() {
        return ((TextView) app.activity.findViewById(R.id.accessText)).getText().toString();
    }

    /**
     * Fails unless exactly one row of the kind reached the server, then returns that row.
     */
    private JsonObject only(String kind) {
        List<JsonObject> rows = NfcEndpoints.RECORDS.get(kind);
        assertNotNull(kind, rows);
        assertEquals(kind, 1, rows.size());
        return rows.get(0);
    }

    @Test
    public void syncSendsEveryLinkedKindFromFitThenHidesTheAccessView() {
        startSync(ALL_KINDS);
        // Two weights, on days 1 and 3, and one reading each of steps, blood pressure and glucose
        // on day 3, inserted before sign-in so the job finds them when it reads.
        HistoryClient.insert(
                point(DataType.TYPE_WEIGHT, day(1)).setField(Field.FIELD_WEIGHT, 60.0f).build(),
                point(DataType.TYPE_WEIGHT, day(3)).setField(Field.FIELD_WEIGHT, 65.52f).build(),
                point(DataType.TYPE_STEP_COUNT_DELTA, day(3)).setField(Field.FIELD_STEPS, 8123).build(),
                point(HealthDataTypes.TYPE_BLOOD_PRESSURE, day(3))
                        .setField(HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC, 121.6f)
                        .setField(HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC, 79.2f).build(),
                point(HealthDataTypes.TYPE_BLOOD_GLUCOSE, day(3))
                        .setField(HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL, 5.4f)
                        .setField(HealthFields.FIELD_TEMPORAL_RELATION_TO_MEAL, HealthFields.FIELD_TEMPORAL_RELATION_TO_MEAL_BEFORE_MEAL).build());
        signInResult(Activity.RESULT_OK, signedIn());

        // While the upload runs, the view is visible and animating and shows health_msg.
        assertEquals(View.VISIBLE, accessView().getVisibility());
        assertNotNull("animating while syncing", accessView().getAnimation());
        assertEquals(app.activity.getString(R.string.health_msg), accessText());

        // RECORDS is keyed by kind, so four keys mean every linked kind was posted.
        app.waitFor(() -> NfcEndpoints.RECORDS.size() == 4);
        // weight_from leaves out the earlier weight; kg become the scale's 0.1 kg
        assertEquals(655, only("weight_setting").get("weight").getAsInt());
        assertEquals("GoogleFit", only("weight_setting").get("health_device_id").getAsString());
        assertEquals(8123, only("pedometer_setting").get("step").getAsInt());
        assertEquals(day(3), only("pedometer_setting").get("recordDate").getAsLong());
        // 121.6 and 79.2 are rounded to the nearest integer, 122 and 79.
        assertEquals(122, only("blood_pressure_setting").get("systolicPressure").getAsInt());
        assertEquals(79, only("blood_pressure_setting").get("diastolicPressure").getAsInt());
        assertEquals(5.4f, only("glucose_setting").get("bloodGlucose").getAsFloat(), 0.001f);
        // The before-meal relation arrives as mealPrePrandial 1.
        assertEquals(1, only("glucose_setting").get("mealPrePrandial").getAsInt());

        // Each check advances the main looper by one second, so the loop ends once the delayed
        // hiding of the access view has run; the animation is gone by then as well.
        app.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return accessView().getVisibility() == View.INVISIBLE;
        });
        assertNull(accessView().getAnimation());
    }

    /** An account signed in before that holds the Fit permissions is used without asking again. */
    @Test
    public void signedInAccountWithFitPermissionsIsNotAskedAgain() {
        // Google Sign-In's own store of the last account (zbn) and its account factory (zaa)
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", null, "user@example.com", null, null, null, null,
                Long.MAX_VALUE / 2000, "1", Collections.singleton(new Scope(DataType.TYPE_STEP_COUNT_DELTA.getReadScope())));
        // Stores the account as last signed in, with the default options, before launch; the
        // account holds only the step-count read scope and the link asks only for pedometer data,
        // so the test delivers no signInResult.
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        NfcTestSupport.reset(true);
        HistoryClient.insert(point(DataType.TYPE_STEP_COUNT_DELTA, day(3)).setField(Field.FIELD_STEPS, 8123).build());
        app = new AppDriver().launchToPage();
        app.navigate("medapp://app.example/start_health_app_link?pedometer_link_flag=1");
        // The step count arrives without any activity result being delivered.
        app.waitFor(() -> NfcEndpoints.RECORDS.size() == 1);
        assertEquals(8123, only("pedometer_setting").get("step").getAsInt());
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
    }

    @Test
    public void signInCancelledShowsTheErrorAndSendsNothing() {
        startSync("medapp://app.example/start_health_app_link?weight_link_flag=1");
        // Kept for an identity check: if no new putHealthRecord request arrives, lastRequest
        // returns this same object, possibly null.
        RecordedRequest before = app.server.lastRequest("/med_api/health/putHealthRecord");
        signInResult(Activity.RESULT_CANCELED, null);
        app.waitFor(() -> app.activity.getString(R.string.health_err_msg).equals(accessText()));
        assertEquals(View.VISIBLE, accessView().getVisibility());
        // Five seconds of main looper time let the delayed hiding run while the error is shown.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, accessView().getVisibility());
        assertSame(before, app.server.lastRequest("/med_api/health/putHealthRecord"));
    }

    @Test
    public void serverRefusalShowsTheErrorText() {
        // Nothing in Fit since the date: the server gets no records and answers with its error.
        startSync("medapp://app.example/start_health_app_link?glucose_link_flag=1&glucose_from=2024-05-01");
        signInResult(Activity.RESULT_OK, signedIn());
        app.waitFor(() -> app.activity.getString(R.string.health_err_msg).equals(accessText()));
        // The animation has stopped although the error text is still shown, and no record reached
        // RECORDS.
        assertNull(accessView().getAnimation());
        assertTrue(NfcEndpoints.RECORDS.isEmpty());
    }
}
