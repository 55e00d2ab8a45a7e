package com.sony.nfc;

import android.nfc.Tag;

/**
 * Stand-in for the Sony NFC SDK (not available): a tag as the tag manager found it, or what a detector
 * made of it. Detectors pass these along the chain; one marked detected (f_2.a) ends the chain.
 */
public class g_2 {
    final String id;
    final String[] techList;
    boolean detected;

    g_2(Tag tag) {
        id = TagRegistry.key(tag.getId());
        techList = tag.getTechList();
    }

    protected g_2(g_2 source) {
        id = source.id;
        techList = source.techList;
    }
}
