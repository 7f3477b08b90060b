/*
 * Exercises the map, escort van, car locations and Safety screens, each opened from the drawer
 * after Home is launched. Helpers at the top read state back out of the views: the GoogleMap
 * inside the map fragment, the toolbar menu, list rows, the latest dialog and the next started
 * intent, while setLocation and the shadow package and connectivity managers shape what the device
 * reports. Marker positions are compared as sorted LatLng strings, so layer checks ignore the
 * order markers were added in. Map layer switches persist in the SellaNiaAppPrefs file under each
 * menu item's resource entry name, which tests both seed and read.
 */
package edu.sellania.its.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import edu.sellania.example.Host;
import edu.sellania.its.gateway.escortvan.EscortVanFragment;
import edu.sellania.its.gateway.map.SellaNiaMapFragment;
import edu.sellania.its.gateway.safety.CrisisFragment;
import edu.sellania.its.gateway.zipcar.ZipcarFragment;

/**
 * The campus map, Escort Van, Zipcar and Safety screens, each reached from the drawer, with the
 * Maps stand-in showing what the map was given and the campus server stand-in answering.
 */
public class MapAndServicesTest extends ScreenTestSupport {

    /** The escort van stops of the server's escort_van.json. */
    private static final List<String> VAN_STOPS =
            Arrays.asList("35.29985,-120.6587", "35.30125,-120.66335", "35.3043,-120.6592");

    /**
     * Robolectric's application, used for resources, shared preferences and the system-service
     * shadows the tests adjust.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The file the map keeps its switches in; keys are the menu items' resource entry names plus
     * "satellite".
     */
    private SharedPreferences mapPrefs() {
        return app.getSharedPreferences("SellaNiaAppPrefs", Context.MODE_PRIVATE);
    }

    /**
     * The map is a child fragment of the current fragment, so this works only while the map screen
     * is showing.
     */
    private GoogleMap map() {
        return ((SupportMapFragment) current().getChildFragmentManager()
                .findFragmentById(R.id.cpmap_fragment)).getMap();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Taps an item of the toolbar's options menu. */
    private void pick(int id) throws Exception {
        // performIdentifierAction returns false when nothing handles the item, so a pick that does
        // nothing fails here instead of later.
        assertTrue(menu().performIdentifierAction(id, 0));
        Host.settle();
    }

    /**
     * Sorting this list and the one from resources lets layers compare as sets of points
     * regardless of marker order; duplicates stay, so counts must match too.
     */
    private static List<String> positions(List<Marker> markers) {
        List<String> result = new ArrayList<>();
        for (Marker marker : markers) {
            result.add(marker.getPosition().toString());
        }
        Collections.sort(result);
        return result;
    }

    /** The points of a layer in the resources (microdegrees), as the map shows them. */
    private List<String> positions(int latitudes, int longitudes) {
        int[] lat = app.getResources().getIntArray(latitudes);
        int[] lng = app.getResources().getIntArray(longitudes);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < lat.length; i++) {
            // Resource arrays hold microdegrees as ints, so dividing by 1e6 gives degrees, e.g.
            // 35301862 becomes 35.301862; LatLng's toString then matches a marker's position text.
            result.add(new LatLng(lat[i] / 1e6, lng[i] / 1e6).toString());
        }
        Collections.sort(result);
        return result;
    }

