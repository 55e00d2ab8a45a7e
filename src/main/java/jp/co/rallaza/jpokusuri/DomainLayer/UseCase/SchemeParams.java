/*
 * Reads typed values out of the parameter maps built from app-scheme URLs, and builds camera or
 * gallery intents after checking runtime permissions. Most getters look up a fixed key and return
 * the raw string, or null when the key is absent; the rest convert the value. A numeric request
 * code selects both the intent to build and the permission message to show. The nested
 * ContentsType enum is indexed by a numeric parameter, so the order of its constants is part of
 * the parameter format.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import dialogs.SettingsDialog;

import io.repro.android.user.UserProfileGender;

import java.util.Map;

import jp.co.rallaza.jpokusuri.R;

import util.IntentFactory;

public class SchemeParams {
    /**
     * Map keys used by the getters. Some keys repeat: mode and modeAlt, token and tokenAlt, and
     * urlParam and pageUrl hold the same text, so their getters return the same value.
     */
    private static String sessionId = "session_id";
    private static String recipient = "to";
    private static String userId = "user_id";
    private static String gender = "gender";
    private static String target = "target";
    private static String close = "close";
    private static String urlParam = "url";
    private static String token = "token";
    private static String accessToken = "access_token";
    private static String isForce = "is_force";
    private static String alignmentId = "alignment_id";
    private static String isImport = "is_import";
    private static String getType = "get_type";
    private static String mode = "mode";
    private static String modeAlt = "mode";
    private static String ratio = "ratio";
    private static String jpoUserId = "jpo_user_id";
    private static String noticeId = "notice_id";
    private static String publicationDate = "publication_date";
    private static String contentsType = "contents_type";
    private static String count = "count";
    private static String tokenAlt = "token";
    private static String weightLinkFlag = "weight_link_flag";
    private static String pedometerLinkFlag = "pedometer_link_flag";
    private static String bloodPressureLinkFlag = "blood_pressure_link_flag";
    private static String glucoseLinkFlag = "glucose_link_flag";
    private static String weightFrom = "weight_from";
    private static String pedometerFrom = "pedometer_from";
    private static String bloodPressureFrom = "blood_pressure_from";
    private static String glucoseFrom = "glucose_from";
    private static String pageUrl = "url";
    private static String title = "title";
    private static String cookie = "cookie";

    public static String getSessionId(Map<String, String> params) { return params.get(sessionId); }

    public static String getPublicationDate(Map<String, String> params) { return params.get(publicationDate); }

    public static String getTokenValue(Map<String, String> params) { return params.get(tokenAlt); }

    /**
     * Float.parseFloat throws NullPointerException when ratio is absent and NumberFormatException
     * when it is not a number; for example "0.5" gives 0.5f.
     */
    public static Float getRatio(Map<String, String> params) { return Float.parseFloat(params.get(ratio)); }

    public static String getUrl(Map<String, String> params) {
        return params.get(urlParam);
    }
    public static String getTo(Map<String, String> params) { return params.get(recipient); }
    public static String getUserId(Map<String, String> params) { return params.get(userId); }
    public static String getWeightFrom(Map<String, String> params) { return params.get(weightFrom); }
    public static String getWeightLinkFlag(Map<String, String> params) { return params.get(weightLinkFlag); }
    /**
     * Requires both the camera permission and the image storage permission; if either is missing,
     * SecurityException is thrown before any intent is built. Above API level 32 (S_V2) the
     * storage permission checked is READ_MEDIA_IMAGES, otherwise WRITE_EXTERNAL_STORAGE.
     */
    private static Intent createCameraIntent(Context context) throws SecurityException {
        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(context, Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED
                || storagePermission != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        return IntentFactory.createCameraIntent(context);
    }

    /**
     * Needs only the storage permission, chosen by API level as in createCameraIntent.
     */
    private static Intent createGalleryIntent(Context context) throws SecurityException {
        if (ContextCompat.checkSelfPermission(context, Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        return IntentFactory.createGalleryIntent();
    }

    /**
     * Code 1001 builds the camera intent and 1002 the gallery intent, and any other code throws
     * IllegalArgumentException. A missing permission surfaces as SecurityException from the
     * helpers.
     */
    public static Intent createIntent(Context context, int code) throws Exception {
        switch (code) {
            case 1001:
                return createCameraIntent(context);
            case 1002:
                return createGalleryIntent(context);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Makes the same API-level choice of storage permission as the intent builders, but reports
     * the result as a boolean instead of throwing.
     */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Code 1001 picks the photo message and 1003 the camera message; every other code, including
     * 1002, gets the library message.
     */
    public static SettingsDialog getPermissionDialogMessage(int code) {
        return SettingsDialog.newInstance(code == 1001 ? R.string.permission_dialog_msg_photo : (code == 1003) ? R.string.permission_dialog_msg_camera : R.string.permission_dialog_msg_lib);
    }

    public static String getAccessToken(Map<String, String> params) { return params.get(accessToken); }

    public static String getAlignmentId(Map<String, String> params) { return params.get(alignmentId); }

    public static String getBloodPressureFrom(Map<String, String> params) { return params.get(bloodPressureFrom); }

    public static String getBloodPressureLinkFlag(Map<String, String> params) { return params.get(bloodPressureLinkFlag); }

    /**
     * getMode and getModeSecondary read the same key, so both return the same value.
     */
    public static String getMode(Map<String, String> params) { return params.get(modeAlt); }

    public static String getClose(Map<String, String> params) { return params.get(close); }

    public static String getTitle(Map<String, String> params) { return params.get(title); }

    public static String getPageUrl(Map<String, String> params) { return params.get(pageUrl); }

    public static String getTarget(Map<String, String> params) { return params.get(target); }

    public static String getCookie(Map<String, String> params) { return params.get(cookie); }

    /**
     * The parameter is read as an ordinal: "0" gives HEART_REST_ROOM and "3" gives
     * PHAMACIST_COLUMN. A missing value makes parseInt throw NumberFormatException, and a number
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static ContentsType getContentsType(Map<String, String> params) {
        String param = params.get(contentsType);
        return ContentsType.values()[Integer.parseInt(param)];
    }

    public static String getToken(Map<String, String> params) { return params.get(token); }

    /**
     * Maps "0" to MALE, "1" to FEMALE and "9" to OTHER. A missing key or any other value returns
     * null, so callers must handle null.
     */
    public static UserProfileGender getGender(Map<String, String> params) {
        String param = params.get(gender);
        if (param == null) {
            return null;
        }
        switch (param) {
            case "0":
                return UserProfileGender.MALE;
            case "1":
                return UserProfileGender.FEMALE;
            case "9":
                return UserProfileGender.OTHER;
            default:
                return null;
        }
    }

    public static String getGlucoseFrom(Map<String, String> params) { return params.get(glucoseFrom); }

    public static String getGlucoseLinkFlag(Map<String, String> params) { return params.get(glucoseLinkFlag); }

    public static String getModeSecondary(Map<String, String> params) { return params.get(mode); }

    public static String getIsForce(Map<String, String> params) { return params.get(isForce); }

    public static String getIsImport(Map<String, String> params) { return params.get(isImport); }

    public static String getJpoUserId(Map<String, String> params) { return params.get(jpoUserId); }

    /**
     * Returns true only for the exact text "1". A missing key or any other value, such as "true",
     * gives false, and null never reaches equals as the receiver.
     */
    public static Boolean isGetType(Map<String, String> params) {
        return "1".equals(params.get(getType));
    }

    public static String getCount(Map<String, String> params) {
        return params.get(count);
    }

    /**
     * The order of the constants defines the numeric codes read by getContentsType, so reordering
     * or inserting constants changes which content a given number selects.
     */
    public enum ContentsType {
        HEART_REST_ROOM,
        HEART_TALK,
        INFECTION,
        PHAMACIST_COLUMN
    }

    public static String getNoticeId(Map<String, String> params) { return params.get(noticeId); }

    public static String getPedometerFrom(Map<String, String> params) { return params.get(pedometerFrom); }

    public static String getPedometerLinkFlag(Map<String, String> params) { return params.get(pedometerLinkFlag); }
}
