package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the service's offline-data endpoint (POST /med_api/notebook/getOfflineData {access_token}). It answers
 * the offline_data_list it holds for the posted token (one record per user: jpo_user_id, user_name, patient_info,
 * patient_topics, family_pharmacist, medi_info_list); an unknown token gets the error answer.
 */
public final class OfflineEndpoints {

    /** Offline records per access token, as the server holds them. */
    public static final Map<String, JsonArray> offlineData = new ConcurrentHashMap<>();

    private OfflineEndpoints() {
    }

    public static void register(StubServer server) {
        server.route("/med_api/notebook/getOfflineData", request -> {
            JsonObject posted = server.jsonBody(request);
            String token = posted.has("access_token") && !posted.get("access_token").isJsonNull()
                    ? posted.get("access_token").getAsString() : null;
            JsonArray list = token == null ? null : offlineData.get(token);
            if (list == null) {
                return server.json(StubServer.status("2"));
            }
            Map<String, Object> answer = StubServer.status("1");
            @SuppressWarnings("unchecked")
            Map<String, Object> response = (Map<String, Object>) answer.get("response");
            response.put("offline_data_list", list);
            return server.json(answer);
        });
    }

    /** Makes the version check answer HTTP 500 (the app's connection-error path), or answers it again as usual. */
    public static void versionCheckFails(StubServer server, boolean fail) {
        server.versionCheckDown = fail;
    }
}
