/*
 * Exposes app preferences as a string key-value store driven by parameter maps, reading and
 * writing through PrefsUtil. Single-key calls take the key from "key" and the value from "param".
 * Batch calls take JSON text and parse it with Gson into a map, and batch reads serialize their
 * results back to JSON. Parse and write failures are logged through AppLog and not thrown.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.AppLog;
import app.util.PrefsUtil;

public class KeyValueBridge {

	public static String getValue(Context context, Map<String, String> params) {
		String key = params.get("key");
		return PrefsUtil.getPreference(key, context);
	}

	public static void setValue(Context context, Map<String, String> params) {
		String key = params.get("key");
		String val = params.get("param");
		PrefsUtil.putPreference(key, val, context);
	}

	public static String getValues(Context context, Map<String, String> params) {

		if (params == null || params.isEmpty()) {
			return "";
		}

		String keys = params.get("keys");
		Map<String, Object> objMap = parseJsonMap(keys);
		// Gson turns a JSON array into an ArrayList, so "keys" must hold an array such as
		// {"keys":["a","b"]}.
		ArrayList<String> keyList = objMap == null ? null : ArrayList.class.cast(objMap.get("keys"));
		if (keyList == null) {
			return "";
		}

		Map<String, String> ret = new HashMap<>();
		for (String key : keyList) {
			ret.put(key, PrefsUtil.getPreference(key, context));
		}

		// For keys a and b the result is {"a":...,"b":...}, holding each stored value. An empty
		// key array makes toJson return null rather than "".
		return toJson(ret);
	}

	public static void setValues(Context context, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return;
		}

		String keys = params.get("keyparams");
		Map<String, Object> objMap = parseJsonMap(keys);
		if (objMap == null || objMap.isEmpty()) {
			return;
		}

		for (Map.Entry<String, Object> entry : objMap.entrySet()) {
			try {
				// Each value must be a JSON string. A number parses as Double, so the cast throws,
				// and that entry is logged and skipped while the remaining entries are still
				// written.
				PrefsUtil.putPreference(entry.getKey(), (String) entry.getValue(), context);
			} catch (Exception e) {
				AppLog.error(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * JSON文字列をHashMapにして返す.
	 *
	 * @param json JSON文字列.
	 * @return json 変換後のMap.
	 */
	private static Map<String, Object> parseJsonMap(final String json) {
		if (json == null || json.isEmpty()) {
			return null;
		}
		Map<String, Object> ret = null;
		try {
			ret = new HashMap<>();
			Gson gson = new Gson();
			// If parsing throws, ret keeps the empty HashMap made above, so callers get an empty
			// map, not null.
			ret = gson.fromJson(json, ret.getClass());
		} catch (Exception e) {
			AppLog.error(e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * MapからJSON文字列に変換する.
	 *
	 * @param src 変換対象Map.
	 * @return src 変換後のJSON文字列.
	 */
	private static String toJson(final Map<String, String> src) {
		if (src == null || src.isEmpty()) {
			return null;
		}
		String ret = "";
		try {
			Gson gson = new Gson();
			ret = gson.toJson(src);
		} catch (Exception e) {
			AppLog.error(e.getLocalizedMessage());
		}
		return ret;
	}

}
