// Stand-in for Twitter Kit's TwitterApiClient: the API services of one session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TwitterApiClient {

    private final AppSession session;

    TwitterApiClient(AppSession session) {
        this.session = session;
    }

    public StatusesService getStatusesService() {
        // trimUser, excludeReplies, contributeDetails and includeRetweets are ignored here.
        // Twitter Kit sends them as trim_user, exclude_replies, contributor_details and
        // include_rts.
        return (userId, screenName, count, sinceId, maxId, trimUser, excludeReplies,
                contributeDetails, includeRetweets, cb) -> {
            // The server takes user_id, screen_name, count, since_id and max_id; absent ones are left out.
            StringBuilder query = new StringBuilder();
            TwitterCore.appendParameter(query, "user_id", userId);
            TwitterCore.appendParameter(query, "screen_name", screenName);
            TwitterCore.appendParameter(query, "count", count);
            TwitterCore.appendParameter(query, "since_id", sinceId);
            TwitterCore.appendParameter(query, "max_id", maxId);
            TwitterCore.request("GET", "/statuses/user_timeline?" + query, session.guestToken, cb, body -> {
                JSONArray statuses = new JSONArray(body);
                List<Tweet> tweets = new ArrayList<>();
                for (int i = 0; i < statuses.length(); i++) {
                    JSONObject status = statuses.getJSONObject(i);
                    tweets.add(new Tweet(status.getString("id_str"), status.getString("text")));
                }
                return tweets;
            });
        };
    }
}
