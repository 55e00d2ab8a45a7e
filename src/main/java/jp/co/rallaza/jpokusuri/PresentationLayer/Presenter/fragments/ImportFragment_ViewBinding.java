/*
 * Connects ImportFragment to its inflated layout: the constructor copies the list, title and
 * progress mask into the fragment's fields and sets debounced click listeners that call the
 * fragment's close, select-folder and import handlers. It keeps the three button views so that
 * unbind can later detach their listeners and null every field. Build one binding per created view
 * and call unbind once, when that view goes away.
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

/**
 * Fills ImportFragment's three fields and wires its close, select-folder and import buttons.
 */
public class ImportFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private ImportFragment target;

  /**
   * Kept only so that unbind can clear this button's listener.
   */
  private View closeButtonView;

  private View selectFolderButtonView;

  private View importButtonView;

  public ImportFragment_ViewBinding(final ImportFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is absent or the view has another type, and the quoted text
    // names the member in that message.
    target.fileListView = Utils.findRequiredViewAsType(source, R.id.fileListView, "field 'fileListView'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
    target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickClose'");
    closeButtonView = view;
    // Debounced: a second tap that arrives before the first click's re-enable runs is dropped, so
    // onClickClose runs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSelectFolder, "method 'onClickedSelectFolder'");
    selectFolderButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedSelectFolder();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnImport, "method 'onClickedImport'");
    importButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedImport();
      }
    });
  }

  @Override
  public void unbind() {
    ImportFragment target = this.target;
    // The target is cleared before anything else, so a repeated call fails here instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileListView = null;
    target.title = null;
    target.progressScreen = null;

    // Detaching the listeners means the views no longer hold the fragment through the anonymous
    // classes.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    selectFolderButtonView.setOnClickListener(null);
    selectFolderButtonView = null;
    importButtonView.setOnClickListener(null);
    importButtonView = null;
  }
}
