package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

/**
 * Callback with a no-argument success signal and a failure that carries text.
 */
public interface TextResultCallback {
	public void onSuccess();

	public void onFailure(String text);
}
