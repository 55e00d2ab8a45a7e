/*
 * Connects PassCodeInputFragment to its inflated layout by finding each view by id and assigning
 * it to the fragment's package-private fields. It attaches a debounced click listener to the close
 * button that calls onClickClose. A TextWatcher on the hidden EditText calls onTextChangePasscode
 * from onTextChanged. ButterKnife.bind in the fragment's onCreateView builds this object, so the
 * fields are set before the rest of onCreateView uses them.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class PassCodeInputFragment_ViewBinding implements Unbinder {
    private PassCodeInputFragment target;
    private View closeView;
    private View passCodeTmpView;
    /**
     * Kept so the watcher instance attached to the EditText stays reachable from this binding.
     */
    private TextWatcher passCodeWatcher;

    public PassCodeInputFragment_ViewBinding(PassCodeInputFragment target, View source) {
        this.target = target;

        // The description string goes into the error that is raised when the id is missing from
        // the layout.
        closeView = Utils.findRequiredView(source, R.id.bt_close_id, "field 'mCloseBtn' and method 'onClickClose'");
        target.mCloseBtn = Utils.castView(closeView, R.id.bt_close_id, "field 'mCloseBtn'", ImageView.class);
        // DebouncingOnClickListener ignores clicks that follow too quickly, so a double tap does
        // not run onClickClose twice.
        closeView .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickClose();
            }
        });
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.txt_title_id, "field 'mTitleText'", TextView.class);
        target.mExplainText = Utils.findRequiredViewAsType(source, R.id.txt_explain_passcode, "field 'mExplainText'", TextView.class);
        target.mPassCode1 = Utils.findRequiredViewAsType(source, R.id.txt_passcode_1, "field 'mPassCode1'", TextView.class);
        target.mPassCode2 = Utils.findRequiredViewAsType(source, R.id.txt_passcode_2, "field 'mPassCode2'", TextView.class);
        target.mPassCode3 = Utils.findRequiredViewAsType(source, R.id.txt_passcode_3, "field 'mPassCode3'", TextView.class);
        target.mPassCode4 = Utils.findRequiredViewAsType(source, R.id.txt_passcode_4, "field 'mPassCode4'", TextView.class);

        passCodeTmpView = Utils.findRequiredView(source, R.id.et_passcode_tmp, "field 'mPassCodeTmp' and method 'onTextChangePasscode'");
        target.mPassCodeTmp = Utils.castView(passCodeTmpView, R.id.et_passcode_tmp, "field 'mPassCodeTmp'", EditText.class);
        // Only onTextChanged forwards, and it also fires for programmatic setText calls, which is
        // how clearing the field redraws the dots.
        passCodeWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChangePasscode();
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) passCodeTmpView).addTextChangedListener(passCodeWatcher);
    }


    @Override
    public void unbind() {

    }
}
