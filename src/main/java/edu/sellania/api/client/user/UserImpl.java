/*
 * A deprecated subclass of User that adds nothing: both constructors forward their arguments
 * unchanged, so it behaves exactly as User while uses of it compile with a deprecation warning.
 */
package edu.sellania.api.client.user;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

@Deprecated
public class UserImpl extends User {
    public UserImpl(final HttpTransport httpTransport, final JsonFactory jsonFactory, final HttpRequestInitializer httpRequestInitializer) {
        super(httpTransport, jsonFactory, httpRequestInitializer);
    }

    /**
     * Parameter order matches User's four-argument constructor.
     */
    public UserImpl(final HttpTransport httpTransport, final JsonFactory jsonFactory, final HttpRequestInitializer httpRequestInitializer, final String webservicesRoot) {
        super(httpTransport, jsonFactory, httpRequestInitializer, webservicesRoot);
    }
}
