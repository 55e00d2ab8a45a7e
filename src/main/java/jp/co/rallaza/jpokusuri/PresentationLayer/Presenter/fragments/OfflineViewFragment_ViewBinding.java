/*
 * Connects an OfflineViewFragment to its inflated layout. The constructor looks up each required
 * view in source and assigns it to the target's fields. It also attaches click listeners that call
 * onClickClose and onClickReboot on the target. unbind clears only the target reference.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class OfflineViewFragment_ViewBinding implements Unbinder {
    private OfflineViewFragment target;

    private View closeView;
    private View rebootView;

    public OfflineViewFragment_ViewBinding(final OfflineViewFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or has another type, and the quoted description
        // names the field or method in that error.
        target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
        target.noMedicalInfoMsg = Utils.findRequiredViewAsType(source, R.id.noMedicalInfoMsg, "field 'noMedicalInfoMsg'", TextView.class);
        target.noMedicalInfoExplain = Utils.findRequiredViewAsType(source, R.id.noMedicalInfoExplain, "field 'noMedicalInfoExplain'", TextView.class);
        target.getDateMsg = Utils.findRequiredViewAsType(source, R.id.getDateMsg, "field 'getDateMsg'", TextView.class);
        target.topViewLine = Utils.findRequiredView(source, R.id.viewLine, "field 'topViewLine'");
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", TableLayout.class);
        view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickClose'");
        closeView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap calls
        // onClickClose or onClickReboot only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reboot, "method 'onClickReboot'");
        rebootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickReboot();
            }
        });
    }

    @Override
    public void unbind() {
        // The listeners stay on the views and still hold the fragment captured in the constructor.
        target = null;
    }
}
