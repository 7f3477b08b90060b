/*
 * Builds requests for the authentication service: logging out, and listing, reading or deleting
 * named devices. Each public factory method creates an inner request bound to this client and
 * passes it through initialize, which attaches the JSON parser that execute needs to turn the
 * reply into the response class. Device paths are fixed strings, and the device name is escaped
 * into the path when the request is constructed rather than expanded from a template later.
 */
package edu.sellania.api.client.auth;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.escape.CharEscapers;

import edu.sellania.api.client.SellaniaClient;
import edu.sellania.api.client.SellaniaClientRequest;
import edu.sellania.api.client.auth.model.DeviceList;


public class Auth extends SellaniaClient {

	public Auth(HttpTransport httpTransport, JsonFactory jsonFactory,
			HttpRequestInitializer httpRequestInitializer,
			String webservicesRoot) {
		super(httpTransport, jsonFactory, httpRequestInitializer,
				webservicesRoot);
	}

	public Auth(HttpTransport httpTransport, JsonFactory jsonFactory,
			HttpRequestInitializer httpRequestInitializer) {
		super(httpTransport, jsonFactory, httpRequestInitializer);
	}

	public Logout logout() {
		Logout request = new Logout();
		// Without initialize the request has no parser, so execute could not parse the reply into
		// the response class.
		initialize(request);
		return request;
	}

	public class Logout extends SellaniaClientRequest<Object> {
		protected Logout() {
			// Sends a POST with no body, and the reply is parsed only as a generic Object.
			super(Auth.this, "POST", "/auth/v1/logout", null, Object.class);
		}
	}

	public Device device() {
		return new Device();
	}

	public class Device {
		final String pathTemplate;

		public Device() {
			pathTemplate = "/auth/v1/devices";
		}

		public List list() {
			List request = new List();
			initialize(request);
			return request;
		}

		public Get get(String deviceName) {
			Get request = new Get(deviceName);
			initialize(request);
			return request;
		}

		public Remove remove(String deviceName) {
			Remove request = new Remove(deviceName);
			initialize(request);
			return request;
		}

		public class Remove extends
				SellaniaClientRequest<edu.sellania.api.client.auth.model.Device> {
			protected Remove(String deviceName) {
				// The name is escaped as a path segment in UTF-8, so "my phone" becomes "my%20phone".
				// Characters such as '/', '{' and '}' are escaped, which keeps the name one path
				// segment with no template placeholders in it.
				super(Auth.this, "DELETE", String.format(
						"/auth/v1/devices/%s",
						CharEscapers.escapeUriPath(deviceName)), null,
						edu.sellania.api.client.auth.model.Device.class);
			}
		}

		public class Get extends
				SellaniaClientRequest<edu.sellania.api.client.auth.model.Device> {
			protected Get(String deviceName) {
				// Uses the same escaping as Remove; this request differs only in using GET.
				super(Auth.this, "GET", String.format("/auth/v1/devices/%s",
						CharEscapers.escapeUriPath(deviceName)), null,
						edu.sellania.api.client.auth.model.Device.class);
			}
		}

		public class List extends SellaniaClientRequest<DeviceList> {
			protected List() {
				// Has no name segment, so nothing is escaped and the reply is parsed as a
				// DeviceList.
				super(Auth.this, "GET", "/auth/v1/devices", null,
						DeviceList.class);
			}
		}
	}
}
