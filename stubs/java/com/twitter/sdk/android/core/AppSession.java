// Stand-in for Twitter Kit's AppSession: a guest session, holding its guest token.
package com.twitter.sdk.android.core;

public class AppSession {

    final String guestToken;

    AppSession(String guestToken) {
        this.guestToken = guestToken;
    }
}
