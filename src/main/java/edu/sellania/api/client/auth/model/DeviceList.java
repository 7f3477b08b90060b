/*
 * Holds a parsed device list reply: the @Key fields take the JSON keys kind and items, and equals,
 * hashCode and toString compare and print them by content, handling the array element by element.
 */
package edu.sellania.api.client.auth.model;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class DeviceList {
	@Key
	public String kind;

	@Key
	public Device[] items;

	/**
	 * @return the kind
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * @param kind
	 *            the kind to set
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}

	/**
	 * @return the items
	 */
	public Device[] getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(Device[] items) {
		this.items = items;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Arrays.hashCode gives 0 for a null array and a null kind adds 0, so an instance with
		// both null hashes to 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + Arrays.hashCode(items);
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceList other = (DeviceList) obj;
		// Two null arrays count as equal here; otherwise the lengths must match and each pair of
		// elements is compared with its equals.
		if (!Arrays.equals(items, other.items))
			return false;
		if (kind == null) {
			if (other.kind != null)
				return false;
		} else if (!kind.equals(other.kind))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DeviceList [kind=" + kind + ", items="
				+ Arrays.toString(items) + "]";
	}

}
