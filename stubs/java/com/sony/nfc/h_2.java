package com.sony.nfc;

/**
 * Stand-in for the Sony NFC SDK (not available): a tag detector. b takes the chain's current tag and
 * returns what it made of it (null: not for this detector); c is the class of device it detects.
 */
public abstract class h_2 {
    protected abstract g_2 b(g_2 candidate);

    protected abstract Class c();
}
