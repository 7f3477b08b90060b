package edu.sellania.its.gateway.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Represents a bike rack on campus. Holds meta information about the rack.
 *
 */
class Rack {
	/**
	 * marker is null until reprintMap draws the rack, and each redraw replaces it. A count of -1
	 * marks a bike repair station; getBRS and reprintMap test for it.
	 */
	private LatLng location;
	private Marker marker;
	private int count;

	/**
	 * Constructor to create bike rack object. Object associated with a bike
	 * rack contains the latitude, longitude of the rack and the count of the
	 * number of bikes that rack is used to hold. If it is a bike repair station
	 * the count will be -1.
	 * 
	 * @param lat
	 *            latitude of bike rack.
	 * @param lng
	 *            longitude of bike rack.
	 * @param count
	 *            number of bikes the rack is suppose to hold.
	 */
	public Rack(double lat, double lng, int count) {
		// The values come straight from the XML parse, so a missing coordinate arrives as -1.
		this.setLocation(new LatLng(lat, lng));
		this.setCount(count);
	}

	/**
	 * Gets the total number of bikes this rack is intended to hold.
	 * 
	 * @return Count as int.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Sets the total number of bikes this rack is intended to hold.
	 * 
	 * @param count
	 *            Count as int.
	 */
	void setCount(int count) {
		this.count = count;
	}

	/**
	 * Gets the location of the bike rack.
	 * 
	 * @return LatLng object of bike rack.
	 */
	public LatLng getLocation() {
		return location;
	}

	/**
	 * Sets the location of the bike rack.
	 * 
	 * @param location
	 *            LatLng
	 */
	void setLocation(LatLng location) {
		this.location = location;
	}

	/**
	 * Gets the associated marker for this bike rack.
	 * 
	 * @return Google Maps Marker object.
	 */
	public Marker getMarker() {
		return marker;
	}

	/**
	 * Sets the associated marker for this bike rack.
	 * 
	 * @param marker
	 *            Google Maps marker object to set.
	 */
	public void setMarker(Marker marker) {
		// The stored marker belongs to the current map drawing. A later map.clear() leaves it
		// pointing at a removed marker until the next redraw.
		this.marker = marker;
	}

}
