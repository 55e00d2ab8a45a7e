/*
 * Fills six view fields of WebViewFragment, namely the web view, popup title, popup container and
 * the access view, image and text, by id with a type check. It also routes the popup close button
 * to onClickClosePopupWebView through a debounced listener. The fields are assigned directly, so
 * they must not be private in the target class, and a missing or mistyped view stops binding with
 * an error.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  private View closePopupButtonView;

  public WebViewFragment_ViewBinding(final WebViewFragment target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    // The field is assigned a RelativeLayout, so its declared type in the target has to accept
    // one.
    target.mPopupTitleTextView = Utils.findRequiredViewAsType(source, R.id.popupWebViewTitle, "field 'mPopupTitleTextView'", RelativeLayout.class);
    target.mPopupContainerView = Utils.findRequiredViewAsType(source, R.id.popupWebViewContainer, "field 'mPopupContainerView'", LinearLayout.class);
    target.accessView = Utils.findRequiredViewAsType(source, R.id.accessView, "field 'accessView'", LinearLayout.class);
    target.accessImage = Utils.findRequiredViewAsType(source, R.id.accessImage, "field 'accessImage'", ImageView.class);
    target.accessText = Utils.findRequiredViewAsType(source, R.id.accessText, "field 'accessText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.popup_web_view_title_bt_close_id, "method 'onClickClosePopupWebView'");
    closePopupButtonView = view;
    // Debouncing ignores a second tap that follows too closely, so the popup close handler is not
    // run twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClosePopupWebView();
      }
    });
  }

  @Override
  public void unbind() {
    // Drops only the target reference; closePopupButtonView keeps its listener.
    target = null;
  }
}
