package edu.sellania.api.client;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UriTemplate;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.ObjectParser;

import java.io.IOException;

/**
 * 
 * <p>
 * Constructs a request based on a method and resource path, builds it with the
 * client's request factory and executes it against the web services root.
 * </p>
 */
public class SellaniaClientRequest<T> extends GenericData {

	/**
	 * Null until the client's initialize runs. The parseAs call in execute needs it to turn the
	 * JSON reply into the response class.
	 */
	private ObjectParser parser;

	private SellaniaClient sellaniaClient;

	private String requestMethod;

	private String path;

	private JsonHttpContent content;

	private Class<T> responseClass;

	public SellaniaClientRequest(SellaniaClient sellaniaClient, String method,
			String path, JsonHttpContent content, Class<T> responseClass) {
		this.sellaniaClient = sellaniaClient;
		this.requestMethod = method;
		this.path = path;
		this.content = content;
		this.responseClass = responseClass;
	}

	/**
	 * Execute the request and return a parsed response.
	 * 
	 * @return Parsed HTTP response.
	 * @throws IOException
	 */
	public T execute() throws IOException {
		return executeUnparsed().parseAs(responseClass);
	}

	/**
	 * Execute the request and return an `Unparsed` response.
	 * 
	 * @return Unparsed HTTP response.
	 * @throws IOException
	 */
	public HttpResponse executeUnparsed() throws IOException {

		HttpRequest httpRequest = buildHttpRequest();
		httpRequest.setParser(parser);
		return httpRequest.execute();
	}

	/**
	 * Create the HttpRequest object.
	 */
	public HttpRequest buildHttpRequest() throws IOException {
		// Content is null for requests that send no body.
		return getSellaniaClient().getRequestFactory()
				.buildRequest(requestMethod, buildHttpRequestUrl(), content);
	}

	/**
	 * Build the HTTP Request Url.
	 */
	public GenericUrl buildHttpRequestUrl() {
		// The request itself is the parameter source. Its @Key fields fill the matching {name}
		// placeholders, and any @Key field the template does not use is appended as a query
		// parameter. Every path here starts with '/', so only the scheme and host of the root are
		// kept.
		return new GenericUrl(UriTemplate.expand(getWebservicesRoot(), path,
				this, true));
	}

	/**
	 * @return the sellaniaClient
	 */
	public SellaniaClient getSellaniaClient() {
		return sellaniaClient;
	}

	/**
	 * @return the method
	 */
	public String getMethod() {
		return requestMethod;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the webservicesRoot
	 */
	public String getWebservicesRoot() {
		return getSellaniaClient().getWebservicesRoot();
	}

	/**
	 * @return the parser
	 */
	public ObjectParser getParser() {
		return parser;
	}

	/**
	 * @param parser
	 *            the parser to set
	 */
	public void setParser(ObjectParser parser) {
		this.parser = parser;
	}

}
