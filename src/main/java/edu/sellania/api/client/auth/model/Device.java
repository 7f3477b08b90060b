package edu.sellania.api.client.auth.model;

import com.google.api.client.util.Key;

/**
 * A device signed in to the user's account, addressed by its name.
 */
public class Device {
	@Key
	private String kind;
	@Key
	private String name;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
