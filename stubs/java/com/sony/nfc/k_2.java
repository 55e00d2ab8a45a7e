package com.sony.nfc;

/**
 * Stand-in for the Sony NFC SDK (not available): the tag manager. Runs the detectors in order over the
 * tag, each on what the one before returned, until one marks a device detected.
 */
public abstract class k_2 {
    protected void a(g_2 candidate, h_2[] detectors, j_2 callback) {
        g_2 current = candidate;
        for (h_2 detector : detectors) {
            g_2 result = detector.b(current);
            if (result != null) {
                current = result;
            }
            if (current.detected) {
                break;
            }
        }
        if (current instanceof e_2) {
            callback.c(current);
        } else {
            callback.a(current);
        }
    }
}
