package com.sony.nfc;

import nfcerror.OperationException;

/**
 * Stand-in for the Sony NFC SDK (not available): the tag manager's answer. a: no detector took the tag
 * (not a FeliCa tag); b: the read failed; c: the detected device, or the FeliCa tag with no known device.
 */
public interface j_2 {
    void a(g_2 tag);

    void b(OperationException e);

    void c(g_2 tag);
}
