/*
 * Builds OAuth2 authorization-code flows for the Sellania web services on top of the client
 * library's flow. The nested Builder fixes bearer-header access and HTTP Basic client
 * authentication with the client id and secret. It takes the authorize and token endpoints either
 * from SellaniaOAuthConstants or from a caller-supplied root with the constant paths appended.
 * build() hands the configured builder to the protected constructor.
 */
package edu.sellania.api.client.oauth;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.util.Collection;

public class SellaniaAuthorizationCodeFlow extends AuthorizationCodeFlow {

  public SellaniaAuthorizationCodeFlow(
      Credential.AccessMethod method, HttpTransport transport,
      JsonFactory jsonFactory, GenericUrl tokenServerUrl,
      HttpExecuteInterceptor clientAuthentication, String clientId,
      String authorizationServerEncodedUrl, Collection<String> scopes) {
    // Forwards every argument unchanged to a library builder and applies the scopes. Unlike the
    // nested Builder, it leaves the access method, endpoints and client authentication to the
    // caller.
    super(new AuthorizationCodeFlow.Builder(
        method, transport, jsonFactory,
        tokenServerUrl, clientAuthentication, clientId,
        authorizationServerEncodedUrl).setScopes(scopes));
    
  }

  /**
   * Reached through Builder.build(), so the flow gets whatever the builder was configured with.
   */
  protected SellaniaAuthorizationCodeFlow(Builder builder) {
    super(builder);
  }

  public static class Builder extends AuthorizationCodeFlow.Builder {

    /**
     * Uses the fixed authorize and token URLs from SellaniaOAuthConstants.
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        String clientId, String clientSecret, Collection<String> scopes) {
      super(
          BearerToken.authorizationHeaderAccessMethod(),
          transport, jsonFactory,
          new GenericUrl(SellaniaOAuthConstants.TOKEN_SERVER_URL),
          new BasicAuthentication(
              clientId, clientSecret),
          clientId, SellaniaOAuthConstants.AUTHORIZATION_SERVER_URL);
      // Rejects null scopes with NullPointerException before they are stored.
      setScopes(Preconditions.checkNotNull(scopes));
    }
    
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        String webservicesRoot, String clientId, String clientSecret, Collection<String> scopes) {
      super(
          BearerToken.authorizationHeaderAccessMethod(),
          transport, jsonFactory,
          new GenericUrl(webservicesRoot + SellaniaOAuthConstants.TOKEN_SERVER_PATH),
          new BasicAuthentication(
              clientId, clientSecret),
          clientId, webservicesRoot + SellaniaOAuthConstants.AUTHORIZATION_SERVER_PATH);
      setScopes(Preconditions.checkNotNull(scopes));
    }

    /** Builds a new instance of {@link SellaniaAuthorizationCodeFlow}. */
    @Override
    public SellaniaAuthorizationCodeFlow build() {
      return new SellaniaAuthorizationCodeFlow(this);
    }
  }
}
