/*
 * Wraps one camera move as a Runnable so it can be posted or run later; run() animates the map to
 * the location at the given zoom, which defaults to 19.
 */
package edu.sellania.its.gateway.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class PanAndZoomMap implements Runnable{
	private int zoom;
	private LatLng location;
	private GoogleMap map;
	
	public PanAndZoomMap(LatLng location, GoogleMap map){
		this(location, map, 19);
	}
	
	public PanAndZoomMap(LatLng location, GoogleMap map, int zoom){
		this.zoom = zoom;
		this.location = location;
		this.map = map;
	}

	@Override
	public void run() {
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
	}
	
}
