package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

/**
 * Single-method callback that hands back a result as an untyped Object.
 */
public interface ResultCallback {
    public void onResult(Object object);
}
