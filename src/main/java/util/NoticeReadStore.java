/*
 * Reads and rewrites one JSON string preference per key. loadIdList returns the object's keys, and
 * saveId adds or overwrites one id and writes the whole object back.
 */
package util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.PrefsUtil;

/**
 * The ids of the notices a user has read, kept in preferences under the user's key as a JSON
 * object of notice id to publication date.
 */
public class NoticeReadStore {

    public static ArrayList<String> loadIdList(Context context, String key) {
        ArrayList<String> ids = new ArrayList<>();
        Iterator<String> it = load(context, key).keys();
        while (it.hasNext()) {
            ids.add(it.next());
        }
        return ids;
    }

    public static void saveId(Context context, String key, String id, String publicationDate) {
        JSONObject read = load(context, key);
        try {
            // A null date is kept as "", so saveId(ctx, k, "n1", null) on an empty store writes
            // {"n1":""}; an id that is already present just gets the new date.
            read.put(id, publicationDate == null ? "" : publicationDate);
        } catch (JSONException e) {
            // If the put is rejected, nothing is written and the stored value stays as it was.
            return;
        }
        PrefsUtil.putPreference(key, read.toString(), context);
    }

    private static JSONObject load(Context context, String key) {
        String stored = PrefsUtil.getPreference(key, context);
        // Missing, empty and unparseable values all read as an empty object, so a corrupt value is
        // replaced by the next saveId.
        if (stored == null || stored.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
