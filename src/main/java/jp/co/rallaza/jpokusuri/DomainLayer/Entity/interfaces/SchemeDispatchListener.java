/*
 * Callback contract for a dispatcher that turns incoming requests into calls on one implementer,
 * with one method per requested action. Most methods receive the request's parameters as a
 * string-to-string map. Some carry no parameters, and desiredMedia takes only an int identifier.
 * The implementer does the work and reports any result back on its own.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces;

import java.util.Map;

public interface SchemeDispatchListener {
    void desiredGetStorage(Map<String, String> param);
    void desiredSetStorage(Map<String, String> param);
    void desiredGetStorageForMultiple(Map<String, String> param);
    void desiredSetStorageForMultiple(Map<String, String> param);
    void desiredImport();
    void desiredExport(Map<String, String> param);
    void desiredExit(Map<String, String> param);
    void desiredGetNoticeRead(Map<String, String> param);
    void desiredSetNoticeRead(Map<String, String> param);
    void desiredTakePhoto(Map<String, String> param);
    /**
     * The only method whose input is a bare int rather than a parameter map.
     */
    void desiredMedia(int identifier);
    void desiredStoreReviewRequest();
    void desiredChatContent(Map<String, String> param);
    void desiredChatNavigate(Map<String, String> param);
    void desiredDisplayLicense();
    void desiredGetOfflineData(Map<String, String> param);
    void desiredHealthContents(Map<String, String> param);
    void desiredStartUpBrowser(Map<String, String> param);
    void desiredAnotherWebViewClose();
    void desiredRestoreBrightness();
    void desiredSetBrightness(Map<String, String> param);
    void desiredGetDeviceInfo();
    void desiredReproSetUserInfo(Map<String, String> param);
    void desiredQr();
    void desiredMynaportalImport(Map<String, String> param);
    void desiredMynaportalExport(Map<String, String> param);
    void desiredJanCode();
    void desiredIsEnableNfc();
    void desiredGetNfcData(Map<String, String> param);
    void desiredChatPhpsesId();
    void desiredStartHealthAppLink(Map<String, String> param);
    void desiredPassCode(Map<String, String> param);
    void desiredSetBadge(Map<String, String> param);
    void desiredGetDeviceNotificatable();
    void desiredReboot();
}
