/*
 * Lists the XML files in a directory as a single-choice checkbox list and imports the chosen file,
 * using an access token, after the user confirms. onActivityCreated reads the directory from the
 * arguments and builds the adapter. Tapping a row toggles the adapter's selected index, and the
 * import button checks that a row is selected before asking for confirmation. The import runs
 * RepresentFileUseCase with a listener that hides the progress mask, passes the result to the
 * listener set through setImportListener, and closes this fragment. The inner adapter shares
 * noSelectionIndex with the fragment.
 */
package jp.co.rallaza.jpokusuri.PresentationLayer.Presenter.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

public class MynaportalImportFragment extends BaseFragment {

    /**
     * Starts empty and is replaced from the "dirPath" argument in onActivityCreated or by
     * setDirPath; each replacement rebuilds the list.
     */
    String dirPath = "";

    @BindView(R.id.fileListView)
    ListView fileListView;

    @BindView(R.id.txt_title_id)
    TextView title;

    @BindView(R.id.maskLayout)
    RelativeLayout progressScreen;

    /**
     * -1 is the marker for no selected row, and the adapter reads it too; every new adapter starts
     * with it.
     */
    private int noSelectionIndex = -1;
    CustomImportListAdapter fileAdapter = null;
    private RepresentListener.RepresentMynaportalImportListener importListener = null;

    private void setupFileList(){
        //ディレクトリからリストを作成
        List<String> filePaths = RepresentFileUseCase.listXmlFiles(dirPath);
        // A fresh adapter is built on every call, so any earlier selection is lost when the
        // directory changes.
        fileAdapter = new CustomImportListAdapter(getContext(), filePaths, noSelectionIndex);
        //リストの行をタップしたら選択されるように
        fileListView.setAdapter(fileAdapter);
        fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fileListView.setOnItemClickListener( (parent, view, position, id) -> onFileItemClick(parent, view, position, id));
    }

    /**
     * Both result callbacks end here. importListener must already be set through
     * setImportListener, because it is called without a null check before the fragment closes
     * itself.
     */
    private void notifyImportFinished(int result, String msg){
        importListener.didFinishImport(result, msg);
        closeFragment(this);
    }

    private String getAccessToken(){
        // The key must match the one newInstance writes.
        return getArguments().getString("access_token");
    }

    private void startImport(){
        //progress screenを出す
        MyApplication.setViewVisibility(progressScreen, View.VISIBLE);

        //インポート
        String selected = fileAdapter.getSelectedPath();
        // This is only reached from the confirm dialog, after onClickedImport has seen a
        // selection, so selected names a listed file.
        String accessToken = this.getAccessToken();

        //選択してタップしたらインポートを開始する
        RepresentFileUseCase representFileUseCase = new RepresentFileUseCase();
        // The listener is attached before the import starts, so the result callbacks have a
        // receiver when they fire.
        representFileUseCase.setMynaportalImportListener(createImportListener());
        representFileUseCase.importMynaportalFile(accessToken, dirPath, selected);
    }

    private RepresentListener.RepresentMynaportalImportListener createImportListener(){
        return new RepresentListener.RepresentMynaportalImportListener() {
            @Override
            public void didFailed(int result, String msg) {
                //progress screenを消す
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                // On failure the use case's message is passed on unchanged.
                notifyImportFinished(result, msg);
            }

            @Override
            public void didFinishImport(int result, String msg) {
                //progress screenを消す
                MyApplication.setViewVisibility(progressScreen, View.GONE);
                // On success the use case's message is dropped and an empty string is passed on
                // instead.
                notifyImportFinished(result, "");
            }
        };
    }

    /**
     * ListViewの要素が押下されたときのリスナ
     */
    private void onFileItemClick(AdapterView parent, View view, int position, long id){
        // Tapping the row that is already selected clears the selection; tapping any other row
        // moves the selection to it.
        fileAdapter.toggleSelection(position);
    }

    private void performImport(){
        startImport();
    }

    /**
     * Both values go into the argument bundle: the directory is read in onActivityCreated and the
     * token only when an import starts.
     */
    public static MynaportalImportFragment newInstance(String dirPath, String accessToken){
        MynaportalImportFragment fragment = new MynaportalImportFragment();
        Bundle args = new Bundle();
        args.putString("dirPath", dirPath);
        args.putString("access_token", accessToken);
        fragment.setArguments(args);
        return fragment;
    }

    ////////  EVENTS AGAINST USER
    @OnClick(R.id.bt_close_id)
    public void onClickClose(){
        closeFragment(this);
    }

