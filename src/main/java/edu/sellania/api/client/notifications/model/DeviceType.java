/*
 * Models the device platforms the notification API accepts. Each constant carries a lowercase wire
 * name, also given to the JSON mapper through @Value, and a static lookup turns incoming strings
 * back into constants.
 */
package edu.sellania.api.client.notifications.model;

import com.google.api.client.util.Value;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public enum DeviceType {
	@Value("iphone") IPHONE("iphone"),
	@Value("android") ANDROID("android");
	
	/**
	 * Keyed by each constant's lowercase wire name. It is filled once when the class loads, so
	 * lookups never change it.
	 */
	private static final Map<String, DeviceType> map = 
	    new HashMap<String, DeviceType>();
	static {
	    for (DeviceType type : DeviceType.values()) {
	        map.put(type.name, type);
	    }
	}
	
	private final String name;
	
	private DeviceType(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Lowercases the input before the lookup, so "Android" resolves to ANDROID. A null name throws
	 * NullPointerException, and an unknown name throws NoSuchElementException.
	 */
	public static DeviceType fromString(String name) {
	    if (map.containsKey(name.toLowerCase())) {
	        return map.get(name.toLowerCase());
	    }
	    throw new NoSuchElementException(name + "not found");
	}
}
