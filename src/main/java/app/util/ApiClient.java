/*
 * Sends requests to one REST base URL through Retrofit with the Gson converter and the RxJava2
 * call adapter, building a new OkHttpClient and Retrofit object for every call. Three client
 * builders differ only in timeouts, each copying the WebView's cookies for the API domain into a
 * cookie jar when any exist. Each request runs on an io thread and reports success or failure,
 * also on an io thread, through small private callbacks to a listener. Most results go to
 * listener, while offline data goes to offlineListener as raw text, so the matching setter must be
 * called before a request finishes.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.CookieManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseData;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseListener;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.OfflineDataResponseListener;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.OkusuriServerApi;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.PutHealthRecordRequest;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Receives results of checkAppVersion, requestExport, outputLog, putHealthRecord and buyItem.
     */
    private GatewayResponseListener listener;
    /**
     * Receives only the results of requestOfflineData, as the response text.
     */
    private OfflineDataResponseListener offlineListener;
    /**
     * Static, so one token set through setAccessToken is shared by every instance; only
     * putHealthRecord reads it, since requestOfflineData and buyItem take a parameter of the same
     * name that hides this field.
     */
    private static String accessToken;

    /**
     * Failure callback for buyItem; like every callback here it runs on an io thread and reads
     * listener at that moment.
     */
    private void onBuyFailure(Throwable throwable) throws Exception {
        listener.didFailed(throwable);
    }

    /**
     * Indeterminate and not cancelable, so the user cannot dismiss it; the caller must show it and
     * dismiss it when its request ends.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getText(R.string.prg_msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * putHealthRecord reads the field when it is called, so the token must be set before that
     * call.
     */
    public static void setAccessToken(String token) {
        accessToken = token;
    }

    /**
     * Copies the WebView cookies for the API domain into a CookieStore under the API path. When
     * StringUtils.isEmpty is true for the cookie string, the client is built with nothing copied.
     */
    private OkHttpClient createCookieClient() {
        String domain = "https://www.medapp.example";
        String path = "https://www.medapp.example/med_api/";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieStore cookieJar = new CookieStore();
        OkHttpClient.Builder builder;
        if (StringUtils.isEmpty(cookieManager.getCookie(domain))) {
            return new OkHttpClient.Builder().build();
        } else {
            // Pairs are split on ";" and then on the first "=". "a=1; b=2" gives the names "a"
            // and "b" (CookieStore trims them). "c=x=y" stores "x=y" as the value of "c", and a
            // pair with no "=" gets an empty value.
            String[] cookies = cookieManager.getCookie(domain).split(";");
            for (int i = 0; i < cookies.length; i++) {
                String[] pair = cookies[i].split("=", 2);
                cookieJar.add(path, pair[0], pair.length > 1 ? pair[1] : "");
            }
            builder = new OkHttpClient.Builder().cookieJar(cookieJar.build());
            return builder.build();
        }
    }

    /**
     * Same cookie copying as createCookieClient, with 300-second connect and read timeouts on both
     * branches; used by requestExport and outputLog.
     */
    private OkHttpClient createLongTimeoutClient() {
        String domain = "https://www.medapp.example";
        String path = "https://www.medapp.example/med_api/";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieStore cookieJar = new CookieStore();
        OkHttpClient.Builder builder;
        if (StringUtils.isEmpty(cookieManager.getCookie(domain))) {
            return new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).build();
        } else {
            String[] cookies = cookieManager.getCookie(domain).split(";");
            for (int i = 0; i < cookies.length; i++) {
                String[] pair = cookies[i].split("=", 2);
                cookieJar.add(path, pair[0], pair.length > 1 ? pair[1] : "");
            }
            builder = new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).cookieJar(cookieJar.build());
            return builder.build();
        }
    }

    /**
     * Timeouts are read from stored preferences as text in seconds; null, empty or non-integer
     * values fall back to 7. For example "15" gives 15 seconds and "abc" gives 7. "0" parses as 0,
     * which OkHttp takes as no timeout.
     */
    private OkHttpClient createConfiguredClient() {
        String connectTimeoutText = PrefsUtil.getPreference("API_CON_TIMEOUT_KEY", MyApplication.getAppContext());
        String readTimeoutText = PrefsUtil.getPreference("API_READ_TIMEOUT_KEY", MyApplication.getAppContext());
        int connectTimeout = 7;
        int readTimeout = 7;
        if (connectTimeoutText != null && !"".equals(connectTimeoutText)) {
            try {
                connectTimeout = Integer.parseInt(connectTimeoutText);
            } catch (Exception e) {
                connectTimeout = 7;
            }
        }
        if (readTimeoutText != null && !"".equals(readTimeoutText)) {
            try {
                readTimeout = Integer.parseInt(readTimeoutText);
            } catch (Exception e) {
                readTimeout = 7;
            }
        }
        String domain = "https://www.medapp.example";
        String path = "https://www.medapp.example/med_api/";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieStore cookieJar = new CookieStore();
        OkHttpClient.Builder builder;
        if (StringUtils.isEmpty(cookieManager.getCookie(domain))) {
            // retryOnConnectionFailure(false) keeps OkHttp from retrying a failed connection on
            // its own, so one failed attempt reaches onCheckVersionFailure.
            return new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.SECONDS).readTimeout(readTimeout, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
        } else {
            String[] cookies = cookieManager.getCookie(domain).split(";");
            for (int i = 0; i < cookies.length; i++) {
                String[] pair = cookies[i].split("=", 2);
                cookieJar.add(path, pair[0], pair.length > 1 ? pair[1] : "");
            }
            builder = new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.SECONDS).readTimeout(readTimeout, TimeUnit.SECONDS).retryOnConnectionFailure(false).cookieJar(cookieJar.build());
            return builder.build();
        }
    }

    /**
     * Posts device_type "1" and a fixed version string; uses the preference-driven client, so the
     * stored timeouts apply to this request.
     */
    public void checkAppVersion() {
        OkHttpClient httpClient = createConfiguredClient();
        HashMap<String, String> postParameter = new HashMap<>();
        postParameter.put("device_type", "1");
        postParameter.put("version", "4.1.36");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.medapp.example/med_api/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        Observable<GatewayResponseData> response = retrofit.create(OkusuriServerApi.class).postCheckAppVersionRequest(postParameter);
        // subscribeOn moves the network call off the calling thread, and observeOn(io) means both
        // callbacks also run on an io thread, so a listener that touches views must switch to the
        // main thread itself. The Disposable from subscribe is not kept, so nothing here cancels
        // the request.
        response.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        responseBody -> onCheckVersionSuccess(responseBody)
                        , throwable -> onCheckVersionFailure(throwable)
                );
    }

    private void onCheckVersionSuccess(GatewayResponseData responseData) throws Exception {
        listener.didFinish(responseData);
    }

    private void onCheckVersionFailure(Throwable throwable) throws Exception {
        listener.didFailed(throwable);
    }

    /**
     * Uses the 300-second client; the token is sent as the form field export_token.
     */
    public void requestExport(String exportToken) {
        HashMap<String, String> postParameter = new HashMap<>();
        postParameter.put("export_token", exportToken);
        OkHttpClient longHttpClient = createLongTimeoutClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.medapp.example/med_api/")
                .client(longHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        Observable<GatewayResponseData> response = retrofit.create(OkusuriServerApi.class).postExportRequest(postParameter);
        response.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        responseBody -> onExportSuccess(responseBody)
                        , throwable -> onExportFailure(throwable)
                );
    }

    private void onExportSuccess(GatewayResponseData exportData) throws Exception {
        listener.didFinish(exportData);
    }

    private void onExportFailure(Throwable throwable) throws Exception {
        listener.didFailed(throwable);
    }

    /**
     * The access_token field comes from this parameter, not from the static token set by
     * setAccessToken.
     */
    public void requestOfflineData(String accessToken) {
        HashMap<String, String> postParameter = new HashMap<>();
        postParameter.put("access_token", accessToken);
        OkHttpClient httpClient = createCookieClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.medapp.example/med_api/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // The body type is ResponseBody rather than GatewayResponseData, so onOfflineDataSuccess passes
        // its string() text to offlineListener instead of a Gson-mapped object.
        Observable<ResponseBody> response = retrofit.create(OkusuriServerApi.class).postOfflineDataRequest(postParameter);
        response.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        responseBody -> onOfflineDataSuccess(responseBody)
                        , throwable -> onOfflineDataFailure(throwable)
                );
    }

    /**
     * string() reads the whole body into memory and closes it; doing this on the io thread keeps
     * that blocking read off the main thread.
     */
    private void onOfflineDataSuccess(ResponseBody bodyResponse) throws Exception {
        String data = bodyResponse.string();
        offlineListener.didFinish(data);
    }

    private void onOfflineDataFailure(Throwable throwable) throws Exception {
        offlineListener.didFailed(throwable);
    }

    /**
     * Sends level, class, method and message as form fields over the 300-second client; the result
     * goes to listener like any other request.
     */
    public void outputLog(String logLevel, String logClass, String logMethod, String logMessage) {
        OkHttpClient longHttpClient = createLongTimeoutClient();
        HashMap<String, String> postParameter = new HashMap<>();
        postParameter.put("level", logLevel);
        postParameter.put("class", logClass);
        postParameter.put("method", logMethod);
        postParameter.put("message", logMessage);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.medapp.example/med_api/")
                .client(longHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        Observable<GatewayResponseData> response = retrofit.create(OkusuriServerApi.class).postOutputLogRequest(postParameter);
        response.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        responseBody -> onOutputLogSuccess(responseBody)
                        , throwable -> onOutputLogFailure(throwable)
                );
    }

    private void onOutputLogSuccess(GatewayResponseData responseData) throws Exception {
        listener.didFinish(responseData);
    }

    private void onOutputLogFailure(Throwable throwable) throws Exception {
        listener.didFailed(throwable);
    }


    /**
     * The static token is read at call time and passed with the request object, which the Gson
     * converter turns into the body.
     */
    public void putHealthRecord(PutHealthRecordRequest request) {
        OkHttpClient httpClient = createCookieClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.medapp.example/med_api/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        Observable<GatewayResponseData> response = retrofit.create(OkusuriServerApi.class)
                .putHealthRecord(accessToken, request);
        response.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        responseBody -> onHealthRecordSuccess(responseBody)
                        , throwable -> onHealthRecordFailure(throwable)
                );
    }

    private void onHealthRecordSuccess(GatewayResponseData responseData) throws Exception {
        listener.didFinish(responseData);
    }

    private void onHealthRecordFailure(Throwable throwable) throws Exception {
        listener.didFailed(throwable);
    }

    /**
     * No client is given to this Retrofit builder, so Retrofit builds its own default
     * OkHttpClient, without the copied cookies or the custom timeouts used elsewhere.
     */
    public void buyItem(String accessToken, String itemId, String signedData, String signature) {
        HashMap<String, String> postParameter = new HashMap<>();
        postParameter.put("access_token", accessToken);
        postParameter.put("device_type", "1");
        postParameter.put("item_id", itemId);
        postParameter.put("signed_data", signedData);
        postParameter.put("signature", signature);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.medapp.example/med_api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        Observable<GatewayResponseData> response = retrofit.create(OkusuriServerApi.class).postSalesBuy(postParameter);
        response.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        responseBody -> onBuySuccess(responseBody)
                        , throwable -> onBuyFailure(throwable)
                );
    }

    /**
     * Success callback for buyItem, delivered on an io thread.
     */
    private void onBuySuccess(GatewayResponseData responseData) throws Exception {
        listener.didFinish(responseData);
    }

    /**
     * Replaces any earlier listener; a request already in flight reports to whichever listener is
     * set when its callback runs, because the callbacks read the field at that moment.
     */
    public void setListener(GatewayResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Same replacement rule as setListener, for requestOfflineData only.
     */
    public void setOfflineListener(OfflineDataResponseListener offlineListener) {
        this.offlineListener = offlineListener;
    }
}
