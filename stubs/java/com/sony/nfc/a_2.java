package com.sony.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import nfcerror.OperationException;

/**
 * Stand-in for the Sony NFC SDK (not available): the Android tag manager. Needs the phone's NFC; j runs
 * the detector chain over an android.nfc.Tag and answers through the callback.
 */
public class a_2 extends k_2 {
    public a_2(Activity activity) throws OperationException {
        if (NfcAdapter.getDefaultAdapter(activity) == null) {
            throw new OperationException("NFC is not available");
        }
    }

    public void j(Tag tag, h_2[] detectors, j_2 callback) throws OperationException {
        if (tag == null) {
            throw new OperationException("no tag");
        }
        a(new g_2(tag), detectors, callback);
    }
}
