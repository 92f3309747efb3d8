/*
 * Routes User and AppConfig requests to in-memory handlers; POST assigns a short random objectId
 * that later PUTs address.
 */
package stubs.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.HttpStandIn;

/**
 * Stand-in for the account REST server that AccountService calls (setting "account_base_url").
 * It answers the four calls: GET /1/classes/User?where={"uid":..}, POST /1/classes/User,
 * PUT /1/classes/User/{objectId} and GET /1/classes/AppConfig. Users and the AppConfig row are
 * kept in memory. It never grants an expiry of its own: a user gets an expiredAt only through PUT.
 * Start: {@code new AccountServer(port).start()} (port 0 picks a free one; see {@link #baseUrl()}).
 */
public class AccountServer extends HttpStandIn {
    private static final JsonParser PARSER = new JsonParser();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private volatile String appConfig = "{\"enableReward\":false,\"emoticonSendList\":\"[]\"}";

    public AccountServer(int port) throws IOException {
        super(port);
        server.createContext("/1/classes/User", this::handleUser);
        server.createContext("/1/classes/AppConfig", ex -> reply(ex, 200, results(PARSER.parse(appConfig).getAsJsonObject())));
    }

    /** The AppConfig row (JSON object) that GET /1/classes/AppConfig returns. */
    public void setAppConfig(String json) {
        appConfig = json;
    }

    private void handleUser(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if ("GET".equals(method)) {
            String query = ex.getRequestURI().getRawQuery();
            // Only a where filter on uid is honoured: with no query, or no uid in it, the results
            // list comes back empty.
            String where = query == null ? "{}" : URLDecoder.decode(query.replaceFirst("^where=", ""), "UTF-8");
            JsonObject filter = PARSER.parse(where).getAsJsonObject();
            JsonObject found = null;
            for (JsonObject user : users.values()) {
                // When several users share a uid, the last one iterated wins.
                if (filter.has("uid") && user.get("uid").equals(filter.get("uid"))) {
                    found = user;
                }
            }
            reply(ex, 200, results(found));
        } else if ("POST".equals(method)) {
            JsonObject user = body(ex);
            user.remove("expiredAt");
            user.addProperty("objectId", UUID.randomUUID().toString().substring(0, 10));
            user.addProperty("createdAt", now);
            user.addProperty("updatedAt", now);
            users.put(user.get("objectId").getAsString(), user);
            JsonObject answer = new JsonObject();
            answer.add("objectId", user.get("objectId"));
            answer.add("createdAt", user.get("createdAt"));
            reply(ex, 201, answer);
        } else if ("PUT".equals(method)) {
            JsonObject user = users.get(path.substring(path.lastIndexOf('/') + 1));
            if (user == null) {
                reply(ex, 404, PARSER.parse("{\"code\":101,\"error\":\"object not found\"}").getAsJsonObject());
                return;
            }
            // PUT merges the body fields into the stored user, overwriting same-named fields,
            // expiredAt included.
            body(ex).entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
            user.addProperty("updatedAt", now);
            JsonObject answer = new JsonObject();
            answer.addProperty("updatedAt", now);
            reply(ex, 200, answer);
        } else {
            reply(ex, 405, new JsonObject());
        }
    }

    private static JsonObject body(HttpExchange ex) {
        return PARSER.parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject results(JsonObject row) {
        JsonArray list = new JsonArray();
        if (row != null) {
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", list);
        return answer;
    }

    private static void reply(HttpExchange ex, int code, JsonObject json) throws IOException {
        reply(ex, code, json.toString());
    }
}
