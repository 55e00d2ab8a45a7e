/*
 * Binds DisplayLicenseFragment's WebView and title fields to layout views and sends close button
 * clicks to onClickedClose through a debouncing listener.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class DisplayLicenseFragment_ViewBinding implements Unbinder {
  private DisplayLicenseFragment target;

  private View closeView;

  public DisplayLicenseFragment_ViewBinding(final DisplayLicenseFragment target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.display_container, "field 'container'", WebView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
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
   * Nulls the bound fields and detaches the click listener. Calling it again throws
   * IllegalStateException because target is already cleared.
   */
  @Override
  public void unbind() {
    DisplayLicenseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.title = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
