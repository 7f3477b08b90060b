/*
 * Builds client-credentials token requests against the Sellania token endpoint. The client id and
 * secret are sent through HTTP Basic authentication. The endpoint is either the fixed constant or
 * a supplied web services root with the token path appended.
 */
package edu.sellania.api.client.oauth;

import com.google.api.client.auth.oauth2.ClientCredentialsTokenRequest;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.util.Collection;

public class SellaniaClientCredentialsTokenRequest extends ClientCredentialsTokenRequest {

	public SellaniaClientCredentialsTokenRequest(HttpTransport transport,
			JsonFactory jsonFactory, String clientId,
			String clientSecret, Collection<String> scopes) {
		super(transport, jsonFactory, 
				new GenericUrl(SellaniaOAuthConstants.TOKEN_SERVER_URL));
		
		setTokenServerUrl(new GenericUrl(SellaniaOAuthConstants.TOKEN_SERVER_URL));
		// Scopes are passed straight to the library request.
		setScopes(scopes);
		// Sends the client id and secret in the Authorization header rather than in the form body.
		setClientAuthentication(new BasicAuthentication(
				clientId, clientSecret));
	}
	
	public SellaniaClientCredentialsTokenRequest(HttpTransport transport,
			JsonFactory jsonFactory, String webServicesRoot, String clientId,
			String clientSecret, Collection<String> scopes) {
		super(transport, jsonFactory, 
				new GenericUrl(webServicesRoot + SellaniaOAuthConstants.TOKEN_SERVER_PATH));
		
		setTokenServerUrl(new GenericUrl(webServicesRoot + SellaniaOAuthConstants.TOKEN_SERVER_PATH));
		setScopes(scopes);
		setClientAuthentication(new BasicAuthentication(
				clientId, clientSecret));
	}
	
}
