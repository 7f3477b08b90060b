// Stand-in for Twitter Kit's Tweet model: one status of a timeline.
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final String idStr;
    public final String text;

    public Tweet(String idStr, String text) {
        this.idStr = idStr;
        this.text = text;
    }
}
