/*
 * Hosts the app's main WebView and acts as the native side of a bridge with the loaded page. The
 * page navigates to app-scheme URLs, the WebViewClient hands each one to SchemeDispatcher, and the
 * listener from createSchemeDispatchListener routes it to a native feature: camera, QR/JAN scan,
 * NFC, import/export, key-value storage, notices, brightness, badge, review, chat and health
 * pages. Results go back as JavaScript calls built with String.format and escapeJs, queued on
 * mainHandler by postScript or postImageScript. Startup runs from onCreateView through
 * onAppLaunch: it configures the WebView, starts the version check, shows a splash and arms a
 * 16-second timeout. Page-finished, error and timeout callbacks share splashFragment,
 * errorDialogShown, errorOccurred and startupPending to choose which dialog, dismissal or reload
 * follows.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import badge.BadgeUtil;

import barcode.CodeType;

import base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import dialogs.ConfirmDialog;
import dialogs.ForceUpdateDialog;
import dialogs.SettingsDialog;
import dialogs.SplashErrorDialog;

import io.repro.android.Repro;
import io.repro.android.user.UserProfileGender;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseData;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseListener;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.OfflineDataResponseListener;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.RemoteConfigManager;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.RepresentListener;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.SchemeDispatchListener;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.ActionCallback;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.HealthRecordSyncUseCase;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.KeyValueBridge;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.NfcController;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.PhotoEncoder;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.PrepareQrUseCase;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.SchemeDispatcher;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.SchemeParams;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.TextResultCallback;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.DataCallback;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.VersionCheckUseCase;
import jp.co.rallaza.jpokusuri.LibLayer.QrReader.MSConnectionManagerFragment;
import jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib.MsResult;
import jp.co.rallaza.jpokusuri.MainActivity;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.Dialog.SelectDirectoryDialogFragment;
import jp.co.rallaza.jpokusuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import photo.PhotoCallback;

import repro.ReproUserManager;

import scanner.ResultListener;

import app.service.urls.ServiceUrls;

import app.util.ApiClient;
import app.util.AppLog;
import app.util.FileUtil;
import app.util.NetworkLog;
import util.NoticeReadStore;
import app.util.PrefsUtil;

/**
 * Fragment whose views come from R.layout.fragment_web_view via ButterKnife, so every member that
 * touches a bound view assumes onCreateView has already run bind.
 */
public class WebViewFragment extends BaseFragment {
    /**
     * Main page WebView; configured by setupWebView and the target of every script this class
     * sends back to the page.
     */
    @BindView(R.id.webView)
    WebView mWebView;
    /**
     * Container that holds popupWebView; its visibility doubles as the "popup open" flag checked
     * by closePopupWebView.
     */
    @BindView(R.id.popupWebViewContainer)
    LinearLayout mPopupContainerView;
    @BindView(R.id.popupWebViewTitle)
    RelativeLayout mPopupTitleTextView;
    @BindView(R.id.accessImage)
    ImageView accessImage;
    @BindView(R.id.accessText)
    TextView accessText;
    /**
     * Health-sync status banner: startAccessAnimation pulses it, showAccessError swaps its text,
     * and hideAccessRunnable or the sync success handler hides it again.
     */
    @BindView(R.id.accessView)
    LinearLayout accessView;

    /**
     * Created lazily by ensureChatFragment and reused for later chat requests until
     * clearChatFragment sets it back to null.
     */
    private ChatFragment chatFragment;
    /**
     * Built on the first onCreateWindow and reused afterwards; closePopupWebView destroys it and
     * sets it to null so the next popup builds a fresh one.
     */
    private WebView popupWebView;
    /**
     * Translucent view laid over mWebView while a popup is open; its touch listener consumes every
     * touch so the main page cannot be used underneath.
     */
    private View popupOverlay;

    public RepresentListener.RepresentImportListener importListener = null;
    public RepresentListener.RepresentExportListener exportListener = null;

    /**
     * Shared reference: getInstance creates one only when none exists, while newInstance always
     * replaces it, so getInstance returns whichever was made last.
     */
    private static WebViewFragment instance;
    /**
     * Static flag set true whenever a connection or version-check error dialog is shown and reset
     * by reboot; while it is true dismissSplash leaves the splash in place.
     */
    private static boolean errorDialogShown;
    /**
     * Created in onCreateView after onAppLaunch returns; desiredStartHealthAppLink registers its
     * listener and starts the sync.
     */
    private HealthRecordSyncUseCase healthSyncManager;
    /**
     * The same pattern writes LAST_OFFLINE_UPDATE_DATE_TIME in saveOfflineData and parses it in
     * loadOfflineData; a value that no longer matches makes parse throw, and no fetch happens.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * ran the constructor; it delays hideAccessRunnable.
     */
    private Handler accessHandler;
    private Runnable hideAccessRunnable;
    /**
     * Also bound to the constructing thread's looper; postScript, postImageScript, reboot and the
     * kill helpers queue their work here, so callbacks arriving on other threads hand the WebView
     * calls off to that thread.
     */
    private Handler mainHandler;
    /**
     * Non-null from showSplash until dismissSplash or showOfflineUserSelect clears it; the
     * WebViewClient error callbacks show a connection dialog only while it is non-null, that is
     * during startup.
     */
    private SplashFragment splashFragment = null;
    private SplashErrorDialog dialog = null;
    /**
     * Stays true until the first onPageFinished runs dismissSplash; onStartupTimeout shows its
     * guidance message only while the page has never finished loading.
     */
    private boolean startupPending = true;
    /**
     * Set by either error path; once true, onStartupTimeout does nothing in the foreground so it
     * does not stack a second dialog on the error dialog.
     */
    private boolean errorOccurred = false;
    /**
     * Milliseconds the banner stays visible after a successful health sync before it is hidden.
     */
    private int hideDelayMillis = 2000;
    /**
     * Milliseconds the health-sync error text stays before hideAccessRunnable hides the banner.
     */
    private int errorHideDelayMillis = 5000;
    /**
     * Length of one fade; with REVERSE repeat the banner goes from 0.7 to 0.0 alpha in 500 ms and
     * back in another 500 ms, a one-second pulse.
     */
    private int animationDurationMillis = 500;
    private float animationStartAlpha = 0.7f;
    private float animationEndAlpha = 0.0f;

