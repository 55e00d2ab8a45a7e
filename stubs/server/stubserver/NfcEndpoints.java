package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The health-record endpoint of the stand-in server: POST /med_api/health/putHealthRecord keeps the health
 * records it receives, per kind (weight_setting, pedometer_setting, blood_pressure_setting, glucose_setting),
 * and answers success; a body without any record, or with a record lacking its health_device_id, gets the
 * error answer and nothing is kept.
 */
public final class NfcEndpoints {
    public static final String[] KINDS = {"weight_setting", "pedometer_setting", "blood_pressure_setting", "glucose_setting"};

    /** The records received so far, per kind, oldest first. */
    public static final Map<String, List<JsonObject>> RECORDS = new ConcurrentHashMap<>();

    private NfcEndpoints() {
    }

    public static void register(StubServer server) {
        server.route("/med_api/health/putHealthRecord", request -> {
            JsonObject body = server.jsonBody(request);
            List<String> kinds = new ArrayList<>();
            List<JsonObject> rows = new ArrayList<>();
            for (String kind : KINDS) {
                if (body.has(kind) && body.get(kind).isJsonArray()) {
                    for (JsonElement row : body.getAsJsonArray(kind)) {
                        if (!row.isJsonObject() || !row.getAsJsonObject().has("health_device_id")) {
                            return server.json(StubServer.status("2"));
                        }
                        kinds.add(kind);
                        rows.add(row.getAsJsonObject());
                    }
                }
            }
            if (rows.isEmpty()) {
                return server.json(StubServer.status("2"));
            }
            for (int i = 0; i < rows.size(); i++) {
                RECORDS.computeIfAbsent(kinds.get(i), k -> Collections.synchronizedList(new ArrayList<>())).add(rows.get(i));
            }
            return server.json(StubServer.status("1"));
        });
    }
}
