/*
 * Callback contract that delivers a ForceUpdateDialog on success, or an untyped error on failure.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import dialogs.ForceUpdateDialog;

public interface DataCallback {
    void onSuccess(ForceUpdateDialog data);
    void onFailure(Object error);
}
