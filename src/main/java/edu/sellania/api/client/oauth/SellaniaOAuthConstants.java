/*
 * Holds the Sellania OAuth endpoints. Each full URL is the fixed root plus a path, and the paths
 * are also used alone with caller-supplied roots.
 */
package edu.sellania.api.client.oauth;

public class SellaniaOAuthConstants {
	public static final String WEB_SERVICES_ROOT = "https://webservices.sellania.edu";
	public static final String AUTHORIZATION_SERVER_PATH = "/oauth/authorize";
	/**
	 * Evaluates to the root followed by "/oauth/authorize".
	 */
	public static final String AUTHORIZATION_SERVER_URL = WEB_SERVICES_ROOT + AUTHORIZATION_SERVER_PATH;
	
	public static final String TOKEN_SERVER_PATH = "/oauth/token";
	public static final String TOKEN_SERVER_URL = WEB_SERVICES_ROOT + TOKEN_SERVER_PATH;
}
