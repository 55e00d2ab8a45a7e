package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the export and import jobs: the service's medicine export (med_api/export/getTakeMedicineInfo) and the
 * Mynaportal link server (www.mynaportal.example: data/exportMedicine, fileharmless). They work on the data below:
 * what a test puts in (export data per export token, medicine info per access token and alignment id, the access
 * tokens the Mynaportal server accepts) and what the app posted (the uploaded files).
 */
public final class FilesEndpoints {

    /** Export text per export token. */
    public static final Map<String, String> exportData = new ConcurrentHashMap<>();
    /** Medicine info (XML) per access token, then per alignment id. */
    public static final Map<String, Map<String, String>> medicineInfo = new ConcurrentHashMap<>();
    /** Access tokens the Mynaportal server accepts for uploads. */
    public static final List<String> uploadTokens = Collections.synchronizedList(new ArrayList<>());
    /** Files the app uploaded: name and decoded bytes, in arrival order. */
    public static final List<Map.Entry<String, byte[]>> uploads = Collections.synchronizedList(new ArrayList<>());

    private FilesEndpoints() {
    }

    public static void reset() {
        exportData.clear();
        medicineInfo.clear();
        uploadTokens.clear();
        uploads.clear();
    }

    public static void register(StubServer server) {
        server.route("/med_api/export/getTakeMedicineInfo", request -> {
            JsonObject posted = server.jsonBody(request);
            String token = posted.has("export_token") ? posted.get("export_token").getAsString() : "";
            String data = exportData.get(token);
            if (data == null) {
                return server.json(error("2", "E101", "エクスポートトークンが無効です。"));
            }
            Map<String, Object> answer = StubServer.status("1");
            ((Map<String, Object>) answer.get("response")).put("export_data", data);
            return server.json(answer);
        });
        server.route("/data/exportMedicine", request -> {
            JsonObject posted = server.jsonBody(request);
            Map<String, String> byAlignment = medicineInfo.get(String.valueOf(request.getHeader("access_token")));
            String alignment = posted.has("alignment_id") ? posted.get("alignment_id").getAsString() : "";
            String info = byAlignment == null ? null : byAlignment.get(alignment);
            if (info == null) {
                return server.json(error("2", byAlignment == null ? "M401" : "M404",
                        byAlignment == null ? "認証に失敗しました。" : "連携情報がありません。"));
            }
            Map<String, Object> answer = StubServer.status("1");
            ((Map<String, Object>) answer.get("response")).put("medicine_info", info);
            return server.json(answer);
        });
        server.route("/fileharmless", request -> {
            JsonObject posted = server.jsonBody(request);
            if (!uploadTokens.contains(String.valueOf(request.getHeader("access_token")))) {
                return server.json(error("2", "M401", "認証に失敗しました。"));
            }
            if (!posted.has("file_name") || !posted.has("file_data")) {
                return server.json(error("2", "M400", "ファイルがありません。"));
            }
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(posted.get("file_data").getAsString());
            } catch (IllegalArgumentException e) {
                return server.json(error("2", "M400", "ファイルが読めません。"));
            }
            if (!new String(bytes, java.nio.charset.StandardCharsets.UTF_8).trim().startsWith("<")) {
                return server.json(error("2", "M415", "XMLファイルではありません。"));
            }
            uploads.add(new java.util.AbstractMap.SimpleEntry<>(posted.get("file_name").getAsString(), bytes));
            return server.json(StubServer.status("1"));
        });
    }

    /** An error answer: no response, error {code, message}. */
    private static Map<String, Object> error(String responseCode, String code, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("response_code", responseCode);
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        answer.put("error", error);
        return answer;
    }
}
