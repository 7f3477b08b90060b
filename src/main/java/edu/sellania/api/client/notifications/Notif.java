/*
 * Builds requests for the notifications service, grouped into notification operations and device
 * operations for one person. Each factory method creates an inner request bound to this client,
 * runs it through initialize so execute can parse JSON replies, and returns it so setters can
 * still be called before execution. Paths are templates whose {guid}, {deviceId} and
 * {notificationId} placeholders are filled from the request's @Key fields of the same names when
 * the URL is built. Overloads without a guid pass the literal "me".
 */
package edu.sellania.api.client.notifications;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

import edu.sellania.api.client.SellaniaClient;
import edu.sellania.api.client.SellaniaClientRequest;
import edu.sellania.api.client.notifications.model.Device;
import edu.sellania.api.client.notifications.model.DeviceList;
import edu.sellania.api.client.notifications.model.Notification;
import edu.sellania.api.client.notifications.model.NotificationList;

public class Notif extends SellaniaClient {

	public Notif(HttpTransport httpTransport, JsonFactory jsonFactory,
			HttpRequestInitializer httpRequestInitializer,
			String webservicesRoot) {
		super(httpTransport, jsonFactory, httpRequestInitializer,
				webservicesRoot);
	}

	public Notif(HttpTransport httpTransport, JsonFactory jsonFactory,
			HttpRequestInitializer httpRequestInitializer) {
		super(httpTransport, jsonFactory, httpRequestInitializer);
	}

	public Notifications notifications() {
		return new Notifications();
	}

	/**
	 * Notifications is an inner class, so each instance reaches this client's request factory,
	 * root and JSON factory through Notif.this.
	 */
	public class Notifications {
		public List list(String guid) {
			List request = new List(guid);
			initialize(request);
			return request;
		}

		public List list() {
			// Delegates with the guid "me", so the path becomes
			// /notifications/v1/people/me/notifications; create has no overload that fills in the
			// guid this way.
			return list("me");
		}

		public Create create(String guid, Notification notification) {
			Create request = new Create(guid, notification);
			initialize(request);
			return request;
		}

		public Get get(Long notificationId, String guid) {
			Get request = new Get(notificationId, guid);
			initialize(request);
			return request;
		}

		public Get get(Long notificationId) {
			return get(notificationId, "me");
		}

		public Read read(Long notificationId, String guid) {
			Read request = new Read(notificationId, guid);
			initialize(request);
			return request;
		}

		public Read read(Long notificationId) {
			return read(notificationId, "me");
		}

		public Dismiss dismiss(Long notificationId, String guid) {
			Dismiss request = new Dismiss(notificationId, guid);
			initialize(request);
			return request;
		}

		public Dismiss dismiss(Long notificationId) {
			return dismiss(notificationId, "me");
		}

		public class List extends SellaniaClientRequest<NotificationList> {

			private static final String REST_PATH = "/notifications/v1/people/{guid}/notifications";

			/**
			 * Must keep the name guid to match the {guid} placeholder; a setGuid call after
			 * construction still takes effect, because the URL is built only when the request is
			 * executed.
			 */
			@Key
			private String guid;

			protected List(String guid) {
				super(Notif.this, "GET", REST_PATH, null,
						NotificationList.class);
				this.guid = guid;
			}

			public String getGuid() {
				return this.guid;
			}

			public List setGuid(String guid) {
				this.guid = guid;
				return this;
			}
		}

		public class Create extends SellaniaClientRequest<Notification> {
			private static final String REST_PATH = "/notifications/v1/people/{guid}/notifications";

			@Key
			private String guid;

			protected Create(String guid,
					Notification body) {
				// The body is wrapped as JSON using the client's jsonFactory as it stands when
				// this request is built, so a later setJsonFactory call does not change this
				// content.
				super(Notif.this, "POST", REST_PATH, new JsonHttpContent(
						jsonFactory, body), Notification.class);

				this.guid = guid;

			}

			public String getGuid() {
				return this.guid;
			}

