/*
 * Sends a purchase request through ApiClient and turns the reply into a success or error call on
 * the registered GatewayCallback, using one shared instance. The caller sets the callback before
 * calling requestGateway, because the callback field is read only when the reply arrives.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseData;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseListener;

import app.util.ApiClient;

public class GatewayUseCase {

    private static GatewayUseCase instance = new GatewayUseCase();
    private GatewayCallback callback;

    public static GatewayUseCase getInstance() {
        return instance;
    }

    public void requestGateway(String productId, String productType, String adId, String errorEmail) {
        ApiClient apiClient = new ApiClient();
        apiClient.setListener(new GatewayResponseListener() {
            @Override
            public void didFinish(GatewayResponseData data) {
                // A reply counts as success only when data, its response and its status are all
                // present. A null reply and a transport failure both report an empty code and
                // message; any other incomplete reply passes on the code and message from its
                // error data.
                if (data == null || data.getResponse() == null || data.getResponse().getStatus() == null) {
                    if (data == null) {
                        callback.onError("", "");
                        return;
                    }
                    callback.onError(data.getErrorData().getErrCode(), data.getErrorData().getErrMessage());
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void didFailed(Object error) {
                callback.onError("", "");
            }
        });
        apiClient.buyItem(productId, productType, adId, errorEmail);
    }

    public void setCallback(GatewayCallback callback) {
        this.callback = callback;
    }
}
