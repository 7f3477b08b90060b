/*
 * Groups the settings of a client-credentials flow as constructor parameters: access method,
 * transport, JSON factory, token URL, client id and secret, and scopes.
 */
package edu.sellania.api.client.oauth;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.util.Collection;

public class SellaniaClientCredentialsFlow {

	public SellaniaClientCredentialsFlow(Credential.AccessMethod method,
			HttpTransport transport, JsonFactory jsonFactory,
			GenericUrl tokenServerUrl, String clientId, String clientSecret,
			Collection<String> scopes) {
	}
	
}
