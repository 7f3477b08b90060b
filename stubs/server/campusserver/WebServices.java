// Part of the campus server stand-in: the bearer-protected web services (user, notifications,
// auth, polycard). "me" in a path is the token's user; another guid is allowed to a token without
// a user (client credentials, service account) or to that user's own token.
package campusserver;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WebServices {

    private final OAuth oauth;
    private final Map<String, Account> accountsByGuid = new HashMap<>();
    private long nextId = 1000;

    WebServices(OAuth oauth, Map<String, Account> accounts) {
        this.oauth = oauth;
        for (Account account : accounts.values()) {
            accountsByGuid.put(account.guid, account);
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        OAuth.Grant grant = oauth.bearer(exchange);
        if (grant == null) {
            CampusServer.sendJson(exchange, 401, CampusServer.error("invalid_token"));
            return;
        }
        String method = exchange.getRequestMethod();
        // Each segment is decoded on its own, so an encoded '/' stays inside its segment.
        String[] rawSegments = exchange.getRequestURI().getRawPath().substring(1).split("/");
        String[] p = new String[rawSegments.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = CampusServer.decode(rawSegments[i]);
        }
        Object answer;
        if (is(p, "auth", "v1", "logout") && method.equals("POST")) {
            oauth.revoke(grant);
            answer = new GenericJson().set("kind", "auth#logout");
        } else if (p[0].equals("auth")) {
            answer = auth(method, p, grant.account);
        } else if (is(p, "user", "v1", "people", "*") || is(p, "notifications", "v1", "people", "*")) {
            Account account = person(exchange, grant, p[3]);
            if (account == null) {
                return;
            }
            answer = p[0].equals("user") ? user(method, p, account) : notifications(exchange, method, p, account);
        } else if (is(p, "polycard", "*")) {
            Account account = person(exchange, grant, p[1]);
            if (account == null) {
                return;
            }
            answer = polycard(method, p, account);
        } else {
            answer = null;
        }
        if (answer == null) {
            CampusServer.sendJson(exchange, 404, CampusServer.error("not_found"));
        } else {
            CampusServer.sendJson(exchange, 200, answer);
        }
    }

    /** True if the path starts with these segments ("*" matches any one). */
    private static boolean is(String[] path, String... start) {
        if (path.length < start.length) {
            return false;
        }
        for (int i = 0; i < start.length; i++) {
            if (!start[i].equals("*") && !start[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    /** True if the path is exactly these segments. */
    private static boolean isExactly(String[] path, String... segments) {
        return path.length == segments.length && is(path, segments);
    }

    private Account person(HttpExchange exchange, OAuth.Grant grant, String guid) throws IOException {
        Account account = guid.equals("me") ? grant.account : accountsByGuid.get(guid);
        if (guid.equals("me") && account == null || account != null && grant.account != null && account != grant.account) {
            CampusServer.sendJson(exchange, 403, CampusServer.error("forbidden"));
            return null;
        }
        if (account == null) {
            CampusServer.sendJson(exchange, 404, CampusServer.error("not_found"));
        }
        return account;
    }

    private static GenericJson list(String kind, Iterable<?> items) {
        List<Object> array = new ArrayList<>();
        for (Object item : items) {
            array.add(item);
        }
        return new GenericJson().set("kind", kind).set("items", array);
    }

    /** /user/v1/people/{guid}/personalInfo, /enrollment[/{termCode}[/classes[/{classLabel}]]] */
    private Object user(String method, String[] p, Account account) {
        if (!method.equals("GET")) {
            return null;
        }
        if (isExactly(p, "user", "v1", "people", "*", "personalInfo")) {
            return account.data.get("personalInfo");
        }
        if (isExactly(p, "user", "v1", "people", "*", "enrollment")) {
            return list("user#enrolledTermList", account.terms());
        }
        Map<String, Object> term = p.length > 5 && p[4].equals("enrollment") ? account.term(p[5]) : null;
        if (term == null) {
            return null;
        }
        if (p.length == 6) {
            return Account.withoutClasses(term);
        }
        List<Map<String, Object>> classes = Account.list(term.get("classes"));
        if (isExactly(p, "user", "v1", "people", "*", "enrollment", "*", "classes")) {
            return list("user#enrolledClassList", classes).set("resultCode", "0").set("resultMessage", "OK")
                    .set("term", term.get("term"));
        }
        if (isExactly(p, "user", "v1", "people", "*", "enrollment", "*", "classes", "*")) {
            for (Map<String, Object> enrolledClass : classes) {
                if (p[7].equals(enrolledClass.get("classLabel"))) {
                    return enrolledClass;
                }
            }
        }
        return null;
    }

    /** /notifications/v1/people/{guid}/notifications[/{id}[/read|/dismiss]] and /devices[/{id}] */
    private Object notifications(HttpExchange exchange, String method, String[] p, Account account) throws IOException {
        boolean notifications = is(p, "notifications", "v1", "people", "*", "notifications");
        boolean devices = is(p, "notifications", "v1", "people", "*", "devices");
        if (p.length == 5 && notifications && method.equals("GET")) {
            return list("notifications#notificationList", account.notifications.values());
        }
        if (p.length == 5 && notifications && method.equals("POST")) {
            GenericJson notification = body(exchange).set("kind", "notifications#notification").set("id", nextId)
                    .set("read", false).set("createdDate", new DateTime(System.currentTimeMillis()).toStringRfc3339());
            account.notifications.put(nextId++, notification);
            return notification;
        }
        if (p.length == 5 && devices && method.equals("GET")) {
            return list("notifications#deviceList", account.devices.values());
        }
        if (p.length == 5 && devices && method.equals("POST")) {
            GenericJson device = body(exchange).set("kind", "notifications#device").set("id", nextId)
                    .set("guid", account.guid);
            account.devices.put(nextId++, device);
            return device;
        }
        Long id = p.length > 5 ? id(p[5]) : null;
        if (id == null) {
            return null;
        }
        if (notifications && p.length == 6 && method.equals("GET")) {
            return account.notifications.get(id);
        }
        if (notifications && isExactly(p, "notifications", "v1", "people", "*", "notifications", "*", "read")
                && method.equals("POST")) {
            Map<String, Object> notification = account.notifications.get(id);
            if (notification != null) {
                notification.put("read", true);
            }
            return notification;
        }
        if (notifications && isExactly(p, "notifications", "v1", "people", "*", "notifications", "*", "dismiss")
                && method.equals("POST")) {
            return account.notifications.remove(id);
        }
        if (devices && p.length == 6 && method.equals("GET")) {
            return account.devices.get(id);
        }
        if (devices && p.length == 6 && method.equals("POST")) {
            Map<String, Object> device = account.devices.get(id);
            if (device != null) {
                device.putAll(body(exchange));
                device.put("id", id);
                device.put("guid", account.guid);
            }
            return device;
        }
        if (devices && p.length == 6 && method.equals("DELETE")) {
            return account.devices.remove(id);
        }
        return null;
    }

    /** /auth/v1/devices[/{name}] of the token's user. */
    private Object auth(String method, String[] p, Account account) {
        if (account == null || !is(p, "auth", "v1", "devices")) {
            return null;
        }
        if (p.length == 3 && method.equals("GET")) {
            return list("auth#deviceList", account.authDevices.values());
        }
        if (p.length == 4 && method.equals("GET")) {
            return account.authDevices.get(p[3]);
        }
        if (p.length == 4 && method.equals("DELETE")) {
            return account.authDevices.remove(p[3]);
        }
        return null;
    }

    /** /polycard/{guid}/patron, /polycard/{guid}/balances and /polycard/{guid}/transactions */
    private Object polycard(String method, String[] p, Account account) {
        Map<String, Object> polycard = Account.object(account.data.get("polycard"));
        if (polycard == null || p.length != 3 || !method.equals("GET")) {
            return null;
        }
        if (p[2].equals("patron")) {
            return polycard.get("patron");
        }
        if (p[2].equals("balances")) {
            return list("polycard#balanceList", Account.list(polycard.get("balances")));
        }
        if (p[2].equals("transactions")) {
            return list("polycard#transactionList", Account.list(polycard.get("transactions")));
        }
        return null;
    }

    private static GenericJson body(HttpExchange exchange) throws IOException {
        String body = CampusServer.readBody(exchange);
        return body.trim().isEmpty() ? new GenericJson() : CampusServer.JSON.fromString(body, GenericJson.class);
    }

    private static Long id(String segment) {
        try {
            return Long.valueOf(segment);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
