/*
 * Lets the user browse folders and pick one for an import or export screen. onCreateDialog builds
 * the list and starts at the storage root. showDirectory refills the list for a path, and
 * onDirectoryClicked moves one level down or up. onDirectorySelected, led by the mode in the
 * arguments, either updates the screen held in the static openedScreen or opens a new one built
 * from the caller-set fields. openedScreen outlives each picker instance until reset clears it.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtil;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.RepresentListener;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ExportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.ImportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.MynaportalExportFragment;
import jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments.MynaportalImportFragment;
import jp.co.rallaza.jpokusuri.R;

/**
 * Folder picker over the external storage. Tapping a folder opens it, ".." goes back up (never
 * above the storage root), and the positive button picks the folder shown. The pick opens the
 * screen of the mode with the folder, or, when that screen is already open (the picker was opened
 * from it), hands the folder to it. The folder is passed with a trailing separator, since the
 * screens append file names to it directly.
 */
public class SelectDirectoryDialogFragment extends DialogFragment {

    /**
     * Kept in the arguments by newInstance; it picks which screen type a pick opens or updates.
     */
    public enum DirectoryMode {
        EXPORT, IMPORT, MYNAPORTAL_EXPORT, MYNAPORTAL_IMPORT
    }

    /**
     * Set by the caller before showing; read when a new screen is opened.
     */
    public String token;
    /**
     * accessToken goes to both Mynaportal screens; alignmentId and isImport go only to the
     * Mynaportal export screen.
     */
    public String accessToken;
    public String alignmentId;
    public String isImport;
    /**
     * Given to both export screens, and also answered by the cancel button.
     */
    public RepresentListener.RepresentExportListener exportListener;
    public RepresentListener.RepresentImportListener importListener;
    public RepresentListener.RepresentMynaportalImportListener mynaportalImportListener;

    /**
     * The screen the last pick opened. Static so a picker opened from that screen finds it; the
     * screen clears it through reset or release when it is destroyed.
     */
    private static Fragment openedScreen = null;

    /**
     * Set in onCreateDialog before the first listing and compared as text, so only this exact
     * string counts as the top.
     */
    private String rootPath = "";
    /**
     * Absolute path without a trailing separator; the separator is added only when a folder is
     * picked.
     */
    private String currentPath = "";
    private TextView pathText;
    private ArrayAdapter<String> directoryAdapter;

    /**
     * The mode goes into the arguments so a recreated fragment still has it.
     */
    public static SelectDirectoryDialogFragment newInstance(DirectoryMode mode) {
        SelectDirectoryDialogFragment f = new SelectDirectoryDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        f.setArguments(args);
        return f;
    }

    /**
     * Forgets the opened screen, so the next pick opens a new one.
     */
    public static void reset() {
        openedScreen = null;
    }

    /**
     * Same as reset; the export screens call this one.
     */
    public static void release() {
        reset();
    }

    private DirectoryMode getMode() {
        return (DirectoryMode) getArguments().getSerializable("mode");
    }

    private boolean isRoot() {
        return currentPath.equals(rootPath);
    }

    /**
     * Lists the sub-folders of path, with ".." first below the root.
     */
    private void showDirectory(String path) {
        // currentPath changes first, since isRoot below must check the new path.
        currentPath = path;
        pathText.setText(path);
        List<String> items = new ArrayList<>();
        if (!isRoot()) {
            items.add(getString(R.string.select_directory_parent));
        }
        items.addAll(FileUtil.listDirectories(path));
        // clear and addAll need the adapter's list to be mutable, which is why onCreateDialog
        // builds it on an ArrayList.
        directoryAdapter.clear();
        directoryAdapter.addAll(items);
        directoryAdapter.notifyDataSetChanged();
    }

    private void onDirectoryClicked(int position) {
        // Position 0 is ".." only below the root; at the root it is the first folder. Example: at
        // the root with rows [A, B], tapping 0 opens A; inside A with rows [.., C], tapping 0
        // returns to the root.
        if (!isRoot() && position == 0) {
            showDirectory(new File(currentPath).getParent());
        } else {
            // The tapped name is joined to the current path by File, so no separator handling is
            // needed here.
            showDirectory(new File(currentPath, directoryAdapter.getItem(position)).getAbsolutePath());
        }
    }

    private void openScreen(Fragment fragment) {
        // add, not replace, so the screen underneath stays in the container.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        // Recorded so a picker opened later from this screen updates it instead of stacking a
        // second one.
        openedScreen = fragment;
    }

    private void onDirectorySelected(DialogInterface dialog, int which) {
        // Example: a current path ending in Download becomes Download plus the separator, so a
        // screen appending a.txt reaches Download/a.txt.
        final String dirPath = currentPath + File.separator;
        switch (getMode()) {
            case EXPORT:
                // instanceof is false for null and for a screen of another mode, so in both cases
                // a new screen opens.
                if (openedScreen instanceof ExportFragment) {
                    ((ExportFragment) openedScreen).setDirPath(dirPath);
                } else {
                    ExportFragment fragment = ExportFragment.newInstance(dirPath, token);
                    fragment.setExportListener(exportListener);
                    openScreen(fragment);
                }
                break;
            case IMPORT:
                if (openedScreen instanceof ImportFragment) {
                    ((ImportFragment) openedScreen).setDirPath(dirPath);
                } else {
                    ImportFragment fragment = ImportFragment.newInstance(dirPath);
                    fragment.setImportListener(importListener);
                    openScreen(fragment);
                }
                break;
            case MYNAPORTAL_EXPORT:
                if (openedScreen instanceof MynaportalExportFragment) {
                    ((MynaportalExportFragment) openedScreen).setDirectoryPath(dirPath);
                } else {
                    MynaportalExportFragment fragment = MynaportalExportFragment.newInstance(dirPath, accessToken, alignmentId, isImport);
                    fragment.setExportListener(exportListener);
                    openScreen(fragment);
                }
                break;
            case MYNAPORTAL_IMPORT:
                if (openedScreen instanceof MynaportalImportFragment) {
                    ((MynaportalImportFragment) openedScreen).setDirPath(dirPath);
                } else {
                    MynaportalImportFragment fragment = MynaportalImportFragment.newInstance(dirPath, accessToken);
                    fragment.setImportListener(mynaportalImportListener);
                    openScreen(fragment);
                }
                break;
        }
    }

    /**
     * Cancelling the export the page asked for answers it with result 1, as closing the export
     * screen does. A picker opened from an open screen has no listener and just closes.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        if (exportListener != null) {
            exportListener.didFinishExport(1, "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_directory, null);
        pathText = view.findViewById(R.id.directoryPathText);
        ListView directoryListView = view.findViewById(R.id.directoryListView);
        directoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        directoryListView.setAdapter(directoryAdapter);
        directoryListView.setOnItemClickListener((parent, v, position, id) -> onDirectoryClicked(position));

        // Set before the first showDirectory, so the first listing is at the root and has no ".."
        // row.
        rootPath = FileUtil.getExternalStoragePath();
        showDirectory(rootPath);

        builder.setTitle(R.string.select_directory_title);
        builder.setView(view);
        // AlertDialog buttons close the dialog after their callback runs.
        builder.setPositiveButton(R.string.select_directory_ok, (dialog, which) -> onDirectorySelected(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));

        // Remove the dialog when it is recreated from a saved state
        if (savedInstanceState != null) {
            // The caller-set fields are plain fields rather than arguments, so a recreated picker
            // would have them null.
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        return builder.create();
    }
}