			public Create setGuid(String guid) {
				this.guid = guid;
				return this;
			}
		}

		public class Get extends SellaniaClientRequest<Notification> {
			/**
			 * Both guid and notificationId fill this path; the id expands to its decimal text, so
			 * 42 gives a path ending in /notifications/42.
			 */
			private static final String REST_PATH = "/notifications/v1/people/{guid}/notifications/{notificationId}";
			@Key
			private String guid;
			/**
			 * The field is named notificationId to match the {notificationId} placeholder.
			 */
			@Key
			private Long notificationId;

			protected Get(Long notificationId, String guid) {
				super(Notif.this, "GET", REST_PATH, null, Notification.class);
				this.guid = guid;
				this.notificationId = notificationId;

			}

			public String getGuid() {
				return this.guid;
			}

			public Get setGuid(String guid) {
				this.guid = guid;
				return this;
			}

			public Long getNotificationId() {
				return this.notificationId;
			}

			public Get setNotificationId(Long notificationId) {
				this.notificationId = notificationId;
				return this;
			}

		}

		public class Read extends SellaniaClientRequest<Notification> {
			/**
			 * Sends a POST with no body to the read sub-path and parses the reply as a
			 * Notification.
			 */
			private static final String REST_PATH = "/notifications/v1/people/{guid}/notifications/{notificationId}/read";
			@Key
			private String guid;
			@Key
			private Long notificationId;

			protected Read(Long notificationId, String guid) {
				super(Notif.this, "POST", REST_PATH, null, Notification.class);

				this.guid = guid;
				this.notificationId = notificationId;

			}

			public String getGuid() {
				return this.guid;
			}

			public Read setGuid(String guid) {
				this.guid = guid;
				return this;
			}

			public Long getNotificationId() {
				return this.notificationId;
			}

			public Read setNotificationId(Long notificationId) {
				this.notificationId = notificationId;
				return this;
			}
		}

		public class Dismiss extends SellaniaClientRequest<Notification> {
			/**
			 * Has the same shape as Read but posts to the dismiss sub-path.
			 */
			private static final String REST_PATH = "/notifications/v1/people/{guid}/notifications/{notificationId}/dismiss";

			@Key
			private String guid;
			@Key
			private Long notificationId;

			protected Dismiss(Long notificationId, String guid) {
				super(Notif.this, "POST", REST_PATH, null, Notification.class);

				this.guid = guid;
				this.notificationId = notificationId;
			}

			public String getGuid() {
				return this.guid;
			}

			public Dismiss setGuid(String guid) {
				this.guid = guid;
				return this;
			}

			public Long getNotificationId() {
				return this.notificationId;
			}

			public Dismiss setNotificationId(Long notificationId) {
				this.notificationId = notificationId;
				return this;
			}
		}
	}

	public Devices devices() {
		return new Devices();
	}

	/**
	 * Device operations under one person's path; unlike Notifications, create and update also have
	 * overloads that set the guid to "me".
	 */
	public class Devices {
		public List list(String guid) {
			List request = new List(guid);
			initialize(request);
			return request;
		}

		public List list() {
			return list("me");
		}

		public Create create(String guid, Device body) {
			Create request = new Create(guid, body);
			initialize(request);
			return request;
		}

		public Create create(Device body) {
			return create("me", body);
		}

		public Get get(Long deviceId, String guid) {
			Get request = new Get(deviceId, guid);
			initialize(request);
			return request;
		}

		public Get get(Long deviceId) {
			return get(deviceId, "me");
		}

		public Update update(String guid, Device body) {
			Update request = new Update(guid, body);
			initialize(request);
			return request;
		}

		public Update update(Device body) {
			return update("me", body);
		}

		public Remove remove(Long deviceId, String guid) {
			Remove request = new Remove(deviceId, guid);
			initialize(request);
			return request;
		}

		public Remove remove(Long deviceId) {
			return remove(deviceId, "me");
		}

