package com.sony.nfc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import basicdetector.BasicTagDetector;
import simpledetector.SimpleTagDetector;

/**
 * Stand-in for the Sony NFC SDK (not available): detector chains. a joins the lists in order, leaving
 * out a detector whose device class (c) an earlier one already detects, so the caller's detectors
 * replace the defaults; b gives the default detectors (those without settings).
 */
public class i_2 {
    public static h_2[] a(h_2[]... lists) {
        List<h_2> chain = new ArrayList<>();
        Set<Class> detected = new HashSet<>();
        for (h_2[] list : lists) {
            for (h_2 detector : list) {
                if (detected.add(detector.c())) {
                    chain.add(detector);
                }
            }
        }
        return chain.toArray(new h_2[0]);
    }

    public static h_2[] b() {
        return new h_2[] { new BasicTagDetector(), new SimpleTagDetector() };
    }
}
