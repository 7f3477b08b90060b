/*
 * Builds resource-owner password token requests for the Sellania token endpoint. The endpoint
 * comes from a supplied root or from the fixed constant. The setter overrides return this type so
 * calls can be chained.
 */
package edu.sellania.api.client.oauth;

import com.google.api.client.auth.oauth2.PasswordTokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.util.Collection;

public class SellaniaPasswordTokenRequest extends PasswordTokenRequest {

  	public SellaniaPasswordTokenRequest(HttpTransport transport,
			JsonFactory jsonFactory, String webServicesRoot, String username,
			String password) {
		super(transport, jsonFactory, 
				new GenericUrl(webServicesRoot.replaceAll("/$", "")), username, password);
		
		getTokenServerUrl().appendRawPath(SellaniaOAuthConstants.TOKEN_SERVER_PATH);
	}
  	
	public SellaniaPasswordTokenRequest(HttpTransport transport,
			JsonFactory jsonFactory, String username,
			String password) {
		// Uses the fixed token URL from SellaniaOAuthConstants.
		super(transport, jsonFactory, new GenericUrl(SellaniaOAuthConstants.TOKEN_SERVER_URL), username, password);
	}
	
	/**
	 * These overrides only narrow the return type for chaining and delegate all behaviour to the
	 * superclass.
	 */
	@Override
	public SellaniaPasswordTokenRequest setRequestInitializer(
			HttpRequestInitializer requestInitializer) {
		return (SellaniaPasswordTokenRequest) super.setRequestInitializer(requestInitializer);
	}
	
	@Override
	public SellaniaPasswordTokenRequest setScopes(Collection<String> scopes) {
		return (SellaniaPasswordTokenRequest) super.setScopes(scopes);
	}
	
	@Override
	public SellaniaPasswordTokenRequest setTokenServerUrl(GenericUrl tokenServerUrl) {
		return (SellaniaPasswordTokenRequest) super.setTokenServerUrl(tokenServerUrl);
	}
	
	@Override
	public SellaniaPasswordTokenRequest setGrantType(String grantType) {
		return (SellaniaPasswordTokenRequest) super.setGrantType(grantType);
	}
	
	@Override
	public SellaniaPasswordTokenRequest setClientAuthentication(HttpExecuteInterceptor clientAuthentication) {
		return (SellaniaPasswordTokenRequest) super.setClientAuthentication(clientAuthentication);
	}
	
	@Override
	public SellaniaPasswordTokenRequest setUsername(String username) {
		// Returns this directly instead of casting the superclass result, with the same effect for
		// callers.
		super.setUsername(username);
		return this;
	}
	
}
