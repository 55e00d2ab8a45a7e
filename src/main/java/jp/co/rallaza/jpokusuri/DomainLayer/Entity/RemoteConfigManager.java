/*
 * Keeps one process-wide map of named settings in a single eagerly built instance. Writers and
 * readers both go through synchronized methods, so a value set on one thread is seen whole by
 * another.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings the server hands the app with its version-check answer, by name. Until an answer has
 * come, each name has its default.
 */
public class RemoteConfigManager {

    private static final RemoteConfigManager instance = new RemoteConfigManager();

    private final Map<String, String> values = new HashMap<>();

    private RemoteConfigManager() {
        // Hours between two offline-data fetches.
        values.put("OFFLINE_DATA_INTERVAL", "24");
    }

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    /**
     * A missing or empty value keeps the one held.
     */
    public synchronized void setValue(String key, String value) {
        if (value != null && !value.isEmpty()) {
            values.put(key, value);
        }
    }

    /**
     * 0 when the value is absent or not a number.
     */
    public synchronized long getValueAsLong(String key) {
        try {
            // Example: " 24 " gives 24 after the trim. "1.5" throws NumberFormatException, and a
            // missing key makes trim throw NullPointerException; both give 0.
            return Long.parseLong(values.get(key).trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