    @OnClick(R.id.btnSelectFolder)
    public void onClickedSelectFolder(){
        showDialog(SelectDirectoryDialogFragment.newInstance(SelectDirectoryDialogFragment.DirectoryMode.MYNAPORTAL_IMPORT));
    }

    @OnClick(R.id.btnImport)
    public void onClickedImport(){
        // With nothing selected, an informational dialog is shown and no confirmation is asked.
        if(fileAdapter.getSelectedIndex() == noSelectionIndex){
            showNotSelectedDialog();
            return;
        }
        showConfirmDialog();
    }

    /**
     * 確認ダイアログを出す
     */
    private void showConfirmDialog(){
        TitleMessageDialog dialog = TitleMessageDialog.newInstance(R.string.confirm, R.string.dialog_confirm_import_msg_myna);
        // The import starts only from this dialog listener, never directly from the button click.
        dialog.setListener( () -> performImport() );
        showDialog(dialog);
    }

    /**
     * ファイル未選択ダイアログの表示
     */
    private void showNotSelectedDialog(){
        ConfirmDialog dialog = ConfirmDialog.newInstanceFromResource(R.string.dialog_not_selected_file_msg_myna);
        showDialog(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //タイトルを設定する
        title.setText(R.string.import_screen_title_myna);
        //ディレクトリを指定する
        dirPath = getArguments().getString("dirPath");
        // The list is built here because setupFileList needs both fileListView, which is bound in
        // onCreateView, and the dirPath read just above.
        this.setupFileList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mynaportal_import, container, false);

        ButterKnife.bind(this, v);

        // When the system restores this fragment from saved state, it schedules its own removal
        // but still returns the inflated view.
        if (savedInstanceState != null) {
            // Fragment create from system
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SelectDirectoryDialogFragment.reset();
    }

    /**
     * ディレクトリの設定
     */
    public void setDirPath(String dirPath){
        // Swaps the directory and rebuilds the adapter, clearing the selection; views must already
        // be bound because setupFileList uses fileListView.
        this.dirPath = dirPath;
        setupFileList();
    }

    public void setImportListener(RepresentListener.RepresentMynaportalImportListener listener){
        this.importListener = listener;
    }

    /**
     * Being an inner class lets the adapter read the fragment's noSelectionIndex. mCheckBox and
     * mFileText are rebound on every getView call, so they always point at the row that was bound
     * last.
     */
    public class CustomImportListAdapter extends BaseAdapter {

        private List<String> files;
        private int selectedIndex;

        @BindView(R.id.checkboxView)
        CheckBox mCheckBox;

        @BindView(R.id.itemView)
        TextView mFileText;

        private LayoutInflater inflater;

        /**
         * The adapter starts with the given index as its selection; the fragment always passes
         * noSelectionIndex.
         */
        private CustomImportListAdapter(Context context, List<String> fileNames, int selectedIndex){
            this.files = fileNames;
            this.selectedIndex = selectedIndex;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void bindView(int position){
            mFileText.setText(files.get(position));
            // Making the check box neither clickable nor focusable lets taps reach the ListView's
            // item click listener, so its checked state follows only selectedIndex.
            mCheckBox.setClickable(false);
            mCheckBox.setFocusable(false);
            // Example: with selectedIndex 2, only row 2 is checked and every other row is cleared,
            // including recycled rows that were checked before.
            if (position == selectedIndex){
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
        }

        /**
         * indexに応じて選択・選択解除を行う
         */
        void toggleSelection(int index){
            // Example: starting at -1, tapping 3 selects 3, tapping 3 again returns to -1, and
            // tapping 1 selects 1.
            selectedIndex = (index == selectedIndex) ? noSelectionIndex : index;
            // Every visible row is redrawn, so the row that was checked before is unchecked again.
            notifyDataSetChanged();
        }

        int getSelectedIndex(){
            return this.selectedIndex;
        }

        String getSelectedPath(){
            // Returns null when no row is selected.
            if(selectedIndex == noSelectionIndex){
                return null;
            }
            return files.get(selectedIndex);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            if(v==null){
                // The row is inflated without a parent and is only created when the ListView
                // offers no view to reuse.
                v = inflater.inflate(R.layout.checkbox_list_layout, null);
            }

            // The fields must be rebound to this row's views before bindView writes to them;
            // otherwise the text and check state would land on another row.
            ButterKnife.bind(this, v);
            this.bindView(position);
            return v;
        }
    }
}
