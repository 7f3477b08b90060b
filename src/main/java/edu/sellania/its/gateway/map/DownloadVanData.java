/*
 * Downloads the escort van JSON feed on a background thread, then parses it on the UI thread into
 * a message, an availability string and a list of stops, which it hands to the listener. Each of
 * the three values is parsed in its own try block, so a missing or malformed key leaves only that
 * value null. A failed download gives the listener three nulls.
 */
package edu.sellania.its.gateway.map;

import android.os.AsyncTask;

import edu.sellania.its.gateway.escortvan.EscortVanOnParseListener;
import edu.sellania.its.gateway.escortvan.Location;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadVanData extends AsyncTask<String, Void, String> {
	private final EscortVanOnParseListener listener;

	public DownloadVanData(EscortVanOnParseListener listener) {
		this.listener = listener;
	}

	/**
	 * The uri arguments are ignored; the request always goes to the fixed feed address below.
	 */
	@Override
	protected String doInBackground(String... uri) {
		HttpClient httpclient = new DefaultHttpClient();

		HttpResponse response;
		// Stays null on a non-200 status or on any exception. onPostExecute then hands the
		// listener no fields.
		String responseString = null;
		try {
			response = httpclient
					.execute(new HttpGet(
							"http://m.campus.example/feeds/escort_van.json"));
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
			} else {
				// Closes the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after success and failure alike, because every exception is caught above.
		httpclient.getConnectionManager().shutdown();
		return responseString;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			String message = null;
			ArrayList<Location> locations = null;
			String availability = null;
			try {
				message = new JSONObject(result).getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				availability = new JSONObject(result).getString("availability");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If the text is not a JSON object, locations stays null. If the "location" array is
			// missing, it is an empty list. If an element fails partway through, it holds the
			// stops parsed before that element.
			try {
				final JSONObject main = new JSONObject(result);
				locations = new ArrayList<Location>();
				final JSONArray stops = main.getJSONArray("location");

				for (int i = 0; i < stops.length(); i++) {
					locations.add(new Location(stops.getJSONObject(i)));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// onPostExecute runs on the UI thread, so the listener may touch views directly.
			listener.onParseSchedule(message, availability, locations);
		} else {
			listener.onParseSchedule(null, null, null);
		}
	}
}
