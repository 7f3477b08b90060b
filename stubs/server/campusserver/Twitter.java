// Part of the campus server stand-in: the Twitter API as the Twitter Kit stand-in uses it. POST
// /guest/activate gives a guest token; GET /statuses/user_timeline (user_id or screen_name, count,
// since_id, max_id; header X-Guest-Token) gives a user's tweets, newest first, from twitter/*.json.
package campusserver;

import com.google.api.client.json.GenericJson;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Twitter {

    private final List<GenericJson> users = new ArrayList<>();
    private final Set<String> guestTokens = Collections.synchronizedSet(new HashSet<String>());

    Twitter(File dir) throws IOException {
        File[] files = dir.listFiles((folder, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                users.add(CampusServer.readJson(file));
            }
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/guest/activate") && method.equals("POST")) {
            // Guest tokens are handed out with no application bearer token checked, unlike
            // Twitter, which requires one for guest activation, and once issued they stay valid
            // for the life of the server.
            String token = UUID.randomUUID().toString();
            guestTokens.add(token);
            CampusServer.sendJson(exchange, 200, new GenericJson().set("guest_token", token));
        } else if (path.equals("/statuses/user_timeline") && method.equals("GET")) {
            if (!guestTokens.contains(exchange.getRequestHeaders().getFirst("X-Guest-Token"))) {
                CampusServer.sendJson(exchange, 401, errors(89, "Invalid or expired token."));
                return;
            }
            Map<String, String> query = CampusServer.form(exchange.getRequestURI().getRawQuery());
            GenericJson user = user(query.get("user_id"), query.get("screen_name"));
            if (user == null) {
                CampusServer.sendJson(exchange, 404, errors(34, "Sorry, that page does not exist."));
                return;
            }
            // The count is taken as given with no upper limit, unlike Twitter, which caps it at
            // 200 per request.
            int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
            long sinceId = query.containsKey("since_id") ? Long.parseLong(query.get("since_id")) : 0;
            long maxId = query.containsKey("max_id") ? Long.parseLong(query.get("max_id")) : Long.MAX_VALUE;
            List<Map<String, Object>> timeline = new ArrayList<>();
            for (Map<String, Object> tweet : Account.list(user.get("tweets"))) {
                long id = Long.parseLong((String) tweet.get("id_str"));
                if (id > sinceId && id <= maxId && timeline.size() < count) {
                    timeline.add(tweet);
                }
            }
            CampusServer.sendJson(exchange, 200, timeline);
        } else {
            CampusServer.sendJson(exchange, 404, errors(34, "Sorry, that page does not exist."));
        }
    }

    /** By user_id if given, else by screen_name (ignoring case). */
    private GenericJson user(String userId, String screenName) {
        for (GenericJson user : users) {
            if (userId != null ? userId.equals(user.get("userId"))
                    : screenName != null && screenName.equalsIgnoreCase((String) user.get("screenName"))) {
                return user;
            }
        }
        return null;
    }

    private static GenericJson errors(int code, String message) {
        return new GenericJson().set("errors",
                Collections.singletonList(new GenericJson().set("code", code).set("message", message)));
    }
}
