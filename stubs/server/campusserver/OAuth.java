// Part of the campus server stand-in: the OAuth 2 sign-in. /oauth/authorize sends the browser to
// the credentials form (/oauth/spring_cas_security_check), which answers the client's redirect URI
// with a one-time code or error=access_denied; /oauth/token gives tokens for the grants
// authorization_code, refresh_token, password, client_credentials and jwt-bearer. Clients and
// service accounts come from clients.json of the data folder; tokens live in memory.
package campusserver;

import com.google.api.client.json.GenericJson;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class OAuth {

    private static final String FORM_PATH = "/oauth/spring_cas_security_check";
    private static final String JWT_BEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    private static final int EXPIRES_IN_SECONDS = 3600;

    /** What a token stands for: a user (null for a client or service account alone) and a client. */
    static final class Grant {
        final Account account;
        final String clientId;
        final String refreshToken;
        boolean revoked;

        Grant(Account account, String clientId, String refreshToken) {
            this.account = account;
            this.clientId = clientId;
            this.refreshToken = refreshToken;
        }
    }

    private static final class Code {
        final Account account;
        final String clientId;
        final String redirectUri;

        Code(Account account, String clientId, String redirectUri) {
            this.account = account;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
        }
    }

    private static final class AccessToken {
        final Grant grant;
        final long expires;

        AccessToken(Grant grant, long expires) {
            this.grant = grant;
            this.expires = expires;
        }
    }

    private final Map<String, Account> accounts;
    private final Map<String, Map<String, Object>> clients = new HashMap<>();
    private final Map<String, PublicKey> serviceAccounts = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, AccessToken> accessTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    OAuth(File dataDir, Map<String, Account> accounts) throws IOException {
        this.accounts = accounts;
        GenericJson registered = CampusServer.readJson(new File(dataDir, "clients.json"));
        for (Map<String, Object> client : Account.list(registered.get("clients"))) {
            clients.put((String) client.get("clientId"), client);
        }
        try {
            for (Map<String, Object> account : Account.list(registered.get("serviceAccounts"))) {
                String pem = new String(Files.readAllBytes(
                        new File(dataDir, (String) account.get("publicKey")).toPath()), StandardCharsets.US_ASCII);
                byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
                serviceAccounts.put((String) account.get("id"),
                        KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(new X509EncodedKeySpec(der)));
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("Bad service account key", e);
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/oauth/authorize") && method.equals("GET")) {
            Map<String, String> query = CampusServer.form(exchange.getRequestURI().getRawQuery());
            if (checkAuthorizeRequest(exchange, query)) {
                CampusServer.redirect(exchange, FORM_PATH + "?" + exchange.getRequestURI().getRawQuery());
            }
        } else if (path.equals(FORM_PATH) && method.equals("GET")) {
            Map<String, String> query = CampusServer.form(exchange.getRequestURI().getRawQuery());
            if (checkAuthorizeRequest(exchange, query)) {
                sendForm(exchange, query, null);
            }
        } else if (path.equals(FORM_PATH) && method.equals("POST")) {
            signIn(exchange, CampusServer.form(CampusServer.readBody(exchange)));
        } else if (path.equals("/oauth/token") && method.equals("POST")) {
            token(exchange, CampusServer.form(CampusServer.readBody(exchange)));
        } else {
            CampusServer.sendJson(exchange, 404, CampusServer.error("not_found"));
        }
    }

    /** The grant of the request's bearer token, or null if it has none that works. */
    synchronized Grant bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        AccessToken token = accessTokens.get(authorization.substring("Bearer ".length()).trim());
        if (token == null || token.expires < System.currentTimeMillis() || token.grant.revoked) {
            return null;
        }
        return token.grant;
    }

    /** Ends the grant: its access tokens and its refresh token stop working. */
    synchronized void revoke(Grant grant) {
        grant.revoked = true;
        if (grant.refreshToken != null) {
            refreshTokens.remove(grant.refreshToken);
        }
    }

    private boolean checkAuthorizeRequest(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Object> client = clients.get(query.get("client_id"));
        if (client == null || !"code".equals(query.get("response_type"))
                || !((List<?>) client.get("redirectUris")).contains(query.get("redirect_uri"))) {
            // An unknown client or redirect URI gets a 400 page, as RFC 6749 requires, but so does
            // a wrong response_type for a valid client and redirect URI, where RFC 6749 instead
            // redirects back with error=unsupported_response_type.
            CampusServer.send(exchange, 400, "text/html",
                    page("<p>Unknown client, redirect URI or response type.</p>"));
            return false;
        }
        return true;
    }

    private void signIn(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (!checkAuthorizeRequest(exchange, form)) {
            return;
        }
        String redirectUri = form.get("redirect_uri");
        String separator = redirectUri.contains("?") ? "&" : "?";
        Account account = accounts.get(form.get("username"));
        if ("deny".equals(form.get("action"))) {
            CampusServer.redirect(exchange, redirectUri + separator + "error=access_denied");
        } else if (account != null && account.password.equals(form.get("password"))) {
            String code = newToken();
            codes.put(code, new Code(account, form.get("client_id"), redirectUri));
            // Authorization codes here are kept until they are redeemed and never expire, unlike
            // RFC 6749, which calls for short-lived codes. The redirect carries only the code or
            // error and drops any state parameter the client sent, while RFC 6749 requires state
            // to be echoed back whenever the request included it.
            CampusServer.redirect(exchange, redirectUri + separator + "code=" + code);
        } else {
            sendForm(exchange, form, "Wrong user name or password.");
        }
    }

    private void sendForm(HttpExchange exchange, Map<String, String> request, String error) throws IOException {
        String username = request.get("username");
        String html = "<h1>Campus sign-in</h1>\n<p>" + escape(request.get("client_id"))
                + " asks to use your campus account.</p>\n"
                + (error == null ? "" : "<p class=\"error\">" + error + "</p>\n")
                + "<form method=\"post\" action=\"" + FORM_PATH + "\">\n"
                + hidden("client_id", request) + hidden("redirect_uri", request) + hidden("response_type", request)
                + "<p><label>User name <input name=\"username\" value=\""
                + (username == null ? "" : escape(username)) + "\"></label></p>\n"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>\n"
                + "<p><button type=\"submit\" name=\"action\" value=\"allow\">Sign in</button>\n"
                + "<button type=\"submit\" name=\"action\" value=\"deny\">Refuse</button></p>\n</form>";
        CampusServer.send(exchange, 200, "text/html; charset=UTF-8", page(html));
    }

    private static String hidden(String name, Map<String, String> request) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(request.get(name)) + "\">\n";
    }

    private static byte[] page(String body) {
        return ("<!DOCTYPE html>\n<html><head><title>Campus sign-in</title></head><body>\n" + body
                + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grantType = form.get("grant_type");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String clientId = client(authorization);
        // A jwt-bearer assertion authenticates itself; every other grant needs the client's Basic credentials.
        if (clientId == null && (authorization != null || !JWT_BEARER.equals(grantType))) {
            CampusServer.sendJson(exchange, 401, CampusServer.error("invalid_client"));
            return;
        }
        Grant grant;
        if ("authorization_code".equals(grantType)) {
            Code code = codes.remove(form.get("code"));
            grant = code == null || !code.clientId.equals(clientId) || !code.redirectUri.equals(form.get("redirect_uri"))
                    ? null : new Grant(code.account, clientId, newToken());
        } else if ("refresh_token".equals(grantType)) {
            grant = refreshTokens.get(form.get("refresh_token"));
            grant = grant == null || !grant.clientId.equals(clientId) ? null : grant;
        } else if ("password".equals(grantType)) {
            Account account = accounts.get(form.get("username"));
            grant = account == null || !account.password.equals(form.get("password"))
                    ? null : new Grant(account, clientId, newToken());
        } else if ("client_credentials".equals(grantType)) {
            grant = new Grant(null, clientId, null);
        } else if (JWT_BEARER.equals(grantType)) {
            grant = assertionGrant(form.get("assertion"),
                    CampusServer.scheme(exchange) + "://" + CampusServer.host(exchange) + "/oauth/token");
        } else {
            CampusServer.sendJson(exchange, 400, CampusServer.error("unsupported_grant_type"));
            return;
        }
        if (grant == null) {
            CampusServer.sendJson(exchange, 400, CampusServer.error("invalid_grant"));
            return;
        }
        if (grant.refreshToken != null) {
            refreshTokens.put(grant.refreshToken, grant);
        }
        String accessToken = newToken();
        accessTokens.put(accessToken, new AccessToken(grant, System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000L));
        GenericJson response = new GenericJson().set("access_token", accessToken).set("token_type", "bearer")
                .set("expires_in", EXPIRES_IN_SECONDS);
        if (grant.refreshToken != null) {
            response.set("refresh_token", grant.refreshToken);
        }
        CampusServer.sendJson(exchange, 200, response);
    }

    /** The registered client named by a Basic Authorization header with the right secret, or null. */
    private String client(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        Map<String, Object> client = colon < 0 ? null : clients.get(credentials.substring(0, colon));
        return client != null && client.get("clientSecret").equals(credentials.substring(colon + 1))
                ? credentials.substring(0, colon) : null;
    }

    /**
     * Checks an RS256 JWT signed by a registered service account (iss), meant for this token URL
     * (aud) and not expired; its sub, if any, names the user the service account acts for.
     */
    private Grant assertionGrant(String assertion, String tokenUrl) {
        if (assertion == null) {
            return null;
        }
        String[] parts = assertion.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            Base64.Decoder base64 = Base64.getUrlDecoder();
            GenericJson header = CampusServer.JSON.fromString(
                    new String(base64.decode(parts[0]), StandardCharsets.UTF_8), GenericJson.class);
            GenericJson payload = CampusServer.JSON.fromString(
                    new String(base64.decode(parts[1]), StandardCharsets.UTF_8), GenericJson.class);
            PublicKey key = serviceAccounts.get(payload.get("iss"));
            if (key == null || !"RS256".equals(header.get("alg"))) {
                return null;
            }
            Signature rsa = Signature.getInstance("SHA256withRSA", "SunRsaSign");
            rsa.initVerify(key);
            rsa.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            long now = System.currentTimeMillis() / 1000;
            if (!rsa.verify(base64.decode(parts[2])) || !audience(payload.get("aud")).contains(tokenUrl)
                    || !(payload.get("exp") instanceof BigDecimal) || ((BigDecimal) payload.get("exp")).longValue() < now) {
                return null;
            }
            Object subject = payload.get("sub");
            Account account = subject == null ? null : accounts.get(subject);
            return subject != null && account == null ? null : new Grant(account, (String) payload.get("iss"), null);
        } catch (IllegalArgumentException | IOException | GeneralSecurityException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> audience(Object aud) {
        return aud instanceof List ? (List<Object>) aud : Collections.singletonList(aud);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
