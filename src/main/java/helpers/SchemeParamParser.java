/*
 * Two parsers share the query that follows the first '?'. parseQuery treats every "&" as a
 * separator, while parseParams keeps a url value whole by joining back pieces that aren't known
 * parameter names. Keys and values are URL-decoded, except the url value, which stays as written.
 */
package helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query of an app-scheme URL ("medapp://app.example/action?a=1&b=2") into a map.
 */
public class SchemeParamParser {

    /**
     * Names that may follow a url value in the url-carrying actions. Any other "&name=" met while
     * reading a url value belongs to the url itself.
     */
    private static final String[] URL_FOLLOWERS = {"title", "cookie", "session_id"};

    /**
     * Each "name=value" pair of the query, values URL-decoded. A pair with no "=" gets "".
     */
    public static Map<String, String> parseQuery(String scheme) {
        Map<String, String> params = new HashMap<>();
        String query = queryOf(scheme);
        if (query.isEmpty()) {
            return params;
        }
        // A repeated name keeps its last value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(decode(pair), "");
            } else {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    /**
     * As parseQuery, but the url value is kept whole, with its own '?' and '&' parts, up to the
     * next parameter of the action.
     */
    public static Map<String, String> parseParams(String scheme) {
        Map<String, String> params = new HashMap<>();
        String query = queryOf(scheme);
        if (query.isEmpty()) {
            return params;
        }
        String currentKey = null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if ("url".equals(currentKey) && !isUrlFollower(key) && !"url".equals(key)) {
                params.put(currentKey, params.get(currentKey) + "&" + pair);
                continue;
            }
            currentKey = decode(key);
            if ("url".equals(currentKey)) {
                // Not decoded, so escapes in the url reach the caller untouched.
                params.put(currentKey, eq < 0 ? "" : pair.substring(eq + 1));
            } else {
                params.put(currentKey, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static boolean isUrlFollower(String key) {
        for (String follower : URL_FOLLOWERS) {
            if (follower.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static String queryOf(String scheme) {
        // The first '?' starts the query, so a url's own '?' stays inside its value.
        int question = scheme.indexOf('?');
        return question < 0 ? "" : scheme.substring(question + 1);
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape, such as a lone '%', makes URLDecoder throw; the raw text is kept
            // then.
            return value;
        }
    }
}
