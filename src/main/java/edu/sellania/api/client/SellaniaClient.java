package edu.sellania.api.client;

import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;

/**
 * 
 * <p>
 * Base client holding the transport, JSON factory and request factory used to
 * build requests against the web services root.
 * </p>
 */
public class SellaniaClient {

	protected HttpTransport httpTransport;

	protected JsonFactory jsonFactory;

	protected HttpRequestInitializer httpRequestInitializer;

	protected String webservicesRoot;

	protected HttpRequestFactory requestFactory;

	/**
	 * 
	 * @param httpTransport
	 *            httpTransport to construct the request factory with
	 * @param jsonFactory
	 *            factory to be used to parse the json
	 * @param httpRequestInitializer
	 *            initializer applied to every request built by the request
	 *            factory
	 */
	public SellaniaClient(HttpTransport httpTransport, JsonFactory jsonFactory,
			HttpRequestInitializer httpRequestInitializer) {
		this.httpTransport = httpTransport;
		this.jsonFactory = jsonFactory;
		this.httpRequestInitializer = httpRequestInitializer;
		// Default root used when the caller does not supply one. Requests read the root from the
		// client each time they build their URL.
		this.webservicesRoot = "https://webservices.example";
		// The factory is built once here, so a later setHttpRequestInitializer does not reach it.
		// To change the initializer for new requests, pass a new factory to setRequestFactory.
		this.requestFactory = httpTransport
				.createRequestFactory(httpRequestInitializer);
	}

	public SellaniaClient(HttpTransport httpTransport, JsonFactory jsonFactory,
			HttpRequestInitializer httpRequestInitializer,
			String webservicesRoot) {
		this.httpTransport = httpTransport;
		this.jsonFactory = jsonFactory;
		this.httpRequestInitializer = httpRequestInitializer;
		this.webservicesRoot = webservicesRoot;
		this.requestFactory = httpTransport
				.createRequestFactory(httpRequestInitializer);
	}

	/**
	 * Called on every request before it is handed to the caller. The parser uses the JSON factory
	 * current at this moment, so setJsonFactory only affects requests created afterwards.
	 */
	protected void initialize(SellaniaClientRequest<?> httpRequest) {
		httpRequest.setParser(new JsonObjectParser(jsonFactory));
	}

	/**
	 * @return the jsonFactory
	 */
	public JsonFactory getJsonFactory() {
		return jsonFactory;
	}

	/**
	 * @param jsonFactory
	 *            the jsonFactory to set
	 */
	public void setJsonFactory(JsonFactory jsonFactory) {
		this.jsonFactory = jsonFactory;
	}

	/**
	 * @return the httpRequestInitializer
	 */
	public HttpRequestInitializer getHttpRequestInitializer() {
		return httpRequestInitializer;
	}

	/**
	 * @param httpRequestInitializer
	 *            the httpRequestInitializer to set
	 */
	public void setHttpRequestInitializer(
			HttpRequestInitializer httpRequestInitializer) {
		this.httpRequestInitializer = httpRequestInitializer;
	}

	/**
	 * @return the webservicesRoot
	 */
	public String getWebservicesRoot() {
		return webservicesRoot;
	}

	/**
	 * @param webservicesRoot
	 *            the webservicesRoot to set
	 */
	public void setWebservicesRoot(String webservicesRoot) {
		// Requests look up the root only when their URL is built, so this also redirects requests
		// that were created but not yet executed.
		this.webservicesRoot = webservicesRoot;
	}

	/**
	 * @return the requestFactory
	 */
	public HttpRequestFactory getRequestFactory() {
		return requestFactory;
	}

	/**
	 * @param requestFactory
	 *            the requestFactory to set
	 */
	public void setRequestFactory(HttpRequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}

}
