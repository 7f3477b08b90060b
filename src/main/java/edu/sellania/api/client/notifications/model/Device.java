package edu.sellania.api.client.notifications.model;

import com.google.api.client.util.Key;

/**
 * A device registered for push notifications. accessToken is the device's push registration id.
 */
public class Device {
	@Key
	private String kind;
	@Key
	private Long id;
	@Key
	private String accessToken;
	/**
	 * Sent and read as DeviceType's lowercase @Value names ("android", "iphone").
	 */
	@Key
	private DeviceType deviceType;
	@Key
	private String guid;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
