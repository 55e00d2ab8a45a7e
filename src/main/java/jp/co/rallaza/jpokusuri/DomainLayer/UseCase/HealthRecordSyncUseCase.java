/*
 * Reads the linked Google Fit data and uploads it in one request. syncHealthRecords finds the
 * linked kinds and asks AccountRequest for an account that can read just those. On an io thread it
 * then reads each kind through HistoryClient and turns every data point into a row of the matching
 * Put*Param. It hands the bundle to send, which posts it through ApiClient. Every outcome goes
 * through notifyListener, which moves to the main thread and reads the current syncListener there.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.fitness.data.HealthFields;
import com.google.android.gms.tasks.Tasks;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseData;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseListener;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.PutHealthRecordRequest;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalBloodPressureParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalGlucoseParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalPedometerParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalWeightParam;

import app.util.ApiClient;
import app.util.AppLog;

/**
 * Sends the linked kinds of Google Fit data to the server (health/putHealthRecord). A kind is linked when
 * its *_link_flag is "1"; it is read from its *_from date ("yyyy-MM-dd", a missing or unreadable date
 * reads everything) until now. The listener hears, on the main thread: onCancel when the sync starts,
 * before the account is asked for, onSuccess when the server accepted the records, onFailure when the
 * sign-in was cancelled or failed, Fit could not be read or the server refused.
 */
public class HealthRecordSyncUseCase {

    /**
     * Asks for the Google account with the given Fit permissions (MainActivity.requestGoogleAccount).
     */
    public interface AccountRequest {
        /**
         * The Single's success carries the signed-in account into the reads; its error, such as a
         * cancelled sign-in, reaches the failure handler in syncHealthRecords.
         */
        Single<GoogleSignInAccount> request(boolean switchUser, FitnessOptions.Builder options);
    }

    private static final String LINKED = "1";
    /** health_device_id of the rows read from Google Fit. */
    public static final String FIT_DEVICE_ID = "GoogleFit";

    private final Context context;
    private final AccountRequest accountRequest;
    /**
     * Bound to the main looper, so every listener call runs on the main thread even though results
     * arrive on an io thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when a posted event runs, not when it is posted, so a listener set or cleared in
     * between decides who hears it.
     */
    private ActionCallback syncListener;

    public HealthRecordSyncUseCase(Context context, AccountRequest accountRequest) {
        this.context = context;
        this.accountRequest = accountRequest;
    }

    public void setSyncListener(ActionCallback listener) {
        syncListener = listener;
    }

