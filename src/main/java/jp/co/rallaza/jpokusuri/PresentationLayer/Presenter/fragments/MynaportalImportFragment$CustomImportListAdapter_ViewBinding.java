/*
 * Looks up the check box and file-name text in one list row view and stores them in the adapter's
 * fields, failing at once if either id is missing or has the wrong type. unbind sets both fields
 * to null.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class MynaportalImportFragment$CustomImportListAdapter_ViewBinding implements Unbinder {
  private MynaportalImportFragment.CustomImportListAdapter target;

  public MynaportalImportFragment$CustomImportListAdapter_ViewBinding(MynaportalImportFragment.CustomImportListAdapter target, View source) {
    this.target = target;

    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkboxView, "field 'mCheckBox'", CheckBox.class);
    target.mFileText = Utils.findRequiredViewAsType(source, R.id.itemView, "field 'mFileText'", TextView.class);
  }

  @Override
  public void unbind() {
    MynaportalImportFragment.CustomImportListAdapter target = this.target;
    // The target is set to null on the first unbind, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
    target.mFileText = null;
  }
}
