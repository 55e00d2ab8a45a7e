/*
 * Lets the user pick a plain-text file through the system picker and passes its decoded text and
 * display name to a listener. Tapping import opens an ACTION_GET_CONTENT picker with request code
 * 100. onActivityResult then asks for confirmation, and only after the user confirms does
 * importFile read the URI as Shift_JIS, rejoin the lines with CR LF and look up the file name.
 * Each finished import, and a picker result without a URI, goes through notifyImportFinished,
 * which reports 0 or -1 to the listener and then removes the fragment.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseFragment;

import dialogs.TitleMessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.RepresentListener;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.Dialog.SelectDirectoryDialogFragment;
import jp.co.rallaza.jpokusuri.R;

public class ImportOverOs11Fragment extends BaseFragment {
    @BindView(R.id.txt_title_id)
    TextView title;

    /**
     * Filled from the "dirPath" argument in onActivityCreated. It stays empty if the fragment was
     * not built with newInstance.
     */
    String dirPath = "";
    /**
     * Stays null until setImportListener is called. notifyImportFinished dereferences it, so the
     * listener must be set before any picker result can arrive.
     */
    private RepresentListener.RepresentImportListener importListener = null;

    /**
     * Result 0 means the text and name were read. Result -1 means failure, and both strings are
     * then empty. The fragment removes itself after every notification.
     */
    private void notifyImportFinished(int result, String importedFileName, String importedText) {
        this.importListener.didFinishImport(result, importedFileName, importedText);
        removeFragment(this);
    }

    /**
     * The try-with-resources closes the content stream on every path. Any exception, including a
     * null stream or a failed name lookup, is caught and reported as -1.
     */
    private void importFile(Uri uri) {
        String importedText = "";
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri)) {
            // The bytes are always decoded as Shift_JIS, whatever encoding the chosen file
            // actually uses.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "SHIFT_JIS");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is followed by a real line break, CR LF.
                stringBuilder.append(line).append("\r\n");
            }
            bufferedReader.close();
            String text = stringBuilder.toString();

            // Removes the CR LF added after the last line. For example, lines "a" and "b" give
            // a CR LF b. An empty file makes the end index negative, so substring throws and the
            // import reports -1.
            importedText = text.substring(0, text.length() - 2); //Remove last entity(\r\n)
            String importedFileName = getFileName(uri);
            // A file that was read but has no resolvable name counts as a failure, and its text is
            // dropped.
            if (importedFileName.equals("")) {
                notifyImportFinished(-1, "", "");
                return;
            }
            notifyImportFinished(0, importedFileName, importedText);
        } catch (Exception e) {
            e.printStackTrace();
            notifyImportFinished(-1, "", "");
        }
    }

    /**
     * For content URIs the name comes from the DISPLAY_NAME column. For file URIs it is the last
     * path segment. Any other scheme returns "". A null scheme makes the String switch throw a
     * NullPointerException, which importFile turns into -1.
     */
    private String getFileName(Uri uri) {
        String result = "";
        switch (uri.getScheme()) {
            case "content": {
                try (Cursor cursor = MyApplication.getInstance().getApplicationContext().getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME}, null, null, null)) {
                    // A null or empty cursor leaves the result as "".
                    if (cursor != null && cursor.moveToFirst())
                        result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                }
                break;
            }
            case "file": {
                result = new File(uri.getPath()).getName();
                break;
            }
        }
        return result;
    }

    private void launchFilePicker() {
        // CATEGORY_OPENABLE limits the picker to URIs that openInputStream can read, and the
        // text/plain type filters the choices.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        startActivityForResult(intent, 100); // 100 is a request code to identify the result in onActivityResult.
    }

    private void handleSelectedUri(Uri uri) {
        importFile(uri);
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param dirPath directory path
     * @return A new instance of fragment ImportOverOs11Fragment.
     */
    public static ImportOverOs11Fragment newInstance(String dirPath) {
        ImportOverOs11Fragment fragment = new ImportOverOs11Fragment();
        Bundle args = new Bundle();
        args.putString("dirPath", dirPath);
        fragment.setArguments(args);
        return fragment;
    }

    public void setImportListener(RepresentListener.RepresentImportListener listener) {
        importListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText(R.string.import_screen_title);
        // getArguments is non-null only when the instance came from newInstance.
        dirPath = getArguments().getString("dirPath");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored. A cancelled pick (not RESULT_OK) notifies
        // no one and leaves the fragment open.
        if (requestCode == 100 /*same with request code which has used in launchFilePicker to identify the result*/) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    // The file is read only from the dialog's confirm callback. Dismissing the
                    // dialog leaves the fragment open with nothing reported.
                    TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_confirm_import_msg);
                    dialog.setListener(() -> {
                        // User confirmed, proceed with file handling
                        handleSelectedUri(uri);
                    });
                    showDialog(dialog);
                } else {
                    // Handle if no URI has been selected
                    notifyImportFinished(-1, "", "");
                }
            }
        }
    }

    @OnClick
    public void onClickClose() {
        removeFragment(this);
    }

    @OnClick
    public void onClickedImport() {
        launchFilePicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_import_over_os11, container, false);
        ButterKnife.bind(this, v);

        // A fragment restored from saved state removes itself right after inflating, so a
        // recreated instance never stays on screen.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the self-removal after a finished import.
        SelectDirectoryDialogFragment.reset();
    }
}
