/*
 * Shows web pages in a WebView under three tabs: self-check, column and guide. onActivityCreated
 * sets a PHPSESSID cookie from sessionId, appends a marker to the user agent, enables JavaScript,
 * prefers the cache, picks a WebViewClient by SDK level, registers the view for tracking and turns
 * JavaScript alert and confirm calls into native dialogs. It then selects the self-check tab. Each
 * tab switch loads a page behind the progress mask and sets a flag so the next finished page
 * clears the back history. The close button goes back within that history before it closes the
 * fragment. setSessionId has to be called before onActivityCreated, because that is when the
 * cookie is written.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import appinfo.AppEnvironment;
import device.DeviceInfo;

import base.BaseFragment;

import io.repro.android.Repro;

import java.util.Locale;

import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

public class HeartRestRoomFragment extends BaseFragment {

    @BindView(R.id.display_container)
    WebView container;

    @BindView(R.id.menu_self_check)
    ImageView selfCheckTab;
    @BindView(R.id.menu_column)
    ImageView columnTab;
    @BindView(R.id.menu_guide)
    ImageView guideTab;

    @BindView(R.id.txt_title_id)
    TextView title;

    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    /**
     * UNKOWN is only the starting value; because no real tab equals it, the first selectTab call
     * always loads a page.
     */
    private enum Tab {
        UNKOWN,
        SELF_CHECK,
        COLUMN,
        GUIDE
    }

    private Tab selectedTab = Tab.UNKOWN;
    /**
     * Set by selectTab and cleared by the next onPageFinished; clearing the history then keeps the
     * close button's goBack from returning to the previous tab's pages.
     */
    private Boolean clearHistoryOnFinish = false;

    /**
     * Chosen on Android N and later, where the request-based shouldOverrideUrlLoading is called;
     * returning false lets the WebView load every link itself.
     */
    private class ModernWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the mask that loadUrl showed.
            MyApplication.setViewVisibility(progressScreen, View.GONE);

            // Drop the back history once a newly selected tab has loaded
            if (clearHistoryOnFinish) {
                container.clearHistory();
                clearHistoryOnFinish = false;
            }
        }

        /**
         * Hides the mask on a load error, since onPageFinished may not be the only callback after
         * a failure.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }
    }

    /**
     * Chosen below N, where the platform calls the String-based shouldOverrideUrlLoading
     * overridden here.
     */
    private class LegacyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyApplication.setViewVisibility(progressScreen, View.GONE);

            // Drop the back history once a newly selected tab has loaded
            if (clearHistoryOnFinish) {
                container.clearHistory();
                clearHistoryOnFinish = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Logs each navigated URL under the tag "Marshmallow", then lets the WebView load it.
            Log.d("Marshmallow", "URL: " + url);
            return false;
        }
    }

    /**
     * The mask shown here is taken down by onPageFinished or onReceivedError in whichever client
     * is installed.
     */
    private void loadUrl(String url) {
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);
        container.loadUrl(url);
    }

    private void selectTab(Tab tab) {
        // Tapping the current tab again neither reloads the page nor clears the history.
        if (this.selectedTab == tab) {
            return;
        }
        this.selectedTab = tab;

        String url;
        // Set before the URL is chosen, so the next page that finishes loading clears the back
        // history.
        clearHistoryOnFinish = true;
        switch(tab) {
            case SELF_CHECK:
                selfCheckTab.setSelected(true);
                columnTab.setSelected(false);
                guideTab.setSelected(false);
                // The self-check and column pages get device type "1", the Android ID, the
                // advertising ID and the environment as query parameters; the guide page gets no
                // parameters.
                url = String.format(Locale.JAPANESE,
                        "https://www.service.example/mental/kPlusTop?device_type=%s&android_id=%s&gps_adid=%s&environment=%s",
                        "1", DeviceInfo.getInstance().getAndroidId(),
                        DeviceInfo.getInstance().getAdvertisingId(),
                        AppEnvironment.environment);
                break;
            case COLUMN:
                selfCheckTab.setSelected(false);
                columnTab.setSelected(true);
                guideTab.setSelected(false);
                url = String.format(Locale.JAPANESE,
                    "https://www.service.example/mental/kPlusColumnTop?device_type=%s&android_id=%s&gps_adid=%s&environment=%s",
                    "1", DeviceInfo.getInstance().getAndroidId(),
                    DeviceInfo.getInstance().getAdvertisingId(),
                    AppEnvironment.environment);
                break;
            case GUIDE:
                selfCheckTab.setSelected(false);
                columnTab.setSelected(false);
                guideTab.setSelected(true);
                url = "https://www.service.example/mental/kPlusGuideTop";
                break;
            // selectedTab has already been changed here, but nothing is loaded.
            case UNKOWN:
            default:
                return;
        }

        loadUrl(url);
    }

    /**
     * Set by setSessionId and read only in onActivityCreated; when it is still null, string
     * concatenation sends the cookie value "PHPSESSID=null".
     */
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText(R.string.display_heart_rest_room_screen_title);

        // The cookie is set before the first selectTab call, so the first page request already
        // carries the session.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("https://www.service.example", "PHPSESSID=" + sessionId );

        // The marker is appended to the device's existing user agent, not used in place of it.
        final String ua = container.getSettings().getUserAgentString();
        container.getSettings().setUserAgentString(ua + " N_RPR");
        container.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached copies even when they have expired, and uses the
        // network only when nothing is cached.
        container.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        WebViewClient client;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client = new ModernWebViewClient();
        } else {
            client = new LegacyWebViewClient();
        }

        container.setWebViewClient(client);
        // Tracking is registered after setWebViewClient, with the same client object that was
        // installed.
        Repro.startWebViewTracking(container, client);

        // Returning true from these handlers leaves the page waiting until the JsResult is
        // confirmed or cancelled, so each button, and the back key, must call one of them.
        container.setWebChromeClient(new WebChromeClient() {
            // OK confirms the alert, and dismissing the dialog cancels it, so every way out of the
            // dialog answers the JsResult.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.confirm();
                            }
                        })
                        .setOnCancelListener(dialog -> result.cancel())
                        .create()
                        .show();

                return true;
            };

            // OK confirms, and both Cancel and dismissal cancel, so the page's confirm() returns
            // false unless OK was pressed.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(dialog -> result.cancel())
                        .create()
                        .show();

                return true;
            };
        });

        // Loads the first page; selectedTab is still UNKOWN at this point, so the load cannot be
        // skipped.
        selectTab(Tab.SELF_CHECK);
    }

    @OnClick
    void onClickColumnTab() {
        selectTab(Tab.COLUMN);
    }

    @OnClick
    void onClickGuideTab() {
        selectTab(Tab.GUIDE);
    }

    @OnClick
    void onClickSelfCheckTab() {
        selectTab(Tab.SELF_CHECK);
    }

    @OnClick
    public void onClickedClose() {
        // Since the history is cleared after each tab switch, goBack moves only through pages
        // opened within the current tab.
        if (container.canGoBack()) {
            container.goBack();
        } else {
            closeFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heart_rest_room, container, false);
        ButterKnife.bind(this, view);
        // A fragment recreated from saved state removes itself instead of rebuilding the web view
        // and cookie setup.
        if (savedInstanceState != null) {
            this.getFragmentManager().beginTransaction().remove(this).commit();
        }
        return view;
    }}
