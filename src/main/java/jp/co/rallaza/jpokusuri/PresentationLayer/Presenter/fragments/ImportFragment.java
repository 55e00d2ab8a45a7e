/*
 * Lets the user pick a text file in a folder and import it. onCreateView reads dirPath from the
 * arguments and lists its files. The import button asks for confirmation, then startImport runs
 * RepresentFileUseCase with a listener that hides the mask and forwards the outcome to
 * importListener, and the screen closes. The folder button reopens the picker, which updates this
 * screen through setDirPath.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseFragment;

import dialogs.ConfirmDialog;
import dialogs.TitleMessageDialog;

import java.util.List;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.RepresentListener;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.RepresentFileUseCase;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.Dialog.SelectDirectoryDialogFragment;
import jp.co.rallaza.jpokusuri.R;

/**
 * Import screen for API 29 and below: lists the .txt files of the picked folder, and the one the
 * user picks is read as Shift_JIS text and handed to the import listener with its name.
 */
public class ImportFragment extends BaseFragment {

    /**
     * Ends with a separator, since file names are appended to it directly.
     */
    String dirPath = "";

    @BindView(R.id.fileListView)
    ListView fileListView;

    @BindView(R.id.txt_title_id)
    TextView title;

    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    /**
     * Must be set before an import finishes, since notifyImportFinished calls it directly.
     */
    private RepresentListener.RepresentImportListener importListener = null;

    /**
     * dirPath travels in the arguments and is read in onCreateView.
     */
    public static ImportFragment newInstance(String dirPath) {
        ImportFragment fragment = new ImportFragment();
        Bundle args = new Bundle();
        args.putString("dirPath", dirPath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new list starts with no row picked.
     */
    private void setupFileList() {
        List<String> fileNames = RepresentFileUseCase.listTxtFiles(dirPath);
        fileListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, fileNames));
        // Single choice mode is what lets getCheckedItemPosition report the tapped row.
        fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Reports the outcome and closes this screen; -1 comes with an empty name and empty text.
     */
    private void notifyImportFinished(int result, String fileName, String text) {
        importListener.didFinishImport(result, fileName, text);
        // The listener is called before the close, while the screen is still attached.
        closeFragment(this);
    }

    private RepresentListener.RepresentImportListener createImportListener() {
        return new RepresentListener.RepresentImportListener() {
            @Override
            public void didFinishImport(int result, String fileName, String text) {
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                notifyImportFinished(result, fileName, text);
            }

            @Override
            public void didFailed(int result, String message) {
                // A failure forwards its result code with an empty name and empty text; the
                // message is dropped.
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                notifyImportFinished(result, "", "");
            }
        };
    }

    private void startImport(String fileName) {
        // Shown before the import starts; either callback hides it.
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);
        RepresentFileUseCase representFileUseCase = new RepresentFileUseCase();
        representFileUseCase.setImportListener(createImportListener());
        representFileUseCase.importTxt(dirPath, fileName);
    }

    @OnClick(R.id.bt_close_id)
    public void onClickClose() {
        closeFragment(this);
    }

    @OnClick(R.id.btnSelectFolder)
    public void onClickedSelectFolder() {
        // When this screen was opened by a pick, the picker finds it as the opened screen and
        // calls setDirPath here instead of opening another.
        showDialog(SelectDirectoryDialogFragment.newInstance(SelectDirectoryDialogFragment.DirectoryMode.IMPORT));
    }

    /**
     * Without a picked row this only tells the user to pick one; the import runs after the
     * confirmation.
     */
    @OnClick(R.id.btnImport)
    public void onClickedImport() {
        int position = fileListView.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            showDialog(ConfirmDialog.newInstanceFromResource(R.string.dialog_not_selected_file_msg));
            return;
        }
        // The row text is the file name that the import joins to dirPath.
        final String fileName = (String) fileListView.getItemAtPosition(position);
        TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_confirm_import_msg);
        // The import starts only from the dialog's confirm callback.
        dialog.setListener(() -> startImport(fileName));
        showDialog(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_import, container, false);
        ButterKnife.bind(this, v);

        title.setText(R.string.import_screen_title);
        // Read after binding and before listing, since setupFileList needs it.
        dirPath = getArguments().getString("dirPath");
        setupFileList();

        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forgets the opened screen, so the next import pick opens a new screen rather than
        // updating this destroyed one.
        SelectDirectoryDialogFragment.reset();
    }

    /**
     * Shows the files of another folder; the pick starts over.
     */
    public void setDirPath(String dirPath) {
        // Updated first, so the new list comes from the new folder.
        this.dirPath = dirPath;
        setupFileList();
    }

    public void setImportListener(RepresentListener.RepresentImportListener listener) {
        importListener = listener;
    }
}
