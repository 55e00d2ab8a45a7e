/*
 * Asks the server for the app's version status and related settings, and answers one DataCallback.
 * checkVersion sends the request through ApiClient. On a success code it keeps the front
 * timestamp, saves the timeouts and the offline-data interval, and passes either a
 * ForceUpdateDialog when the version is not current or null. The timestamp is exposed through
 * getTimestampParam, and the static pendingTimestampSave flag makes the next successful check
 * persist it once. setListener must be called before checkVersion, because the listener is read
 * when the request starts.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import dialogs.ForceUpdateDialog;

import app.util.ApiClient;
import app.util.PrefsUtil;

import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseData;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseListener;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.RemoteConfigManager;
import jp.co.rallaza.jpokusuri.MyApplication;

public class VersionCheckUseCase {

    private static VersionCheckUseCase instance = new VersionCheckUseCase();
    /**
     * Set true elsewhere to request a save, and cleared as soon as the next successful check
     * stores the parameter.
     */
    public static boolean pendingTimestampSave = false;

    private final String timestampParam = "&front_timestamp=";

    /**
     * Empty until the first successful check, then replaced by each later one.
     */
    private String frontTimestamp = "";

    private DataCallback listener;

    /**
     * Values match the server's version-check result string; only Latest's value is compared.
     */
    private enum VersionCheckResult {
        Latest("1"),
        Old("2");

        private final String value;

        VersionCheckResult(String value) {
            this.value = value;
        }

        private String getValue() {
            return this.value;
        }
    }

    /**
     * Only Force's value is compared, so any other notice type gives a dialog that is not forced.
     */
    private enum UpdateNoticeType {
        UnForce("1"),
        Force("2");

        private final String value;

        UpdateNoticeType(String value) {
            this.value = value;
        }

        private String getValue() {
            return this.value;
        }
    }

    public VersionCheckUseCase() {
    }

    public static VersionCheckUseCase getInstance() {
        return instance;
    }

    public void checkVersion() {
        // The answer goes to the listener set when this check was asked for, not to one set later.
        final DataCallback listener = this.listener;
        ApiClient apiClient = new ApiClient();
        apiClient.setListener(new GatewayResponseListener() {
            public void didFinish(GatewayResponseData data) {
                // A non-success response code skips all saving and falls through to
                // onSuccess(null), the same answer an up-to-date app gets.
                if (data.getResponseCode().equals(GatewayResponseData.StatusCode.Success.getString())) {
                    frontTimestamp = data.getFrontTimestamp();
                    if (pendingTimestampSave) {
                        // frontTimestamp has just been updated, so the saved parameter carries the
                        // new timestamp.
                        PrefsUtil.putPreference("FRONT_TIMETAMP_KEY", getTimestampParam(), MyApplication.getAppContext());
                        pendingTimestampSave = false;
                    }
                    PrefsUtil.putPreference("API_CON_TIMEOUT_KEY", data.getAndroidConnectionTimeout(), MyApplication.getAppContext());
                    PrefsUtil.putPreference("API_READ_TIMEOUT_KEY", data.getAndroidReadTimeout(), MyApplication.getAppContext());
                    RemoteConfigManager.getInstance().setValue("OFFLINE_DATA_INTERVAL", data.getInterval());

                    // Any result other than "1", whether "2" or an unknown value, yields a dialog.
                    if (!data.getVersionCheckResult().equals(VersionCheckResult.Latest.getValue())) {
                        ForceUpdateDialog dialog = ForceUpdateDialog.newInstance(data.getUpdateMessage(),
                                data.getUpdateNoticeType().equals(UpdateNoticeType.Force.getValue()));
                        listener.onSuccess(dialog);
                        return;
                    }
                }
                listener.onSuccess(null);
            }

            public void didFailed(Object object) {
                // The failure object from ApiClient is passed on unchanged.
                listener.onFailure(object);
            }
        });
        apiClient.checkAppVersion();
    }

    public String getTimestampParam() {
        // For example, a timestamp of 123 gives "&front_timestamp=123".
        return timestampParam + frontTimestamp;
    }

    public boolean hasOtherListener(DataCallback listener) {
        synchronized(this) {
            // True only when a different non-null listener is set; the same listener, or no
            // listener at all, gives false.
            if (this.listener != null && this.listener != listener) {
                return true;
            }
            return false;
        }
    }

    public void setListener(DataCallback listener) {
        this.listener = listener;
    }
}
