// Stand-in for Twitter Kit's TwitterCore: guest log-in and API requests over HTTP to the Twitter API
// host (served here by the campus server stand-in). Work runs on a background thread and each answer
// reaches its Callback on the main thread.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TwitterCore {

    private static final String API_URL = "https://api.twitter.example";
    private static final TwitterCore INSTANCE = new TwitterCore();

    interface BodyParser<T> {
        T parse(String body) throws JSONException;
    }

    private TwitterCore() {
    }

    /**
     * Needs no set-up. Twitter Kit's getInstance throws IllegalStateException until the kit has
     * been started.
     */
    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    /**
     * Posts with no app credentials. Twitter Kit first fetches an app bearer token with its
     * consumer key and sends that token along.
     */
    public void logInGuest(Callback<AppSession> callback) {
        request("POST", "/guest/activate", null, callback,
                body -> new AppSession(new JSONObject(body).getString("guest_token")));
    }

    public TwitterApiClient getApiClient(AppSession session) {
        return new TwitterApiClient(session);
    }

    static void appendParameter(StringBuilder query, String name, Object value) {
        if (value == null)
            return;
        try {
            if (query.length() > 0)
                query.append('&');
            query.append(name).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> void request(final String method, final String path, final String guestToken,
            final Callback<T> callback, final BodyParser<T> parser) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T data = parser.parse(fetch(method, path, guestToken));
                mainHandler.post(() -> callback.success(new Result<>(data)));
            } catch (TwitterException e) {
                mainHandler.post(() -> callback.failure(e));
            } catch (IOException | JSONException e) {
                TwitterException failure = new TwitterException(e.toString(), e);
                mainHandler.post(() -> callback.failure(failure));
            }
        }, "TwitterCore").start();
    }

    private static String fetch(String method, String path, String guestToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(API_URL + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (guestToken != null)
                connection.setRequestProperty("X-Guest-Token", guestToken);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                // Error answers look like {"errors":[{"code":89,"message":"..."}]}.
                String body = read(connection.getErrorStream());
                int code = 0;
                String message = "HTTP " + status;
                try {
                    JSONObject error = new JSONObject(body).getJSONArray("errors").getJSONObject(0);
                    code = error.getInt("code");
                    message = message + ": " + error.optString("message");
                } catch (JSONException e) {
                    // An answer without an error object keeps code 0.
                }
                throw new TwitterApiException(message, code);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
