/*
 * Runs a passcode dialog in which the user types into a hidden EditText and four TextViews show
 * one dot per typed character. onCreateView reads the stored code and left-pads it with zeros to
 * four characters. It then applies the mode passed through newInstance and wires the views. Every
 * text change redraws the dots, and once four characters are present onPassCodeEntered checks them
 * according to the current mode. Results reach the caller only through the PassCodeCallback given
 * to setListener, which onDetach clears.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import dialogs.ConfirmDialog;

import java.util.ArrayList;

import app.util.NetworkLog;
import app.util.PrefsUtil;

import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

public class PassCodeInputFragment extends DialogFragment implements View.OnClickListener, View.OnKeyListener {

    /**
     * The ordinal of each constant is what newInstance stores and onCreateView maps back with
     * values(), so declaration order is the contract: 0 is INPUT_MODAL, 1 INPUT_INIT, 2 INPUT_ON,
     * 3 INPUT_EDIT, 4 INPUT_OFF; reordering changes what callers' integers mean.
     */
    public enum InputMode {
        INPUT_MODAL,
        INPUT_INIT,
        INPUT_ON,
        INPUT_EDIT,
        INPUT_OFF
    }

    /**
     * Dot views in digit order; index i shows the (i+1)th typed character, and the list size of
     * four is the input length that triggers a check.
     */
    private ArrayList<TextView> passCodeViews = new ArrayList<>();
    private PassCodeCallback listener;
    /**
     * Stays INPUT_INIT when the fragment has no arguments bundle.
     */
    private InputMode mode = InputMode.INPUT_INIT;

    /**
     * Holds the stored code after zero padding; every non-INPUT_ON mode compares the typed string
     * against it.
     */
    private String passCode = "";
    /**
     * In INPUT_ON, holds the first entry of the new code; empty means the first entry has not been
     * taken yet.
     */
    private String confirmPassCode = "";

    @BindView(R.id.bt_close_id)
    ImageView mCloseBtn;

    @BindView(R.id.txt_title_id)
    TextView mTitleText;

    @BindView(R.id.txt_explain_passcode)
    TextView mExplainText;

    @BindView(R.id.txt_passcode_1)
    TextView mPassCode1;

    @BindView(R.id.txt_passcode_2)
    TextView mPassCode2;

    @BindView(R.id.txt_passcode_3)
    TextView mPassCode3;

    @BindView(R.id.txt_passcode_4)
    TextView mPassCode4;

    @BindView(R.id.et_passcode_tmp)
    EditText mPassCodeTmp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public interface PassCodeCallback {
        /**
         * Receives the mode that finished and the code: the typed code for INPUT_MODAL, INPUT_INIT
         * and INPUT_ON, and an empty string for INPUT_OFF.
         */
        void onPassCodeSet(InputMode mode,String passCode);
        void onCloseRequested();
    }

    /**
     * mode is an InputMode ordinal, for example 3 for INPUT_EDIT.
     */
    public static PassCodeInputFragment newInstance(Integer mode) {
        PassCodeInputFragment fragment = new PassCodeInputFragment();
        Bundle args = new Bundle();
        args.putInt("MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pass_code_input, container, false);
        ButterKnife.bind(this, view);
        //パスコード取得
        passCode = PrefsUtil.getPreference("PASS_CODE_KEY", getActivity());
        // Padding makes a stored "42" compare as "0042", matching what four typed digits produce;
        // a value of four or more characters is left unchanged.
        for (int i = passCode.length(); i < 4; i++) {
            passCode = "0" + passCode;
        }
        //モード設定
        mTitleText.setText(getString(R.string.title_pass_code_input));
        // Without arguments setMode is skipped, so the close button and the explain text keep
        // their layout state.
        if (getArguments() != null)
            setMode(InputMode.values()[getArguments().getInt("MODE")]);
        //リスト設定
        passCodeViews.add(mPassCode1);
        passCodeViews.add(mPassCode2);
        passCodeViews.add(mPassCode3);
        passCodeViews.add(mPassCode4);
        //イベント処理登録
        mPassCode1.setOnClickListener(this);
        mPassCode2.setOnClickListener(this);
        mPassCode3.setOnClickListener(this);
        mPassCode4.setOnClickListener(this);
        mPassCodeTmp.setOnKeyListener(this);

        //パス画面復旧時の処理
        if(savedInstanceState!=null) {
            this.getFragmentManager().beginTransaction().remove(this).commit();
            MyApplication.setPassCodeShowing(false);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void showKeyboard() {
        // Posting defers focus and showSoftInput until the view is attached to its window, where
        // the input method can accept it.
        mPassCodeTmp.post(new Runnable() {
            @Override
            public void run() {
                mPassCodeTmp.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mPassCodeTmp, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
    }


    @Override
    public void onClick(View v) {
        showKeyboard();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Consuming ENTER keeps it from reaching the EditText, so the only way to finish is four
        // characters.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Called by the binding's TextWatcher on every change, including setText(""), so clearing the
     * field also blanks the dots; with length 2, only the first two views get a dot.
     */
    @OnTextChanged
    void onTextChangePasscode() {
        mPassCode1.setText("");
        mPassCode2.setText("");
        mPassCode3.setText("");
        mPassCode4.setText("");

        for (int i = 0; i < mPassCodeTmp.getText().length(); i++) {
            passCodeViews.get(i).setText("●");
        }
        // A length of 0 after clearing never reaches this check, so resetting the field cannot
        // re-trigger a comparison.
        if (passCodeViews.size() <= mPassCodeTmp.getText().length()) {
            onPassCodeEntered(mPassCodeTmp.getText().toString());
        }
    }

    /**
     * Each branch returns on success; a mismatch breaks out of the switch to the shared error
     * below, except in INPUT_ON, whose branches both return.
     */
    private void onPassCodeEntered(String inputPassCode) {
        switch (mode) {
            // Turning the lock off only needs the current code, and no code is passed back.
            case INPUT_OFF:
                if (passCode.equals(inputPassCode)) {
                    hideKeyboard(mPassCodeTmp);
                    listener.onPassCodeSet(mode,"");
                    dismiss();
                    return;
                }
                break;
            // Unlock case: the dialog is dismissed after a correct code whether or not a listener
            // is set.
            case INPUT_MODAL:
            case INPUT_INIT:
                if (passCode.equals(inputPassCode)) {
                    hideKeyboard(mPassCodeTmp);
                    if(listener != null){
                        listener.onPassCodeSet(mode,inputPassCode);
                        dismiss();
                    } else {
                        dismiss();
                    }
                    return;
                }
                break;

            // Verifies the current code, then clears the field and switches to INPUT_ON so the
            // next four digits become the new code.
            case INPUT_EDIT:
                if (passCode.equals(inputPassCode)) {
                    mPassCodeTmp.setText("");
                    setMode(InputMode.INPUT_ON);
                    return;
                }
                break;


            // The new code must be typed twice; the first entry is kept and the prompt changes to
            // ask for it again.
            case INPUT_ON:
                if (confirmPassCode.isEmpty()) {
                    confirmPassCode = inputPassCode;
                    mPassCodeTmp.setText("");
                    mExplainText.setText(getString(R.string.explain_retry_pass_code_input));
                    return;
                } else {
                    // On mismatch confirmPassCode keeps the first entry, so the next four digits
                    // are compared against that same entry.
                    if (confirmPassCode.equals(inputPassCode)) {
                        mPassCodeTmp.setText("");
                        hideKeyboard(mPassCodeTmp);
                        listener.onPassCodeSet(mode, inputPassCode);
                        dismiss();
                    } else {
                        showErrorDialog(R.string.common_error_dialog_msg_pass_code_disagreement);
                        mExplainText.setText(getString(R.string.explain_pass_code_input));
                    }
                    return;
                }
        }

        // Reached by a wrong code in INPUT_OFF, INPUT_MODAL, INPUT_INIT or INPUT_EDIT.
        showErrorDialog(R.string.common_error_dialog_msg_pass_code_forget);

    }

    /**
     * Clearing the field after showing the dialog also resets the dots through
     * onTextChangePasscode.
     */
    private void showErrorDialog(int messageId) {
        final FragmentManager fm=getActivity().getSupportFragmentManager();
        ConfirmDialog dialog = ConfirmDialog.newInstanceFromResource(messageId);
        dialog.show(fm,"dialog");
        mPassCodeTmp.setText("");
    }

    public void showExitDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_app)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkLog.info("アプリ終了");
                        exitScreen();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Finishes the host activity when attached; otherwise it posts a process kill to the current
     * thread's looper.
     */
    private void exitScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();

        } else {
            new Handler().post(() -> {
                killProcess();
            });
        }
    }

    private static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only INPUT_INIT and INPUT_MODAL hide the close button, so in those modes the dialog can only
     * be left with the correct code.
     */
    private void setMode(InputMode mode) {
        this.mode = mode;
        switch (this.mode) {
            case INPUT_INIT:
                case INPUT_MODAL:
                mCloseBtn.setVisibility(View.INVISIBLE);
                mExplainText.setText(getString(R.string.explain_pass_code_input));
                break;

            case INPUT_EDIT:
                mExplainText.setText(getString(R.string.explain_edit_pass_code_input));
                break;

            case INPUT_ON:
                mExplainText.setText(getString(R.string.explain_new_pass_code_input));
                break;

            case INPUT_OFF:
                mExplainText.setText(getString(R.string.explain_pass_code_input));
                break;
        }
    }

    /**
     * The window token of the given view identifies which window's keyboard to hide.
     */
    public void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Bound to the close button by the binding class; the caller is told before the dialog is
     * dismissed.
     */
    @OnClick
    public void onClickClose() {
        hideKeyboard(mPassCodeTmp);
        listener.onCloseRequested();
        dismiss();
    }


    public void setListener(PassCodeCallback listener) {
        this.listener = listener;
    }
}
