/*
 * Exports data to a file whose name the user types, prefilled by
 * RepresentFileUseCase.createMynaportalFileName, in a folder picked through
 * SelectDirectoryDialogFragment. Tapping export asks for confirmation and then calls
 * export(false). export builds the path from the static directoryPath and the typed name, then
 * passes it to RepresentFileUseCase.exportXml with the access token, alignment id and import flag
 * from the arguments. The use case answers through createExportListener. A failure with result 2
 * leads to an overwrite prompt and a retry with overwrite set. Every other answer is passed to the
 * outer exportListener, and the fragment closes.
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

public class MynaportalExportFragment extends BaseFragment {
    @BindView(R.id.exportTitle)
    TextView exportTitle;
    @BindView(R.id.inputFileNameField)
    EditText inputFileNameField;
    @BindView(R.id.inputTextFieldParent)
    RelativeLayout textFieldLayout;
    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;
    @BindView(R.id.txt_title_id)
    TextView title;

    /**
     * Static, so it is shared by every instance. onCreateView and setDirectoryPath overwrite it.
     * It is prepended to the file name with no separator added: "/a/b/" plus "x.xml" gives
     * "/a/b/x.xml", but "/a/b" would give "/a/bx.xml".
     */
    private static String directoryPath = "";
    /**
     * Must be set through setExportListener before an export answer or a close tap.
     * notifyExportFinished dereferences it.
     */
    private RepresentListener.RepresentExportListener exportListener = null;

    private void notifyExportFinished(int result, String message) {
        this.exportListener.didFinishExport(result, message);
        removeFragment(this);
    }

    /**
     * Each callback hides the progress mask first, because export showed it before calling the use
     * case.
     */
    private RepresentListener.RepresentExportListener createExportListener() {
        return new RepresentListener.RepresentExportListener() {
            @Override
            public void didFailed(int result, String message) {
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                // Result 2 keeps the screen open and shows the overwrite prompt. Any other failure
                // result is forwarded and closes the fragment.
                if (result == 2)
                    confirmOverwrite();
                else
                    notifyExportFinished(result, message);
            }

            @Override
            public void didFinishExport(int result, String message) {
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                notifyExportFinished(result, message);
            }
        };
    }

    private String getAlignmentId() {
       // Reads the argument keys written in newInstance. The value is null when the key is absent.
       return  this.getArguments().getString("alignment_id");
    }

    /**
     * An empty name returns "", which export treats as the missing-name case.
     */
    private String getFilePath() {
        String fileName = inputFileNameField.getText().toString();
        if (fileName.equals(""))
            return "";
        return directoryPath + fileName;
    }

    private String getImportFlag() {
        return this.getArguments().getString("is_import");
    }

    private String getAccessToken() {
        return this.getArguments().getString("access_token");
    }

    /**
     * The mask is shown first and must be hidden on every exit. The empty-name branch hides it
     * here, and the use case callbacks hide it otherwise.
     */
    private void export(boolean overwrite) {
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);

        String filePath = getFilePath();
        if (filePath.equals(""))
        {
            MyApplication.setViewVisibility(progressScreen, View.GONE);
            showFileNameRequired();
            return;
        }

        String accessToken = getAccessToken();
        String alignmentId = getAlignmentId();
        String importFlag = getImportFlag();

        // A new use case and a new callback listener are created for each attempt, including an
        // overwrite retry.
        RepresentFileUseCase representFileUseCase = new RepresentFileUseCase();
        representFileUseCase.setExportListener(createExportListener());
        representFileUseCase.exportXml(filePath, accessToken, alignmentId, importFlag, overwrite);
    }

    private void exportWithoutOverwrite() {
        this.export(false);
    }

    private void exportWithOverwrite() {
        this.export(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param dirPath directory path
     * @param accessToken access token
     * @param alignmentId alignment id
     * @param isImport import flag
     * @return A new instance of fragment MynaportalExportFragment.
     */
    public static MynaportalExportFragment newInstance(String dirPath, String accessToken, String alignmentId, String isImport) {
        MynaportalExportFragment fragment = new MynaportalExportFragment();
        Bundle args = new Bundle();
        args.putString("dirPath", dirPath);
        args.putString("access_token", accessToken);
        args.putString("alignment_id", alignmentId);
        // The values are stored as strings under the keys that the private getters read back.
        args.putString("is_import", isImport);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Shows confirm dialog
     */
    private void confirmExport() {
        TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_confirm_export_msg_myna);
        // The first attempt always runs without overwrite, so an existing file leads to the
        // result-2 prompt.
        dialog.setListener(() -> exportWithoutOverwrite());
        showDialog(dialog);
    }

    /*
     * Shows overwrite confirm dialog.
     */
    private void confirmOverwrite() {
        TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_file_exist_alert_msg_myna);
        dialog.setListener(() -> exportWithOverwrite());
        showDialog(dialog);
    }
    /*
     * Shows to input file name alert dialog
     */
    private void showFileNameRequired() {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstanceFromResource(R.string.dialog_not_input_file_name_msg_myna);
        showDialog(confirmDialog);
    }

    @OnClick
    public void onClickClose() {
        hideKeyboard(inputFileNameField);
        // Closing reports result 1 with an empty message to the outer listener.
        notifyExportFinished(1, "");
        removeFragment(this);
    }

    @OnClick
    public void onClickedExport() {
        hideKeyboard(inputFileNameField);
        confirmExport();
    }

    @OnClick
    public void onClickedSelectFolder() {
        hideKeyboard(inputFileNameField);
        // Opens the folder chooser in MYNAPORTAL_EXPORT mode on the activity's fragment manager,
        // so the chooser is not a child of this fragment.
        SelectDirectoryDialogFragment.newInstance(SelectDirectoryDialogFragment.DirectoryMode.MYNAPORTAL_EXPORT).show(this.getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mynaportal_export, container, false);
        ButterKnife.bind(this, v);
        title.setText(R.string.export_screen_title_myna);

        // This replaces any path set earlier through setDirectoryPath each time the view is
        // created.
        MynaportalExportFragment.directoryPath = getArguments().getString("dirPath");

        String fileName = RepresentFileUseCase.createMynaportalFileName();
        inputFileNameField.setText(fileName);

        // A fragment restored from saved state removes itself right after inflating.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the removal after an export finishes.
        SelectDirectoryDialogFragment.reset();
    }

    @OnClick
    public void onFieldFocusChanged() {
        hideKeyboard(inputFileNameField);
    }

    public void setDirectoryPath(String dirPath) {
        MynaportalExportFragment.directoryPath = dirPath;
    }

    public void setExportListener(RepresentListener.RepresentExportListener listener) {
        exportListener = listener;
    }
}
