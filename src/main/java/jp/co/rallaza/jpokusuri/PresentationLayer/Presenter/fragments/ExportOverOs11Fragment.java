/*
 * Exports through the system document picker instead of a directory path. The export button checks
 * the name and opens ACTION_CREATE_DOCUMENT with that name suggested; onActivityResult receives
 * the chosen document under request code 100, deletes it and shows an error if its display name
 * starts with "(invalid)", and otherwise asks for confirmation before calling exportTxtWithIntent
 * with the whole result intent. Use-case callbacks work as in the path-based export: code 2 leads
 * to an overwrite confirmation, which opens the picker again with the "forced" extra set to true.
 * Every other outcome goes to the caller's exportListener, and the fragment then closes.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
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

import java.io.FileNotFoundException;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.RepresentListener;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.RepresentFileUseCase;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.Dialog.SelectDirectoryDialogFragment;
import jp.co.rallaza.jpokusuri.R;

public class ExportOverOs11Fragment extends BaseFragment {

    @BindView(R.id.inputFileNameField)
    EditText inputFileNameField;

    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    @BindView(R.id.txt_title_id)
    TextView title;

    /**
     * Must be set through setExportListener before any export finishes or close is pressed,
     * because finishExport calls it without a null check.
     */
    private RepresentListener.RepresentExportListener exportListener = null;

    /**
     * Static and shared by every instance; onCreateView writes it from the "dirPath" argument.
     */
    private static String dirPath = "";

    private String getToken() {
        return getArguments().getString("token");
    }

    /**
     * The caller is notified first; the keyboard is then hidden and the fragment closed.
     */
    private void finishExport(int result, String message) {
        exportListener.didFinishExport(result, message);
        this.hideKeyboard(this.inputFileNameField);
        closeFragment(this);
    }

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
     * Overwrite is always passed as true, because the picker has already created the target
     * document.
     */
    private void exportToUri(Intent resultData) {
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);
        RepresentFileUseCase representFileUseCase = new RepresentFileUseCase();
        representFileUseCase.setExportListener(createExportListener());
        // getData() was checked for null in onActivityResult before the export could be confirmed;
        // getPath() gives only the path part of the content URI.
        String filePath = resultData.getData().getPath();

        representFileUseCase.exportTxtWithIntent(filePath,
                getToken(), true, resultData);
    }

    /**
     * Returns "" when the resolver gives no cursor or the cursor has no rows; otherwise it returns
     * the DISPLAY_NAME of the first row and closes the cursor on both paths.
     */
    private String queryDisplayName(Uri uri) {
        String[] projection = { OpenableColumns.DISPLAY_NAME };
        ContentResolver contentResolver = MyApplication.getAppContext().
                getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            String displayName = "";
            if (cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider's result lacks the DISPLAY_NAME
                // column.
                int columnIndex = cursor.getColumnIndexOrThrow(
                        OpenableColumns.DISPLAY_NAME);
                displayName = cursor.getString(columnIndex);
            }
            cursor.close();
            return displayName;
        }

        return "";
    }

    /**
     * An empty name shows an error without opening the picker; otherwise the typed name is only a
     * suggestion in EXTRA_TITLE, and the user may change it in the picker.
     */
    private void launchCreateDocument(boolean isForced) {
        String fileName = inputFileNameField.getText().toString();
        if (fileName.equals("")) {
            showEmptyNameError();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        intent.putExtra("forced", isForced);
        // Request code 100 is the only value onActivityResult accepts.
        startActivityForResult(intent, 100);
    }

    private void exportFromResult(Intent resultData) {
        exportToUri(resultData);
    }

    /**
     * An overwrite is retried by choosing a document again, not by reusing the previous result
     * intent.
     */
    private void exportForced() {
        launchCreateDocument(true);
    }

    /**
     * Stores dirPath and token under the keys that onCreateView and getToken read.
     */
    public static ExportOverOs11Fragment newInstance(String dirPath, String token) {
        ExportOverOs11Fragment fragment = new ExportOverOs11Fragment();
        Bundle args = new Bundle();
        args.putString("dirPath", dirPath);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Accepting opens the picker again with the "forced" extra set to true.
     */
    private void confirmOverwrite() {
        TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_file_exist_alert_msg);
        dialog.setListener(() -> ExportOverOs11Fragment.this.exportForced());
        showDialog(dialog);
    }

    private void showInvalidNameError() {
        showDialog(ConfirmDialog.newInstanceFromResource(R.string.dialog_invalid_file_name_msg));
    }

    private void showEmptyNameError() {
        showDialog(ConfirmDialog.newInstanceFromResource(R.string.dialog_not_input_file_name_msg));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker, another request code or a result without a data URI is ignored, and
        // the screen stays open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (resultData.getData() != null) {
                Uri selectedDocumentUri = resultData.getData();
                String fileName = queryDisplayName(selectedDocumentUri);
                // Plain prefix test on the provider's display name: "(invalid)memo.txt" matches,
                // but "memo(invalid).txt" does not.
                boolean isInvalidFileName = fileName.startsWith("(invalid)");
                // Remove the document created under a rejected name
                if (isInvalidFileName) {
                    // The document the picker just created is deleted before the error is shown;
                    // if the provider cannot find it, the export ends with -1 instead.
                    try {
                        DocumentsContract.deleteDocument(MyApplication.
                                        getAppContext().getApplicationContext().getContentResolver(),
                                selectedDocumentUri);
                        showInvalidNameError();
                        return;
                    } catch (FileNotFoundException e) {
                        finishExport(-1, "");
                        return;
                    }
                }

                // The lambda captures resultData, so accepting the dialog exports to the document
                // chosen in this result.
                TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_confirm_export_msg);
                dialog.setListener(() -> ExportOverOs11Fragment.this.exportFromResult(resultData));
                showDialog(dialog);
            }
        }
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

    /**
     * Unlike the path-based screen, there is no confirmation before the picker; it comes after a
     * document has been chosen.
     */
    @OnClick
    public void onClickedExport() {
        hideKeyboard(inputFileNameField);
        launchCreateDocument(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export_over_os11, container,
                false);
        ButterKnife.bind(this, view);

        title.setText(R.string.export_screen_title);
        ExportOverOs11Fragment.dirPath = getArguments().getString("dirPath");
        String fileName = RepresentFileUseCase.createOkusuriFileName();
        inputFileNameField.setText(fileName);

        // A restored instance has no exportListener, so it removes itself instead of staying on
        // screen.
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
     * Bound to a tap on the text field's parent layout; the only effect is hiding the keyboard.
     */
    @OnClick
    public void onFieldFocusChanged() {
        hideKeyboard(inputFileNameField);
    }

    public void setExportListener(RepresentListener.RepresentExportListener listener) {
        this.exportListener = listener;
    }
}
