/*
 * Runs one directions request per execute(): doInBackground does the network work and parsing off
 * the main thread and returns a polyline or null, and onPostExecute, on the main thread, hands a
 * non-null result to the fragment's poiLayers. origin and destination go into the query exactly as
 * given.
 */
package edu.sellania.its.gateway.map;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the walking route between two "lat,lng" points from the directions service in the
 * background, then draws it on the fragment's map as the current route. On any failure nothing is
 * drawn.
 */
public class GetDirection extends AsyncTask<Void, Void, PolylineOptions> {
	private static final String DIRECTIONS_URL = "http://maps.example/directions/json";

	private final SellaNiaMapFragment fragment;
	private final String origin;
	private final String destination;

	public GetDirection(SellaNiaMapFragment fragment, String origin, String destination) {
		this.fragment = fragment;
		this.origin = origin;
		this.destination = destination;
	}

	@Override
	protected PolylineOptions doInBackground(Void... params) {
		try {
			URL url = new URL(DIRECTIONS_URL + "?origin=" + origin + "&destination="
					+ destination + "&mode=walking");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The inner finally disconnects on every path, including the early returns for a bad
			// status, while the outer catch turns any I/O or JSON error into a null result.
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Logger.e("Directions request failed: " + connection.getResponseCode());
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies the body in 4096-byte chunks until read returns -1, then decodes the
				// whole body at once as UTF-8, so a multi-byte character split across two chunks
				// still decodes correctly.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();

				JSONObject result = new JSONObject(out.toString("UTF-8"));
				if (!"OK".equals(result.optString("status"))) {
					Logger.e("Directions status: " + result.optString("status"));
					return null;
				}
				JSONArray points = result.getJSONArray("points");
				PolylineOptions route = new PolylineOptions().width(8).color(Color.BLUE);
				// Points are added in array order, each from its "lat" and "lng" numbers; an empty
				// array gives a polyline with no points.
				for (int i = 0; i < points.length(); i++) {
					JSONObject point = points.getJSONObject(i);
					route.add(new LatLng(point.getDouble("lat"), point.getDouble("lng")));
				}
				return route;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(PolylineOptions route) {
		if (route != null) {
			// setCurrentRoute takes a list, so the single polyline is wrapped in one.
			ArrayList<PolylineOptions> lines = new ArrayList<PolylineOptions>();
			lines.add(route);
			fragment.poiLayers.setCurrentRoute(lines);
		}
	}
}
