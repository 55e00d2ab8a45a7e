/*
 * Routes app-scheme URLs to a SchemeDispatchListener. handleUrl strips the fixed root prefix,
 * takes the action name before the first question mark and parses the parameters into a map. It
 * hands both to dispatch, which calls the one listener method that matches the action. The
 * another_web_view and browser actions use a different parameter parser from the rest. The static
 * helpers test whether a URL uses the app scheme or starts exactly at one of two fixed origins.
 * setListener must be called before handleUrl, since dispatch calls the listener without checking
 * it.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import java.util.Map;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.SchemeDispatchListener;

import app.util.NetworkLog;

import helpers.SchemeParamParser;

public class SchemeDispatcher {

    /**
     * Action names are compared against the path after the root. They are compile-time constants,
     * which lets the switch in dispatch use them as case labels.
     */
    private final String cameraAction = "camera";
    private final String anotherCameraAction = "another_camera";
    private final String libraryAction = "library";
    private final String qrcodeAction = "qrcode";
    private final String jancodeAction = "jancode";

    private final String importAction = "import";
    private final String exportAction = "export";
    private final String mynaportalImportAction = "mynaportalImport";
    private final String mynaportalExportAction = "mynaportalExport";

    private final String setLocalStorageAction = "set_local_storage";
    private final String setLocalStorageForMultipleAction = "set_local_storage_for_multiple";
    private final String getLocalStorageAction = "get_local_storage";
    private final String getLocalStorageForMultipleAction = "get_local_storage_for_multiple";

    private final String setAlreadyReadAction = "set_already_read";
    private final String getAlreadyReadAction = "get_already_read";

    private final String setBrightnessAction = "set_brightness";
    private final String restoreBrightnessAction = "restore_brightness";

    private final String isEnableNfcAction = "is_enable_nfc";
    private final String getNfcDataAction = "get_nfc_data";
    private final String licenseAction = "license";
    private final String passcodeAction = "passcode";

    private final String exitAction = "exit";
    private final String rebootAction = "reboot";

    private final String healthContentsAction = "health_contents";
    private final String setBadgeAction = "set_badge";
    private final String startHealthAppLinkAction = "start_health_app_link";

    private final String getDeviceNotificatableAction = "get_device_notificatable";
    private final String getDeviceInfoAction = "get_device_info";
    private final String sendDeviceLogAction = "send_device_log";

    private final String reproSetUserInfoAction = "repro/setUserInfo";

    private final String anotherWebViewAction = "another_web_view";
    private final String navigateAction = "navigate";
    private final String anotherWebViewCloseAction = "another_web_view_close";
    private final String phpSessionIdAction = "phpsesid";

    /**
     * Receives every dispatched action; it stays null until setListener is called.
     */
    private SchemeDispatchListener listener = null;

    private final String browserAction = "browser";

    private final String getOfflineDataAction = "get_offline_data";
    private final String storeReviewRequestAction = "store_review_request";

    /**
     * Calls exactly one listener method for each known action and ignores any other name. A switch
     * on a String compares with equals, so action names are case-sensitive.
     */
    private void dispatch(String action, Map<String, String> params) {

        switch (action) {
            case cameraAction:
                listener.desiredTakePhoto(params);
                // Only the two camera actions are logged, and only after the listener returns.
                NetworkLog.info("カメラ起動:[" + action + "]");
                break;
            case anotherCameraAction:
                // The code 1001 here and 1002 for the library action are the request codes that
                // SchemeParams.createIntent maps to the camera and gallery intents.
                listener.desiredMedia(1001);
                NetworkLog.info("カメラ起動:[" + action + "]");
                break;
            case libraryAction:
                listener.desiredMedia(1002);
                break;
            case qrcodeAction:
                listener.desiredQr();
                break;
            case jancodeAction:
                listener.desiredJanCode();
                break;
            case importAction:
                listener.desiredImport();
                break;
            case exportAction:
                listener.desiredExport(params);
                break;
            case mynaportalImportAction:
                listener.desiredMynaportalImport(params);
                break;
            case mynaportalExportAction:
                listener.desiredMynaportalExport(params);
                break;
            case setLocalStorageAction:
                listener.desiredSetStorage(params);
                break;
            case setLocalStorageForMultipleAction:
                listener.desiredSetStorageForMultiple(params);
                break;
            case getLocalStorageAction:
                listener.desiredGetStorage(params);
                break;
            case getLocalStorageForMultipleAction:
                listener.desiredGetStorageForMultiple(params);
                break;
            case setAlreadyReadAction:
                listener.desiredSetNoticeRead(params);
                break;
            case getAlreadyReadAction:
                listener.desiredGetNoticeRead(params);
                break;
            case setBrightnessAction:
                listener.desiredSetBrightness(params);
                break;
            case restoreBrightnessAction:
                listener.desiredRestoreBrightness();
                break;
            case isEnableNfcAction:
                listener.desiredIsEnableNfc();
                break;
            case getNfcDataAction:
                listener.desiredGetNfcData(params);
                break;
            case passcodeAction:
                listener.desiredPassCode(params);
                break;
            case exitAction:
                listener.desiredExit(params);
                break;
            case rebootAction:
                listener.desiredReboot();
                break;
            case licenseAction:
                listener.desiredDisplayLicense();
                break;
            case healthContentsAction:
                listener.desiredHealthContents(params);
                break;
            case setBadgeAction:
                listener.desiredSetBadge(params);
                break;
            case startHealthAppLinkAction:
                listener.desiredStartHealthAppLink(params);
                break;
            case getDeviceNotificatableAction:
                listener.desiredGetDeviceNotificatable();
                break;
            case getDeviceInfoAction:
                listener.desiredGetDeviceInfo();
                break;
            case anotherWebViewAction:
                listener.desiredChatContent(params);
                break;
            case phpSessionIdAction:
                listener.desiredChatPhpsesId();
                break;
            case navigateAction:
                listener.desiredChatNavigate(params);
                break;
            case anotherWebViewCloseAction:
                listener.desiredAnotherWebViewClose();
                break;
            case reproSetUserInfoAction:
                listener.desiredReproSetUserInfo(params);
                break;
            case browserAction:
                listener.desiredStartUpBrowser(params);
                break;
            case getOfflineDataAction:
                listener.desiredGetOfflineData(params);
                break;
            case storeReviewRequestAction:
                listener.desiredStoreReviewRequest();
                break;
            // Unknown actions end up here, and no listener method is called.
            default:
        }
    }

    /**
     * Checks only the scheme prefix, so any host or path after it passes.
     */
    public static boolean isAppScheme(String url) {
        return url.startsWith("medapp://");
    }

    /**
     * True when the URL does not start at the site origin as a whole; hasOrigin sets the boundary
     * rule.
     */
    public static boolean isNotAppSite(String url) {
        return !hasOrigin(url, "https://www.medapp.example");
    }
    public static boolean isNotChatUrl(String url) {
        return !hasOrigin(url, "https://chat.medapp.example");
    }

    /**
     * Matches the origin only at a boundary: the URL must equal the origin or continue with a
     * slash, question mark or hash. For example, the origin plus /page or plus ?q=1 matches. The
     * origin plus .other.host fails because the next character is a dot, so a different host that
     * only shares the prefix is not accepted.
     */
    private static boolean hasOrigin(String url, String origin) {
        if (!url.startsWith(origin)) {
            return false;
        }
        if (url.length() == origin.length()) {
            return true;
        }
        char next = url.charAt(origin.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * Derives the action and parameters from a full scheme URL. For example, the root followed by
     * camera?x=1 gives baseUrl camera?x=1 and action camera, and with no question mark the whole
     * remainder is the action. replace removes every occurrence of the root, not just a leading
     * one. A URL without the root stays unchanged, so everything before its question mark becomes
     * the action and goes to the default branch.
     */
    public void handleUrl(String scheme) {
        String root = "medapp://app.example/";
        String baseUrl = scheme.replace(root, "");
        String action = baseUrl.split("\\?")[0];

        Map<String, String> params;

        // another_web_view and browser use a different parameter parser
        boolean isDataKeyChanged = !action.equals(anotherWebViewAction)
                && !action.equals(browserAction);

        // Both parsers receive the full scheme string, not baseUrl.
        if (isDataKeyChanged) {
            params = SchemeParamParser.parseQuery(scheme);
        } else {
            params = SchemeParamParser.parseParams(scheme);
        }
        // dispatch runs synchronously on the caller's thread.
        dispatch(action, params);
    }


    /**
     * Replaces any earlier listener, so only one listener receives actions at a time.
     */
    public void setListener(SchemeDispatchListener listener) {
        this.listener = listener;
    }
}