    /**
     * バージョンチェック結果のリスナー
     */
    private DataCallback useCaseListener = new DataCallback() {
        @Override
        public void onSuccess(ForceUpdateDialog updateDialog) {
            // The splash progress advances on every success, whether or not an update dialog
            // follows.
            splashFragment.advanceProgress();
            // A non-null dialog means an update must be offered; cancelling it reloads just like
            // the no-update branch, so both outcomes end in reboot.
            if (updateDialog != null) {
                updateDialog.show(getFragmentManager(), "dialog");
                updateDialog.setListener(new ForceUpdateDialog.UpdateListener() {
                    @Override
                    public void onCancel() {
                        reboot();
                    }
                });
            } else {
                reboot();
            }
        }

        @Override
        public void onFailure(Object error) {
            // Marks the error so the startup timeout stays silent while this dialog is shown.
            errorOccurred = true;
            // getErrorMessage yields "message\ncode", and a blank line plus the offline hint
            // follow, so the dialog reads as three blocks.
            String errorMessage = getErrorMessage(error) + "\n\n" + getString(R.string.offline_msg);
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(errorMessage
                    , getString(R.string.disp_offline)
                    , getString(R.string.retry));
            // Not cancelable, so the user must choose either offline display or retry.
            confirmDialog.setCancelable(false);
            // Positive opens the offline user list and drops the splash; negative re-registers the
            // listener and repeats the version check, unlike showConnectionError whose retry
            // reloads the page through reboot.
            confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                // オフライン表示.
                @Override
                public void onPositive() { showOfflineUserSelect(); }

                // リトライ.
                @Override
                public void onNegative() { startDataUseCase(); }
            });
            showDialog(confirmDialog);
            // Keeps dismissSplash from closing the splash under the dialog if a page finishes
            // meanwhile.
            errorDialogShown = true;
            NetworkLog.error(errorMessage);
        }
    };

    /**
     * コンストラクタ
     */
    public WebViewFragment() {
        // Both handlers are created here, so the thread that constructs the fragment decides where
        // their posted work runs.
        accessHandler = new Handler();
        // アクセスビューを非表示にするためのRunnable
        hideAccessRunnable = new Runnable() {
            @Override
            public void run() {
                if (accessView != null) {
                    accessView.setVisibility(View.INVISIBLE);
                }
            }
        };
        mainHandler = new Handler();
    }

    /**
     * シングルトンインスタンスを取得します。
     *
     * @return WebViewFragmentクラスのインスタンス
     */
    public static WebViewFragment getInstance() {
        // The check is not synchronized; it is meant for use from a single thread.
        if (instance == null) {
            instance = new WebViewFragment();
        }

        return instance;
    }

    /**
     * オフラインデータ取得リスナーを取得します。
     *
     * @return データ取得リスナー
     */
    private OfflineDataResponseListener createOfflineDataListener() {
        // Success hands the raw JSON to saveOfflineData; failure is ignored, so the stored update
        // time stays unchanged and a later call tries again.
        return new OfflineDataResponseListener() {
            @Override
            public void didFinish(String result) {

                saveOfflineData(result);
            }

            @Override
            public void didFailed(Object result) {
            }
        };
    }

    /**
     * パスコード入力のリスナーを取得します。
     *
     * @return パスコードのデータ返却リスナー
     */
    private PassCodeInputFragment.PassCodeCallback createPassCodeListener() {

        // Logged when the listener is built, which showPassCodeInput does right before the
        // passcode screen is added.
        NetworkLog.info("パスコード入力 start");

        return new PassCodeInputFragment.PassCodeCallback() {
            @Override
            public void onPassCodeSet(PassCodeInputFragment.InputMode inputMode, String passCode) {

                // The entered passcode is stored under PASS_CODE_KEY before the page is told.
                PrefsUtil.putPreference("PASS_CODE_KEY", passCode, getContext());
                // Reply code 0 carries the escaped passcode; onCloseRequested replies with 1 and
                // an empty string instead.
                String script = String.format(Locale.JAPANESE, "responsePassCode(%d, '%s')", 0, escapeJs(passCode));
                postScript(script);

                // パスコードはログに出力しない
                NetworkLog.info("パスコード入力 end [" + String.format(Locale.JAPANESE, "responsePassCode(%d, '%s')", 0, "***") + "]");
            }

            @Override
            public void onCloseRequested() {
                String script = String.format(Locale.JAPANESE, "responsePassCode(%d, '%s')", 1, "");
                postScript(script);

                NetworkLog.info("パスコード入力 end [" + script + "]");
            }
        };
    }

    /**
     * パスコード入力画面を表示します。
     *
     * @param parameters スキーマパラメータ
     */
    private void showPassCodeInput(Map<String, String> parameters) {

        // The secondary mode is parsed as an int, used to index InputMode.values(), then turned
        // back into the same int by ordinal(); "1" gives 1. A non-numeric value throws
        // NumberFormatException and an out-of-range one throws ArrayIndexOutOfBoundsException.
        String modeStr = SchemeParams.getModeSecondary(parameters);
        PassCodeInputFragment fragment = PassCodeInputFragment.newInstance(PassCodeInputFragment.InputMode.values()[Integer.parseInt(modeStr)].ordinal());
        fragment.setListener(createPassCodeListener());
        // Added on top of R.id.container through the activity's manager, so this fragment stays
        // underneath.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * インポートリスナーを取得します。
     *
     * @return インポートリスナー
     */
    private RepresentListener.RepresentImportListener createImportListener() {

         return new RepresentListener.RepresentImportListener() {

            @Override
            public void didFinishImport(int resultCode, String path, String data) {

                // Example: didFinishImport(0, "a/b", "x'y") sends responseImport(0, 'a/b',
                // 'x\'y'); escaping keeps the quote from closing the literal early.
                String script = String.format(Locale.JAPANESE, "responseImport(%d, '%s', '%s')", resultCode, escapeJs(path), escapeJs(data));

                postScript(script);
                NetworkLog.info("インポート end [" + script + "]");
            }

            // Failures post no script, so the page receives no response on this path.
            @Override
            public void didFailed(int resultCode, String message) {
            }
        };
    }

    /**
     * エクスポートリスナーを取得します。
     *
     * @return エクスポートリスナー
     */
    private RepresentListener.RepresentExportListener createExportListener() {

        return new RepresentListener.RepresentExportListener() {
            @Override
            public void didFinishExport(int resultCode,  String data) {

                // The path slot is always an empty string; only the result code and escaped data
                // vary.
                String script = String.format(Locale.JAPANESE, "responseExport(%d, '%s', '%s')", resultCode, "", escapeJs(data));
                postScript(script);

                NetworkLog.info("エクスポート end [" + script + "]");
            }

            @Override
            public void didFailed(int resultCode, String message) {
            }
        };
    }

    /**
     * マイナポータルインポートリスナーを取得します。
     *
     * @return インポートリスナー
     */
    private RepresentListener.RepresentMynaportalImportListener createMynaportalImportListener() {

        return new RepresentListener.RepresentMynaportalImportListener() {

            @Override
            public void didFinishImport(int resultCode, String jsonStr) {

                // Sends the code and the escaped JSON text as a single quoted string for the page
                // to parse.
                String script = String.format(Locale.JAPANESE, "responseMynaportalImport(%d, '%s')", resultCode, escapeJs(jsonStr));

                postScript(script);
                NetworkLog.info("マイナポータルインポート end [" + script + "]");
            }

            @Override
            public void didFailed(int resultCode, String message) {
            }
        };
    }

    /**
     * マイナポータルエクスポートリスナーを取得します。
     *
     * @return エクスポートリスナー
     */
    private RepresentListener.RepresentExportListener createMynaportalExportListener() {

        return new RepresentListener.RepresentExportListener() {

            @Override
            public void didFinishExport(int resultCode, String message) {

                // The user id slot is always the empty string, so the second argument is always
                // ''.
                String jpoUserId = "";
                String script = String.format(Locale.JAPANESE, "responseMynaportalExport(%d, '%s', '%s')", resultCode, escapeJs(jpoUserId), escapeJs(message));

                postScript(script);
                NetworkLog.info("マイナポータルエクスポート end [" + script + "]");
            }

            @Override
            public void didFailed(int resultCode, String message) {
            }
        };
    }

    /**
     * Creates the chat fragment only once; later chat requests reuse it until it is cleared.
     */
    private void ensureChatFragment() {
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
        }
    }

    /**
     * スキーマからのオフラインデータ取得.
     * @param parameters スキーマパラメータ
     */
    private void fetchOfflineData(final Map<String, String> parameters) {

        // スキーマパラメータ.
        String accessToken = SchemeParams.getAccessToken(parameters);
        // A value of "1" makes loadOfflineData fetch regardless of the interval.
        String forceUpdateStr = SchemeParams.getIsForce(parameters);

        loadOfflineData(accessToken, forceUpdateStr);
    }

    /**
     * オフラインデータ取得.
     * @param accessToken アクセストークン
     * @param forceUpdateStr 強制実行の場合「1」
     */
    private void loadOfflineData(String accessToken, String forceUpdateStr) {

        // 現在日時
        Date currentDate = new Date();

        // 最終取得日時
        String lastUpdateDateString = PrefsUtil.getPreference("LAST_OFFLINE_UPDATE_DATE_TIME", getContext());

        try {
            // An empty stored time (never fetched) or a forced request calls the API straight away
            // without parsing anything.
            if (lastUpdateDateString.isEmpty() || "1".equals(forceUpdateStr)) {
                // 最終取得日時が取得できない または、強制フラグあり の場合はAPIを実行
                requestOfflineData(accessToken);
            } else {
                // 取得間隔時間(h)
                long interval = RemoteConfigManager.getInstance().getValueAsLong("OFFLINE_DATA_INTERVAL");

                // 最終取得日時
                Date lastUpdateDate = dateFormat.parse(lastUpdateDateString);

                // 内部計算用にCalendar型に変換
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastUpdateDate);

                // 日時を時間単位で加算
                calendar.add(Calendar.HOUR_OF_DAY, (int) interval);

                // 加算した日時をDateに変換
                Date nextUpdateDate = calendar.getTime();

                // 現在日時が最終取得日時＋間隔時間を過ぎている場合は取得(差がマイナスの場合は現在日時が前)
                if (currentDate.compareTo(nextUpdateDate) >= 0) {
                    requestOfflineData(accessToken);
                }
            }

        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * オフラインデータ取得.
     * @param accessToken アクセストークン
     */
    private void requestOfflineData(String accessToken) {

        // A fresh client per request, with the listener attached before the request starts so the
        // result is not missed.
        ApiClient apiClient = new ApiClient();
        apiClient.setOfflineListener(createOfflineDataListener());
        apiClient.requestOfflineData(accessToken);
    }

    /**
     * カメラ/画像選択リスナーを取得します。
     *
     * @return カメラ/画像選択リスナー
     */
    private PhotoCallback createImageListener() {

        // Delivers photos taken in TakePhotoFragment or SmartTakePhotoFragment; unlike
        // sendImageResult, its path posts no log line.
        return new PhotoCallback() {

            private void dispatchImage(int resultCode, String filePath, String base64) {
                String script = String.format(Locale.JAPANESE, "setImageData(%d, '%s', '%s')", resultCode, escapeJs(filePath), escapeJs(base64));
                postImageScript(script);
            }

            @Override
            public void onPhotoTaken(Bitmap bitmap) {
                // The encoder turns the bitmap into a result code, file path and Base64 text, and
                // its callback forwards them to the page through postImageScript.
                PhotoEncoder encoder = new PhotoEncoder();
                encoder.setListener((code, filePath, base64) -> dispatchImage(code, filePath, base64));
                encoder.encodeBitmap(bitmap);
            }
        };
    }

    /**
     * QR読取リスナーを取得します。
     *
     * @return リスナー
     */
    private ResultListener createQrListener() {
        // Each callback builds a new PrepareQrUseCase whose listener forwards to sendQrResult, so
        // scan results and errors both reach the page through that method.
        return new ResultListener() {

            @Override
            public void onResult(MsResult result) {
                createQrResultCallback().handleQrResult(result);
            }

            @Override
            public void onError(MsResult result) {
                createQrResultCallback().notifyError();
                NetworkLog.error("QR読み込みエラー");
            }
        };
    }

    /**
     * JANコードリスナーを取得します。
     *
     * @return リスナー
     */
    private ResultListener createJanListener() {
        return new ResultListener() {

            @Override
            public void onResult(MsResult result) {

                // Success replies 0 with the escaped scanned text; onError replies -1 with an
                // empty string.
                String script = String.format(Locale.JAPANESE, "setJANCodeData(%d, '%s')", 0, escapeJs(result.getContent()));
                postScript(script);

                // Only the result code is logged, not the scanned content.
                NetworkLog.info("JANコード読み込み end [resCode:0]");
            }

            @Override
            public void onError(MsResult result) {

                String script = String.format(Locale.JAPANESE, "setJANCodeData(%d, '%s')", -1, "");
                postScript(script);

                NetworkLog.error("JANコード読み込みエラー");
            }
        };
    }

    /**
     * QR読取完了時のリスナーを取得します。
     *
     * @return リスナー
     */
    private PrepareQrUseCase createQrResultCallback() {

        // Wires the use case's six result values straight into sendQrResult's parameters in the
        // same order.
        PrepareQrUseCase callback = new PrepareQrUseCase();
            callback.setListener((resultCode, split, typeNumber, sizePixel, resPixel, res) -> sendQrResult(resultCode, split, typeNumber, sizePixel, resPixel, res));

        return callback;
    }

    /**
     * QR読取結果をJavaScriptへ送信します。
     */
    private void sendQrResult(int resultCode, String split, int typeNumber, int sizePixel, int resPixel, String res) {

        // The page receives code, split text, type number, two pixel sizes and result text;
        // numbers go unquoted and strings are escaped.
        String script = String.format(Locale.JAPANESE, "setQRCodeData(%d, '%s', %d, %d, %d, '%s')", resultCode, escapeJs(split), typeNumber, sizePixel, resPixel, escapeJs(res));
        postScript(script);

        NetworkLog.info("QR読み込み end [resCode:" + resultCode + "]");
    }

    /**
     * 画像データをJavaScriptへ送信します。
     */
    private void sendImageResult(int resultCode, String filePath, String base64) {

        // Image results from the activity chooser also use evaluateJavascript via postImageScript
        // and are logged with their result code.
        postImageScript(String.format(Locale.JAPANESE, "setImageData(%d, '%s', '%s')", resultCode, escapeJs(filePath), escapeJs(base64)));

        NetworkLog.info("カメラ/画像選択 end [resCode:" + resultCode + "]");
    }

    /**
     * NFC読み取りを開始します。
     * @param parameters スキーマパラメータ
     */
    private void startNfcReading(Map<String, String> parameters) {

        // The whole parameter map is written to the log.
        NetworkLog.info("NFC連携 start [" + parameters + "]");

        // スキーマパラメータ(取得タイプ)
        NfcController.getNfcControllerInstance().setNfcReadable(getActivity(), SchemeParams.isGetType(parameters));
        NfcController.getNfcControllerInstance().setListener(new TextResultCallback() {

            @Override
            public void onSuccess() {
                // Success replies 1 with an empty payload; on failure a null text replies -1, and
                // any other text replies 0 with the escaped text.
                String script = String.format(Locale.JAPANESE, "responseGetNfcData(%d, '%s')", 1, "");
                postScript(script);

                NetworkLog.info("NFC連携 end [" + script + "]");
            }

            @Override
            public void onFailure(String text) {
                String script;

                if (text == null) {

                    script =String.format(Locale.JAPANESE, "responseGetNfcData(%d, '%s')", -1, "");

                }else {
                    script =String.format(Locale.JAPANESE, "responseGetNfcData(%d, '%s')", 0, escapeJs(text));
                }

                postScript(script);
                NetworkLog.info("NFC連携 end [" + script + "]");
            }
        });
    }

    /**
     * スクリプト送信
     *
     * @param script JavaScript
     */
    private void postScript(String script) {
        // Queues the call on mainHandler and runs it through loadUrl with a javascript: prefix,
        // whichever thread the caller is on.
        mainHandler.post(() -> loadScript(script));
    }

    /**
     * JavaScriptの文字列リテラル用に値をエスケープします。
     *
     * @param value 値
     * @return エスケープ後の値
     */
    private static String escapeJs(String value) {
        // A null value stays null, and String.format's %s then prints the four letters null inside
        // the quotes.
        if (value == null) {
            return null;
        }
        // Sixteen spare characters leave room for a few escapes before the builder must grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // Each input character is handled exactly once, so escapes are never escaped
                // again; a'b\c becomes a\'b\\c.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': case '>': case '%': case '&': case '\u2028': case '\u2029':
                    sb.append(String.format(Locale.ROOT, "\\u%04X", (int) c));
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.ROOT, "\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * スクリプト送信(画像/カメラ)
     *
     * @param script JavaScript
     */
    private void postImageScript(String script) {
        // Image results use evaluateJavascript instead of loadUrl, and likewise run through
        // mainHandler.
        mainHandler.post(() -> evaluateScript(script));
    }

    /**
     * JavaScript実行.
     * @param script スクリプト.
     */
    private void loadScript(final String script) {
        // Runs the script as a javascript: URL in the main WebView and does not wait for a result.
        mWebView.loadUrl("javascript:"+script);
    }

    /**
     * JavaScript実行.
     * 失敗した場合はloadUrlで実行します。
     * @param script スクリプト.
     */
    private void evaluateScript(final String script) {

        // Any exception from evaluateJavascript falls back to loadUrl; the null callback discards
        // the script's return value.
        try {
            mWebView.evaluateJavascript(script, null);

        } catch (Exception e) {
            mWebView.loadUrl("javascript:" + script);
        }
    }

    /**
     * 「戻る」ボタン押下通知を送信します。
     */
    public void goBack() {
        // Informs the page that the back key was pressed; the page function decides what happens
        // next.
        postScript("backPageFromAndroid();");
    }

    /**
     * リロード実行.
     */
    private void reboot() {
        // Clearing the flag first lets the next onPageFinished dismiss the splash after the
        // reload.
        errorDialogShown = false;
        mainHandler.post(() -> reloadWebView());
    }

    /**
     * 1秒待機してからWebViewをリロードします。
     */
    private void reloadWebView() {
        try {
            // Because reboot posts this to mainHandler, the 1000 ms sleep holds that handler's
            // thread before the load starts.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The reload URL is the service base plus the deep link that MainActivity resolves with
        // true; the cast requires the host to be MainActivity.
        String url = ServiceUrls.buildServiceUrl() + ((MainActivity) getActivity()).resolveDeepLink(true);

        mWebView.loadUrl(url);
    }

    /**
     * スキーマURLを処理し、外部サイトはブラウザで開くWebViewClient(API 24以上)。
     */
    private class ModernWebViewClient extends WebViewClient {
        /**
         * Used for API 24 and later; it reads the URL from the request object, while
         * LegacyWebViewClient receives it as a string.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs after every finished load, not just the first; dismissSplash can be called
            // again because it sets splashFragment to null.
            dismissSplash();
            MainActivity activity = MainActivity.getInstance();
            activity.notifyPageFinished();
            activity.refreshAfterPageLoad();
        }

        @Override
        public void onReceivedError(WebView view,WebResourceRequest request, WebResourceError error) {
            // A dialog appears only while the splash is up, so load errors after startup are
            // passed only to the superclass.
            super.onReceivedError(view, request, error);
            if (splashFragment != null) {
                showConnectionError(error.getErrorCode(), R.string.dialog_native_webview_error_code);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The superclass cancels the load, so the page never continues past an SSL error here.
            super.onReceivedSslError(view, handler, error);

            if (splashFragment != null) {
                showConnectionError(error.getPrimaryError(), R.string.dialog_native_webview_ssl_error_code);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // App-scheme URLs are tried first, then external sites; returning false lets the
            // WebView load the URL itself.
            String url = request.getUrl().toString(); //リクエストのURLを取得
            if (tryDispatchScheme(url)) {
                return true;
            }
            if (tryOpenExternal(url)) {
                return true;
            }

            return false;
        }
    }

    /**
     * スキーマURLを処理し、外部サイトはブラウザで開くWebViewClient(API 24未満)。
     */
    private class LegacyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            dismissSplash();
            MainActivity activity = MainActivity.getInstance();
            activity.notifyPageFinished();
            activity.refreshAfterPageLoad();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (splashFragment != null) {
                showConnectionError(errorCode, R.string.dialog_native_webview_error_code);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            if (splashFragment != null) {
                showConnectionError(error.getPrimaryError(), R.string.dialog_native_webview_ssl_error_code);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same routing as ModernWebViewClient, plus a debug log of every URL.
            Log.d("Marshmallow", "URL: " + url);

            if (tryDispatchScheme(url)) {
                return true;
            }
            if (tryOpenExternal(url)) {
                return true;
            }

            return false;
        }
    }

    /**
     * スキーマURLを処理します。
     *
     * @param url リクエストのURL
     * @return スキーマURLの場合はtrue、それ以外はfalse
     */
    private boolean tryDispatchScheme(String url) {

        // A new dispatcher and a new listener are built for each URL; returning true stops the
        // WebView from navigating to it.
        if (SchemeDispatcher.isAppScheme(url)) {
            SchemeDispatcher schemeDispatcher = new SchemeDispatcher();
            schemeDispatcher.setListener(createSchemeDispatchListener());
            schemeDispatcher.handleUrl(url);
            return true;
        }
        return false;
    }

    /**
     * 外部ブラウザへ遷移します。
     *
     * @param url リクエストのURL
     * @return 外部サイトのURLの場合はtrue、それ以外はfalse
     */
    private boolean tryOpenExternal(String url) {

        // URLs outside the app site open in whichever activity handles ACTION_VIEW, and the
        // WebView stays on its page.
        if (SchemeDispatcher.isNotAppSite(url)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
            return true;
        }
        return false;
    }

    /**
     * The four content openers share one pattern: build the page fragment, pass the token as its
     * session id, then push it.
     */
    private void openHeartTalk(String token) {

        // ハート・トークの遷移先へ遷移する.
        HeartTalkFragment contentsFragment = new HeartTalkFragment();
        // セッション情報を追加.
        contentsFragment.setSessionId(token);
        pushFragment(contentsFragment);
    }

    private void openPharmacistColumn(String token) {

        // 薬剤師コラムの遷移先へ遷移する.
        PhamacistColumnFragment contentsFragment = new PhamacistColumnFragment();
        // セッション情報を追加.
        contentsFragment.setSessionId(token);
        pushFragment(contentsFragment);
    }

    private void openHeartRestRoom(String token) {

        // こころの休憩室の遷移先へ遷移する.
        HeartRestRoomFragment contentsFragment = new HeartRestRoomFragment();
        // セッション情報を追加.
        contentsFragment.setSessionId(token);
        pushFragment(contentsFragment);
    }

    private void openInfection(String token) {

        // 感染症対策の遷移先へ遷移する.
        InfectionFragment contentsFragment = new InfectionFragment();
        // セッション情報を追加.
        contentsFragment.setSessionId(token);
        pushFragment(contentsFragment);
    }

    /**
     * ライセンス一覧を表示します。
     */
    private void showLicense() {
        // Pushes the license list; the page gets no reply for this request.
        pushFragment(new DisplayLicenseFragment());
    }

    /**
     * オフラインユーザ選択画面を表示します。
     */
    private void showOfflineUserSelect() {

        // スプラッシュフラグメント破棄.
        if (splashFragment != null) {
            splashFragment.dismiss();
            splashFragment = null;
        }

        // Added above R.id.container through the activity's manager, like the passcode screen.
        OfflineSelectUserFragment fragment = OfflineSelectUserFragment.newInstance();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * チャットを開きます。
     *
     * @param parameters スキーマパラメータ
     */
    private void openChat(Map<String, String> parameters) {
        // ログイン時取得のCookieを取得する
        Map<String, String> loginCookie = getCookies();

        // チャット画面を準備する
        ensureChatFragment();

        // スキーマパラメータから必要なCookieを抽出する
        String[] keys = SchemeParams.getCookie(parameters).split(",");
        // Keeps only the requested cookies that exist. With parameter "a,b" and login cookies a=1
        // and c=3, the result is "a=1;" and b is skipped.
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keys) {
            if (loginCookie.containsKey(key)) {
                stringBuilder.append(key + "=" + loginCookie.get(key) + ";");
            }
        }

        // The session id from the parameters is stored under phpsesid before the chat opens.
        PrefsUtil.putPreference("phpsesid", SchemeParams.getSessionId(parameters), getContext());
        chatFragment.setUrl(SchemeParams.getPageUrl(parameters));
        chatFragment.setTitleText(SchemeParams.getTitle(parameters));
        chatFragment.setCookie(stringBuilder.toString());
        // The reused instance is pushed again unless clearChatFragment ran since the last chat.
        pushFragment(chatFragment);
    }

    /**
     * エクスポート処理を開始します。
     * @param parameters スキーマパラメータ
     */
    private void startExport(Map<String, String> parameters) {

        NetworkLog.info("エクスポート start");

        // With permission, API 30 and later add an export fragment on top of the container;
        // earlier versions show a non-cancelable directory dialog that receives the token and
        // listener as fields.
        if (SchemeParams.hasStoragePermission(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // APIレベル30以上
                ExportOverOs11Fragment fragment = ExportOverOs11Fragment.newInstance(FileUtil.getExternalStoragePath(), SchemeParams.getToken(parameters));
                fragment.setExportListener(createExportListener());
                replaceFragment(fragment);
            } else {
                // APIレベル29以下
                SelectDirectoryDialogFragment fragment = SelectDirectoryDialogFragment.newInstance(SelectDirectoryDialogFragment.DirectoryMode.EXPORT);
                fragment.setCancelable(false);
                fragment.token = SchemeParams.getToken(parameters);
                fragment.exportListener = createExportListener();
                showDialog(fragment);
            }
        } else {
            // Without permission the settings dialog opens and the page is answered at once with
            // code 1 and empty data.
            showDialog(SettingsDialog.newInstance(R.string.permission_dialog_msg_lib));
            createExportListener().didFinishExport(1, "");
        }
    }

    /**
     * インポート処理を開始します。
     */
    private void startImport() {

        NetworkLog.info("インポート start");
        if (SchemeParams.hasStoragePermission(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // APIレベル30以上
                ImportOverOs11Fragment fragment = ImportOverOs11Fragment.newInstance(FileUtil.getExternalStoragePath());
                fragment.setImportListener(createImportListener());
                replaceFragment(fragment);
            } else {
                // APIレベル29以下
                SelectDirectoryDialogFragment fragment = SelectDirectoryDialogFragment.newInstance(SelectDirectoryDialogFragment.DirectoryMode.IMPORT);
                fragment.setCancelable(false);
                fragment.importListener = createImportListener();
                showDialog(fragment);
            }
        } else {
            // Import without permission shows the settings dialog only; no response is posted to
            // the page.
            showDialog(SettingsDialog.newInstance(R.string.permission_dialog_msg_lib));
        }
    }

    /**
     * カメラ/画像選択を開始します。
     *
     * @param requestCode リクエストコード
     */
    private void startCamera(int requestCode) {

        try {
            NetworkLog.info("カメラ/画像選択 start [requestCode:" + requestCode + "]");

            // The lock flag is set only after the chooser launched; onResume clears it again, and
            // if startActivityForResult throws, the flag stays as it was.
            startActivityForResult(SchemeParams.createIntent(getContext(), requestCode), requestCode);
            MyApplication.setPassCodeLocked(true);

        } catch (Exception exception) {

            // Only a SecurityException shows the permission dialog; any other exception is dropped
            // without telling the page.
            if (exception instanceof SecurityException) {
                showPermissionDialog(requestCode);
            }
        }
    }

    /**
     * カメラを呼び出します。
     */
    private void takePhoto(Map<String, String> parameters) {

        // With camera permission, a null mode opens the plain camera screen and any other value
        // opens the guided one with that explain type; without permission only the dialog appears.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            String explain = SchemeParams.getMode(parameters);
            if (explain == null) {
                TakePhotoFragment fragment = new TakePhotoFragment();
                fragment.setPhotoCallback(createImageListener());
                pushFragment(fragment);
            } else {
                SmartTakePhotoFragment fragment = new SmartTakePhotoFragment();
                fragment.setPhotoCallback(createImageListener());
                fragment.setExplainType(explain);
                pushFragment(fragment);
            }

        } else {
            showPermissionDialog(1003);
        }
    }

    /**
     * QRスキャンを呼び出します。
     */
    private void startQrScan() {

        NetworkLog.info("QR読み込み start");

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // QR reading and JAN reading share MSConnectionManagerFragment and differ only in the
            // code type and the result listener.
            MSConnectionManagerFragment fragment = new MSConnectionManagerFragment();
            fragment.setCodeType(CodeType.QRCode);
            fragment.setResultListener(createQrListener());
            pushFragment(fragment);

        } else {
            showPermissionDialog(1003);
        }
    }

    /**
     * JANスキャンを呼び出します。
     */
    private void startJanCodeReading() {
        NetworkLog.info("JANコード読み込み start");

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            MSConnectionManagerFragment fragment = new MSConnectionManagerFragment();
            // JAN reads use CodeType.Codabar with the JAN listener, which answers through
            // setJANCodeData.
            fragment.setCodeType(CodeType.Codabar);
            fragment.setResultListener(createJanListener());
            pushFragment(fragment);
        } else {
            showPermissionDialog(1003);
        }
    }

    /**
     * マイナポータルエクスポート処理を開始します。
     * @param parameters スキーマパラメータ
     */
    private void startMynaportalExport(Map<String, String> parameters) {

        NetworkLog.info("マイナポータルエクスポート start");

        // Unlike startExport there is no API-level split; the directory dialog is always used and
        // receives the token, alignment id and import flag as fields.
        if (SchemeParams.hasStoragePermission(getContext())) {
            SelectDirectoryDialogFragment directoryFragment = SelectDirectoryDialogFragment.newInstance(
                    SelectDirectoryDialogFragment.DirectoryMode.MYNAPORTAL_EXPORT);
            directoryFragment.setCancelable(false);
            directoryFragment.accessToken = SchemeParams.getAccessToken(parameters);
            directoryFragment.alignmentId = SchemeParams.getAlignmentId(parameters);
            directoryFragment.isImport = SchemeParams.getIsImport(parameters);
            directoryFragment.exportListener = createMynaportalExportListener();
            showDialog(directoryFragment);

        } else {
            showDialog(SettingsDialog.newInstance(R.string.permission_dialog_msg_lib));
            // Without permission the page is answered at once with code 1 and an empty message.
            createMynaportalExportListener().didFinishExport(1, "");
        }
    }

    /**
     * マイナポータルインポート処理を開始します。
     * @param parameters スキーマパラメータ
     */
    private void startMynaportalImport(Map<String, String> parameters) {

        NetworkLog.info("マイナポータルインポート start");

        if (SchemeParams.hasStoragePermission(getContext())) {
            SelectDirectoryDialogFragment directoryFragment = SelectDirectoryDialogFragment.newInstance(SelectDirectoryDialogFragment.DirectoryMode.MYNAPORTAL_IMPORT);
            directoryFragment.accessToken = SchemeParams.getAccessToken(parameters);
            directoryFragment.setCancelable(false);
            directoryFragment.mynaportalImportListener = createMynaportalImportListener();
            showDialog(directoryFragment);

        } else {
            // Without permission only the settings dialog opens; the page gets no response.
            showDialog(SettingsDialog.newInstance(R.string.permission_dialog_msg_lib));
        }
    }

    /**
     * コンテナにフラグメントを設定します。
     * APIレベル30以上のインポート/エクスポートで使用します。
     * @param fragment 表示するフラグメント
     */
    private void replaceFragment(Fragment fragment) {
        // Despite the method name, this adds rather than replaces, so earlier fragments stay in
        // R.id.container beneath it.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * チャット画面の参照を破棄します。
     */
    public void clearChatFragment() {
        // Once cleared, the next chat request builds a fresh ChatFragment.
        chatFragment = null;
    }

    /**
     * ログイン時取得のCookieを取得します。
     *
     * @return ログイン時取得のCookie
     */
    private Map<String, String> getCookies() {
        // Parses a cookie header into a map; a null header gives an empty map.
        Map<String, String> loginCookie = new HashMap<>();
        CookieManager cm = CookieManager.getInstance();
        // Cookie acceptance is switched on for the shared CookieManager before reading.
        cm.setAcceptCookie(true);

        String cookiesString = cm.getCookie("https://www.app-service.example/app/"); // サービスのドメインを渡す
        if (cookiesString == null) {
            return loginCookie;
        }
        String[] cookies = cookiesString.split(";");

        for (String cookie : cookies) {
            // Splitting with a limit of 2 keeps '=' inside values, so " b=x=y" gives key "b" and
            // value "x=y"; keys are trimmed, values are not, and entries without '=' are dropped.
            String[] keyValue = cookie.split("=", 2);
            if (keyValue.length == 2) {
                loginCookie.put(keyValue[0].trim(), keyValue[1]);
            }
        }

        return loginCookie;
    }

    /**
     * インスタンス生成.
     * @return このクラスのインスタンス
     */
    public static WebViewFragment newInstance() {
        // Always replaces the shared instance, so a later getInstance returns this new fragment.
        return instance = new WebViewFragment();
    }

    /**
     * スキーマハンドラーのリスナーを取得します。
     *
     * @return スキーマハンドラーのリスナー
     */
    private SchemeDispatchListener createSchemeDispatchListener() {

        // One handler per page request: most answer with a named page function through postScript,
        // a few reply directly through loadUrl, and several send nothing back.
        return new SchemeDispatchListener() {

            /**
             * デバイス情報(UUID/機種/OSバージョン)をJavaScriptへ送信します。
             */
            @Override
            public void desiredGetDeviceInfo() {

                // uuid
                String uuid = PrefsUtil.getPreference("UUID_KEY", MyApplication.getAppContext());
                String osName = Build.MODEL;
                String osVersion = Build.VERSION.RELEASE;

                // 送信するJavaScript文字列を作成
                String script = String.format(Locale.JAPANESE, "responseGetDeviceInfo('%s', '%s', '%s')", escapeJs(uuid), escapeJs(osName), escapeJs(osVersion));

                // フロントに送信
                postScript(script);
            }

            /**
             * アプリ終了要求を受け付けます。
             */
            @Override
            public void desiredExit(Map<String, String> parameters) {

                // The dialog parameter "1" asks for confirmation, and "no" does nothing; any other
                // value or a missing key exits immediately.
                if (parameters.containsKey("dialog")
                        && parameters.get("dialog").equals("1")) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.exit_app)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NetworkLog.info("アプリ終了");

                                    // finishApp finishes the activity when attached, otherwise it
                                    // kills the process through mainHandler.
                                    finishApp();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // DO NOTHING
                                }
                            })
                            .show();
                } else {
                    NetworkLog.info("アプリ終了");

                    finishApp();
                }
            }

            /**
             * ライセンス一覧表示要求を受け付けます。
             */
            @Override
            public void desiredDisplayLicense() {
                showLicense();
            }

            @Override
            public void desiredChatNavigate(Map<String, String> parameters) {
                // なにもしない
            }

            @Override
            public void desiredChatPhpsesId() {
                // なにもしない
            }

            @Override
            public void desiredAnotherWebViewClose() {
                // Removes the open chat and clears the reference so the next chat starts fresh;
                // with no chat open nothing happens.
                if (chatFragment != null) {
                    chatFragment.removeFragment(chatFragment);
                    clearChatFragment();
                }
            }

            @Override
            public void desiredGetNoticeRead(Map<String, String> parameters) {
                String userId = SchemeParams.getJpoUserId(parameters);
                // Read ids are stored per user; user "u1" uses key "u1.alreadyNoticeList".
                String key = userId + ".alreadyNoticeList";
                ArrayList<String> idList = NoticeReadStore.loadIdList(getContext(), key);

                StringBuffer noticeIdStringBuffer = new StringBuffer();
                // Ids are joined with '-', so [3, 7, 9] becomes "3-7-9" and an empty list becomes
                // an empty string.
                for (int loop = 0; loop < idList.size(); loop++) {
                    if (loop != 0) {
                        noticeIdStringBuffer.append("-");
                    }
                    noticeIdStringBuffer.append(idList.get(loop));
                }

                String script = String.format(Locale.JAPANESE, "getAlreadyReadNoticeIdListResponse('%s')", escapeJs(noticeIdStringBuffer.toString()));
                postScript(script);

                NetworkLog.info("既読情報取得 [" + userId + "][" + noticeIdStringBuffer.toString() + "]");
            }

            @Override
            public void desiredSetNoticeRead(Map<String, String> parameters) {
                NetworkLog.info("既読情報保存 [" + parameters + "]");

                String userId = SchemeParams.getJpoUserId(parameters);
                String id = SchemeParams.getNoticeId(parameters);
                String publicationDate = SchemeParams.getPublicationDate(parameters);

                String key = userId + ".alreadyNoticeList";
                // Stores the notice id with its publication date under the same per-user key that
                // desiredGetNoticeRead reads; the reply is always 1.
                NoticeReadStore.saveId(getContext(), key, id, publicationDate);

                String script = String.format(Locale.JAPANESE, "setAlreadyReadNoticeIdListResponse(%d)", 1);
                postScript(script);
            }

            @Override
            public void desiredMedia(int requestCode) {
                startCamera(requestCode);
            }

            @Override
            public void desiredImport() {
                startImport();
            }

            @Override
            public void desiredExport(Map<String, String> parameters) {
                startExport(parameters);
            }

            // The four storage requests delegate to KeyValueBridge helpers; the getters answer
            // through postScript, the setters call a page function directly through loadUrl.
            @Override
            public void desiredGetStorage(Map<String, String> parameters) {
                getLocalStorage(parameters);
            }

            @Override
            public void desiredGetStorageForMultiple(Map<String, String> parameters) {
                getLocalStorageMultiple(parameters);
            }

            @Override
            public void desiredSetStorage(Map<String, String> parameters) {
                saveLocalStorage(parameters);
            }

            @Override
            public void desiredSetStorageForMultiple(Map<String, String> parameters) {
                saveLocalStorageMultiple(parameters);
            }

            @Override
            public void desiredChatContent(Map<String, String> parameters) {
                NetworkLog.info("Chat start");

                // Opens the chat first, then queues responseAnotherWebView so the page learns the
                // request was handled.
                openChat(parameters);

                String script = String.format(Locale.JAPANESE, "responseAnotherWebView()");
                postScript(script);
            }

            @Override
            public void desiredMynaportalImport(Map<String, String> parameters) {
                startMynaportalImport(parameters);
            }

            @Override
            public void desiredMynaportalExport(Map<String, String> parameters) {
                startMynaportalExport(parameters);
            }

            @Override
            public void desiredQr() {
                startQrScan();
            }

            @Override
            public void desiredGetNfcData(Map<String, String> parameters) {
                startNfcReading(parameters);
            }

            @Override
            public void desiredJanCode() {
                startJanCodeReading();
            }

            @Override
            public void desiredIsEnableNfc() {
                NetworkLog.info("NFC対応チェック start");

                // Reply code 2 by default and 1 when the device supports NFC.
                int resultCode = 2;
                // NFCサポートチェック
                if (NfcController.isSupportNFC(getActivity())) {
                    resultCode = 1;
                }

                String script = String.format(Locale.JAPANESE, "responseIsEnableNfc(%d)", resultCode);
                postScript(script);

                NetworkLog.info("NFC対応チェック end [" + script + "]");
            }

            @Override
            public void desiredSetBrightness(Map<String, String> parameters) {
                NetworkLog.info("画面輝度設定 start [" + parameters + "]");

                ((MainActivity) getActivity()).setBrightness(SchemeParams.getRatio(parameters));

                String script = String.format(Locale.JAPANESE, "setBrightnessResponse(%d)", 1);
                postScript(script);

                NetworkLog.info("画面輝度設定 end [" + script + "]");
            }

            @Override
            public void desiredRestoreBrightness() {
                NetworkLog.info("画面輝度を元に戻す start");

                ((MainActivity) getActivity()).restoreBrightness();

                String script = String.format(Locale.JAPANESE, "restoreBrightnessResponse(%d)", 1);
                postScript(script);

                NetworkLog.info("画面輝度を元に戻す end [" + script + "]");
            }

            @Override
            public void desiredGetDeviceNotificatable() {
                NetworkLog.info("プッシュ通知規定値取得 start");

                NotificationManagerCompat manager = NotificationManagerCompat.from(getContext());
                boolean isEnabled = manager.areNotificationsEnabled();

                // First argument always 0; second is 1 when notifications are enabled for the app,
                // otherwise 0.
                String script = String.format(Locale.JAPANESE, "responseGetDeviceNotificatable(%d, %d)", 0, isEnabled ? 1 : 0);
                postScript(script);

                NetworkLog.info("プッシュ通知規定値取得 end  [" + script + "]");
            }

            @Override
            public void desiredGetOfflineData(Map<String, String> parameters) {
                // Offline data is fetched on a new background thread, and the page gets no reply;
                // completion only shows up in the log.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkLog.info("get offline data start");

                        fetchOfflineData(parameters);

                        NetworkLog.info("get offline data end");
                    }
                }).start();
            }

            @Override
            public void desiredReboot() {
                reboot();
            }

            @Override
            public void desiredReproSetUserInfo(Map<String, String> parameters) {
                // User id and gender are applied only when present, each checked on its own; the
                // profile refresh runs in every case.
                String userID = SchemeParams.getUserId(parameters);
                if (userID != null) {
                    Repro.setUserID(userID);
                }
                UserProfileGender gender = SchemeParams.getGender(parameters);
                if (gender != null) {
                    Repro.setUserGender(gender);
                }

                // ユーザ情報の更新を通知.
                ReproUserManager.getInstance().refreshUserInfo();
            }

            @Override
            public void desiredHealthContents(Map<String, String> parameters) {
                // スキーマパラメータからセッション情報とコンテンツの種類を取得する.
                String sessionId = SchemeParams.getToken(parameters);
                SchemeParams.ContentsType contentsType = SchemeParams.getContentsType(parameters);

                // Each content type opens its own page; an unmatched type opens nothing but still
                // gets the completion reply.
                switch (contentsType) {
                    // ハート・トークの遷移先へ遷移する.
                    case HEART_TALK:
                        openHeartTalk(sessionId);
                        break;
                    // 薬剤師コラムの遷移先へ遷移する.
                    case PHAMACIST_COLUMN:
                        openPharmacistColumn(sessionId);
                        break;
                    // こころの休憩室の遷移先へ遷移する.
                    case HEART_REST_ROOM:
                        openHeartRestRoom(sessionId);
                        break;
                    // 感染症対策の遷移先へ遷移する.
                    case INFECTION:
                        openInfection(sessionId);
                        break;
                    default:
                        break;
                }

                // WebViewに完了を通知する.
                String script = String.format(Locale.JAPANESE, "responseHealthContents()");
                postScript(script);
            }

            @Override
            public void desiredPassCode(Map<String, String> parameters) {
                showPassCodeInput(parameters);
            }

            @Override
            public void desiredTakePhoto(Map<String, String> parameters) {
                takePhoto(parameters);
            }

            @Override
            public void desiredStartHealthAppLink(Map<String, String> parameters) {
                // The listener is registered before the sync starts. Failure shows the error text
                // for 5000 ms, success hides the banner after 2000 ms on the main looper, and
                // onCancel starts the pulsing banner.
                healthSyncManager.setSyncListener(new ActionCallback() {
                    @Override
                    public void onFailure() {
                        showAccessError();
                        NetworkLog.error("健康記録同期失敗");
                    }

                    @Override
                    public void onSuccess() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 同期成功時の処理
                                accessView.clearAnimation();
                                accessView.setVisibility(View.INVISIBLE);
                            }
                        }, hideDelayMillis);

                    }

                    @Override
                    public void onCancel() {
                        startAccessAnimation();
                    }
                });
                // The reply code 0 is sent right after the sync starts, through loadUrl directly
                // rather than postScript, so it does not report the sync outcome.
                healthSyncManager.syncHealthRecords(parameters);
                String script = String.format(Locale.JAPANESE,
                        "responseStartHealthAppLink(%d)", 0);
                mWebView.loadUrl("javascript:" + script);
                NetworkLog.info("健康記録同期 end [" + script + "]");
            }

            @Override
            public void desiredSetBadge(Map<String, String> parameters) {
                NetworkLog.info("バッジ設定 start [" + parameters + "]");

                // バッジ番号
                String countStr = SchemeParams.getCount(parameters);

                // An empty count leaves the badge unchanged; a positive count sets the badge to 1,
                // and zero or a negative count removes it.
                if (!countStr.isEmpty()) {
                    int count = Integer.parseInt(countStr);
                    if (count > 0) {
                        BadgeUtil.setBadgeCount(MyApplication.getAppContext(), 1);
                    } else {
                        BadgeUtil.removeBadge(MyApplication.getAppContext());
                    }
                }

                String script = String.format(Locale.JAPANESE, "setBadgeResponse()");
                postScript(script);

                NetworkLog.info("バッジ設定 end [" + script + "]");
            }

            @Override
            public void desiredStoreReviewRequest() {
                // レビュー要求ダイアログの表示
                requestReview();
            }

            @Override
            public void desiredStartUpBrowser(Map<String, String> parameters) {

                NetworkLog.info("StartUP Browser start");

                // スキーマパラメータからURLを取得
                Uri uri = Uri.parse(SchemeParams.getUrl(parameters));
                // 外部ブラウザを起動する
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
    }

    /**
     * SchemeParams picks the dialog to show from the request code.
     */
    private void showPermissionDialog(int requestCode) {
        // 権限が無い場合に設定ダイアログを表示
        showDialog(SchemeParams.getPermissionDialogMessage(requestCode));
    }

    /**
     * ダイアログ表示.
     * @param message メッセージ.
     */
    private void showMessageDialog(String message) {
        // The shown dialog is kept in the dialog field.
        dialog = SplashErrorDialog.newInstance(message);

        showDialog(dialog);
    }

    /**
     * ポップアップWebViewを表示します。
     *
     * @param resultMsg リンク遷移のレスポンス
     */
    private void openPopupWindow(Message resultMsg) {

        // Built once and reused. It gets the same " N_RPR" user-agent suffix and the same
        // API-dependent client as the main view, so app-scheme links inside the popup are also
        // dispatched.
        if (popupWebView == null) {
            popupWebView = new WebView(getContext());
            String userAgent = popupWebView.getSettings().getUserAgentString();
            popupWebView.getSettings().setUserAgentString(userAgent + " N_RPR");
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            WebViewClient client;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                client = new ModernWebViewClient();
            } else {
                client = new LegacyWebViewClient();
            }
            popupWebView.setWebViewClient(client);
            Repro.startWebViewTracking(popupWebView, client);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mPopupContainerView.addView(popupWebView);
        }

        // Handing popupWebView to the transport and then sending the message completes WebView's
        // onCreateWindow handoff, so the new window's content loads into the popup.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupWebView);
        resultMsg.sendToTarget();

        // Showing the container is what closePopupWebView later checks and reverses.
        mPopupContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * WebViewの設定を行います。
     * ユーザーエージェント、JavaScript、ポップアップの取り回し、
     * ジオロケーションの権限処理を設定します。
     */
    private void setupWebView() {

        // The original user agent is read before the suffix is added, so ApiClient receives it
        // without " N_RPR".
        String userAgent = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(userAgent + " okusuriplusappli/v4.1.36 N_RPR");
        // APIクライアントにユーザーエージェントを設定.
        ApiClient.setAccessToken(userAgent + " okusuriplusappli/v4.1.36");
        mWebView.setWebViewClient(new WebViewClient() {
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with setJavaScriptCanOpenWindowsAutomatically, this routes window.open and
        // new-window links to onCreateWindow instead of the current view.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                // WebViewのタッチイベントを無効化
                mWebView.removeView(popupOverlay);
                popupOverlay = new View(getContext());
                popupOverlay.setBackgroundColor(Color.argb(127, 0, 0, 0));
                mWebView.addView(popupOverlay);
                popupOverlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning true consumes every touch, so the main page cannot be used
                        // while the popup is open.
                        return true;
                    }
                });

                openPopupWindow(resultMsg);
                // Returning true tells WebView the new window has been supplied.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // 位置情報の権限が未許可の場合は要求する
                if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // When permission is missing it is requested with code 0, and the callback is
                    // not invoked on this path; when it was already granted, access is allowed
                    // without being retained.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                } else {
                    // permission既許可の場合
                    callback.invoke(origin, true, false);
                }
            }
        });

        WebViewClient client;
        // API 24 (N) chooses between the request-based and string-based client callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client = new ModernWebViewClient();
        } else {
            client = new LegacyWebViewClient();
        }
        mWebView.setWebViewClient(client);
        // Starts the analytics SDK's WebView tracking with the client that was just installed.
        Repro.startWebViewTracking(mWebView, client);
    }

    private void onAppLaunch() {

        NetworkLog.info("アプリ起動処理 start");
        setupWebView();

        // スプラッシュの種類.
        int splashIndex;

        // Splash type 2 is used only when there is no deep link and the version check has no other
        // listener registered; every other case uses type 1.
        String url = ((MainActivity)getActivity()).resolveDeepLink(false);
        if (url.isEmpty() && !VersionCheckUseCase.getInstance().hasOtherListener(useCaseListener)) {
            splashIndex = 2;
        }else {
            splashIndex = 1;
        }

        // When both restart flags are set, the page is reloaded instead of running the version
        // check; both flags are cleared afterwards so the next launch takes the normal path.
        if (MainActivity.restartRequested && MyApplication.restartRequested) {
            reboot();
        } else {
            startDataUseCase();
        }

        MainActivity.restartRequested = false;
        MyApplication.restartRequested = false;

        // The splash and its timer start only when no splash is tracked. After 16000 ms
        // onStartupTimeout runs on the Timer's own thread, and then the timer cancels itself.
        if (splashFragment == null) {

            // スプラッシュ表示とタイムアウト監視の開始.
            splashFragment = showSplash(splashIndex);
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    onStartupTimeout();
                    timer.cancel();
                }
            };
            timer.schedule(task, 16000);
        }

        NetworkLog.info("アプリ起動処理 end");
    }

    /**
     * UseCaseのリスナーを設定して処理を開始します。
     */
    private void startDataUseCase() {

        // The listener is set before checkVersion so the result reaches useCaseListener, and the
        // timestamp-save flag is raised on every run.
        VersionCheckUseCase.getInstance().setListener(useCaseListener);
        VersionCheckUseCase.pendingTimestampSave = true;
        VersionCheckUseCase.getInstance().checkVersion();
    }

    /**
     * スプラッシュ表示.
     * @param splashIndex スプラッシュの種類.
     * @return 表示したスプラッシュ.
     */
    private SplashFragment showSplash(final int splashIndex) {

        // フラグメントマネージャ取得.
        FragmentManager manager = getFragmentManager();

        // An existing splash under the "SplashDialog" tag is dismissed first, so only one splash
        // is ever shown.
        SplashFragment dialog = (SplashFragment) manager.findFragmentByTag("SplashDialog");

        if (dialog != null) {

            // 表示中のスプラッシュを破棄.
            dialog.dismiss();
        }

        dialog = SplashFragment.newInstance(splashIndex);
        // フラグメント表示.
        dialog.show(manager, "SplashDialog");

        return dialog;
    }

    /**
     * アクセス中表示のアニメーションを開始します。
     */
    private void startAccessAnimation() {

        // Returns quietly before the view is bound or if the handler is missing.
        if (accessView == null || accessHandler == null) {
            // accessViewまたはaccessHandlerがnullの場合、処理を中止します。
            return;
        }

        // 古いHandlerの処理をキャンセル
        accessHandler.removeCallbacks(hideAccessRunnable);

        // アニメーションを設定
        // アルファ値を0.7から0.0までの範囲で変化させるアニメーションを作成します。
        Animation alphaAnim = new AlphaAnimation(animationStartAlpha, animationEndAlpha);
        alphaAnim.setDuration(animationDurationMillis); // アニメーションの完了時間を設定します。
        alphaAnim.setRepeatCount(Animation.INFINITE); // アニメーションを無限ループさせます。
        alphaAnim.setRepeatMode(Animation.REVERSE); // アニメーションを反復するたびに逆方向に再生します。
        accessText.setText(R.string.health_msg);
        accessView.setVisibility(View.VISIBLE);
        accessView.startAnimation(alphaAnim);
    }

    /**
     * アニメーションを止めてエラーメッセージを表示し、一定時間後に非表示にします。
     */
    private void showAccessError() {
        if (accessView == null || accessHandler == null) {
            // accessViewまたはaccessHandlerがnullの場合、処理を中止します。
            return;
        }

        // Stops the pulse, swaps in the error text and schedules hideAccessRunnable after
        // errorHideDelayMillis, 5000 ms.
        accessView.clearAnimation(); // アニメーションをクリアします。
        accessText.setText(R.string.health_err_msg);
        accessHandler.postDelayed(hideAccessRunnable, errorHideDelayMillis); // 指定された遅延時間の後にhideAccessRunnableを実行します。
    }

    /**
     * 取得失敗時のダイアログ表示を行います。
     *
     */
    private void showConnectionError(int errCode, int type) {

        // The numeric code is only logged; the dialog shows the resource text passed as type, such
        // as the SSL or WebView error-code label.
        AppLog.debug("errCode:" + errCode);

        String errorMessage = getString(R.string.dialog_connection_err_msg) + "\n";

        errorMessage += getString(type) + "\n\n"
                + getString(R.string.offline_msg);

        errorOccurred = true;
        ConfirmDialog dialog = ConfirmDialog.newInstance(errorMessage
                , getString(R.string.disp_offline)
                , getString(R.string.retry));

        // Positive opens the offline user list; negative reloads through reboot instead of
        // repeating the version check.
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            // オフライン表示.
            @Override
            public void onPositive() { showOfflineUserSelect(); }

            // リトライ.
            @Override
            public void onNegative() { reboot(); }
        });
        showDialog(dialog);

        // Keeps the splash from being dismissed by a later onPageFinished while this dialog is up.
        errorDialogShown = true;
    }

    /**
     * データ取得のエラーメッセージから必要な部分を取り出します。
     *
     * @param error データ取得エラーメッセージ
     * @return ユーザー向けのエラーメッセージ
     */
    private String getErrorMessage(Object error) {

        // Starts from the connection message and unknown code, and at most one branch replaces
        // them. A SocketTimeoutException gives the timeout message plus the timeout code; any
        // unlisted error keeps the defaults.
        String errorMessage = getString(R.string.dialog_connection_err_msg);
        String errorCode = getString(R.string.alert_native_unknown_error_code);

        if (error instanceof UnknownHostException) {
            errorCode = getString(R.string.alert_native_unknownhost_error_code);
        }

        if (error instanceof ConnectException) {
            errorCode = getString(R.string.alert_native_connect_error_code);
        }

        if (error instanceof SocketTimeoutException) {
            errorMessage = getString(R.string.dialog_timeout_err_msg);
            errorCode = getString(R.string.alert_native_timeout_error_code);
        }

        errorMessage += "\n" + errorCode;

        return errorMessage;
    }

    /**
     * ローカルストレージデータを取得してJSに送ります。
     *
     * @param parameter スキーマパラメータ
     */
    private void getLocalStorage(Map<String, String> parameter) {

        // Reads through KeyValueBridge and returns the value to the page; the value is also
        // logged.
        String value = KeyValueBridge.getValue(getContext(), parameter);

        String script = String.format(Locale.JAPANESE, "getLocalStorageData('%s')", escapeJs(value));
        postScript(script);

        NetworkLog.info("ローカルストレージデータ取得 [" + parameter + "][" + value + "]");
    }

    /**
     * 複数のローカルストレージデータを取得してJSに送ります。
     *
     * @param parameter スキーマパラメータ
     */
    private void getLocalStorageMultiple(Map<String, String> parameter) {

        String value = KeyValueBridge.getValues(getContext(), parameter);

        String script = String.format(Locale.JAPANESE, "getLocalStorageDataForMultiple('%s')", escapeJs(value));
        postScript(script);

        NetworkLog.info("複数ローカルストレージデータ取得 [" + parameter + "][" + value + "]");
    }

    /**
     * ローカルストレージデータを保存し、JSに通知します。
     *
     * @param parameter スキーマパラメータ
     */
    private void saveLocalStorage(Map<String, String> parameter) {

        KeyValueBridge.setValue(getContext(), parameter);

        // Saves, then calls the page function through loadUrl directly rather than postScript.
        mWebView.loadUrl("javascript:setLocalStorageData()");

        NetworkLog.info("ローカルストレージデータ保存 [" + parameter + "]");
    }

    /**
     * 複数のローカルストレージデータを保存し、JSに通知します。
     *
     * @param parameter スキーマパラメータ
     */
    private void saveLocalStorageMultiple(Map<String, String> parameter) {

        KeyValueBridge.setValues(getContext(), parameter);

        mWebView.loadUrl("javascript:setLocalStorageDataForMultiple()");

        NetworkLog.info("複数ローカルストレージデータ保存 [" + parameter + "]");
    }

    /**
     * オフラインデータを保存します.
     *
     * @param result JSON.
     */
    private void saveOfflineData(String result) {

        // Example: an offline_data_list of [{"jpo_user_id":"7","user_name":"A"}] stores
        // USER_ID_LIST as {"user_id_list":[{"user_id":"7","name":"A"}]} and the whole array as
        // OFFLINE_VIEW_DATA. Missing fields become empty strings through optString.
        try {
            JSONObject root = new JSONObject(result);
            JSONObject response = root.optJSONObject("response");

            // Without a response object nothing is stored, so the old update time remains and
            // loadOfflineData retries later.
            if (response == null) { return; }

            // オフラインデータ.
            JSONArray array = response.optJSONArray("offline_data_list");

            JSONArray userIdArray = new JSONArray();

            // A missing offline_data_list leaves array null; the resulting exception is caught
            // below, and nothing is stored.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);

                JSONObject userIdObject = new JSONObject();
                userIdObject.put("user_id", object.optString("jpo_user_id"));
                userIdObject.put("name", object.optString("user_name"));

                userIdArray.put(userIdObject);
            }

            // ユーザID.
            JSONObject userIdListObject = new JSONObject();
            userIdListObject.put("user_id_list", userIdArray);

            // 保存.
            PrefsUtil.putPreference("USER_ID_LIST", userIdListObject.toString(), getContext());
            PrefsUtil.putPreference("OFFLINE_VIEW_DATA", array.toString(), getContext());

            // The time is written only after both data entries, so a failure in between leaves the
            // earlier fetch time in place.
            Date currentDate = new Date();

            // 取得日時の保存
            PrefsUtil.putPreference("LAST_OFFLINE_UPDATE_DATE_TIME", dateFormat.format(currentDate), getContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * スプラッシュを閉じます。
     */
    private void dismissSplash() {

        // While an error dialog is showing, the splash stays up, but startupPending is cleared in
        // every case.
        if (!errorDialogShown) {
            if (splashFragment != null) {
                splashFragment.onDismiss(splashFragment.getDialog());
                splashFragment = null;
            }
        }

        startupPending = false;
    }

    /**
     * 起動タイムアウト時の処理.
     */
    private void onStartupTimeout() {

        // フォアグラウンドの場合.
        if (MainActivity.isForeground()) {

            // In the foreground, a prior error means its dialog already explains the state, so the
            // timeout does nothing.
            if (errorOccurred) {
                return;
            }

            // The splash is dismissed but the field is not cleared, so later error callbacks still
            // see it as non-null.
            if (splashFragment != null) {
                splashFragment.dismiss();
            }

            // If no page has finished yet, an error log is sent through ApiClient and a dialog
            // tells the user to exit or continue.
            if (startupPending) {
                ApiClient apiClient = new ApiClient();
                apiClient.setListener(createGatewayListener());
                apiClient.outputLog("20000"
                        , "WebViewFragment"
                        , "removeSplashError"
                        , "タイマーにてスプラッユ画面削除 ダイアログ表示");
                String message = "アプリのトップ画面が表示されていない場合は「アプリ終了」をタップし、通信環境をご確認のうえ、再度お試しください。\n表示されている場合は「続行」をタップし、そのままご利用ください。";
                showMessageDialog(message);
            }

        }else {
            // In the background, the process is killed through mainHandler instead of showing a
            // dialog.
            NetworkLog.info("バックグラウンド待機\u3000killProcess実行");

            // アプリ強制終了.
            mainHandler.post(() -> killAppInBackground());
        }
    }

    /**
     * ログ送信Listener.
     */
    private GatewayResponseListener createGatewayListener() {
        return new GatewayResponseListener() {

            @Override
            public void didFinish(GatewayResponseData data) {
                // Only the response status of the sent log is recorded; failures are ignored.
                NetworkLog.info(data.getResponse().getStatus());
            }

            @Override
            public void didFailed(Object error) {
            }
        };
    }

    /**
     * アプリ終了.
     */
    private static void killAppInBackground() {
        // Ends the app's own process immediately without finishing activities.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * アプリ終了.
     */
    public void finishApp() {

        // Finishes the host activity when attached; without one, the process is killed on
        // mainHandler's thread.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        } else {
            mainHandler.post(() -> killApp());
        }
    }

    /**
     * アプリ強制終了.
     */
    private static void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Click handler bound by ButterKnife; it simply closes the popup.
     */
    @OnClick
    public void onClickClosePopupWebView() {
        closePopupWebView();
    }

    private void closePopupWebView() {
        // Acts only while the popup container is visible. It hides the container, destroys and
        // nulls the popup, then removes the overlay so the main page takes touches again.
        if (mPopupContainerView.getVisibility() == View.VISIBLE) {
            // WebViewのタッチイベント有効化
            mPopupContainerView.setVisibility(View.INVISIBLE);
            mPopupContainerView.removeView(popupWebView);
            mPopupTitleTextView.setVisibility(View.INVISIBLE);
            popupWebView.destroy();
            popupWebView = null;
            mWebView.removeView(popupOverlay);
            popupOverlay.setOnTouchListener(null);
            popupOverlay = null;
        }
    }

    /**
     * レビュー要求ダイアログを表示します。
     */
    public void requestReview() {
        // GooglePlayのレビューを取得
        ReviewManager manager = ReviewManagerFactory.create(getContext());
        // レビュー情報を要求
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // レビュー要求のダイアログ表示
        request.addOnCompleteListener(task -> launchReviewFlow(manager, task));
    }

    /**
     * Review Dialogの表示.
     * @param task レビュー情報の取得結果.
     */
    private void launchReviewFlow(ReviewManager manager, Task<ReviewInfo> task) {
        // A failed request is ignored without notice; on success the Play review flow is launched
        // over the host activity.
        if (task.isSuccessful()) {

            ReviewInfo reviewInfo = task.getResult();
            manager.launchReviewFlow(getActivity(), reviewInfo);
        }
    }

    /**
     * カメラ/画像選択の結果を受け取ります。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a user cancel, is logged and the page gets no reply.
        if (resultCode != Activity.RESULT_OK) {
            NetworkLog.info("カメラ/画像選択 cancel");
            return;
        }
        // The encoder turns the returned intent into a code, path and Base64 text, which
        // sendImageResult posts to the page.
        PhotoEncoder encoder = new PhotoEncoder();
        encoder.setListener((code, filePath, base64) -> sendImageResult(code, filePath, base64));
        encoder.encodeActivityResult(getContext(), requestCode, data);
    }

    /**
     * 画面を生成します。
     * @param inflater レイアウトビルダ.
     * @param container 親コンテナ.
     * @param savedInstanceState セーブデータ.
     * @return このクラスのView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Views must be bound before onAppLaunch, because setupWebView configures mWebView.
        ButterKnife.bind(this, rootView);

        mPopupTitleTextView.setVisibility(View.INVISIBLE);

        onAppLaunch();

        // Created after onAppLaunch, handing MainActivity's requestGoogleAccount to the use case
        // as a method reference.
        healthSyncManager = new HealthRecordSyncUseCase(getContext(), ((MainActivity)getActivity())::requestGoogleAccount);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the lock flag set when the camera or image chooser was launched.
        MyApplication.setPassCodeLocked(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
