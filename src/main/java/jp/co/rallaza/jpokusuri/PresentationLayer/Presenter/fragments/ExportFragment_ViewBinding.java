/*
 * Connects ExportFragment to its layout: the constructor finds each required view by ID, assigns
 * the fragment's fields and attaches debouncing click listeners that call the fragment's handlers.
 * The clickable views are also kept in this object so that unbind can detach their listeners.
 * unbind clears the fragment's fields and the listeners, and may be called only once.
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

public class ExportFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private ExportFragment target;

    /**
     * Kept only so unbind can remove this view's click listener.
     */
    private View inputTextFieldParentView;

    private View selectFolderButton;

    private View exportButton;

    private View closeButton;

    public ExportFragment_ViewBinding(final ExportFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the ID is missing or the view has another type; the description string is used
        // only in that error message.
        target.inputFileNameField = Utils.findRequiredViewAsType(source, R.id.inputFileNameField, "field 'inputFileNameField'", EditText.class);
        // This view is both a field and a click target, so it is looked up once and then cast for
        // the field.
        view = Utils.findRequiredView(source, R.id.inputTextFieldParent, "field 'textFieldLayout' and method 'onFieldFocusChanged'");
        target.textFieldLayout = Utils.castView(view, R.id.inputTextFieldParent, "field 'textFieldLayout'", RelativeLayout.class);
        inputTextFieldParentView = view;
        // DebouncingOnClickListener drops a click that arrives right after another one, so a
        // double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFieldFocusChanged();
            }
        });
        target.progressScreen = Utils.findRequiredViewAsType(source, R.id.maskLayout, "field 'progressScreen'", RelativeLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'title'", TextView.class);
        // The folder button is bound only as a click target; the fragment keeps no field for it.
        view = Utils.findRequiredView(source, R.id.btnSelectFolder, "method 'onClickedSelectFolder'");
        selectFolderButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedSelectFolder();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnExport, "method 'onClickedExport'");
        exportButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickedExport();
            }
        });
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
        ExportFragment target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared so the fragment no longer holds views from a destroyed layout.
        target.inputFileNameField = null;
        target.textFieldLayout = null;
        target.progressScreen = null;
        target.title = null;

        // Listeners are removed before the references are dropped, so the views stop pointing back
        // at the fragment through their handlers.
        inputTextFieldParentView.setOnClickListener(null);
        inputTextFieldParentView = null;
        selectFolderButton.setOnClickListener(null);
        selectFolderButton = null;
        exportButton.setOnClickListener(null);
        exportButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
