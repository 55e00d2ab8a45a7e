/*
 * Shows web content in a WebView under two tabs, infection and question, signed in through a
 * PHPSESSID cookie. onActivityCreated sets the cookie from sessionId, extends the user agent and
 * installs a WebViewClient chosen by API level. It then starts a background thread that downloads
 * every URL in urls with the same cookie. When the downloads end, showInitialTab runs on the main
 * thread: it decides from the first and fourth pages which tabs to show and which tab to load, or
 * shows a no-content dialog. Switching tabs sets needsHistoryClear, so the client clears back
 * history once the new page finishes, and close goes back within that history before removing the
 * fragment.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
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

import base.BaseFragment;

import dialogs.ConfirmDialog;

import io.repro.android.Repro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.service.urls.ServiceUrls;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.SchemeDispatcher;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

public class InfectionFragment extends BaseFragment {
    @BindView(R.id.display_container)
    WebView container;

    @BindView(R.id.txt_title_id)
    TextView title;
    @BindView(R.id.menu_infection_tab)
    ImageView infectionTab;
    @BindView(R.id.menu_question_tab)
    ImageView questionTab;
    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    /**
     * Must be set through setSessionId before onActivityCreated. Otherwise the cookie becomes the
     * literal "PHPSESSID=null" through string concatenation.
     */
    private String sessionId;

    /**
     * Starts as UNKOWN so that the first selectTab call never matches currentTab and always loads
     * a page.
     */
    private Tab currentTab = Tab.UNKOWN;
    /**
     * Set by selectTab and consumed in onPageFinished. Back navigation then cannot return to the
     * previous tab's pages.
     */
    private Boolean needsHistoryClear = false;
    /**
     * The order matters: showInitialTab reads index 0 as the infection page and index 3 as the
     * question page.
     */
    private final ArrayList<String> urls = new ArrayList<String>() {{
        this.add(ServiceUrls.infectionUrl);
        this.add(ServiceUrls.pollinosisUrl);
        this.add(ServiceUrls.influenzaUrl);
        this.add(ServiceUrls.questionUrl);
    }};
    /**
     * Written only by the fetch thread and read by showInitialTab, which is posted after every
     * fetch has completed.
     */
    private HashMap<String, String> pageContents = new HashMap<>();
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab". The bytes are decoded with the
     * platform default charset. The result is only checked for emptiness and a prefix, so the lost
     * breaks do not matter.
     */
    static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    /**
     * The URLs are fetched one after another off the main thread. showInitialTab touches views, so
     * it is posted back to the main looper only after all fetches have finished.
     */
    private void fetchPageContents() {
        new Thread(new Runnable() { // Create a new thread for fetching the pages in the background
            @Override
            public void run() {
                for (String urlString : urls) {
                    pageContents.put(urlString, fetchPageContent(urlString));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInitialTab();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true after starting an ACTION_VIEW intent for URLs that SchemeDispatcher reports as
     * not part of the app site. Returns false so the WebView loads everything else itself.
     */
    private boolean openExternalUrl(String urlString) {
        if (SchemeDispatcher.isNotAppSite(urlString)) {
            Uri url = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Sends the CookieManager cookie for the service host, the same PHPSESSID set in
     * onActivityCreated. Any failure is printed and yields "". That includes HTTP error statuses,
     * because HttpURLConnection.getInputStream throws for them. showInitialTab treats "" as no
     * content.
     */
    private String fetchPageContent(String urlString) {
        String content = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            String cookie = CookieManager.getInstance().getCookie("https://www.service.example");
            urlConnection.addRequestProperty("Cookie",cookie);
            content = readStream(urlConnection.getInputStream());
        } catch (Exception e) {
            System.out.println(e);
        }
        return content;
    }

    /**
     * Confirming calls onClickedClose. With no page loaded there is no WebView history, so the
     * fragment is removed.
     */
    private void showNoContentDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstanceFromResource(R.string.common_error_dialog_msg_no_contents);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive() {
                onClickedClose();
            }

            @Override
            public void onNegative() { }
        });
        showDialog(dialog);
    }

    /**
     * The mask shown here is hidden again by the client's onPageFinished, onReceivedError or
     * external-URL handling.
     */
    private void loadPage(String url) {
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);
        container.loadUrl(url);
    }

    /**
     * Selecting the tab that is already current is a no-op. Otherwise the tab highlight is
     * switched, history clearing is armed, and the tab's URL is loaded.
     */
    private void selectTab(Tab tab) {
        if (currentTab == tab) return;
        currentTab = tab;
        needsHistoryClear = true;
        String url;
        switch (tab) {
            case INFECTION:
                infectionTab.setSelected(true);
                questionTab.setSelected(false);
                url = ServiceUrls.infectionUrl;
                break;
            case QUESTION:
                infectionTab.setSelected(false);
                questionTab.setSelected(true);
                url = ServiceUrls.questionUrl;
                break;
            default:
                return;
        }
        loadPage(url);
    }

    /**
     * A page counts as available when its downloaded text is non-null, non-empty and does not
     * start with ServiceUrls.noContentsMarker. The infection tab wins when both are available. For
     * example, if the infection fetch failed ("") and the question page is valid, only the
     * question tab is made visible and selected. If neither is available, the dialog is shown.
     */
    private void showInitialTab() {
        Tab initialTab = Tab.UNKOWN;

        String infectionContent = pageContents.get(urls.get(0));
        if (infectionContent != null && !infectionContent.isEmpty() && !infectionContent.startsWith(ServiceUrls.noContentsMarker)) {
            initialTab = Tab.INFECTION;
            infectionTab.setVisibility(View.VISIBLE);
        }
        String questionContent = pageContents.get(urls.get(3));
        if (questionContent != null && !questionContent.isEmpty() && !questionContent.startsWith(ServiceUrls.noContentsMarker)) {
            questionTab.setVisibility(View.VISIBLE);
            if (initialTab == Tab.UNKOWN) initialTab = Tab.QUESTION;
        }

        if (initialTab == Tab.UNKOWN) {
            showNoContentDialog();
        } else {
            selectTab(initialTab);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        title.setText(R.string.display_infection_screen_title);

        // The cookie is set before fetchPageContents starts, so both the background requests and
        // the WebView send the session.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("https://www.service.example", "PHPSESSID=" + sessionId);
        String userAgent = container.getSettings().getUserAgentString();
        String appendedUA = userAgent + " N_RPR";
        container.getSettings().setUserAgentString(appendedUA);
        container.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, and goes to the
        // network only when nothing is cached.
        container.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        WebViewClient webViewClient;
        // Devices at API 24 or above get the client that overrides the WebResourceRequest form of
        // shouldOverrideUrlLoading. Older devices get the String form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webViewClient = new ModernWebViewClient();
        } else {
            webViewClient = new LegacyWebViewClient();
        }
        container.setWebViewClient(webViewClient);
        // web view tracking
        Repro.startWebViewTracking(container, webViewClient);

        // Started last, so the WebView and its client are ready when showInitialTab loads the
        // first tab.
        fetchPageContents();
    }

    @OnClick
    void onClickInfectionTab() {
        selectTab(Tab.INFECTION);
    }

    @OnClick
    void onClickQuestionTab() {
        selectTab(Tab.QUESTION);
    }

    @OnClick
    public void onClickedClose() {
        // History is cleared on every tab switch, so going back stays within the current tab's
        // pages.
        if (container.canGoBack()) {
            container.goBack();
        } else {
            removeFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_infection, container, false);
        ButterKnife.bind(this, v);

        // A fragment restored from saved state removes itself right after inflating.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        return v;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * UNKOWN marks that no tab has been chosen yet. It is both the start value of currentTab and
     * the no-content result in showInitialTab.
     */
    private enum Tab {
        UNKOWN,
        INFECTION,
        QUESTION,
    }

    private class ModernWebViewClient extends WebViewClient {
        public ModernWebViewClient() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
            // Clearing after the page finishes leaves the new tab page as the only history entry.
            if (needsHistoryClear) {
                container.clearHistory();
                needsHistoryClear = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String urlString = request.getUrl().toString();
            // Returning true cancels the WebView load, so the mask shown for it is hidden here.
            if (openExternalUrl(urlString)) {
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same handling as ModernWebViewClient, but using the String-based shouldOverrideUrlLoading
     * that older API levels call.
     */
    private class LegacyWebViewClient extends WebViewClient {
        public LegacyWebViewClient() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
            if (needsHistoryClear) {
                container.clearHistory();
                needsHistoryClear = false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            MyApplication.setViewVisibility(progressScreen, View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            if (openExternalUrl(urlString)) {
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                return true;
            } else {
                return false;
            }
        }
    }
}
