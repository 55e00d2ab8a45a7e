package com.sony.nfc;

import android.nfc.tech.NfcF;

import java.util.Arrays;

/**
 * Stand-in for the Sony NFC SDK (not available): the FeliCa tag detector, base of the device detectors.
 * b turns a tag with the NfcF technology into an e_2 (null for other tags); a device detector then
 * checks the device id (e) and marks the device it made as detected (a).
 */
public class f_2 extends h_2 {
    protected g_2 b(g_2 candidate) {
        if (candidate instanceof e_2) {
            return candidate;
        }
        return Arrays.asList(candidate.techList).contains(NfcF.class.getName()) ? new e_2(candidate) : null;
    }

    protected Class c() {
        return e_2.class;
    }

    protected void a(g_2 device) {
        device.detected = true;
    }

    public static boolean e(e_2 tag, String deviceId) {
        return deviceId.equals(tag.getDeviceIdPrefix());
    }
}
