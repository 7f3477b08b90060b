// Stand-in for Twitter Kit's Callback: receives the answer of a request on the main thread.
package com.twitter.sdk.android.core;

public interface Callback<T> {

    void success(Result<T> result);

    void failure(TwitterException exception);
}