    private Marker markerTitled(String title) {
        for (Marker marker : map().getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // Fails with the missing title instead of returning null, so callers can read getPosition
        // straight away.
        throw new AssertionError("no marker " + title);
    }

    /** The texts of a list's rows, header rows included. */
    private static List<String> rows(AdapterView<ListAdapter> list) {
        List<String> result = new ArrayList<>();
        // getView with a null convertView inflates every row fresh, so rows off screen are read
        // too, each adding all its texts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return result;
    }

    /** Taps the row at a position of a list, as a tap on it would. */
    private static void tap(AdapterView<ListAdapter> list, int position) throws Exception {
        // Passes the adapter's own id, so the item listener gets what a real tap would deliver.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        Host.settle();
    }

    @SuppressWarnings("unchecked")
    private AdapterView<ListAdapter> list(int id) {
        return (AdapterView<ListAdapter>) current().getView().findViewById(id);
    }

    private void setLocation(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MaterialDialog dialog() {
        // The cast assumes the latest dialog is a MaterialDialog; callers use this right after a
        // tap that opens one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    // ---------------------------------------------------------------------------------------- Map

    @Test
    public void mapOpensOnCampusWithTheLayersSavedInPreferences() throws Exception {
        // Seeded before the map opens, so the test checks the saved layer and satellite mode are
        // restored when the screen is created, not only after menu taps.
        mapPrefs().edit().putBoolean("zipcar", true).putBoolean("satellite", true).commit();
        launchHome();
        clickDrawerRow("Map");

        assertTrue(current() instanceof SellaNiaMapFragment);
        assertEquals(new LatLng(35.301862, -120.660267), map().getCameraTarget());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
        assertEquals(positions(R.array.Zipcar_latitude, R.array.Zipcar_longitude), positions(map().getMarkers()));
        assertTrue(menu().findItem(R.id.zipcar).isChecked());
        assertTrue(menu().findItem(R.id.menu_satellite).isChecked());
        assertFalse(menu().findItem(R.id.bike_racks).isChecked());
        // With the bike rack layer off, saving a bike is disabled.
        assertFalse(menu().findItem(R.id.menu_save_bike).isEnabled());
    }

    @Test
    public void menuTogglesEachLayerAndSatellite() throws Exception {
        launchHome();
        clickDrawerRow("Map");
        assertTrue(map().getMarkers().isEmpty());

        // Each row pairs a menu item with the resource arrays of its points; escort van and bike
        // racks have 0 there because their points come from the server and racks.xml and are
        // checked separately.
        int[][] layers = {
                {R.id.blue_lights, R.array.BlueAlertLatitude_Array, R.array.BlueAlertLongitude_array},
                {R.id.parking_lots, R.array.ParkingLotLatitude_Array, R.array.ParkingLotLongitude_Array},
                {R.id.chargepoint, R.array.ChargePointLatitude_Array, R.array.ChargePointLongitude_Array},
                {R.id.zipcar, R.array.Zipcar_latitude, R.array.Zipcar_longitude},
                {R.id.parking_pay_stations, R.array.ParkingPayStationsLatitude_Array,
                        R.array.ParkingPayStationsLongitude_Array},
                {R.id.escort_van, 0, 0},
                {R.id.bike_racks, 0, 0}};
        for (int[] layer : layers) {
            // The item's resource entry name serves as the preference key and as the assertion
            // label.
            String name = app.getResources().getResourceEntryName(layer[0]);
            pick(layer[0]);
            List<String> shown = positions(map().getMarkers());
            if (layer[0] == R.id.escort_van) {
                assertEquals(VAN_STOPS, shown);
            } else if (layer[0] == R.id.bike_racks) {
                assertEquals(6, shown.size()); // racks.xml: four racks, two repair stations
                assertTrue(menu().findItem(R.id.menu_find_brs).isEnabled());
            } else {
                assertEquals(name, positions(layer[1], layer[2]), shown);
            }
            assertTrue(name, menu().findItem(layer[0]).isChecked());
            assertTrue(name, mapPrefs().getBoolean(name, false));
            // The second pick turns the layer off again, so each layer starts from an empty map.
            pick(layer[0]);
            assertTrue(name, map().getMarkers().isEmpty());
            // Reading with a default of true proves false was written, not that the key is
            // missing.
            assertFalse(name, mapPrefs().getBoolean(name, true));
        }

        // Satellite switches the map type between hybrid and normal and adds no markers.
        pick(R.id.menu_satellite);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
        assertTrue(mapPrefs().getBoolean("satellite", false));
        pick(R.id.menu_satellite);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
    }

    @Test
    public void searchOffersTheBuildingsAndPinsTheChosenOne() throws Exception {
        launchHome();
        clickDrawerRow("Map");
        pick(R.id.search);

        final AutoCompleteTextView box =
                (AutoCompleteTextView) current().getView().findViewById(R.id.autocomplete_buildings);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Before typing, all eight buildings are offered; typing "Libr" narrows them to one once
        // filtering has run, hence the wait.
        assertEquals(8, box.getAdapter().getCount());
        box.requestFocus();
        box.setText("Libr");
        waitFor(() -> box.getAdapter().getCount() == 1);
        box.showDropDown(); // the drop-down shows by itself only in a focused window
        AdapterView<ListAdapter> offers = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals(Arrays.asList("26 Library"), rows(offers));
        // Choosing the offer drops a pin titled with the building, centres the camera on it and
        // hides the search box.
        tap(offers, 0);

        Marker pin = markerTitled("26 Library");
        assertEquals(new LatLng(35.302011, -120.66394), pin.getPosition());
        assertEquals(pin.getPosition(), map().getCameraTarget());
        assertEquals(View.INVISIBLE, box.getVisibility());
    }

    @Test
    public void bikeIsSavedAndFoundAndTheNearestRepairStationPicked() throws Exception {
        launchHome();
        clickDrawerRow("Map");
        // The rack layer is switched on first, since saving a bike is disabled while it is off.
        pick(R.id.bike_racks);

        pick(R.id.menu_find_bike);
        assertEquals("No saved bike location", ShadowToast.getTextOfLatestToast());

        pick(R.id.menu_save_bike);
        assertEquals("Bike location saved", ShadowToast.getTextOfLatestToast());
        // The bike is expected at the device's position at the time of saving.
        LatLng here = new LatLng(Host.LATITUDE, Host.LONGITUDE);
        assertEquals(here, markerTitled("My Bike").getPosition());

        setLocation(35.3031, -120.6619); // walks off: the bike stays where it was saved
        pick(R.id.menu_find_bike);
        assertEquals(here, map().getCameraTarget());
        assertTrue(markerTitled("My Bike").isInfoWindowShown());

        // Repair stations (racks.xml): 35.30062,-120.66166 is the nearer one to the bike's
        // place, 35.30305,-120.6619 to where the device is now.
        pick(R.id.menu_find_brs);
        // After the move, the nearest repair station is measured from the device, not from the
        // bike.
        assertEquals(new LatLng(35.30305, -120.6619), map().getCameraTarget());
        setLocation(Host.LATITUDE, Host.LONGITUDE);
        pick(R.id.menu_find_brs);
        assertEquals(new LatLng(35.30062, -120.66166), map().getCameraTarget());
    }

    @Test
    public void tappingAnInfoWindowDrawsTheWalkingRouteFromTheDevice() throws Exception {
        launchHome();
        clickDrawerRow("Map");
        pick(R.id.zipcar);
        Marker target = markerTitled("Zipcar - University Union");

        // The map's view: one row per marker; a tap shows its info window, which can be tapped.
        ViewGroup content = (ViewGroup) ((ViewGroup) current().getChildFragmentManager()
                .findFragmentById(R.id.cpmap_fragment).getView()).getChildAt(0);
        // Finds the target's row by its title prefix; the next row is its info window once the
        // marker is tapped, and the loop would run past the end if no row matched.
        int row = 0;
        while (!texts(content.getChildAt(row)).get(0).startsWith(target.getTitle())) {
            row++;
        }
        content.getChildAt(row).performClick();
        Host.settle();
        assertTrue(texts(content.getChildAt(row + 1)).contains("2 cars, east curb"));
        content.getChildAt(row + 1).performClick();
        // The route appears later, so the test waits for exactly one polyline.
        waitFor(() -> map().getPolylines().size() == 1);

        List<LatLng> route = map().getPolylines().get(0).getPoints();
        // The route starts at the device and ends on the tapped marker, with three points between
        // them.
        assertEquals(5, route.size());
        assertEquals(new LatLng(Host.LATITUDE, Host.LONGITUDE), route.get(0));
        assertEquals(target.getPosition(), route.get(route.size() - 1));
        // Drawing the route also closes the marker's info window.
        assertFalse(markerTitled("Zipcar - University Union").isInfoWindowShown());

        // While the device knows no position, a tap draws no route and the map stays.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        content.getChildAt(row).performClick();
        Host.settle();
        content.getChildAt(row + 1).performClick();
        Host.settle();
        // Only checks that the map screen is still current after the tap.
        assertTrue(current() instanceof SellaNiaMapFragment);
    }

    @Test
    public void mapScreenCanBeLeft() throws Exception {
        launchHome();
        clickDrawerRow("Map");
        pick(R.id.search);

        activity.onBackPressed(); // first closes the search box
        Host.settle();
        assertTrue(current() instanceof SellaNiaMapFragment);
        // The first Back only hid the search box, so the next Back is what returns Home.
        assertEquals(View.INVISIBLE, current().getView().findViewById(R.id.autocomplete_buildings).getVisibility());
        activity.onBackPressed();
        Host.settle();
        assertTrue(current() instanceof WelcomeFragment);

        // Opening Safety from the drawer while the map shows replaces the map screen.
        clickDrawerRow("Map");
        clickDrawerRow("Safety");
        assertTrue(current() instanceof CrisisFragment);
    }

    // --------------------------------------------------------------------------------- Escort Van

    @Test
    public void escortVanListsTheStopsAndATapShowsThemOnTheMap() throws Exception {
        launchHome();
        clickDrawerRow("Escort Van");
        final AdapterView<ListAdapter> list = list(R.id.van_locations);
        // Four adapter rows: a header with the nightly hours and three stops, each stop giving a
        // title and a schedule text when read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        assertEquals(Arrays.asList("Nightly 7:30 PM to 12:00 AM",
                "Library", "07:30PM to 12:00AM -- 0, 30 min past the hour",
                "University Union", "07:30PM to 12:00AM -- 10, 40 min past the hour",
                "Student Commons", "07:30PM to 11:30PM -- 20, 50 min past the hour"), rows(list));
        // The server's message shows as a toast alongside the list.
        assertTrue(ShadowToast.showedToast("The escort van runs every night while classes are in session."));

        // Held so its parse callback can be driven directly while the map is showing.
        EscortVanFragment van = (EscortVanFragment) current();
        // Tapping the second stop opens the map with every stop as a marker, not only the tapped
        // one.
        tap(list, 2);
        assertTrue(current() instanceof SellaNiaMapFragment);
        assertEquals(VAN_STOPS, positions(map().getMarkers()));
        assertEquals("Escort Van", map().getMarkers().get(0).getTitle());

        // A download that brought only a message: coming back loads the stops again.
        van.onParseSchedule("No van tonight", null, null);
        activity.onBackPressed();
        Host.settle();
        waitFor(() -> list(R.id.van_locations).getAdapter() != null
                && list(R.id.van_locations).getAdapter().getCount() == 4);

        // Stops without availability have no header row, so the first row is the first stop.
        tap(list(R.id.van_locations), 1);
        van.onParseSchedule(null, null, new ArrayList<>(Arrays.asList(new edu.sellania.its.gateway.escortvan.Location(
                new JSONObject("{startTime: '07:30PM', endTime: '12:00AM', interval: [0, 30], title: 'Library',"
                        + " latitude: 35.30125, longitude: -120.66335}")))));
        activity.onBackPressed();
        Host.settle();
        // Position 0 is now the single stop given above, and its latitude reaches the map screen
        // as the "lat" argument.
        tap(list(R.id.van_locations), 0);
        assertTrue(current() instanceof SellaNiaMapFragment);
        assertEquals(35.30125, current().getArguments().getDouble("lat"), 1E-9);
    }

    @Test
    public void escortVanOfflineSaysSo() throws Exception {
        launchHome();
        // With no active network the screen still opens but reports the missing connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        clickDrawerRow("Escort Van");
        assertTrue(current() instanceof EscortVanFragment);
        assertTrue(ShadowToast.showedToast("No network connection"));
    }

    // ------------------------------------------------------------------------------------- Zipcar

    @Test
    public void zipcarListsLocationsAndOpensTheMap() throws Exception {
        launchHome();
        clickDrawerRow("Zipcar");
        final AdapterView<ListAdapter> list = list(R.id.mainList);
        // The two rows are the map entry and the app download entry.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Zipcar Locations on Campus", "Download the Zipcar App"), rows(list));

        // The map opens with the points of the Zipcar_latitude and Zipcar_longitude arrays.
        tap(list, 0);
        assertTrue(current() instanceof SellaNiaMapFragment);
        assertEquals(positions(R.array.Zipcar_latitude, R.array.Zipcar_longitude), positions(map().getMarkers()));
        assertEquals("Zipcar - University Union", markerTitled("Zipcar - University Union").getTitle());
    }

    @Test
    public void downloadTheZipcarAppOpensTheStoreOrElseItsWebPage() throws Exception {
        launchHome();
        clickDrawerRow("Zipcar");
        final AdapterView<ListAdapter> list = list(R.id.mainList);
        waitFor(() -> list.getAdapter() != null);

        Uri store = Uri.parse("market://details?id=com.zc.android&hl=en");
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.zc.android&hl=en");
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so the
        // resolve infos added next decide which address can be opened.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), browser());
        // With both addresses resolvable, the market address is opened.
        tap(list, 1);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(store, intent.getData());

        // No store installed: market: resolves to nothing, the web page is opened.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, store),
                "com.example.browser");
        tap(list, 1);
        assertEquals(web, nextStarted().getData());
        // Falling back to the web address leaves the screen unchanged.
        assertTrue(current() instanceof ZipcarFragment);
    }

