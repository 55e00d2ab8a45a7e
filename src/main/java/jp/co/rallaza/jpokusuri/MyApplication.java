/*
 * Tracks whether the app as a whole has gone to the background and come back. On each return it
 * may run a version check that shows a forced update dialog or relaunches the main screen, and it
 * may show a pass code screen. Lifecycle callbacks from every activity drive the isResumed and
 * isBackground flags, and a delayed task waits one second before deciding the app has really left.
 * onCreate stores the context and instance that the static helpers use, sets up push services and
 * saves the device token.
 */
package jp.co.rallaza.jpokusuri;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import base.BaseApplication;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import device.DeviceInfo;

import dialogs.ForceUpdateDialog;

import io.repro.android.Repro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.DataCallback;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.VersionCheckUseCase;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.PassCodeInputFragment;

import tracking.User3rdPartyDeviceAndEventTracking;

import app.util.AppLog;
import app.util.PrefsUtil;

public class MyApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; getAppContext returns null before that.
     */
    private static Context appContext;
    /**
     * Stays false until MainActivity is resumed for the first time; until then the callbacks do no
     * foreground or background tracking.
     */
    private boolean hasStarted = false;
    /**
     * True while the app counts as being in front. Only the delayed background check clears it, so
     * a pause followed by a quick resume leaves it set.
     */
    private boolean isResumed = false;
    public static boolean isForeground = false;
    public static boolean restartRequested = false;
    private static MyApplication instance;
    /**
     * Once the app has started, every pause sets this and every resume clears it; the delayed
     * check counts the app as backgrounded only if it is still true.
     */
    private boolean isBackground = true;
    private Handler handler = new Handler();
    /**
     * The one pending background check, kept so that a later pause or resume can cancel it.
     */
    private Runnable backgroundCheckTask;
    /**
     * Static so that the pass code fragment's callbacks and the setter can clear it; it stops a
     * second pass code screen from being stacked on one already showing.
     */
    private static boolean isPassCodeShowing = false;
    private static boolean isPassCodeLocked = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        User3rdPartyDeviceAndEventTracking.onResume();

        if (hasStarted) {
            isBackground = false;

            // Read before it is overwritten. If it was still true, the background check never
            // fired, so this resume is only a switch between activities; for example, A paused and
            // B resumed 300 ms later.
            boolean wasResumed = isResumed;
            isResumed = true;

            // Cancel any pending background check
            if (backgroundCheckTask != null) {
                handler.removeCallbacks(backgroundCheckTask);
            }

            // Only trigger the transition to foreground if the previous state was background
            if (!wasResumed) {
                isForeground = true;

                Log.d("", "onActivityResumed: isFourground");

                // Handle the return to foreground event
                showNoticeDialog(activity);

                // Any non-empty stored pass code turns the lock on. The screen is skipped while
                // one is already showing or while the lock flag is set.
                String passCode = PrefsUtil.getPreference("PASS_CODE_KEY", getAppContext());

                if (!passCode.isEmpty() && !isPassCodeShowing) {
                    if (!isPassCodeLocked) {
                        showPassCodeInput(activity, PassCodeInputFragment.InputMode.INPUT_MODAL);
                    }
                }
            }
        } else {
            // The first start counts only once MainActivity resumes. It is marked as resumed but
            // not as a return, so no dialog or pass code appears at launch.
            if (activity.getClass() == MainActivity.class) {
                hasStarted = true;
                isBackground = false;
                isResumed = true;
                isForeground = false;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        User3rdPartyDeviceAndEventTracking.onPause();

        if (hasStarted) {
            isBackground = true;

            // Cancel any existing posted task before posting a new one
            if (backgroundCheckTask != null) {
                handler.removeCallbacks(backgroundCheckTask);
            }

            // Post a new task after the delay to check if we should switch to background
            backgroundCheckTask = new Runnable() {
                @Override
                public void run() {
                    if (isResumed && isBackground) {
                        // Transition to background state
                        isResumed = false;

                        // Handle the transition to background
                        Log.d("", "onActivityResumed: isBackground");
                    }
                }
            };

            handler.postDelayed(backgroundCheckTask, 1000);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stamps the time on every activity stop, including stops inside the app, so
        // showNoticeDialog reads the time of the latest stop.
        PrefsUtil.putPreference("SWITCH_BACK_GROUND_DATETIME_KEY", currentDateTimeString(), getAppContext());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Only MainActivity without a splash fragment runs the check. The listener is set before
     * checkVersion so that the result reaches this activity's callback. A forced dialog is shown
     * only when no fragment tagged "dialog" exists, so repeated returns do not stack dialogs.
     */
    private void showNoticeDialog(Activity activity) {
        if (activity.getClass() != MainActivity.class) {
            return;
        }

        if (((MainActivity) activity).hasSplashFragment()) {
            return;
        }

        VersionCheckUseCase.getInstance().setListener(new DataCallback() {
            @Override
            public void onSuccess(ForceUpdateDialog dialog) {
                if (dialog != null && dialog.isForced()) {
                    if (((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog") == null) {
                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(),"dialog");
                        dialog.setListener(new ForceUpdateDialog.UpdateListener() {
                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                } else {
                    // Otherwise the main screen reloads only when a stored front timestamp exists,
                    // it differs from the current one, and at least 60 minutes have passed since
                    // the last stop; for example, a stop at 09:30:00 and a return at 10:45:00 give
                    // 75.
                    String lastDateTimeString = PrefsUtil.getPreference("SWITCH_BACK_GROUND_DATETIME_KEY", getAppContext());
                    String currentDateTimeString = currentDateTimeString();

                    int differenceMinutes = minutesBetween(currentDateTimeString, lastDateTimeString);

                    String timestampParam = VersionCheckUseCase.getInstance().getTimestampParam();

                    String lastTimestamp = PrefsUtil.getPreference("FRONT_TIMETAMP_KEY", getAppContext());

                    if (!"".equals(lastTimestamp) && !lastTimestamp.equals(timestampParam) && differenceMinutes >= 60) {
                        // The relaunch runs no version check, so the timestamp it reloads for is kept here.
                        PrefsUtil.putPreference("FRONT_TIMETAMP_KEY", timestampParam, getAppContext());
                        reloadMainActivity();
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
            }
        });

        VersionCheckUseCase.getInstance().checkVersion();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return MyApplication.appContext;
    }

    /**
     * Returns date1 minus date2 in whole minutes, truncated toward zero, so it is negative if
     * date1 is earlier. For example, 11:00:00 minus 10:00:30 is 3,570,000 ms, which gives 59.
     * A date that can't be parsed, such as an empty one, gives 0.
     */
    public static int minutesBetween(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date parsedDate1 = null;
        Date parsedDate2 = null;

        try {
            parsedDate1 = format.parse(date1);
            parsedDate2 = format.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        // 時間の差をミリ秒で取得し、分に変換
        long diff = parsedDate1.getTime() - parsedDate2.getTime();
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        return (int) diffMinutes;
    }

    /**
     * Uses the same yyyy/MM/dd HH:mm:ss pattern that minutesBetween parses, so the two must change
     * together; the device's default time zone applies.
     */
    public static String currentDateTimeString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that the lifecycle callbacks and the token handler can call
        // getAppContext.
        MyApplication.appContext = getApplicationContext();
        instance = this;

        DeviceInfo.getInstance().collect();

        FirebaseApp.initializeApp(this);
        Repro.setup(this, "YOUR_REPRO_SDK_TOKEN");
        Repro.enablePushNotification();

        registerActivityLifecycleCallbacks(this);

        // The token is fetched asynchronously and saved under DEVICE_TOKEN_KEY when it arrives; a
        // failed fetch is only logged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleTokenResult(task));
    }

    private void handleTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("ContentValues", "getInstanceId failed", task.getException());
            return;
        }

        // Instance ID token を取得
        String token = task.getResult();

        saveDeviceToken(token);

        Log.d("ContentValues", "SetOnCreateTokenLocalStorage");
    }

    /**
     * Returns null for null or empty input. If Gson throws, the error is logged and an empty
     * HashMap is returned, since returnVal was replaced before parsing; with Gson's defaults, JSON
     * numbers come back as Double.
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }

        Map<String, Object> returnVal = null;

        try {
            returnVal = new HashMap<>();
            Gson gson = new Gson();
            returnVal = gson.fromJson(json, returnVal.getClass());
        } catch (Exception e) {
            AppLog.error(e.getLocalizedMessage());
        }

        return returnVal;
    }

    private void saveDeviceToken(String token) {
        PrefsUtil.putPreference("DEVICE_TOKEN_KEY", token, getAppContext());
    }

    /**
     * Sets restartRequested before asking MainActivity to handle back, so the flag is already true
     * while handleBack runs.
     */
    public void reloadMainActivity() {
        restartRequested = true;
        MainActivity.getInstance().handleBack();
    }

    public static void setPassCodeShowing(boolean isShowing) {
        isPassCodeShowing = isShowing;
    }

    public static void setPassCodeLocked(boolean isLocked) {
        isPassCodeLocked = isLocked;
    }

    /**
     * Marks the pass code as showing before the fragment is added. Both callbacks clear the mark,
     * so a later return can show it again. The fragment is given the mode as its ordinal.
     */
    private void showPassCodeInput(Activity activity, PassCodeInputFragment.InputMode mode) {
        isPassCodeShowing = true;

        PassCodeInputFragment fragment = PassCodeInputFragment.newInstance(mode.ordinal());

        fragment.setListener(new PassCodeInputFragment.PassCodeCallback() {
            @Override
            public void onPassCodeSet(PassCodeInputFragment.InputMode mode, String passCode) {
                isPassCodeShowing = false;
            }

            @Override
            public void onCloseRequested() {
                isPassCodeShowing = false;
            }
        });

        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Posts to the view's message queue, so callers off the UI thread may use it. It also sets the
     * view clickable, whatever the visibility. A null view is logged and ignored.
     */
    public static void setViewVisibility(View view, final int visibility) {
        if (view == null) {
            AppLog.error("Progres instance is null");
            return;
        }

        view.post(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
                view.setVisibility(visibility);
            }
        });
    }
}
