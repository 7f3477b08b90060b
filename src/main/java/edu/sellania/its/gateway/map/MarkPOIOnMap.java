/*
 * Loads campus points of interest from app resources into lists at construction, starts an
 * asynchronous escort van download, and draws everything onto the GoogleMap in reprintMap. The
 * show flags choose which layers are drawn. Setting a flag does not redraw, so callers set the
 * flags and then call reprintMap. When the van data arrives, onParseSchedule stores it and redraws
 * if the van layer is shown. The class is also the map's info window adapter. Marker titles carry
 * meaning there: a title of "-1" marks a bike repair station and is replaced by a readable label.
 */
package edu.sellania.its.gateway.map;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.escortvan.EscortVanOnParseListener;
import edu.sellania.its.gateway.escortvan.Location;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class MarkPOIOnMap implements GoogleMap.InfoWindowAdapter,
		EscortVanOnParseListener {
	/**
	 * Null until onParseSchedule runs, and still null afterward if the download or the JSON parse
	 * failed; reprintMap skips van markers while it is null.
	 */
	private ArrayList<Location> escortVanStops;

	// Tag names used in the bike rack XML resource
	private final static String LATITUDE = "Latitude";
	private final static String LONGITUDE = "Longitude";
	private final static String COUNT = "Name";
	private final static String RACK = "Rack";

	private ArrayList<Rack> racks;
	private ArrayList<LatLng> blueLights;
	/**
	 * parkingLots, parkingLotsName and parkingLotsSubtitle are parallel lists filled in one loop;
	 * reprintMap reads them by the same index, and the other location/name lists follow the same
	 * pattern.
	 */
	private ArrayList<LatLng> parkingLots;
	private ArrayList<LatLng> chargePoint;
	private ArrayList<LatLng> Zipcar;
	private ArrayList<LatLng> parkingPayStations;
	private ArrayList<String> ZipcarName;
	private ArrayList<String> ZipcarSubtitle;
	/**
	 * Route options are kept because map.clear() in reprintMap removes drawn polylines, so each
	 * redraw rebuilds them from here.
	 */
	private ArrayList<PolylineOptions> currentRoute;
	/**
	 * Holds the Polyline objects added by the latest reprintMap; a new list replaces it on each
	 * redraw.
	 */
	private ArrayList<Polyline> savedRoute;
	/**
	 * Re-added on every redraw; setting it alone does not draw it.
	 */
	private MarkerOptions currentBuilding;
	protected boolean showBikeRacks;
	protected boolean showEscortVan;
	protected boolean showBlueLights;
	protected boolean showParkingLots;
	protected boolean showChargePoint;
	protected boolean showZipcar;
	protected boolean showParkingPayStations;
	private ArrayList<String> chargePointName;
	private ArrayList<String> chargePointSubtitle;
	private ArrayList<String> parkingLotsName;
	private ArrayList<String> parkingLotsSubtitle;
	private ArrayList<String> parkingPayStationsName;

	/**
	 * Edge length in pixels of every square marker icon, from 32dp; at 320 dpi this is 64 px.
	 */
	private int size;

	private GoogleMap map;
	private Context context;
	/**
	 * Set only when bike racks are shown and a saved bike location exists, and it keeps the marker
	 * from the last redraw that drew it.
	 */
	Marker bikeMarker;
	/**
	 * Scaled base icon; drawTextToBitmap copies it for each rack so the original stays unmarked.
	 */
	private Bitmap rackIcon;
	private Bitmap.Config rackIconConfig;

	public MarkPOIOnMap(Context context, GoogleMap map) {
		this.map = map;
		this.context = context;
        // Registers this object so the map asks getInfoContents for marker popups.
        map.setInfoWindowAdapter(this);

		// Setup different categories
		this.configureBikeRacks();
		this.configureBlueLights();
		this.configureEscortVan();
		this.configureParkingLots();
		this.configureChargePoint();
		this.configureZipcar();
		this.configureParkingPayStations();
	}

	/**
	 * Setup all the bike rack information.
	 */
	private void configureBikeRacks() {
		racks = new ArrayList<Rack>();
		// size must be set here before any icon is scaled, both below and in reprintMap.
		size = this.dpToPx(32);
		// Set up icons for markers
		rackIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.rack);
		rackIcon = Bitmap.createScaledBitmap(rackIcon, size, size, false);
		rackIconConfig = rackIcon.getConfig();
		// getConfig() can return null for some bitmap formats, and copy() in drawTextToBitmap
		// needs a concrete config.
		if (rackIconConfig == null) {
			rackIconConfig = Bitmap.Config.ARGB_8888;
		}
		// Parse the XML file to add the individual bike racks
		try {
			XmlResourceParser parser = context.getResources().getXml(
					R.xml.racks);
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG
						&& parser.getName().equals(RACK)) {
					double lat = -1;
					double lng = -1;
					int count = -1;
					// Consumes events until the matching Rack end tag. Fields whose tags never
					// appear keep -1.
					while (!parser.getName().equals(RACK)
							|| eventType != XmlResourceParser.END_TAG) {
						if (eventType == XmlResourceParser.START_TAG
								&& parser.getName().equals(LATITUDE)) {
							// Advances from the start tag to its text node so getText() returns
							// the value.
							parser.next();
							lat = Double.parseDouble(parser.getText());
						} else if (eventType == XmlResourceParser.START_TAG
								&& parser.getName().equals(LONGITUDE)) {
							parser.next();
							lng = Double.parseDouble(parser.getText());
						} else if (eventType == XmlResourceParser.START_TAG
								&& parser.getName().equals(COUNT)) {
							parser.next();
							// Bike repair stations keep a count of -1
							if (!parser.getText().equals("BRS")) {
								count = Integer.parseInt(parser.getText());
							}
						}
						eventType = parser.next();
					}
					// The rack is added even when a tag was absent, carrying the -1 default for
					// that field.
					racks.add(new Rack(lat, lng, count));
				}
				// Moves past the Rack end tag (or any other event) to continue the outer scan.
				eventType = parser.next();
			}
			parser.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void configureBlueLights() {
		blueLights = new ArrayList<LatLng>();
		// Get the Latitude and Longitude integer arrays for the Blue Alert
		// Phones
		int[] latitudeArray = context.getResources().getIntArray(
				R.array.BlueAlertLatitude_Array);
		int[] longitudeArray = context.getResources().getIntArray(
				R.array.BlueAlertLongitude_array);

		// Converting the phone coordinate data on the XML resource file to a
		// format that will populate the map.
		for (int i = 0; i < latitudeArray.length; i++) {
			// Convert integers to double and Latitude and longitude
			LatLng requestedPoint = new LatLng(latitudeArray[i] / 1e6,
					longitudeArray[i] / 1e6);
			// Coordinates are stored as integer millionths of a degree; for example 37774929 / 1e6
			// gives 37.774929.
			blueLights.add(requestedPoint);
		}
	}

	private void configureParkingLots() {
		parkingLots = new ArrayList<LatLng>();
		parkingLotsName = new ArrayList<String>();
		parkingLotsSubtitle = new ArrayList<String>();
		// Get the Latitude and Longitude integer arrays for the parking lots
		int[] latitudeArray = context.getResources().getIntArray(
				R.array.ParkingLotLatitude_Array);
		int[] longitudeArray = context.getResources().getIntArray(
				R.array.ParkingLotLongitude_Array);
		String parkingLotsNameArray[] = context.getResources().getStringArray(
				R.array.parking_lot_array);
		String parkingLotsSubtitleArray[] = context.getResources()
				.getStringArray(R.array.parking_lot_subtitle_array);

		// The loop is bounded by the latitude array, so the longitude, name and subtitle arrays
		// must each be at least as long.
		for (int i = 0; i < latitudeArray.length; i++) {
			// Convert integers to double and Latitude and longitude
			LatLng requestedPoint = new LatLng(latitudeArray[i] / 1e6,
					longitudeArray[i] / 1e6);
			parkingLotsName.add(parkingLotsNameArray[i]);
			parkingLotsSubtitle.add(parkingLotsSubtitleArray[i]);
			parkingLots.add(requestedPoint);
		}
	}

	private void configureChargePoint() {
		chargePoint = new ArrayList<LatLng>();
		chargePointName = new ArrayList<String>();
		chargePointSubtitle = new ArrayList<String>();
		
		// Get the Latitude and Longitude integer arrays for the chargePoint
		int[] latitudeArray = context.getResources().getIntArray(
				R.array.ChargePointLatitude_Array);
		int[] longitudeArray = context.getResources().getIntArray(
				R.array.ChargePointLongitude_Array);
		String chargePointNameArray[] = context.getResources().getStringArray(
				R.array.chargepoint_array);
		String chargePointSubtitleArray[] = context.getResources()
				.getStringArray(R.array.chargepoint_subtitle_array);

		for (int i = 0; i < latitudeArray.length; i++) {
			// Convert integers to double and Latitude and longitude
			LatLng requestedPoint = new LatLng(latitudeArray[i] / 1e6,
					longitudeArray[i] / 1e6);
			chargePointName.add(chargePointNameArray[i]);
			chargePointSubtitle.add(chargePointSubtitleArray[i]);
			chargePoint.add(requestedPoint);
		}
	}
	
	private void configureZipcar() {
		Zipcar = new ArrayList<LatLng>();
		ZipcarName = new ArrayList<String>();
		ZipcarSubtitle = new ArrayList<String>();

		// Get the Latitude and Longitude integer arrays for the Zipcar
		int[] latitudeArray = context.getResources().getIntArray(
				R.array.Zipcar_latitude);
		int[] longitudeArray = context.getResources().getIntArray(
				R.array.Zipcar_longitude);
		String ZipcarNameArray[] = context.getResources().getStringArray(
				R.array.Zipcar_location_title);
		String ZipcarSubtitleArray[] = context.getResources().getStringArray(
				R.array.Zipcar_location_subtitle);

		for (int i = 0; i < latitudeArray.length; i++) {
			// Convert integers to double and Latitude and longitude
			LatLng requestedPoint = new LatLng(latitudeArray[i] / 1e6,
					longitudeArray[i] / 1e6);
			ZipcarName.add(ZipcarNameArray[i]);
			ZipcarSubtitle.add(ZipcarSubtitleArray[i]);
			Zipcar.add(requestedPoint);
		}
	}
	
	private void configureParkingPayStations(){
		parkingPayStations = new ArrayList<LatLng>();
		parkingPayStationsName = new ArrayList<String>();
		
		int[] latitudeArray = context.getResources().getIntArray(
				R.array.ParkingPayStationsLatitude_Array);
		int[] longitudeArray = context.getResources().getIntArray(
				R.array.ParkingPayStationsLongitude_Array);
		
		for (int i = 0; i < latitudeArray.length; i++) {
			LatLng requestedPoint = new LatLng(latitudeArray[i] / 1e6,
					longitudeArray[i] / 1e6);
			// Every pay station gets the same title string.
			parkingPayStationsName.add(context.getResources().getString(R.string.parking_pay_stations));
			parkingPayStations.add(requestedPoint);
		}
	}

	/**
	 * Returns at once. escortVanStops stays null, and no van markers are drawn, until the download
	 * calls onParseSchedule.
	 */
	private void configureEscortVan() {
		// execute() returns at once; the result arrives later through onParseSchedule on the UI
		// thread.
		new DownloadVanData(this).execute();
	}

	/**
	 * Builds a new list each call holding the racks with count -1; the Rack objects themselves are
	 * shared with racks.
	 */
	public ArrayList<Rack> getBRS() {
		ArrayList<Rack> brs = new ArrayList<Rack>();
		for (Rack r : racks) {
			if (r.getCount() == -1) {
				brs.add(r);
			}
		}
		return brs;
	}

	public void reprintMap() {
		// clear() removes every marker and polyline, so each enabled layer, the route and the
		// building must be added again below.
		map.clear();

		int i = 0;

		if (showBikeRacks) {
			for (Rack r : racks) {
				MarkerOptions marker = new MarkerOptions();
				marker.position(r.getLocation());
				// Counted racks get an empty title, so getInfoContents shows no title text for
				// them.
				marker.title("");

				if (r.getCount() == -1) {
					// This title is the marker's only link to repair station handling in
					// getInfoContents.
					marker.title("-1");
					Bitmap icon = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.brs);
					icon = Bitmap.createScaledBitmap(icon, size, size, false);
					marker.icon(BitmapDescriptorFactory.fromBitmap(icon));
				} else {
					// Draws the count onto a copy of the rack icon; a count of 8 yields an icon
					// labelled "8".
					marker.icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(""
							+ r.getCount())));
				}
				// Each rack keeps the marker from the latest redraw.
				r.setMarker(map.addMarker(marker));
			}

			// getBikeLocation reads the saved file and returns null when none exists or it cannot
			// be parsed; it is called again for the position.
			if (FileManager.getBikeLocation(context) != null) {
				MarkerOptions marker = new MarkerOptions();
				marker.position(FileManager.getBikeLocation(context));
				marker.title("My Bike");
				Bitmap icon = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.bike);
				icon = Bitmap.createScaledBitmap(icon, size, size, false);
				marker.icon(BitmapDescriptorFactory.fromBitmap(icon));

				bikeMarker = map.addMarker(marker);
			}
		}

		if (showBlueLights) {
			for (LatLng l : blueLights) {
				MarkerOptions marker = new MarkerOptions();
				marker.position(l);
				map.addMarker(marker);
			}
		}

		if (showParkingLots) {
			i = 0;
			for (LatLng l : parkingLots) {
				MarkerOptions marker = new MarkerOptions();
				marker.position(l);
				marker.title(parkingLotsName.get(i));
				marker.snippet(parkingLotsSubtitle.get(i));
				map.addMarker(marker);
				i++;
			}
		}

		if (showChargePoint) {
			i = 0;
			for (LatLng l : chargePoint) {
				MarkerOptions marker = new MarkerOptions();
				marker.position(l);
				marker.title(chargePointName.get(i));
				marker.snippet(chargePointSubtitle.get(i));
				map.addMarker(marker);
				i++;
			}
		}
		
		if (showZipcar) {
			i = 0;
			for (LatLng l : Zipcar) {
				MarkerOptions marker = new MarkerOptions();
				marker.position(l);
				marker.title(ZipcarName.get(i));
				marker.snippet(ZipcarSubtitle.get(i));
				map.addMarker(marker);
				i++;
			}
		}

		if (showParkingPayStations) {
			i = 0;
			for (LatLng l : parkingPayStations) {
				MarkerOptions marker = new MarkerOptions();
				marker.position(l);
				marker.title(parkingPayStationsName.get(i));
				map.addMarker(marker);
				i++;
			}
		}
		
		// A null list means no data yet or a failed download; an empty list, which the feed parser
		// also produces when the "location" array is absent, shows the toast instead.
		if (showEscortVan && escortVanStops != null) {
			for (Location l : escortVanStops) {
				MarkerOptions marker = new MarkerOptions();
				marker.snippet(this.timeUntilNextVan(l.getStartTime(),
						l.getEndTime(), l.getInterval()));
				marker.position(new LatLng(l.getLat(), l.getLng()));
				marker.title("Escort Van");
				map.addMarker(marker);
			}
			if (escortVanStops.size() == 0) {
				Toast.makeText(context, "The escort van isn't running now.",
						Toast.LENGTH_SHORT).show();
			}
		}

		// Replaced even when there is no route, so after any redraw getCurrentRoute returns a
		// list, empty without a route.
		savedRoute = new ArrayList<Polyline>();
		if (currentRoute != null) {
			for (PolylineOptions p : currentRoute) {
				savedRoute.add(map.addPolyline(p));
			}
		}

		if (currentBuilding != null) {
			map.addMarker(currentBuilding);
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
        // A new view is inflated for each popup; because getInfoWindow returns null, this view
        // sits inside the map's default window frame.
        View view = View.inflate(context, R.layout.poi_info_window, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
       
		titleView.setText(marker.getTitle());
		subtitleView.setText(marker.getSnippet());
		// Titles are checked after being set, so the label overrides "-1", and a title containing
		// "Spots" hides both text views.
		if (marker.getTitle() != null && marker.getTitle().equals("-1")) {
			titleView.setText("Bike Repair Station");
		} else if (marker.getTitle() != null
				&& marker.getTitle().contains("Spots")) {
			titleView.setVisibility(View.GONE);
			subtitleView.setVisibility(View.GONE);
		}
        return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map use its default frame and call getInfoContents for the
		// inside.
		return null;
	}

	/**
	 * Method to draw numbers to a bike rack icon.
	 * 
	 * @param text
	 *            Number as string to write
	 * @return Bitmap icon .
	 */
	Bitmap drawTextToBitmap(String text) {
		// Text size scales with screen density; at density 2.0 the text is 28 px.
		float scale = context.getResources().getDisplayMetrics().density;
		// A mutable copy is needed because a Canvas can draw only onto a mutable bitmap.
		Bitmap bitmap = rackIcon.copy(rackIconConfig, true);
		Canvas canvas = new Canvas(bitmap);

		// new antialised Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// text color
		paint.setColor(Color.WHITE);
		// text size in pixels
		paint.setTextSize((int) (14 * scale));
		// text shadow
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		// draw text to the Canvas center
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Centers the text: x is the left edge and y the baseline. For a 64 px icon and 16 x 20 px
		// text bounds, x = 24 and y = 42.
		int x = (bitmap.getWidth() - bounds.width()) / 2;
		int y = (bitmap.getHeight() + bounds.height()) / 2;

		canvas.drawText(text, x, y, paint);
		return bitmap;
	}

	int dpToPx(float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Android's baseline density is 160 dpi; 32dp at 480 dpi gives 96 px, and the cast drops
		// any fraction.
		return (int) (dp * (metrics.densityDpi / 160f));
	}

	@Override
	public void onParseSchedule(String message, String availability,
			ArrayList<Location> locations) {
		// locations may be null (download or parse failure) or empty; reprintMap handles both.
		escortVanStops = locations;
		if (showEscortVan) {
			reprintMap();
		}
	}

	/**
	 * Sets flag to show bike racks
	 * 
	 * @param showBikeRacks
	 *            Show bike racks in map view
	 */
	public void setShowBikeRacks(boolean showBikeRacks) {
		// Only stores the flag, as do the other show setters; the map changes on the next
		// reprintMap.
		this.showBikeRacks = showBikeRacks;
	}

	/**
	 * Sets flag to show escort van
	 * 
	 * @param showEscortVan
	 *            Show escort van in map view
	 */
	public void setShowEscortVan(boolean showEscortVan) {
		this.showEscortVan = showEscortVan;
	}

	/**
	 * Sets flag to show blue light locations
	 * 
	 * @param showBlueLights
	 *            True to show Blue Lights in map view
	 */
	public void setShowBlueLights(boolean showBlueLights) {
		this.showBlueLights = showBlueLights;
	}

	/**
	 * Sets flag to show the parking lots
	 * 
	 * @param showParkingLots
	 *            True to show Parking Lots in map view
	 */
	public void setShowParkingLots(boolean showParkingLots) {
		this.showParkingLots = showParkingLots;
	}

	/**
	 * Sets flag to show the ChargePoint locations on map
	 * 
	 * @param showChargePoint
	 *            True to show Charge Point locations on map view
	 */
	public void setShowChargePoint(boolean showChargePoint) {
		this.showChargePoint = showChargePoint;
	}

	/**
	 * Sets flag to show the Zipcar locations on map
	 * 
	 * @param showZipcar
	 *            True to show Zipcar locations on map view
	 */
	public void setShowZipcar(boolean showZipcar) {
		this.showZipcar = showZipcar;
	}
	
	public void setShowParkingPayStations(boolean showParkingPayStations) {
		this.showParkingPayStations = showParkingPayStations;
	}

	public ArrayList<Polyline> getCurrentRoute() {
		// Null until the first reprintMap call.
		return savedRoute;
	}

	public void setCurrentRoute(ArrayList<PolylineOptions> currentRoute) {
		this.currentRoute = currentRoute;
		// Unlike setCurrentBuilding, this redraws at once, which also applies any pending show
		// flag changes.
		reprintMap();
	}

	public void setCurrentBuilding(MarkerOptions currentBuilding) {
		this.currentBuilding = currentBuilding;
	}

	String timeUntilNextVan(String startTime, String endTime, int[] interval) {
		String timeUntilNextVan;
		// Either time is null when the stop's JSON lacked it, so no schedule can be computed.
		if (startTime == null || endTime == null) {
			timeUntilNextVan = "Ooops. Not sure when the van will be here next.";
		} else {
			// Displays pretty helpful information about the escort van.
			Calendar currentTime = Calendar.getInstance(
					TimeZone.getTimeZone("America/Los_Angeles"), Locale.US);
			int currMin = currentTime.get(Calendar.MINUTE);
			int currHour = currentTime.get(Calendar.HOUR_OF_DAY);
			int currDay = currentTime.get(Calendar.DAY_OF_WEEK);
			// These use the default time zone but only their hour fields are read. If parsing
			// fails, the error is logged and they keep the current time.
			Calendar startCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();
			// "hh:mmaa" reads values such as "07:30PM", which gives HOUR_OF_DAY 19.
			SimpleDateFormat format = new SimpleDateFormat("hh:mmaa", Locale.US);

			try {
				startCal.setTime(format.parse(startTime));
				endCal.setTime(format.parse(endTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Shows a countdown when the current hour is at or after the start hour, or equals the
			// end hour before the first arrival minute, and the day is not Friday or Saturday.
			if ((currHour >= startCal.get(Calendar.HOUR_OF_DAY)
					|| (currHour == endCal.get(Calendar.HOUR_OF_DAY)
							&& (interval.length == 0 || currMin < interval[0])))
					&& currDay != Calendar.FRIDAY && currDay != Calendar.SATURDAY) {
				// Starts at 60, which is also the result when interval is empty.
				int minutesToNextVan = 60;
				for (int arrivalMinute : interval) {
					// Wait is taken modulo the hour: with interval {0, 20, 40} at minute 47, the
					// waits are 13, 33 and 53, so 13 is shown.
					int wait = arrivalMinute - currMin;
					if (wait < 0) {
						wait += 60;
					}
					if (wait < minutesToNextVan) {
						minutesToNextVan = wait;
					}
				}

				timeUntilNextVan = "Next escort van scheduled to arrive in "
						+ minutesToNextVan + " min";
			} else {
				// Outside the countdown window, the stop's operating hours are shown instead.
				timeUntilNextVan = "Escort Van runs " + startTime + " - "
						+ endTime + " (Sun - Thurs)";
			}
		}
		return timeUntilNextVan;
	}
}