    /**
     * Does nothing when no kind is linked.
     */
    public void syncHealthRecords(Map<String, String> parameters) {
        // A missing flag gives null and LINKED.equals returns false, so absent parameters leave a
        // kind unlinked instead of throwing.
        boolean weight = LINKED.equals(SchemeParams.getWeightLinkFlag(parameters));
        boolean pedometer = LINKED.equals(SchemeParams.getPedometerLinkFlag(parameters));
        boolean bloodPressure = LINKED.equals(SchemeParams.getBloodPressureLinkFlag(parameters));
        boolean glucose = LINKED.equals(SchemeParams.getGlucoseLinkFlag(parameters));
        // Returning here means no sign-in and no listener call at all.
        if (!(weight || pedometer || bloodPressure || glucose)) {
            return;
        }
        // Only the linked kinds are added, so the access the account is asked for covers just what
        // will be read.
        FitnessOptions.Builder options = FitnessOptions.builder();
        if (weight) options.addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ);
        if (pedometer) options.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ);
        if (bloodPressure) options.addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_READ);
        if (glucose) options.addDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE, FitnessOptions.ACCESS_READ);

        // Announced before the account is asked for, so the progress view is up when a failed sign-in is shown.
        notifyListener(null);
        // false keeps the current account rather than switching users.
        accountRequest.request(false, options)
                .observeOn(Schedulers.io())
                .map(account -> {
                    HistoryClient history = Fitness.getHistoryClient(context, account);
                    PutVitalWeightParam weightParam = new PutVitalWeightParam();
                    PutVitalPedometerParam pedometerParam = new PutVitalPedometerParam();
                    PutVitalBloodPressureParam bloodPressureParam = new PutVitalBloodPressureParam();
                    PutVitalGlucoseParam glucoseParam = new PutVitalGlucoseParam();
                    if (weight) {
                        for (DataPoint point : read(history, DataType.TYPE_WEIGHT, SchemeParams.getWeightFrom(parameters))) {
                            PutVitalWeightParam.VitalWeight row = new PutVitalWeightParam.VitalWeight();
                            row.health_device_id = FIT_DEVICE_ID;
                            row.recordDateTime = new Date(point.getTimestamp(TimeUnit.MILLISECONDS));
                            // kg to the scale's 0.1 kg
                            row.weight = Math.round(point.getValue(Field.FIELD_WEIGHT).asFloat() * 10);
                            // Example: 65.34 kg times 10 is 653.4, which Math.round makes 653.
                            weightParam.weight_setting.add(row);
                        }
                    }
                    if (pedometer) {
                        for (DataPoint point : read(history, DataType.TYPE_STEP_COUNT_DELTA, SchemeParams.getPedometerFrom(parameters))) {
                            PutVitalPedometerParam.VitalPedometer row = new PutVitalPedometerParam.VitalPedometer();
                            row.health_device_id = FIT_DEVICE_ID;
                            // Kept as a long of epoch milliseconds, unlike weight, which wraps the
                            // same value in a Date.
                            row.recordDate = point.getTimestamp(TimeUnit.MILLISECONDS);
                            // Each step delta becomes its own row; deltas are not summed, so one
                            // day can yield many rows.
                            row.step = point.getValue(Field.FIELD_STEPS).asInt();
                            pedometerParam.pedometer_setting.add(row);
                        }
                    }
                    if (bloodPressure) {
                        for (DataPoint point : read(history, HealthDataTypes.TYPE_BLOOD_PRESSURE, SchemeParams.getBloodPressureFrom(parameters))) {
                            PutVitalBloodPressureParam.VitalBloodPressure row = new PutVitalBloodPressureParam.VitalBloodPressure();
                            row.health_device_id = FIT_DEVICE_ID;
                            row.recordDateTime = point.getTimestamp(TimeUnit.MILLISECONDS);
                            // Pressures are rounded to whole numbers: 120.6 becomes 121 and 80.4
                            // becomes 80.
                            row.systolicPressure = Math.round(point.getValue(HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC).asFloat());
                            row.diastolicPressure = Math.round(point.getValue(HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC).asFloat());
                            bloodPressureParam.blood_pressure_setting.add(row);
                        }
                    }
                    if (glucose) {
                        for (DataPoint point : read(history, HealthDataTypes.TYPE_BLOOD_GLUCOSE, SchemeParams.getGlucoseFrom(parameters))) {
                            PutVitalGlucoseParam.VitalGlucose row = new PutVitalGlucoseParam.VitalGlucose();
                            row.health_device_id = FIT_DEVICE_ID;
                            row.recordDateTime = point.getTimestamp(TimeUnit.MILLISECONDS);
                            // Glucose keeps its float value unrounded.
                            row.bloodGlucose = point.getValue(HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL).asFloat();
                            // 1 only when the meal relation is present and equals before-meal; an
                            // absent relation or any other value, such as after-meal, gives 0.
                            row.mealPrePrandial = (point.getValue(HealthFields.FIELD_TEMPORAL_RELATION_TO_MEAL) != null
                                    && point.getValue(HealthFields.FIELD_TEMPORAL_RELATION_TO_MEAL).asInt()
                                    == HealthFields.FIELD_TEMPORAL_RELATION_TO_MEAL_BEFORE_MEAL) ? 1 : 0;
                            glucoseParam.glucose_setting.add(row);
                        }
                    }
                    // The four params always travel together; a kind that was not linked goes as
                    // an empty list.
                    return new PutHealthRecordRequest(weightParam, pedometerParam, bloodPressureParam, glucoseParam);
                })
                .subscribe(this::send, error -> {
                    AppLog.error("health record sync failed: " + error);
                    notifyListener(false);
                });
    }

    private List<DataPoint> read(HistoryClient history, DataType dataType, String from) throws Exception {
        // 0 is the epoch, so a missing or unreadable from date reads all history up to now.
        long start = 0;
        if (from != null) {
            try {
                // Parsed as midnight in the device's default time zone, since the locale does not
                // choose the zone; parse stops at the end of the pattern and ignores trailing
                // text.
                start = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).parse(from).getTime();
            } catch (ParseException e) {
                AppLog.error("unreadable sync date: " + from);
            }
        }
        // Blocks until the read completes, and a failed task makes await throw into the map's
        // error path. The end time is taken on each call, so each kind has its own now.
        return Tasks.await(history.readData(dataType, start, System.currentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    private void send(PutHealthRecordRequest request) {
        // A new client per upload, so its listener serves this request alone.
        ApiClient apiClient = new ApiClient();
        apiClient.setListener(new GatewayResponseListener() {
            @Override
            public void didFinish(GatewayResponseData response) {
                // Success only when the response code equals the Success status text; a null
                // response or any other code reports failure.
                notifyListener(response != null
                        && GatewayResponseData.StatusCode.Success.getString().equals(response.getResponseCode()));
            }

            @Override
            public void didFailed(Object error) {
                AppLog.error("health record sync failed: " + error);
                notifyListener(false);
            }
        });
        apiClient.putHealthRecord(request);
    }

    /**
     * null: the sync started (onCancel); true: onSuccess; false: onFailure.
     */
    private void notifyListener(Boolean succeeded) {
        // Posted even when already on the main thread, so listener calls run after the current
        // work and in posting order.
        mainHandler.post(() -> {
            // With no listener the event is dropped, not kept for one set later.
            if (syncListener == null) {
                return;
            }
            if (succeeded == null) {
                syncListener.onCancel();
            } else if (succeeded) {
                syncListener.onSuccess();
            } else {
                syncListener.onFailure();
            }
        });
    }
}
