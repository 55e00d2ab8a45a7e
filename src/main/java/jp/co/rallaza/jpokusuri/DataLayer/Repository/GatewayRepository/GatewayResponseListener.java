/*
 * Receives the result of a gateway call: the decoded reply or an error.
 */
package jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository;

public interface GatewayResponseListener {
    public void didFinish(GatewayResponseData response);
    public void didFailed(Object error);
}
