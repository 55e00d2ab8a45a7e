/*
 * Holds one decoded reply from the gateway server. Gson fills each private field from the JSON key
 * named in its @SerializedName, and callers read the values through getters. Every leaf value is
 * kept as a String, so values such as the timeouts and the offline data interval must be parsed by
 * the caller. The nested error and response objects decode into the inner classes
 * ResponseErrorData and ResponseData.
 */
package jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository;

import com.google.gson.annotations.SerializedName;

/**
 * ゲートウェイサーバーのレスポンスクラス
 */
public class GatewayResponseData {
    /**
     * Both timeouts arrive as text; nothing here checks that they hold numbers or says what unit
     * they use.
     */
    @SerializedName("android_connection_timeout")
    private String androidConnectionTimeout;
    @SerializedName("android_read_timeout")
    private String androidReadTimeout;

    /**
     * Pairs each outcome with its wire text, Success with "1" and Fail with "2"; getString returns
     * that text so it can be compared with a String field of the reply.
     */
    public enum StatusCode {
        Success("1"), Fail("2");

        private final String text;

        StatusCode(String text) {
            this.text = text;
        }

        public String getString() {
            return this.text;
        }
    }

    /**
     * Stays null when the reply has no "error" key, since Gson leaves absent fields unset.
     */
    @SerializedName("error")
    private ResponseErrorData errorData;

    @SerializedName("front_timestamp")
    private String frontTimestamp;

    @SerializedName("response")
    private ResponseData response;

    @SerializedName("response_code")
    private String responseCode;

    @SerializedName("offline_data_interval")
    private String interval;

    public String getAndroidConnectionTimeout() {
        return androidConnectionTimeout;
    }

    public String getAndroidReadTimeout() {
        return androidReadTimeout;
    }

    public ResponseErrorData getErrorData() {
        return errorData;
    }

    public String getFrontTimestamp() {
        return frontTimestamp;
    }

    public ResponseData getResponse() {
        return response;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public class ResponseErrorData {
        @SerializedName("code")
        private String errCode;

        @SerializedName("message")
        private String errMessage;

        public String getErrCode() {
            return errCode;
        }

        public String getErrMessage() {
            return errMessage;
        }
    }

    public class ResponseData {
        @SerializedName("status")
        private String status;

        @SerializedName("medicine_info")
        private String medicineInfo;

        @SerializedName("export_data")
        private String exportData;

        public String getExportData() {
            return exportData;
        }

        public String getMedicineInfo() {
            return medicineInfo;
        }

        public String getStatus() {
            return status;
        }
    }

    public String getInterval() {
        return this.interval;
    }

    /**
     * The only setter, so interval is the one value a caller can replace after decoding.
     */
    public void setInterval(String val) {
        this.interval = val;
    }

    @SerializedName("update_message")
    private String updateMessage;

    public String getUpdateMessage() {
        return updateMessage;
    }

    @SerializedName("update_notice_type")
    private String updateNoticeType;

    public Object getUpdateNoticeType() {
        return updateNoticeType;
    }

    @SerializedName("version_check_result")
    private String versionCheckResult;

    public String getVersionCheckResult() {
        return versionCheckResult;
    }
}
