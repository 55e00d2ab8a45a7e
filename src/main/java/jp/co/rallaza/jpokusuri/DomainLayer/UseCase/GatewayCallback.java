/*
 * Callback contract for a gateway request: success, or failure with an error code and message.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

public interface GatewayCallback {
    void onSuccess();
    void onError(String errorCode, String errorMessage);
}
