/*
 * Shows a web page with a session cookie and passes its file inputs to the system picker.
 * onActivityCreated sets the cookie, configures the WebView and its two clients, shows the
 * progress mask and loads the page; HeartTalkWebViewClient hides the mask again.
 * HeartTalkChromeClient keeps the input's callback in filePathCallback until onFileChooserResult
 * answers it. So setSessionId must come before creation, and the activity must forward its
 * results.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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

import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

/**
 * Heart talk page in a WebView, opened from health_contents with the session id as its cookie. A
 * file input on the page opens a picker through the activity; MainActivity hands the picker's
 * result back through onFileChooserResult. The close button walks back through the history before
 * it closes the screen.
 */
public class HeartTalkFragment extends BaseFragment {

    /**
     * The cookie in onActivityCreated is set for this page's host, so the two must change
     * together.
     */
    static final String HEART_TALK_URL = "https://www.service.example/mental/heartTalkTop";

    /**
     * Request code of the file picker. MainActivity passes on every result, so only this one is
     * taken.
     */
    static final int FILE_CHOOSER_REQUEST_CODE = 3001;

    @BindView(R.id.display_container)
    WebView container;

    @BindView(R.id.txt_title_id)
    TextView title;

    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    /**
     * Joined as is into the cookie; if it is never set, the cookie value becomes the text null.
     */
    private String sessionId;

    /**
     * The page's file input waiting for the picker's answer.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Both paths hide the mask, so it does not stay up after a load that fails.
     */
    private class HeartTalkWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }
    }

    private class HeartTalkChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         FileChooserParams fileChooserParams) {
            // A picker still open for an earlier input is answered with nothing first.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            // Kept until onFileChooserResult or a newer input answers it; a ValueCallback is
            // answered only once.
            filePathCallback = callback;

            // Started from the activity, so the result reaches MainActivity.onActivityResult.
            try {
                getActivity().startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // Cleared so a later result is ignored; returning false tells the WebView that no
                // chooser is shown.
                filePathCallback = null;
                return false;
            }
            return true;
        }
    }

    /**
     * Must be called before onActivityCreated, which sets the cookie.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Hands the picked files to the page's file input. A cancelled pick gives the page null.
     */
    public void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results that arrive when no input is waiting, are left alone.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(pickedFiles(resultCode, data));
        // Cleared after answering, so a repeated result cannot call the same callback twice.
        filePathCallback = null;
    }

    /**
     * A multi-pick arrives as ClipData and takes priority over getData. Example: three files give
     * ClipData of 3 and an array of 3; a single pick with only getData gives an array of 1;
     * neither gives null.
     */
    private static Uri[] pickedFiles(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }
        if (data.getData() != null) {
            return new Uri[]{data.getData()};
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText(R.string.display_heart_talk_screen_title);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Set before the page loads, so the first request already carries the session cookie.
        cookieManager.setCookie("https://www.service.example", "PHPSESSID=" + sessionId);

        String userAgent = container.getSettings().getUserAgentString();
        // Appends to the default user agent, keeping the original text in front.
        container.getSettings().setUserAgentString(userAgent + " N_RPR");
        container.getSettings().setJavaScriptEnabled(true);
        // Cached copies are used when present, even if expired; only missing resources go to the
        // network.
        container.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        WebViewClient client = new HeartTalkWebViewClient();
        container.setWebViewClient(client);
        // Tracking is given the same client that was just installed.
        Repro.startWebViewTracking(container, client);
        container.setWebChromeClient(new HeartTalkChromeClient());

        // Shown before loadUrl; the web view client hides it on finish or error.
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);
        container.loadUrl(HEART_TALK_URL);
    }

    @OnClick
    public void onClickedClose() {
        // Back goes through WebView history first. The screen closes only when there is nothing
        // left to go back to.
        if (container.canGoBack()) {
            container.goBack();
        } else {
            closeFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heart_talk, container, false);
        ButterKnife.bind(this, view);
        if (savedInstanceState != null) {
            // sessionId is a plain field, so a restored instance would lack it; the restored
            // screen is removed instead.
            this.getFragmentManager().beginTransaction().remove(this).commit();
        }
        return view;
    }
}
