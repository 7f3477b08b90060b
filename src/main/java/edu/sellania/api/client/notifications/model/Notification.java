/*
 * Holds one notification as the JSON parser fills it by the @Key field names. The getters and
 * setters only read and write those fields.
 */
package edu.sellania.api.client.notifications.model;

import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * One notification of a user. message is the headline, details its HTML body.
 */
public class Notification {
	@Key
	private String kind;
	@Key
	private Long id;
	@Key
	private String message;
	@Key
	private String details;
	/**
	 * This is a primitive, so a response without read leaves it false, and ClientExample then
	 * prints the notification as unread.
	 */
	@Key
	private boolean read;
	/**
	 * Parsed from the response's timestamp string into the library's DateTime.
	 */
	@Key
	private DateTime createdDate;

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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public DateTime getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(DateTime createdDate) {
		this.createdDate = createdDate;
	}
}
