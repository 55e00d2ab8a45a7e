package com.sony.nfc;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import nfcerror.OperationException;

/**
 * Stand-in for the Sony NFC SDK (not available): a FeliCa (NfcF) tag and the device answering on it
 * (TagRegistry), if any. Device classes extend it and read and write the device through it.
 */
public class e_2 extends g_2 {
    private final TagRegistry.Device device;

    protected e_2(g_2 source) {
        super(source);
        device = (source instanceof e_2) ? ((e_2) source).device : TagRegistry.get(id);
    }

    public String getDeviceIdPrefix() {
        return (device == null) ? null : device.idPrefix;
    }

    public String getDeviceIdSuffix() {
        return (device == null) ? null : device.idSuffix;
    }

    /**
     * The device's records of the given type, in stored order.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] readRecords(Class<T> type) throws OperationException {
        List<T> records = new ArrayList<>();
        synchronized (answeringDevice().records) {
            for (Object record : device.records) {
                if (type.isInstance(record)) {
                    records.add(type.cast(record));
                }
            }
        }
        return records.toArray((T[]) Array.newInstance(type, 0));
    }

    public void writeSetting(String name, Object value) throws OperationException {
        answeringDevice().settings.put(name, value);
    }

    private TagRegistry.Device answeringDevice() throws OperationException {
        if (device == null) {
            throw new OperationException("no device answers on tag " + id);
        }
        return device;
    }
}
