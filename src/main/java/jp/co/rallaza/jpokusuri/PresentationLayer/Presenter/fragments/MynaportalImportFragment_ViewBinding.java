/*
 * Connects the import fragment's list, title and progress-mask fields to views in its layout,
 * failing if any id is missing. It also attaches click listeners that call the fragment's
 * select-folder, import and close handlers. The three button views are kept so that unbind can
 * remove their listeners and null every field it set.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class MynaportalImportFragment_ViewBinding implements Unbinder {
  private MynaportalImportFragment target;

  private View selectFolderView;

  private View importView;

  private View closeView;

  public MynaportalImportFragment_ViewBinding(final MynaportalImportFragment target, View source) {
    this.target = target;

    View view;
    target.fileListView = Utils.findRequiredViewAsType(source, R.id.fileListView, "field 'fileListView'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
    target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSelectFolder, "method 'onClickedSelectFolder'");
    selectFolderView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so rapid taps do not open several dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSelectFolder();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnImport, "method 'onClickedImport'");
    importView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedImport();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    MynaportalImportFragment target = this.target;
    // unbind may run only once; a second call throws because the target has already been set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileListView = null;
    target.title = null;
    target.progressScreen = null;

    // Removing the listeners stops the buttons from calling into the fragment after unbind.
    selectFolderView.setOnClickListener(null);
    selectFolderView = null;
    importView.setOnClickListener(null);
    importView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
