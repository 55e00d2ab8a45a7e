/*
 * Sends two requests through Retrofit and RxJava: sendExport posts alignment_id and is_import, and
 * uploadFile posts a file body. Each reply or failure is passed on to the single listener's finish
 * or failed method. A fresh OkHttp client and Retrofit service are built for every request.
 * Replies are observed on an io thread, so listener methods run off the main thread and must
 * switch threads before touching views. The one exception is an unreadable file in uploadFile,
 * which is reported on the caller's thread.
 */
package util;

import http.RequestContent;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseData;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.MynaportalResponseListener;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.MynaportalServerApi;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Requests to the Mynaportal link server, the way ApiClient sends those of the service server.
 * Both requests carry the access token in the "access_token" header; results go to listener, which
 * must be set first.
 */
public class MynaportalApiClient {
    private static final String BASE_URL = "https://www.mynaportal.example/";

    /**
     * Read when a reply arrives, not when the request is sent, so replacing the listener before
     * then redirects that reply.
     */
    private MynaportalResponseListener listener;

    /**
     * Files and medicine data can be large, so both timeouts are 300 seconds as for the export in
     * ApiClient.
     */
    private MynaportalServerApi createApi() {
        // Nothing is cached between calls, so each request gets its own client, connection pool
        // and converters.
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(MynaportalServerApi.class);
    }

    /**
     * マイナポータルのお薬情報エクスポート要求.
     * alignment_id and is_import are posted as the body; the reply's medicine_info is the file text.
     */
    public void sendExport(String accessToken, String alignmentId, String isImport) {
        HashMap<String, Object> postParameter = new HashMap<>();
        postParameter.put("alignment_id", alignmentId);
        postParameter.put("is_import", isImport);
        // Retrofit Observables are cold: nothing is sent until the subscribe below.
        Observable<GatewayResponseData> response = createApi().postMynaportalExportRequest(accessToken, postParameter);
        // Non-2xx replies and network errors both reach onExportFailure, and either result arrives
        // on an io thread.
        response.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        responseBody -> onExportSuccess(responseBody)
                        , throwable -> onExportFailure(throwable)
                );
    }

    /**
     * Declared to throw Exception to fit RxJava's Consumer, whose accept may throw.
     */
    private void onExportSuccess(GatewayResponseData responseData) throws Exception {
        listener.didExportFinish(responseData);
    }

    private void onExportFailure(Throwable throwable) throws Exception {
        listener.didExportFailed(throwable);
    }

    /**
     * マイナポータルファイルのアップロード要求 (fileharmless).
     * The file is read when the body is built; a file that can't be read reports didImportFailed.
     */
    public void uploadFile(String accessToken, File file) {
        final RequestContent content;
        try {
            // On failure the listener hears didImportFailed at once, on the caller's thread, and
            // no request is made.
            content = new RequestContent(file);
        } catch (Exception e) {
            listener.didImportFailed(e);
            return;
        }
        Observable<GatewayResponseData> response = createApi().postMynaportalImportRequest(accessToken, content);
        // As with the export, both outcomes are delivered on an io thread.
        response.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        responseBody -> onImportSuccess(responseBody)
                        , throwable -> onImportFailure(throwable)
                );
    }

    private void onImportSuccess(GatewayResponseData responseData) throws Exception {
        listener.didImportFinish(responseData);
    }

    private void onImportFailure(Throwable throwable) throws Exception {
        listener.didImportFailed(throwable);
    }

    public void setListener(MynaportalResponseListener listener) {
        this.listener = listener;
    }
}
