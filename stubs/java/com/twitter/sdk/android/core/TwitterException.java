// Stand-in for Twitter Kit's TwitterException: a request that failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
