/*
 * Maps each current preference key to an EnumMap that holds its old key and stored type. The table
 * is filled when the class loads and is looked up through find.
 */
package migration;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import migrationkey.LegacyKeyInfo;

/**
 * Where earlier app versions kept the values that the current keys hold: the old key and the
 * type it was written with (String, Integer or boolean). PrefsUtil reads the old key when the
 * current one is absent.
 */
public class LegacyPreferences {

    /**
     * A key put twice keeps only the later entry.
     */
    private static final Map<String, Map<LegacyKeyInfo, Object>> KEYS = new HashMap<>();

    static {
        put("UUID_KEY", "uuid", String.class);
        put("JPO_USER_ID_KEY", "jpoUserId", String.class);
        put("PASS_CODE_KEY", "passCode", String.class);
        put("DEVICE_TOKEN_KEY", "deviceToken", String.class);
        put("INITIAL_KEY", "initial", Integer.class);
        // Kept for the page (get_local_storage): unset reads "0", not agreed.
        put("AGREEMENT_KEY", "agreement", boolean.class);
    }

    private static void put(String key, String oldKey, Class<?> type) {
        // An EnumMap keeps OLD_KEY and TYPE in declaration order. The type is a Class token, and
        // boolean.class is the primitive type, unlike the wrapper classes used above.
        Map<LegacyKeyInfo, Object> info = new EnumMap<>(LegacyKeyInfo.class);
        info.put(LegacyKeyInfo.OLD_KEY, oldKey);
        info.put(LegacyKeyInfo.TYPE, type);
        KEYS.put(key, info);
    }

    /**
     * The old key and type for a current key, or null when the key had no earlier form.
     */
    public static Map<LegacyKeyInfo, Object> find(String key) {
        // Returns the stored map itself, so a caller that writes to it changes what later lookups
        // see.
        return KEYS.get(key);
    }
}
