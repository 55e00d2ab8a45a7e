/*
 * Separate success and failure callbacks for import and export; each success receives the decoded
 * reply.
 */
package jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository;

public interface MynaportalResponseListener {
    public void didImportFinish(GatewayResponseData response);
    public void didImportFailed(Object error);
    public void didExportFinish(GatewayResponseData response);
    public void didExportFailed(Object error);
}
