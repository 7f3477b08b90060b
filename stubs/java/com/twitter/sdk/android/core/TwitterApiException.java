// Stand-in for Twitter Kit's TwitterApiException: an error answer of the API, with its error code.
package com.twitter.sdk.android.core;

public class TwitterApiException extends TwitterException {

    private final int errorCode;

    TwitterApiException(String message, int errorCode) {
        super(message, null);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
