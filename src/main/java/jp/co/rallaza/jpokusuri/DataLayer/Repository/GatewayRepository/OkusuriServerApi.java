package jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository;

import http.GatewayRequestSender;

import io.reactivex.n_2;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit resolves paths starting with "/" against the host root, dropping any path in the base
 * URL. The others resolve relative to it.
 */
public interface OkusuriServerApi {
    @POST("/api/checkAppVersion")
    n_2<GatewayResponseData> postCheckAppVersionRequest(@Body HashMap<String, String> params);

    // 処方箋エクスポート要求
    @POST("export/getTakeMedicineInfo")
    n_2<GatewayResponseData> postExportRequest(@Body HashMap<String, String> params);

    // 家族登録要求
    @POST("family/initFamily")
    n_2<GatewayResponseData> postInitFamilyRequest(@Body HashMap<String, String> params);

    // オフラインデータ要求
    @POST("notebook/getOfflineData")
    n_2<GatewayRequestSender> postOfflineDataRequest(@Body HashMap<String, String> params);

    // ユーザ操作情報送信
    @POST("common/outputLog")
    n_2<GatewayResponseData> postOutputLogRequest(@Body HashMap<String, String> params);

    @POST("sales/buy")
    n_2<GatewayResponseData> postSalesBuy(@Body HashMap<String, String> params);

    // 花粉情報提供
    @GET("/mental/pollinosisWarning")
    n_2<String> getPollenContents();

    // インフルエンザ情報提供
    @GET("/mental/influenzaWarning")
    n_2<String> getInfluenzaContents();

    // 感染症情報提供
    @GET("/mental/infectionInformation")
    Call<String> getInfectionContents();

    // お薬手帳プラスバイタルデータ登録
    @POST("health/putHealthRecord")
    n_2<GatewayResponseData> putHealthRecord(
            @Header("User-Agent") String userAgent,
            @Body PutHealthRecordRequest request
    );
}
