/*
 * Callback contract reporting whether an action succeeded, failed or was cancelled.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

public interface ActionCallback {
    void onSuccess();

    void onFailure();
    void onCancel();

}
