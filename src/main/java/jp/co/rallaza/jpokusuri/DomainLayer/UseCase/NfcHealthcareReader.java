/*
 * Reads an NFC tag in the background and returns data mapped from it. readNfc checks the intent,
 * shows a progress dialog, stores the read mode and starts ReadTagTask, which calls readTag off
 * the main thread. Tag detection answers through TagDetectionCallback. Its three methods each
 * close the dialog, and only c then calls dispatchTag, which maps the tag with VitalParamMapper
 * and hands the result to the listener. A read that throws instead ends with the listener
 * receiving null.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.nfc.Tag;
import android.os.AsyncTask;

import com.sony.nfc.a_2;
import com.sony.nfc.f_2;
import com.sony.nfc.g_2;
import com.sony.nfc.h_2;
import com.sony.nfc.i_2;
import com.sony.nfc.j_2;
import com.sony.nfc.k_2;

import java.lang.ref.WeakReference;

import basicdetector.BasicTagDetector;

import configurabledetector.ConfigurableTagDetector;

import app.nfc.scale.ScaleWtB100Detector;

import simpledetector.SimpleTagDetector;

import app.util.ApiClient;
import app.util.AppLog;

import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

import nfcerror.OperationException;

public class NfcHealthcareReader {

    /**
     * Held by readTag, so concurrent reads run through the tag manager one after another.
     */
    private Object syncObject = new Object();
    private ProgressDialog nfcProgressDialog;
    private static NfcHealthcareReader mNfcHealthcareReader = null;

    /**
     * Stays null if its construction threw, and readNfc then ignores every intent.
     */
    private k_2 mNfcTagManager;
    private h_2[] mTagDetectors;
    private ResultCallback mListener;
    /**
     * Set by readNfc before the task starts and read later by dispatchTag, so it applies to the
     * read that follows.
     */
    private boolean isAllDataMode;

    /**
     * The activity is used only when the instance is first built. Later calls return the same
     * instance whatever activity they pass, and a failed manager construction is not retried.
     */
    public static NfcHealthcareReader getNfcHealthcareReaderInstance(Activity activity) {
        if (mNfcHealthcareReader == null) {
            mNfcHealthcareReader = new NfcHealthcareReader();
            // The detector array is built once here and reused for every read.
            mNfcHealthcareReader.mTagDetectors = i_2.a(new h_2[] {
                            new BasicTagDetector(),
                            new SimpleTagDetector(),
                            new ConfigurableTagDetector(1, 90),
                            new ScaleWtB100Detector(1)
                    },
                    i_2.b(),
                    new h_2[] {
                            new f_2()
                    });
            try {
                mNfcHealthcareReader.mNfcTagManager = new a_2(activity);
            } catch (OperationException e) {
                AppLog.error("Error: new AndroidNfcTagManager()" + e);
            }
        }

        return mNfcHealthcareReader;
    }
    /**
     * Runs on the ReadTagTask background thread; the cast holds because readNfc starts a task only
     * after checking the manager's type.
     */
    private void readTag(Tag tag) throws OperationException {
        synchronized (this.syncObject) {
            ((a_2) this.mNfcTagManager).j(tag, this.mTagDetectors,
                    new TagDetectionCallback(this));
        }
    }
    public static final class TagDetectionCallback implements j_2
    {
        /**
         * Held weakly, so a pending detection does not keep the reader reachable; each callback
         * does nothing once the reader is gone.
         */
        private WeakReference<NfcHealthcareReader> reader;

        public TagDetectionCallback(NfcHealthcareReader manager)
        {
            reader = new WeakReference(manager);
        }

        @Override
        public void a(g_2 tag)
        {
            NfcHealthcareReader manager = reader.get();
            if (manager == null) {
                return;
            }
            // This outcome only closes the dialog; nothing reaches the listener.
            manager.dismissProgressDialog();
        }

        @Override
        public void b(OperationException e)
        {
            NfcHealthcareReader manager = reader.get();
            if (manager == null) {
                return;
            }
            // An error reported here also only closes the dialog, so the listener gets no answer
            // for it.
            manager.dismissProgressDialog();
        }

        @Override
        public void c(g_2 tag)
        {
            NfcHealthcareReader manager = reader.get();
            if (manager == null) {
                return;
            }
            manager.dismissProgressDialog();
            // Only this outcome passes the tag on, so only here does the listener receive mapped
            // data.
            manager.dispatchTag(tag);
        }
    }
    public void dismissProgressDialog()
    {
        if (this.nfcProgressDialog != null)
        {
            this.nfcProgressDialog.dismiss();
            // Cleared so that a later dismiss call or readNfc does not act on a closed dialog.
            this.nfcProgressDialog = null;
        }
    }
    private static class ReadTagTask extends AsyncTask<Tag, Void, Boolean>
    {
        private WeakReference<NfcHealthcareReader> reader;

        public ReadTagTask(NfcHealthcareReader tagReader) {
            reader = new WeakReference(tagReader);
        }

        @Override
        protected Boolean doInBackground(Tag... params) {
            NfcHealthcareReader manager = reader.get();
            if (manager == null) {
                // With the reader gone this counts as failure, and onPostExecute then finds no
                // reader and does nothing.
                return Boolean.valueOf(false);
            }
            try {
                manager.readTag(params[0]);
            } catch (OperationException e) {
                AppLog.fatal("failed read nfc tag." + e);
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(true);
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            NfcHealthcareReader manager = reader.get();
            // A failed read closes the dialog and answers the listener with no data.
            if (manager != null && !succeeded) {
                manager.dismissProgressDialog();
                // mListener is called without a null check, so setListener must run before a read
                // starts.
                manager.mListener.onResult(null);
            }
        }
    }
    public void dispatchTag(g_2 tag)
    {
        // The mode stored by readNfc decides how much of the tag's data is mapped.
        Object vitalParam = VitalParamMapper.mapToVitalParam(tag, this.isAllDataMode);
        mListener.onResult(vitalParam);
    }

    public void readNfc(Intent intent, Activity activity, Boolean isAllRead) {
        String action = intent.getAction();
        // Only the three NFC discovery actions are handled; any other intent returns before a
        // dialog is shown.
        if ((!"android.nfc.action.NDEF_DISCOVERED".equals(action)) &&
                (!"android.nfc.action.TECH_DISCOVERED".equals(action)) &&
                (!"android.nfc.action.TAG_DISCOVERED".equals(action))) {
            return;
        }
        Tag tag = intent.getParcelableExtra("android.nfc.extra.TAG");
        if (tag == null) {
            return;
        }
        if ((this.mNfcTagManager == null) || (!a_2.class.isAssignableFrom(this.mNfcTagManager
                .getClass()))) {
            return;
        }
        // A dialog from an earlier read is closed before the new one replaces the field.
        if (this.nfcProgressDialog != null) {
            this.nfcProgressDialog.dismiss();
        }
        this.nfcProgressDialog = ApiClient.createProgressDialog(activity);
        this.nfcProgressDialog.setMessage(MyApplication.getAppContext().getString(R.string.nfc_loading));
        this.nfcProgressDialog.show();

        this.isAllDataMode = isAllRead;

        // Success of the task only means readTag returned without throwing; data arrives later
        // through TagDetectionCallback.
        new ReadTagTask(this).execute(new Tag[] { tag, });
    }

    public void setListener(ResultCallback listener) {
        mListener = listener;
    }
}
