/*
 * Connects the offline user screen's title, no-information texts, close button, list container and
 * list view to views in its layout, failing if any id is missing. The reboot button is wired to
 * onClickReboot through a debouncing listener. unbind nulls every field, detaches that listener,
 * and throws if it is called a second time.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class OfflineSelectUserFragment_ViewBinding implements Unbinder {
  private OfflineSelectUserFragment target;

  private View rebootView;

  public OfflineSelectUserFragment_ViewBinding(final OfflineSelectUserFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
    target.noMedicalInfoMsg = Utils.findRequiredViewAsType(source, R.id.noMedicalInfoMsg, "field 'noMedicalInfoMsg'", TextView.class);
    target.noMedicalInfoExplain = Utils.findRequiredViewAsType(source, R.id.noMedicalInfoExplain, "field 'noMedicalInfoExplain'", TextView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.bt_close_id, "field 'btnClose'", Button.class);
    target.listLayout = Utils.findRequiredViewAsType(source, R.id.userListLayout, "field 'listLayout'", RelativeLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.UserListView, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_reboot, "method 'onClickReboot'");
    rebootView = view;
    // Clicks that arrive before the previous one has been handled are ignored, so a quick double
    // tap relaunches only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReboot();
      }
    });
  }

  @Override
  public void unbind() {
    OfflineSelectUserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.noMedicalInfoMsg = null;
    target.noMedicalInfoExplain = null;
    target.btnClose = null;
    target.listLayout = null;
    target.listView = null;

    // The reboot view is kept only so this listener can be removed, which stops it from reaching
    // the fragment after unbind.
    rebootView.setOnClickListener(null);
    rebootView = null;
  }
}
