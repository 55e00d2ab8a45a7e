/*
 * Arms and runs one NFC read at a time for a TextResultCallback. createNfcAdapter builds the
 * adapter and the dispatch intent, and the enable and disable methods route tag intents to
 * MainActivity while it is in front. setNfcReadable arms a read and shows a cancelable prompt.
 * readNfc then passes a tag intent to NfcHealthcareReader, whose result returns as text through
 * onFailure, while cancelling reports onSuccess. The shared isNfcReadable flag gates reads and is
 * cleared after either outcome when a listener is set.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import dialogs.CancelDialog;

import app.util.AppLog;

import jp.co.rallaza.jpokusuri.MainActivity;
import jp.co.rallaza.jpokusuri.R;

public class NfcController {

    private static final String TAG = "NfcController";

    /**
     * Created on the first getNfcControllerInstance call, and used by the cancel handler to stop
     * dispatch.
     */
    private static NfcController mNfcController = null;

    private NfcAdapter mNfcAdapter = null;
    private PendingIntent mPendIntent;
    private IntentFilter[] mIntentFilterArray;
    private String[][] mTechListArray;
    /**
     * Set by setNfcReadable and checked by readNfc, so tag intents that arrive while no read is
     * armed are dropped.
     */
    private Boolean isNfcReadable = false;
    /**
     * Chooses the prompt text and is passed on as the read-all mode; it stays true until
     * setNfcReadable changes it.
     */
    private Boolean isNfcReadAll = true;

    private TextResultCallback mListener;

    private CancelDialog dialog;

    public static NfcController getNfcControllerInstance() {
        if (mNfcController == null) {
            mNfcController = new NfcController();
        }

        return mNfcController;
    }

    public static boolean isSupportNFC(Activity activity) {
        // Reports only whether the device has NFC hardware, not whether NFC is switched on.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            return true;
        }else{
            return false;
        }
    }

    private void showNfcReadPrepareDialog(Activity activity) {
        // A prompt left from an earlier request is closed first, so only one is on screen.
        if(dialog != null) dialog.dismiss();
        dialog = CancelDialog.newInstance(activity.getString(isNfcReadAll ? R.string.dialog_nfc_prepare_all_msg : R.string.dialog_nfc_prepare_latest_msg));
        // The activity must be a FragmentActivity; any other Activity makes this cast throw.
        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        dialog.show(fragmentManager, "dialog");

        dialog.setListener(new CancelDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Dispatch stops before the listener is told, so a tag touched after cancelling no
                // longer reaches readNfc.
                mNfcController.doNfcDisableForegroundDispatch(activity);
                if(mListener != null) {
                    mListener.onSuccess();
                    isNfcReadable = false;
                }
            }
        });
    }

    public void createNfcAdapter(Context context)
    {
        // SINGLE_TOP delivers the tag intent to the running MainActivity rather than a new one,
        // and FLAG_MUTABLE lets the NFC service fill in the tag extras.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mPendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        try {
            ndef.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            AppLog.fatal("exception:" + e);
        }
        // Foreground dispatch then matches text/plain NDEF messages or any NfcF tag.
        mIntentFilterArray = new IntentFilter[] {ndef,};

        mTechListArray = new String[][] { new String[] { NfcF.class.getName() } };
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context.getApplicationContext());

        // Any earlier prompt reference is dropped here without being dismissed.
        dialog = null;
    }

    public void doNfcDisableForegroundDispatch(Activity activity)
    {
        // Does nothing until createNfcAdapter has run or when the device has no adapter; platform
        // errors are logged, not thrown.
        if(mNfcAdapter != null) {
            try {
                mNfcAdapter.disableForegroundDispatch(activity);
            } catch (Exception e) {
                AppLog.fatal("exception:" + e);
            }
        }
    }

    public void doNfcEnableForegroundDispatch(Activity activity)
    {
        if(mNfcAdapter != null) {
            try {
                // enableForegroundDispatch throws when the activity is not in the foreground; that
                // exception is only logged.
                mNfcAdapter.enableForegroundDispatch(activity, mPendIntent, mIntentFilterArray, mTechListArray);
            } catch (Exception e) {
                AppLog.fatal("exception:" + e);
            }
        }
    }

    public void readNfc(Intent intent, Activity activity) {
        if(!isNfcReadable) return;
        // The prompt closes as soon as a tag arrives, because NfcHealthcareReader shows its own
        // progress dialog.
        if(dialog != null) dialog.dismiss();

        // The reader's listener is replaced on every read, so only the latest request is answered;
        // a null result from a failed read is forwarded as null text.
        NfcHealthcareReader.getNfcHealthcareReaderInstance(activity).setListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                if(mListener != null) {
                    mListener.onFailure(data != null ? data.toString() : null);
                    isNfcReadable = false;
                }
            }
        });
        NfcHealthcareReader.getNfcHealthcareReaderInstance(activity).readNfc(intent, activity, isNfcReadAll);
    }

    public void setListener(TextResultCallback listener) {
        mListener = listener;
    }

    public void setNfcReadable(Activity activity, Boolean readAll) {
        // Arms a single read; the flag stays true until a result or a cancel comes back through a
        // set listener.
        isNfcReadable = true;
        isNfcReadAll = readAll;
        showNfcReadPrepareDialog(activity);
    }


}
