/*
 * Shows a form for exporting a text file into a directory path, with the file name prefilled from
 * RepresentFileUseCase.createOkusuriFileName(). Pressing export opens a confirmation dialog, and
 * accepting it runs exportFile(false), which joins the static dirPath to the typed name and passes
 * the result to the use case together with the token from the arguments. A listener is created for
 * each call: result code 2 from didFailed leads to an overwrite confirmation that retries with
 * exportFile(true), and every other outcome is forwarded to the caller's exportListener before the
 * fragment closes. The progress mask is shown while an export runs and is hidden first in each
 * callback.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseFragment;

import dialogs.ConfirmDialog;
import dialogs.TitleMessageDialog;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.RepresentListener;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.RepresentFileUseCase;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.Dialog.SelectDirectoryDialogFragment;
import jp.co.rallaza.jpokusuri.R;

public class ExportFragment extends BaseFragment {

    @BindView(R.id.inputFileNameField)
    EditText inputFileNameField;

    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    @BindView(R.id.inputTextFieldParent)
    RelativeLayout textFieldLayout;

    @BindView(R.id.txt_title_id)
    TextView title;

    /**
     * Caller's listener, null until setExportListener is called; finishExport calls it with no
     * null check, so it must be set before an export can end or the close button can be pressed.
     */
    private RepresentListener.RepresentExportListener exportListener = null;

    /**
     * Static, so it is shared by every instance: onCreateView and setDirPath overwrite it, and the
     * last write wins; buildFilePath adds no separator, so "/dir/" plus "a.txt" gives
     * "/dir/a.txt".
     */
    private static String dirPath = "";

    /**
     * Reads the "token" key that newInstance stores; getArguments() is null for an instance built
     * without newInstance.
     */
    private String getToken() {
        return getArguments().getString("token");
    }

    /**
     * The caller is notified before the fragment is closed.
     */
    private void finishExport(int result, String message) {
        exportListener.didFinishExport(result, message);
        closeFragment(this);
    }

    /**
     * Both callbacks hide the progress mask before deciding what to do next, because exportFile
     * left it visible when it started the export.
     */
    private RepresentListener.RepresentExportListener createExportListener() {
        return new RepresentListener.RepresentExportListener() {
            @Override
            public void didFinishExport(int result, String error_message) {
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                finishExport(result, error_message);
            }

            @Override
            public void didFailed(int result, String error_message) {
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                // 2: the file already exists
                if (result == 2) {
                    confirmOverwrite();
                } else {
                    finishExport(result, error_message);
                }
            }
        };
    }

    /**
     * An empty name gives "" whatever dirPath holds, and exportFile treats that "" as the sign
     * that no name was entered; "memo.txt" with dirPath "/d/" gives "/d/memo.txt".
     */
    private String buildFilePath() {
        String fileName = inputFileNameField.getText().toString();
        if (fileName.equals("")) {
            return "";
        }
        return dirPath + fileName;
    }

    private void exportFile(boolean isOverwrite) {
        // The mask goes up before validation, so the empty-name branch has to take it down again;
        // otherwise it stays visible until a listener callback arrives.
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);

        String filePath = buildFilePath();
        if (filePath.equals("")) {
            MyApplication.setViewVisibility(progressScreen, View.GONE);
            showEmptyNameError();
            return;
        }

        String token = getToken();

        // A new use case and a new listener are created for each attempt, so the overwrite retry
        // does not reuse the first attempt's objects.
        RepresentFileUseCase representFileUseCase = new RepresentFileUseCase();
        representFileUseCase.setExportListener(createExportListener());
        representFileUseCase.exportTxt(filePath, token, isOverwrite);
    }

    private void exportWithoutOverwrite() {
        exportFile(false);
    }

    private void exportWithOverwrite() {
        exportFile(true);
    }

    /**
     * Stores dirPath and token under the keys that onCreateView and getToken read, so instances
     * must be created through this factory.
     */
    public static ExportFragment newInstance(String dirPath, String token) {
        ExportFragment fragment = new ExportFragment();
        Bundle args = new Bundle();
        args.putString("dirPath", dirPath);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The export starts only when the dialog's listener fires; until then nothing is written.
     */
    private void confirmExport() {
        TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_confirm_export_msg);
        dialog.setListener(() -> ExportFragment.this.exportWithoutOverwrite());
        showDialog(dialog);
    }

    /**
     * Reached only from didFailed with code 2; accepting it repeats the same path with overwrite
     * enabled.
     */
    private void confirmOverwrite() {
        TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_file_exist_alert_msg);
        dialog.setListener(() -> ExportFragment.this.exportWithOverwrite());
        showDialog(dialog);
    }

    private void showEmptyNameError() {
        showDialog(ConfirmDialog.newInstanceFromResource(R.string.dialog_not_input_file_name_msg));
    }

    /**
     * Reports result 1 and an empty message to the caller, then closes the screen.
     */
    @OnClick
    public void onClickClose() {
        hideKeyboard(inputFileNameField);
        finishExport(1, "");
        closeFragment(this);
    }

    @OnClick
    public void onClickedExport() {
        hideKeyboard(inputFileNameField);
        confirmExport();
    }

    /**
     * The directory picker is shown on the activity's fragment manager in EXPORT mode; setDirPath
     * is the public way to change the target directory afterwards.
     */
    @OnClick
    public void onClickedSelectFolder() {
        hideKeyboard(inputFileNameField);
        SelectDirectoryDialogFragment dialog = SelectDirectoryDialogFragment.newInstance(SelectDirectoryDialogFragment.DirectoryMode.EXPORT);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export, container,
                false);
        ButterKnife.bind(this, view);

        title.setText(R.string.export_screen_title);
        // Replaces the shared static path with this instance's "dirPath" argument every time the
        // view is created.
        ExportFragment.dirPath = getArguments().getString("dirPath");
        String fileName = RepresentFileUseCase.createOkusuriFileName();
        inputFileNameField.setText(fileName);

        // After a restore the fragment removes itself, because a recreated instance has a null
        // exportListener that finishExport would dereference.
        if (savedInstanceState != null) {
            this.getFragmentManager().beginTransaction().remove(this).commit();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the directory dialog's static release when this screen is destroyed.
        SelectDirectoryDialogFragment.release();
    }

    /**
     * Bound to a tap on the text field's parent layout, not to a focus listener; the only effect
     * is hiding the keyboard.
     */
    @OnClick
    public void onFieldFocusChanged() {
        hideKeyboard(inputFileNameField);
    }

    /**
     * Changes the static path that the next buildFilePath reads, for every instance.
     */
    public void setDirPath(String dirPath) {
        ExportFragment.dirPath = dirPath;
    }

    public void setExportListener(RepresentListener.RepresentExportListener listener) {
        this.exportListener = listener;
    }
}
