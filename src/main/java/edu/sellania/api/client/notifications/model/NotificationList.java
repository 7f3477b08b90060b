/*
 * Holds a parsed list of a user's notifications, filled by field name: the response kind and the
 * Notification array in items.
 */
package edu.sellania.api.client.notifications.model;

import com.google.api.client.util.Key;

public class NotificationList {
	@Key
	private String kind;
	@Key
	private Notification[] items;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public Notification[] getItems() {
		return items;
	}

	public void setItems(Notification[] items) {
		this.items = items;
	}
}
