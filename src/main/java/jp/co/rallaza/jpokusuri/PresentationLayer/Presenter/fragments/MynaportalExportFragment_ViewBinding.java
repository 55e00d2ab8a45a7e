/*
 * Binds MynaportalExportFragment's views. It fills the file name field, the field's parent layout,
 * the progress mask and the two titles. It routes taps on the parent layout and on the
 * select-folder, export and close buttons to the fragment's handlers through debouncing listeners.
 * Every id is required, so a layout missing any of them makes binding fail with the quoted field
 * or method name in the error.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class MynaportalExportFragment_ViewBinding implements Unbinder {
  private MynaportalExportFragment target;

  private View textFieldLayoutView;

  private View selectFolderButtonView;

  private View exportButtonView;

  private View closeButtonView;

  public MynaportalExportFragment_ViewBinding(final MynaportalExportFragment target,
      View source) {
    this.target = target;

    View view;
    target.inputFileNameField = Utils.findRequiredViewAsType(source, R.id.inputFileNameField, "field 'inputFileNameField'", EditText.class);
    // The parent layout is both a field and a click target: a tap on it calls onFieldFocusChanged,
    // which hides the keyboard.
    view = Utils.findRequiredView(source, R.id.inputTextFieldParent, "field 'textFieldLayout' and method 'onFieldFocusChanged'");
    target.textFieldLayout = Utils.castView(view,
        R.id.inputTextFieldParent, "field 'textFieldLayout'", RelativeLayout.class);
    textFieldLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFieldFocusChanged();
      }
    });
    target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
    target.exportTitle = Utils.findRequiredViewAsType(source, R.id.exportTitle, "field 'exportTitle'", TextView.class);
    // The three buttons get only click handlers and no fields. Their View references are kept in
    // this class.
    view = Utils.findRequiredView(source, R.id.btnSelectFolder, "method 'onClickedSelectFolder'");
    selectFolderButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSelectFolder();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExport, "method 'onClickedExport'");
    exportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedExport();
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
    // Only the target reference is cleared. The four click listeners stay on their views.
    target = null;
  }
}