    /**
     * Minimal resolve target; its package name is what removeResolveInfosForIntent matches when
     * the market address is withdrawn.
     */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.Main";
        return info;
    }

    // ------------------------------------------------------------------------------------- Safety

    @Test
    public void safetyTabsSituationsAndACall() throws Exception {
        // Telephony is on before launch, so a contact's dialog offers a direct call.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        launchHome();
        clickDrawerRow("Safety");
        View help = current().getView().findViewById(R.id.help_view);
        View police = current().getView().findViewById(R.id.police_view);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, police.getVisibility());
        // The tabs switch two lists in place: one is gone while the other is visible.
        current().getView().findViewById(R.id.police_tab).performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(View.VISIBLE, police.getVisibility());
        current().getView().findViewById(R.id.help_tab).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());

        AdapterView<ListAdapter> situations = list(R.id.help_view);
        assertEquals(9, situations.getAdapter().getCount());
        tap(situations, 0); // "I am thinking about suicide" opens with its contacts
        // Expanding the first situation inserts its three contacts beneath it at positions 1 to 3,
        // so position 2 below is a contact.
        assertEquals(Arrays.asList("I am thinking about suicide", "Emergency (24 hours)",
                "Counseling Services", "Crisis Line (24 hours)"), rows(situations).subList(0, 4));

        tap(situations, 2);
        MaterialDialog dialog = dialog();
        assertTrue(texts(dialog.getView()).containsAll(Arrays.asList("Counseling Services", "805-555-0110")));
        // Confirming places the call with digits only: "805-555-0110" becomes tel:8055550110.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:8055550110"), call.getData());
    }

    @Test
    public void safetyWithoutTelephonyAsksToDialAndEscortVanContactOpensEscortVan() throws Exception {
        // Without telephony the dialog only asks the user to dial and hides its positive button.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        launchHome();
        clickDrawerRow("Safety");
        AdapterView<ListAdapter> situations = list(R.id.help_view);
        tap(situations, 8); // "I need a safe ride"
        // The last situation expands in place, its contacts taking positions 9 and 10, which the
        // taps below use.
        assertEquals(Arrays.asList("I need a safe ride", "Escort Van", "University Police"),
                rows(situations).subList(8, 11));

        tap(situations, 10);
        assertTrue(texts(dialog().getView()).contains("Please dial 805-555-0142 from a phone."));
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).getVisibility() == View.VISIBLE);
        dialog().dismiss();
        // Dismissing the dialog starts nothing.
        assertNull(nextStarted());

        // The Escort Van contact opens the van screen instead of a dialog.
        tap(situations, 9);
        assertTrue(current() instanceof EscortVanFragment);
    }

    @Test
    public void policeHasItsContactsTheEmergencyPhonesMapAndTheTip() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        launchHome();
        clickDrawerRow("Safety");
        current().getView().findViewById(R.id.police_tab).performClick();
        AdapterView<ListAdapter> police = list(R.id.police_view);
        assertEquals(Arrays.asList("Emergency", "University Police Dispatch", "Parking Enforcement",
                "Map of emergency phones", "How to send a tip to University Police"), rows(police));

        // Row 1 dials dispatch through the same confirm dialog.
        tap(police, 1);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Uri.parse("tel:8055550142"), nextStarted().getData());

        // The tip row shows the dialog_text_upd text instead of dialling.
        tap(police, 4);
        assertTrue(texts(dialog().getView()).contains(app.getString(R.string.dialog_text_upd)));
        dialog().dismiss();

        // This row opens the map with the points of the BlueAlert arrays.
        tap(police, 3);
        assertTrue(current() instanceof SellaNiaMapFragment);
        assertEquals(positions(R.array.BlueAlertLatitude_Array, R.array.BlueAlertLongitude_array),
                positions(map().getMarkers()));
    }
}
