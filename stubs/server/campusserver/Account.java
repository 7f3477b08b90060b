// Part of the campus server stand-in: one user, read from users/<name>.json of the data folder,
// with the state the web services change while the server runs (notifications and devices).
package campusserver;

import com.google.api.client.json.GenericJson;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Account {

    final String username;
    final String password;
    final String guid;
    /** The user's file: personalInfo, currentTerm, nextTerm, terms (each with classes), polycard. */
    final GenericJson data;
    final Map<Long, Map<String, Object>> notifications = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> devices = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> authDevices = new LinkedHashMap<>();

    private Account(GenericJson data) {
        this.data = data;
        username = (String) data.get("username");
        password = (String) data.get("password");
        guid = (String) data.get("guid");
        for (Map<String, Object> notification : list(data.get("notifications"))) {
            notifications.put(((BigDecimal) notification.get("id")).longValue(), notification);
        }
        for (Map<String, Object> device : list(data.get("authDevices"))) {
            authDevices.put((String) device.get("name"), device);
        }
    }

    /** Every users/*.json, by user name. */
    static Map<String, Account> loadAll(File dir) throws IOException {
        Map<String, Account> accounts = new HashMap<>();
        File[] files = dir.listFiles((folder, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                Account account = new Account(CampusServer.readJson(file));
                accounts.put(account.username, account);
            }
        }
        return accounts;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object json) {
        return json == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) json;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(Object json) {
        return (Map<String, Object>) json;
    }

    /** The term with this code, "current" or "next"; null if there is none. */
    Map<String, Object> term(String termCode) {
        if (termCode.equals("current") || termCode.equals("next")) {
            termCode = (String) data.get(termCode + "Term");
        }
        for (Map<String, Object> term : list(data.get("terms"))) {
            if (object(term.get("term")).get("termCode").equals(termCode)) {
                return term;
            }
        }
        return null;
    }

    /** An EnrolledTerm as the web service gives it: the term without its classes. */
    static Map<String, Object> withoutClasses(Map<String, Object> term) {
        Map<String, Object> copy = new LinkedHashMap<>(term);
        copy.remove("classes");
        return copy;
    }

    List<Map<String, Object>> terms() {
        List<Map<String, Object>> terms = new ArrayList<>();
        for (Map<String, Object> term : list(data.get("terms"))) {
            terms.add(withoutClasses(term));
        }
        return terms;
    }
}
