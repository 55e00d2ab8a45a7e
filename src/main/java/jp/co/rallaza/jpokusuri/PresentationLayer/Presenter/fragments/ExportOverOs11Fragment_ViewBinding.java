/*
 * Connects ExportOverOs11Fragment to its layout: it assigns the name field, progress mask and
 * title, and attaches debouncing click listeners for the field's parent, export and close. The
 * text field's parent is used only as a click target here, and the fragment keeps no field for it.
 * unbind clears the fragment's fields and the three listeners, and may be called only once.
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

public class ExportOverOs11Fragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private ExportOverOs11Fragment target;

    private View inputTextFieldParentView;

    private View exportButton;

    private View closeButton;

    public ExportOverOs11Fragment_ViewBinding(final ExportOverOs11Fragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if its ID is missing or the view has another type.
        target.inputFileNameField = Utils.findRequiredViewAsType(source, R.id.inputFileNameField, "field 'inputFileNameField'", EditText.class);
        target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
        // The parent layout is found only to receive clicks; it is not cast or stored in the
        // fragment.
        view = Utils.findRequiredView(source, R.id.inputTextFieldParent, "method 'onFieldFocusChanged'");
        inputTextFieldParentView = view;
        // Debouncing drops a click that follows another too closely, so one tap runs each handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFieldFocusChanged();
            }
        });
        // A single quick tap opens the picker only once.
        view = Utils.findRequiredView(source, R.id.btnExport, "method 'onClickedExport'");
        exportButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedExport();
            }
        });
        // Close reports result 1 to the caller through the fragment's handler.
        view = Utils.findRequiredView(source, R.id.bt_close_id, "method 'onClickClose'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind() {
        ExportOverOs11Fragment target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputFileNameField = null;
        target.progressScreen = null;
        target.title = null;

        // Listeners are detached before the references are dropped, so the views no longer reach
        // the fragment.
        inputTextFieldParentView.setOnClickListener(null);
        inputTextFieldParentView = null;
        exportButton.setOnClickListener(null);
        exportButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
