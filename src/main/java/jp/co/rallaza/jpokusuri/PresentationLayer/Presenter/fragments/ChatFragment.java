/*
 * Shows a chat page in a WebView and routes the page's navigations. onActivityCreated installs the
 * cookie string, tags the user agent, picks a WebViewClient by SDK level and loads the URL, so
 * setUrl, setCookie and setTitleText must be called before it. Both clients send app-scheme URLs
 * to a new SchemeDispatcher, pass non-chat URLs to an ACTION_VIEW intent and let everything else
 * load in place. The dispatcher's listener does work only in desiredChatNavigate and
 * desiredChatPhpsesId. desiredChatNavigate passes a target to the WebViewFragment page by
 * JavaScript and can set navigateFlag, which closes this fragment once the scheme URL is handled.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseFragment;

import io.repro.android.Repro;

import java.util.Locale;
import java.util.Map;

import helper.DisposeHelper;

import app.util.AppLog;
import app.util.NetworkLog;
import app.util.PrefsUtil;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.SchemeDispatchListener;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.SchemeDispatcher;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.SchemeParams;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

public class ChatFragment extends BaseFragment {

    @BindView(R.id.display_container)
    WebView container;

    @BindView(R.id.txt_title_id)
    TextView title;

    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    /**
     * Used as a format pattern in onActivityCreated: any %s in it is filled with "1", so a literal
     * percent sign has to be written as %%.
     */
    private String url;
    private String titleText;
    private String cookie;
    /**
     * A value of "1" makes the client close this fragment after handleSchemeUrl returns, and the
     * client then resets it to "0"; only desiredChatNavigate changes it, from the close parameter.
     */
    private String navigateFlag = "0";

    /**
     * Created with the fragment, so posted work runs on the looper of the thread that built the
     * fragment, which is where the WebView calls below are made.
     */
    private Handler handler = new Handler();
    DisposeHelper disposable;

    /**
     * Selected on Android N and later, where WebView calls the request-based
     * shouldOverrideUrlLoading.
     */
    private class ModernWebViewClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view,request,error);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        /**
         * Returning true means the URL was consumed, as a scheme URL or an external open, so the
         * mask is hidden because no page load will follow. Returning false lets the WebView load
         * the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String urlString = request.getUrl().toString();
            if (handleSchemeUrl(urlString)) {

                if(navigateFlag.equals("1")) {
                    returnToWebViewModern(this);
                    navigateFlag = "0";
                }

            } else if (openExternalUrl(urlString)) {

            } else {
                return false;
            }

            MyApplication.setViewVisibility(progressScreen, View.GONE);
            return true;
        }
    }

    /**
     * Selected below Android N; it overrides the String-based shouldOverrideUrlLoading, which
     * those versions call.
     */
    private class LegacyWebViewClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view,request,error);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        /**
         * Uses the same routing and return values as the modern client's request-based version.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("Marshmallow","URL: "+url);

            if (handleSchemeUrl(url)) {

                if(navigateFlag.equals("1")) {
                    returnToWebViewLegacy(this);
                    navigateFlag = "0";
                }

            } else if (openExternalUrl(url)) {

            } else {
                return false;
            }

            MyApplication.setViewVisibility(progressScreen, View.GONE);
            return true;
        }
    }

    /**
     * A new listener is built for every scheme URL; callbacks left empty make the matching scheme
     * do nothing in this screen.
     */
    private SchemeDispatchListener createSchemeListener() {
        return new SchemeDispatchListener() {
            @Override
            public void desiredHealthContents(Map<String, String> params) {

            }

            @Override
            public void desiredPassCode(Map<String, String> params) {}

            @Override
            public void desiredGetDeviceInfo() {}

            @Override
            public void desiredGetStorage(Map<String, String> params) {}

            @Override
            public void desiredSetBadge(Map<String, String> params) {}

            @Override
            public void desiredSetNoticeRead(Map<String, String> params) {}

            @Override
            public void desiredMynaportalExport(Map<String, String> params) {}

            @Override
            public void desiredMynaportalImport(Map<String, String> params) {}

            @Override
            public void desiredExport(Map<String, String> params) {}

            @Override
            public void desiredImport() {}

            @Override
            public void desiredExit(Map<String, String> params) {}

            @Override
            public void desiredReboot() {}

            @Override
            public void desiredSetStorage(Map<String, String> params) {

            }

            @Override
            public void desiredTakePhoto(Map<String, String> params) {
            }

            @Override
            public void desiredAnotherWebViewClose() {

            }

            @Override
            public void desiredReproSetUserInfo(Map<String, String> params) {

            }

            @Override
            public void desiredGetStorageForMultiple(Map<String, String> params) {

            }

            @Override
            public void desiredSetStorageForMultiple(Map<String, String> params) {

            }

            @Override
            public void desiredStoreReviewRequest() {

            }

            @Override
            public void desiredJanCode() {

            }

            @Override
            public void desiredQr() {

            }

            @Override
            public void desiredMedia(int target) {

            }

            @Override
            public void desiredDisplayLicense() {

            }

            @Override
            public void desiredSetBrightness(Map<String, String> params) {

            }

            @Override
            public void desiredGetOfflineData(Map<String, String> params) {

            }

            @Override
            public void desiredStartUpBrowser(Map<String, String> params) {

            }

            @Override
            public void desiredGetNfcData(Map<String, String> params) {

            }

            @Override
            public void desiredIsEnableNfc() {

            }

            @Override
            public void desiredStartHealthAppLink(Map<String, String> params) {

            }

            @Override
            public void desiredGetNoticeRead(Map<String, String> params) {

            }

            @Override
            public void desiredRestoreBrightness() {

            }

            @Override
            public void desiredChatContent(Map<String, String> params) {

            }

            @Override
            public void desiredGetDeviceNotificatable() {

            }

            // The target goes to the WebViewFragment's WebView, not to this fragment's container.
            // A close value, when present, replaces navigateFlag before the client checks it.
            @Override
            public void desiredChatNavigate(Map<String, String> params) {
                NetworkLog.info("ChatNavigate start");
                String target = SchemeParams.getTarget(params);
                String close = SchemeParams.getClose(params);

                if(close != null) {
                    navigateFlag = close;
                }

                // The target is escaped so it cannot end the single-quoted argument of the script.
                String script = String.format(Locale.JAPANESE, "navigateFromNative('%s')", escapeJsString(target));
                WebViewFragment webViewFragment = WebViewFragment.getInstance();

                // Posted rather than run at once, so evaluateJavascript runs on the handler's
                // thread after the current callback returns.
                handler.post(() -> evaluateInFragment(webViewFragment, script));
            }

            // Injects the stored phpsesid preference into this fragment's own page through
            // phpsesid_set.
            @Override
            public void desiredChatPhpsesId() {

                NetworkLog.info("ChatPhpsesId start");
                String phpsesid = PrefsUtil.getPreference("phpsesid", getContext());

                String script = String.format(Locale.JAPANESE, "phpsesid_set('%s')", escapeJsString(phpsesid));
                handler.post(() -> evaluateInContainer(script));
            }

            private void evaluateInContainer(String javascript) {
                container.evaluateJavascript(javascript, null);
            }

            private void evaluateInFragment(WebViewFragment fragment, String javascript) {
                fragment.mWebView.evaluateJavascript(javascript, null);
            }
        };
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Returns true when the URL uses the app scheme; a fresh dispatcher and listener handle it
     * before the method returns.
     */
    private boolean handleSchemeUrl(String urlString) {
        if (SchemeDispatcher.isAppScheme(urlString)) {
            final SchemeDispatcher schemeDispatcher = new SchemeDispatcher();
            final SchemeDispatchListener listener = createSchemeListener();
            schemeDispatcher.setListener(listener);
            schemeDispatcher.handleUrl(urlString);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the URL is not a chat URL and hands it to an ACTION_VIEW intent.
     */
    private boolean openExternalUrl(String urlString) {
        if (SchemeDispatcher.isNotChatUrl(urlString)) {
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Passing true clears the disk cache as well as the memory cache before the first load.
        container.clearCache(true);
        title.setText(titleText);

        // Add cookies
        CookieManager webCookieManager = CookieManager.getInstance();
        webCookieManager.setAcceptCookie(true);

        // Each segment between semicolons is set as its own cookie for the fixed host; a cookie
        // string that was never set makes split throw here.
        for (String each : cookie.split(";")) {
            webCookieManager.setCookie("https://www.service.example", each);
        }
        // Flushing before loadUrl writes the cookies out, so they are in place for the first
        // request.
        webCookieManager.flush();

        String userAgent = container.getSettings().getUserAgentString();

        // The user agent keeps the WebView default and appends " N_RPR".
        container.getSettings().setUserAgentString(userAgent + " N_RPR");
        container.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired, and goes to
        // the network only on a cache miss.
        container.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        WebViewClient client;

        // The SDK check picks the client whose shouldOverrideUrlLoading overload that platform
        // version calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client = new ModernWebViewClient();
        } else {
            client = new LegacyWebViewClient();
        }

        container.setWebViewClient(client);
        Repro.startWebViewTracking(container, client);

        // The mask stays up until a client callback hides it: on page finished, on an error, or on
        // a consumed URL.
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);
        container.loadUrl(String.format(Locale.JAPANESE, url, "1"));
    }

    /**
     * The client argument is not used. The WebViewFragment's reference is cleared before this
     * fragment closes.
     */
    private void returnToWebViewLegacy(ChatFragment.LegacyWebViewClient legacyWebClient) {
        WebViewFragment.getInstance().clearChatFragment();
        closeFragment(ChatFragment.this);
    }

    /**
     * Does the same as returnToWebViewLegacy; only the parameter type differs.
     */
    public void returnToWebViewModern(ChatFragment.ModernWebViewClient modernWebClient) {
        WebViewFragment.getInstance().clearChatFragment();
        closeFragment(ChatFragment.this);
    }

    @OnClick
    public void onClickedClose() {
        // Steps back through chat history first, and closes only when there is nothing to go back
        // to.
        if(container.canGoBack()) {
            container.goBack();
        } else {
            WebViewFragment webViewFragment = WebViewFragment.getInstance();

            String script = String.format(Locale.JAPANESE, "reloadChatList()");
            // Posted before the close, so reloadChatList() reaches the WebViewFragment page after
            // this fragment has been closed.
            handler.post(() -> loadScript(webViewFragment, script));

            webViewFragment.clearChatFragment();
            closeFragment(ChatFragment.this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_content, container, false);
        ButterKnife.bind(this, view);
        // A fragment recreated from saved state removes itself: its url, cookie and title come
        // only from the setters and are not in that state.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("Destroying helper.");

        // Disposes the helper at most once, then drops the reference.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setTitleText(String title) {
        this.titleText = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Runs the script through a javascript: URL on loadUrl, unlike the evaluateJavascript calls in
     * the listener.
     */
    private static void loadScript(WebViewFragment fragment, String script) {
        fragment.mWebView.loadUrl("javascript:" + script);
    }
}