		public class List extends SellaniaClientRequest<DeviceList> {
			/**
			 * Listing and Create share this path, and only the method, GET or POST, tells them
			 * apart.
			 */
			private static final String REST_PATH = "/notifications/v1/people/{guid}/devices";

			@Key
			private String guid;

			protected List(String guid) {
				super(Notif.this, "GET", REST_PATH, null, DeviceList.class);
				this.guid = guid;
			}

			public String getGuid() {
				return this.guid;
			}

			public List setGuid(String guid) {
				this.guid = guid;
				return this;
			}
		}

		public class Create extends SellaniaClientRequest<Device> {
			private static final String REST_PATH = "/notifications/v1/people/{guid}/devices";

			@Key
			private String guid;

			protected Create(String guid,
					Device body) {
				// Posts the device as JSON to the collection path, which carries no device id.
				super(Notif.this, "POST", REST_PATH, new JsonHttpContent(
						jsonFactory, body), Device.class);

				this.guid = guid;

			}

			public String getGuid() {
				return this.guid;
			}

			public Create setGuid(String guid) {
				this.guid = guid;
				return this;
			}
		}

		public class Get extends SellaniaClientRequest<Device> {
			/**
			 * Get, Update and Remove share this path, so deviceId fills the last segment; they
			 * differ in method and in whether a body is sent.
			 */
			private static final String REST_PATH = "/notifications/v1/people/{guid}/devices/{deviceId}";
			@Key
			private String guid;
			@Key
			private Long deviceId;

			protected Get(Long deviceId, String guid) {
				super(Notif.this, "GET", REST_PATH, null, Device.class);
				this.guid = guid;
				this.deviceId = deviceId;
			}

			public String getGuid() {
				return this.guid;
			}

			public Get setGuid(String guid) {
				this.guid = guid;
				return this;
			}

			public Long getDeviceId() {
				return this.deviceId;
			}

			public Get setDeviceId(Long deviceId) {
				this.deviceId = deviceId;
				return this;
			}

		}

		/**
		 * Updates are sent as a POST with a JSON body to the single-device path.
		 */
		public class Update extends SellaniaClientRequest<Device> {
			private static final String REST_PATH = "/notifications/v1/people/{guid}/devices/{deviceId}";

			@Key
			private String guid;
			@Key
			private Long deviceId;

			protected Update(String guid,
					Device body) {
				super(Notif.this, "POST", REST_PATH, new JsonHttpContent(
						jsonFactory, body), Device.class);

				this.guid = guid;
				// The id is copied from the body once, so body must not be null and a later change
				// to the body's id is not seen; for a body whose getId returns 7 the path ends in
				// /devices/7 unless setDeviceId replaces it.
				this.deviceId = body.getId();

			}

			public String getGuid() {
				return this.guid;
			}

			public Update setGuid(String guid) {
				this.guid = guid;
				return this;
			}

			public Long getDeviceId() {
				return this.deviceId;
			}

			/**
			 * Lets the path id differ from the id inside the JSON body, because the body itself is
			 * not changed.
			 */
			public Update setDeviceId(Long deviceId) {
				this.deviceId = deviceId;
				return this;
			}
		}

		public class Remove extends SellaniaClientRequest<Device> {
			private static final String REST_PATH = "/notifications/v1/people/{guid}/devices/{deviceId}";

			@Key
			private String guid;
			@Key
			private Long deviceId;

			protected Remove(Long deviceId, String guid) {
				// Sends a DELETE without a body; the reply is still parsed as a Device.
				super(Notif.this, "DELETE", REST_PATH, null, Device.class);

				this.guid = guid;
				this.deviceId = deviceId;
			}

			public String getGuid() {
				return this.guid;
			}

			public Remove setGuid(String guid) {
				this.guid = guid;
				return this;
			}

			public Long getDeviceId() {
				return this.deviceId;
			}

			public Remove setDeviceId(Long deviceId) {
				this.deviceId = deviceId;
				return this;
			}
		}

	}
}
