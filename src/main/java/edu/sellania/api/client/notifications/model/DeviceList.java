/*
 * Holds a parsed list response of push-registered devices: the response kind and the Device array
 * in items.
 */
package edu.sellania.api.client.notifications.model;

import com.google.api.client.util.Key;

public class DeviceList {
	@Key
	private String kind;
	@Key
	private Device[] items;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public Device[] getItems() {
		return items;
	}

	public void setItems(Device[] items) {
		this.items = items;
	}
}
