/*
 * Binds ImportOverOs11Fragment's views. It fills the title field and routes taps on the import and
 * close buttons to onClickedImport and onClickClose through debouncing click listeners. Binding
 * fails at once if any of the three ids is missing from the inflated layout.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class ImportOverOs11Fragment_ViewBinding implements Unbinder {
  private ImportOverOs11Fragment target;

  private View importButtonView;

  private View closeButtonView;

  public ImportOverOs11Fragment_ViewBinding(final ImportOverOs11Fragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnImport, "method 'onClickedImport'");
    importButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedImport();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickClose'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    // Only the target reference is cleared. The click listeners stay attached to the views.
    target = null;
  }
}
