package com.sony.nfc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Sony NFC SDK (not available): the health devices on the tags. A test or a run puts a
 * device on a tag id (the bytes android.nfc.Tag.getId() gives) with its model id (the device id
 * prefix the detectors match), serial (suffix) and the records it holds: the SDK's reading objects
 * (BloodPressureReading, GlucoseReading, PedometerReading) or a scale's raw records (int[], see
 * app.nfc.scale.ScaleWtB100Reading). Settings written through the tag are kept in the device's settings.
 */
public final class TagRegistry {
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    public static final class Device {
        public final String idPrefix;
        public final String idSuffix;
        public final List<Object> records;
        public final Map<String, Object> settings = Collections.synchronizedMap(new LinkedHashMap<>());

        Device(String idPrefix, String idSuffix, Object[] records) {
            this.idPrefix = idPrefix;
            this.idSuffix = idSuffix;
            this.records = Collections.synchronizedList(new ArrayList<>(Arrays.asList(records)));
        }
    }

    public static Device put(byte[] tagId, String idPrefix, String idSuffix, Object... records) {
        Device device = new Device(idPrefix, idSuffix, records);
        DEVICES.put(key(tagId), device);
        return device;
    }

    public static void clear() {
        DEVICES.clear();
    }

    static Device get(String key) {
        return DEVICES.get(key);
    }

    static String key(byte[] tagId) {
        StringBuilder hex = new StringBuilder();
        for (byte b : tagId) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
