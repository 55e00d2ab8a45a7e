/*
 * Retrofit interface for the app's main server. Most POSTs send a String map body and return an
 * RxJava Observable of the decoded gateway reply. The offline data call returns the raw
 * ResponseBody, and the two warning GETs return an Observable of String. The infection GET returns
 * a plain Call, which must be executed or enqueued.
 */
package jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface OkusuriServerApi {
    /**
     * Paths starting with "/" resolve from the host root and drop any path in the base URL; the
     * other paths resolve relative to the base URL.
     */
    @POST("/api/checkAppVersion")
    Observable<GatewayResponseData> postCheckAppVersionRequest(@Body HashMap<String, String> params);

    // 処方箋エクスポート要求
    @POST("export/getTakeMedicineInfo")
    Observable<GatewayResponseData> postExportRequest(@Body HashMap<String, String> params);

    // 家族登録要求
    @POST("family/initFamily")
    Observable<GatewayResponseData> postInitFamilyRequest(@Body HashMap<String, String> params);

    // オフラインデータ要求
    @POST("notebook/getOfflineData")
    Observable<ResponseBody> postOfflineDataRequest(@Body HashMap<String, String> params);

    // ユーザ操作情報送信
    @POST("common/outputLog")
    Observable<GatewayResponseData> postOutputLogRequest(@Body HashMap<String, String> params);

    @POST("sales/buy")
    Observable<GatewayResponseData> postSalesBuy(@Body HashMap<String, String> params);

    // 花粉情報提供
    @GET("/mental/pollinosisWarning")
    Observable<String> getPollenContents();

    // インフルエンザ情報提供
    @GET("/mental/influenzaWarning")
    Observable<String> getInfluenzaContents();

    // 感染症情報提供
    @GET("/mental/infectionInformation")
    Call<String> getInfectionContents();

    // お薬手帳プラスバイタルデータ登録
    @POST("health/putHealthRecord")
    Observable<GatewayResponseData> putHealthRecord(
            @Header("User-Agent") String userAgent,
            @Body PutHealthRecordRequest request
    );
}
