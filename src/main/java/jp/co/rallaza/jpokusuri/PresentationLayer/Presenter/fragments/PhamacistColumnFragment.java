/*
 * Shows a web column page in a WebView with a title and a loading overlay. onActivityCreated sets
 * a session cookie, appends a user-agent suffix, enables JavaScript and cache-first loading, and
 * installs a WebViewClient chosen by SDK level. It also registers that client with Repro tracking,
 * shows the overlay and loads ServiceUrls.commonListUrl. Both clients hand URLs that
 * SchemeDispatcher marks as outside the app's site to an external viewer and hide the overlay on
 * finish, error or handoff. setSessionId needs to run before onActivityCreated, since the cookie
 * is built there.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

import app.service.urls.ServiceUrls;

import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.SchemeDispatcher;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

public class PhamacistColumnFragment extends BaseFragment {
    /**
     * Used only as the PHPSESSID cookie value when the page is set up.
     */
    private String sessionId;

    @BindView(R.id.txt_title_id)
    TextView title;

    @BindView(R.id.display_container)
    WebView container;

    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phamacist_column, container, false);

        ButterKnife.bind(this,view);

        // A fragment recreated from saved state removes itself instead of reloading the page.
        if(savedInstanceState!=null) {
            this.getFragmentManager().beginTransaction().remove(this).commit();
        }
        return view;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        title.setText(R.string.display_phamacist_column_screen_title);

        CookieManager cm=CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Setting the cookie before loadUrl lets the first request to the column site carry the
        // session.
        cm.setCookie("https://www.column-service.example","PHPSESSID=" + sessionId);

        String userAgent = container.getSettings().getUserAgentString();
        // Appends to the WebView's own user agent rather than replacing it.
        container.getSettings().setUserAgentString(userAgent + " N_RPR");

        container.getSettings().setJavaScriptEnabled(true);
        // Cached copies are used even when expired, and the network is used only when no cached
        // copy exists.
        container.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        WebViewClient wvClient;
        // The WebResourceRequest form of shouldOverrideUrlLoading exists from Android N on, so
        // older devices get the client that overrides the String form.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            wvClient = new ModernWebViewClient();
        } else {
            wvClient = new LegacyWebViewClient();
        }
        container.setWebViewClient(wvClient);
        // Repro is given the same client instance the WebView uses.
        Repro.startWebViewTracking(container,wvClient);

        // The overlay stays up until the page finishes, fails, or is handed off
        // externally.
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);
        container.loadUrl(ServiceUrls.commonListUrl);
    }

    @OnClick
    public void onClickedClose(){
        // Close first steps back through the WebView history and removes the fragment only when
        // there is no page to return to.
        if(container.canGoBack()){
            container.goBack();
        } else {
            removeFragment(this);
        }
    }

    /**
     * Returns true after starting an ACTION_VIEW activity for a URL outside the app's site;
     * callers return that true to stop the WebView from loading it.
     */
    private boolean openExternalUrl(String url){
        if(SchemeDispatcher.isNotAppSite(url)){
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
        return false;
    }


    /**
     * Client for Android N and later, reading the URL from the request.
     */
    private class ModernWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if(openExternalUrl(url)){
                // No page load follows a handoff, so the overlay is hidden here.
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                return true;
            }else{
                // Returning false lets the WebView load the URL itself, and onPageFinished later
                // hides the overlay.
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }
    }

    /**
     * Client for devices below Android N, receiving the URL as a String.
     */
    private class LegacyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if(openExternalUrl(url)){
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                return true;
            }else{
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only delegates, so the overlay set before loadUrl stays as it is.
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Same overlay handling as in ModernWebViewClient.
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }
    }


}
