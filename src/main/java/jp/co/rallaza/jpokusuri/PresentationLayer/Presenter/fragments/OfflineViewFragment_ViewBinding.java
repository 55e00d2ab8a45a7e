package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import jp.co.rallaza.jpokusuri.R;

public class OfflineViewFragment_ViewBinding implements Unbinder {
    private OfflineViewFragment target;

    private View closeView;
    private View rebootView;

    /**
     * Must run against the inflated fragment_offline_view hierarchy before any bound field is
     * used. onCreateView does this through ButterKnife.bind.
     */
    public OfflineViewFragment_ViewBinding(final OfflineViewFragment target, View source) {
        this.target = target;

        View view;
        target.title = ViewFinder.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
        target.noMedicalInfoMsg = ViewFinder.findRequiredViewAsType(source, R.id.noMedicalInfoMsg, "field 'noMedicalInfoMsg'", TextView.class);
        target.noMedicalInfoExplain = ViewFinder.findRequiredViewAsType(source, R.id.noMedicalInfoExplain, "field 'noMedicalInfoExplain'", TextView.class);
        target.getDateMsg = ViewFinder.findRequiredViewAsType(source, R.id.getDateMsg, "field 'getDateMsg'", TextView.class);
        target.topViewLine = ViewFinder.findRequiredView(source, R.id.viewLine, "field 'topViewLine'");
        target.scrollView = ViewFinder.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.tableLayout = ViewFinder.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", TableLayout.class);
        view = ViewFinder.findRequiredView(source, R.id.bt_close_id, "method 'onClickClose'");
        closeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClose();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.btn_reboot, "method 'onClickReboot'");
        rebootView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickReboot();
            }
        });
    }
}
