/*
 * Binds ChatFragment's annotated fields to views in the inflated layout and sends clicks on the
 * close button to onClickedClose through a debouncing listener. The constructor fails if a
 * required view is missing or has another type.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  private View closeView;

  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.display_container, "field 'container'", WebView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
    target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickedClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedClose();
      }
    });
  }

  /**
   * Clears the fragment's view fields and the click listener. A second call finds target already
   * null and throws IllegalStateException.
   */
  @Override
  public void unbind() {
    ChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.title = null;
    target.progressScreen = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
