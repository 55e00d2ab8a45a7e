/*
 * Callbacks for offline data, which arrives as a raw String, not decoded.
 */
package jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository;

public interface OfflineDataResponseListener {
    public void didFinish(String response);
    public void didFailed(Object error);
}
