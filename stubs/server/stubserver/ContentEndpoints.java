package stubserver;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the service's content endpoints: the /mental/* health-content pages, which answer
 * with the <!--NoContents--> marker where the service has no page, and med_api/sales/buy, a purchase check that
 * answers unpaid unless the purchase (access token and item) has been registered by a test's own call.
 */
public final class ContentEndpoints {

    public static final String NO_CONTENTS = "<!--NoContents-->";
    /** The /mental/* pages the service holds, by path (e.g. "/mental/infectionInformation"). */
    public static final Map<String, String> pages = Collections.synchronizedMap(new HashMap<>());
    /** Purchases made, as access_token + "/" + item_id. Only tests fill this. */
    public static final Set<String> purchases = Collections.synchronizedSet(new HashSet<>());

    private ContentEndpoints() {
    }

    public static void register(StubServer server) {
        for (String page : new String[]{"infectionInformation", "pollinosisWarning", "influenzaWarning",
                "questionWarning", "commonList", "kPlusTop", "kPlusColumnTop", "kPlusGuideTop", "heartTalkTop"}) {
            String path = "/mental/" + page;
            server.route(path, request -> {
                String body = pages.get(path);
                return StubServer.html(body == null || body.isEmpty() ? NO_CONTENTS : body);
            });
        }
        server.route("/med_api/sales/buy", request -> {
            JsonObject posted = server.jsonBody(request);
            String key = text(posted, "access_token") + "/" + text(posted, "item_id");
            if (purchases.contains(key)) {
                return server.json(StubServer.status("1"));
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("response_code", "2");
            Map<String, Object> error = new HashMap<>();
            error.put("code", "unpaid");
            error.put("message", "no purchase of " + text(posted, "item_id"));
            answer.put("error", error);
            return server.json(answer);
        });
    }

    private static String text(JsonObject posted, String key) {
        return posted.has(key) && !posted.get(key).isJsonNull() ? posted.get(key).getAsString() : "";
    }
}
