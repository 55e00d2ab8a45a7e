/*
 * Reads and writes string values in the default SharedPreferences, falling back to a legacy key
 * mapping when the requested key has no string value. Values under an old key are converted to
 * text by their recorded type. Keys whose stored value has a different type than the one read are
 * collected in errorKeys until clearErrorKeys is called.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

import migration.LegacyPreferences;

import migrationkey.LegacyKeyInfo;

public class PrefsUtil {
    /**
     * Static and kept across calls, so it gathers every failing key since the last clearErrorKeys.
     */
    private static String errorKeys = "";

    public static void clearErrorKeys() {
        errorKeys = "";
    }

    public static String getErrorKeys() {
        return errorKeys;
    }

    /**
     * Lookup order: the key as a string, then the legacy mapping. A legacy String is read with
     * default "", an Integer becomes decimal text with 0 treated as absent and returned as "", and
     * a boolean becomes "1" or "0". A legacy type other than these three leaves result null, so
     * null is returned. A key with no mapping returns "".
     */
    public static String getPreference(String key, Context context) {
        String result;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = preferences.getString(key, null);
            if (result != null)
                return result;
            Map<LegacyKeyInfo, Object> mapping = LegacyPreferences.find(key);
            if (mapping == null)
                return "";
            String oldKey = mapping.get(LegacyKeyInfo.OLD_KEY).toString();
            if (mapping.get(LegacyKeyInfo.TYPE) == String.class) {
                result = preferences.getString(oldKey, "");
            } else if (mapping.get(LegacyKeyInfo.TYPE) == Integer.class) {
                // A stored 0 cannot be told apart from a missing value; both return "".
                if (preferences.getInt(oldKey, 0) == 0)
                    return "";
                result = String.valueOf(preferences.getInt(oldKey, 0));
            } else if (mapping.get(LegacyKeyInfo.TYPE) == boolean.class) {
                result = Integer.valueOf(BooleanUtils.toInteger(preferences.getBoolean(oldKey, false))).toString();
            }
        } catch (ClassCastException c) {
            Log.w("", "Error Key: " + key);
            if (errorKeys.isEmpty())
                errorKeys = String.valueOf(System.currentTimeMillis());
            // The first failure starts the text with the current time in milliseconds, and each
            // failing key is appended after "@", as in "<millis>@A@B"; a key that fails twice
            // appears twice.
            errorKeys = errorKeys + "@" + key;
            result = "";
        }
        return result;
    }

    /**
     * apply writes to disk in the background, but the new value is visible to getPreference at
     * once; because it is stored as a string under the new key, later reads find it before any
     * legacy mapping.
     */
    public static void putPreference(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
