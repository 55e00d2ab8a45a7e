/*
 * Retrofit calls for import and export. Each sends the token in an access_token header and yields
 * an RxJava Observable of the decoded reply; export posts a plain map as its body.
 */
package jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository;

import http.RequestContent;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface MynaportalServerApi {
    // 処方箋インポート要求(RxJava)
    @POST("fileharmless")
    Observable<GatewayResponseData> postMynaportalImportRequest(@Header("access_token") String token, @Body RequestContent jsonStr);

    // 処方箋エクスポート要求(RxJava)
    @POST("data/exportMedicine")
    Observable<GatewayResponseData> postMynaportalExportRequest(@Header("access_token") String token, @Body HashMap<String, Object> params);
}
