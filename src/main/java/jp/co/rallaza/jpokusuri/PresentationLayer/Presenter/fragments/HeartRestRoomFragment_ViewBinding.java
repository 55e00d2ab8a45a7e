/*
 * Connects HeartRestRoomFragment to its layout: it assigns the WebView, title, progress mask and
 * the three tab images, and attaches debouncing click listeners to the three tabs and the close
 * button. Each tab view is looked up once and used both as a field and as a click target, and the
 * clickable views are kept in this object for unbind. unbind clears the fragment's six fields and
 * the four listeners, and may be called only once.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class HeartRestRoomFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private HeartRestRoomFragment target;

    private View selfCheckTabView;

    private View columnTabView;

    private View guideTabView;

    private View closeButton;

    public HeartRestRoomFragment_ViewBinding(final HeartRestRoomFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the ID is missing or the view is not a WebView; every later field in
        // onActivityCreated depends on this one.
        target.container = Utils.findRequiredViewAsType(source, R.id.display_container, "field 'container'", WebView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
        // The tab view is found once and then cast, because it is both the selfCheckTab field and
        // the click target.
        view = Utils.findRequiredView(source, R.id.menu_self_check, "field 'selfCheckTab' and method 'onClickSelfCheckTab'");
        target.selfCheckTab = Utils.castView(view, R.id.menu_self_check, "field 'selfCheckTab'", ImageView.class);
        selfCheckTabView = view;
        // Debouncing drops a click that follows another too closely, so one tap causes one
        // selectTab call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickSelfCheckTab();
            }
        });
        // Each tab's click goes to its own handler, and selectTab ignores a click on the tab that
        // is already selected.
        view = Utils.findRequiredView(source, R.id.menu_column, "field 'columnTab' and method 'onClickColumnTab'");
        target.columnTab = Utils.castView(view, R.id.menu_column, "field 'columnTab'", ImageView.class);
        columnTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickColumnTab();
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_guide, "field 'guideTab' and method 'onClickGuideTab'");
        target.guideTab = Utils.castView(view, R.id.menu_guide, "field 'guideTab'", ImageView.class);
        guideTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickGuideTab();
            }
        });
        // The mask field is bound here; loadUrl and the web clients use it to show and hide the
        // progress screen.
        target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
        // Close is bound only as a click target; the fragment keeps no field for the button.
        view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickedClose'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedClose();
            }
        });
    }

    @Override
    public void unbind() {
        HeartRestRoomFragment target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared so the fragment no longer refers to views from a destroyed layout.
        target.container = null;
        target.title = null;
        target.selfCheckTab = null;
        target.columnTab = null;
        target.guideTab = null;
        target.progressScreen = null;

        // Listeners are removed before the references are dropped, so the views stop reaching the
        // fragment through their handlers.
        selfCheckTabView.setOnClickListener(null);
        selfCheckTabView = null;
        columnTabView.setOnClickListener(null);
        columnTabView = null;
        guideTabView.setOnClickListener(null);
        guideTabView = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
