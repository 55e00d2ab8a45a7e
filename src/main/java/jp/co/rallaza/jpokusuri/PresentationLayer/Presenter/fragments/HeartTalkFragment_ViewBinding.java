/*
 * Wires a HeartTalkFragment to its inflated view: the constructor fills the three view fields and
 * hooks the close button, and unbind undoes both exactly once.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

/**
 * Binds the WebView, title and progress mask by id, and routes taps on the close button to the
 * fragment.
 */
public class HeartTalkFragment_ViewBinding implements Unbinder {
    private HeartTalkFragment target;

    private View closeButton;

    public HeartTalkFragment_ViewBinding(final HeartTalkFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has another type, and
        // names the field in the message.
        target.container = Utils.findRequiredViewAsType(source, R.id.display_container, "field 'container'", WebView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
        target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickedClose'");
        closeButton = view;
        // The debouncing listener drops a tap that follows another in the same frame.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedClose();
            }
        });
    }

    @Override
    public void unbind() {
        HeartTalkFragment target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.title = null;
        target.progressScreen = null;

        // Detaching the listener drops the button's reference to the fragment.
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
