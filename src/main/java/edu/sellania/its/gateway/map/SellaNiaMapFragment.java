/*
 * Campus map screen that layers points of interest over the base map. It also lets the user search
 * buildings, save and find a bike, find the nearest rack and draw routes. onViewCreated builds the
 * map through setupMap and hands it to a MarkPOIOnMap, which owns the layer flags and markers. It
 * then picks the layers to show either from the MAP_TYPE argument or from saved preferences. Menu
 * selections flip those flags, store them in the same preferences and ask for a menu rebuild,
 * whose checkmarks onCreateOptionsMenu reads back from poiLayers. The search box helpers change
 * menu items, so the menu must exist before they run.
 */
package edu.sellania.its.gateway.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.BackPressedObserver;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.oauth.OAuthLogin;

import java.util.ArrayList;
import java.util.Arrays;

//This fragment handles all the layering for the campus map
public class SellaNiaMapFragment extends BaseMapFragment implements BackPressedObserver
{
    /**
     * Result of setupMap. A building picked from the search box drops a pin only when this is
     * true.
     */
    private boolean validMap = false;

    /**
     * Argument key whose int value is one of the TYPE_ constants below; a missing key reads as -1.
     */
    public final static String MAP_TYPE = "map_type";

    /**
     * Each value turns on exactly one layer in onViewCreated, and the saved layer preferences are
     * then ignored.
     */
    public static final int TYPE_ESCORT_VAN = 0;
    public static final int TYPE_BLUE_LIGHTS = 1;
    public static final int TYPE_BIKE_RACKS = 2;
    public static final int TYPE_PARKING_LOTS = 3;
    public static final int TYPE_CHARGEPOINT = 4;
    public static final int TYPE_ZIPCAR = 5;
    public static final int TYPE_PARKING_PAY_STATIONS = 6;

    /**
     * Holds the visible-layer flags, the bike marker and the rack list; reprintMap redraws the map
     * from them.
     */
    protected MarkPOIOnMap poiLayers;

    /**
     * Set in onCreateOptionsMenu; showSearchTools and hideSearchTools change item visibility
     * through it.
     */
    private Menu menu;

    /**
     * Position of the last tapped info window. A speed of -1 marks it as the saved bike position.
     */
    private Location target;

    /**
     * Keys in the "SellaNiaAppPrefs" file. onViewCreated reads them and onOptionsItemSelected
     * writes them, so both must use the same names.
     */
    private static final String PREFS_SATELLITE = "satellite";
    private static final String PREFS_ESCORT_VAN = "escort_van";
    private static final String PREFS_BLUE_LIGHTS = "blue_lights";
    private static final String PREFS_BIKE_RACKS = "bike_racks";
    private static final String PREFS_PARKING_LOTS = "parking_lots";
    private static final String PREFS_CHARGEPOINT = "chargepoint";
    private static final String PREFS_ZIPCAR = "zipcar";
    private static final String PREFS_PARKING_PAY_STATIONS = "parking_pay_stations";

    /**
     * Route lines on the map. stopRoute removes them from the map and empties the list before a
     * new route is requested.
     */
    private ArrayList<Polyline> currentRoute;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // With attachToRoot false, the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.cpmap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        // Store the screen resolution for determining pixel placement in ScrollViews
        dm = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // TODO: Convert to TypedArray?
        buildingArray = getResources().getStringArray(R.array.building_array);
        buildingList = Arrays.asList(buildingArray);

        // Linking building names to latitude and longitude data
        String[] buildingLatitudeArray = getResources().getStringArray(R.array.latitude_array);
        String[] buildingLongitudeArray = getResources().getStringArray(R.array.longitude_array);

        // Populate HashMaps with Building data
        for(int i = 0; i < buildingList.size(); i++) {
            latitudeMap.put(buildingList.get(i),
                    Double.parseDouble(buildingLatitudeArray[i])/1e6);
            longitudeMap.put(buildingList.get(i),
                    Double.parseDouble(buildingLongitudeArray[i])/1e6);
        }

        // Overwrites any earlier defPoint, so setupMap centres on the campus constants on this
        // path.
        defPoint = new LatLng(SELLANIA_LATITUDE, SELLANIA_LONGITUDE);

        validMap = setupMap();

        // Built with whatever setupMap left in cpMap.
        poiLayers = new MarkPOIOnMap(parentActivity, cpMap);

        inputMethodManager = (InputMethodManager) parentActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        autoTextView = (AutoCompleteTextView) view.findViewById(R.id.autocomplete_buildings);
        // Handles different resolutions
        ArrayAdapter<String> buildingsAdapter;
        // Screens 320 pixels wide or narrower get the small dropdown row layout: a width of 320
        // uses the small one, 321 the large one.
        if(dm.widthPixels <= 320)
            buildingsAdapter = new ArrayAdapter<>(parentActivity,
                    R.layout.cpmapautotextsmall, buildingArray);
        else
            buildingsAdapter = new ArrayAdapter<>(parentActivity,
                    R.layout.cpmapautotextlarge, buildingArray);

        autoTextView.setAdapter(buildingsAdapter);
        autoTextView.setThreshold(0);
        // The box starts hidden until showSearchTools reveals it.
        autoTextView.setVisibility(View.INVISIBLE);
        autoTextView.setOnItemClickListener(new AutoTextOnItemClickListener());

        // Redraw the map with the current layers
        this.poiLayers.reprintMap();

        //Creates onclick functionality for the infobox of the markers.
        //When the markers are clicked, the infobox pops up and this is
        //executed.
        cpMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
                // Tapping an info window replaces any drawn route with one from the device
                // location to that marker.
                // With no device position known there is nothing to route from.
                LatLng from = currentLocation();
                if (from != null)
                    routeTo(from, marker.getPosition());
                target = new Location("Target");
                target.setLatitude(marker.getPosition().latitude);
                target.setLongitude(marker.getPosition().longitude);
                // LatLng equality compares exact coordinates, so only a marker at the stored bike
                // position gets speed -1. A null bike location never matches.
                if (marker.getPosition().equals(FileManager.getBikeLocation(parentActivity)))
                    target.setSpeed(-1.0f);
                marker.hideInfoWindow();
            }
        });

        // Created after the info-window listener is registered, which is why stopRoute checks for
        // null.
        currentRoute = new ArrayList<>();

        Bundle args = getArguments();
        // A fragment started without arguments behaves the same as one with no MAP_TYPE.
        if(args == null)
            args = new Bundle();
        int type = args.getInt(MAP_TYPE, -1);
        SharedPreferences prefs = parentActivity.getSharedPreferences(OAuthLogin.APP_PREFS, Context.MODE_PRIVATE);

        // The satellite preference applies whatever the type argument is. Hybrid shows imagery
        // with road labels.
        if(prefs.getBoolean(PREFS_SATELLITE, false)) cpMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // No type given: every layer is restored from preferences, and each defaults to off.
        if(type == -1) {
            poiLayers.setShowBikeRacks(prefs.getBoolean(PREFS_BIKE_RACKS, false));
            poiLayers.setShowBlueLights(prefs.getBoolean(PREFS_BLUE_LIGHTS, false));
            poiLayers.setShowEscortVan(prefs.getBoolean(PREFS_ESCORT_VAN, false));
            poiLayers.setShowParkingLots(prefs.getBoolean(PREFS_PARKING_LOTS, false));
            poiLayers.setShowChargePoint(prefs.getBoolean(PREFS_CHARGEPOINT, false));
            poiLayers.setShowZipcar(prefs.getBoolean(PREFS_ZIPCAR, false));
            poiLayers.setShowParkingPayStations(prefs.getBoolean(PREFS_PARKING_PAY_STATIONS, false));
        } else {
            switch (type) {
                case TYPE_ESCORT_VAN:
                    poiLayers.setShowEscortVan(true);
                    break;
                case TYPE_BLUE_LIGHTS:
                    poiLayers.setShowBlueLights(true);
                    break;
                case TYPE_BIKE_RACKS:
                    poiLayers.setShowBikeRacks(true);
                    break;
                case TYPE_PARKING_LOTS:
                    poiLayers.setShowParkingLots(true);
                    break;
                case TYPE_CHARGEPOINT:
                    poiLayers.setShowChargePoint(true);
                    break;
                case TYPE_ZIPCAR:
                    poiLayers.setShowZipcar(true);
                    break;
                case TYPE_PARKING_PAY_STATIONS:
                    poiLayers.setShowParkingPayStations(true);
                default:
                    break;
            }
        }

        // This second redraw picks up the flags just set; the earlier one ran with the flags
        // MarkPOIOnMap started with.
        poiLayers.reprintMap();
    }

    @Override
    public String getFragmentTitle()
    {
        return "Map";
    }

    void routeTo(LatLng from, LatLng to)
    {
        // Existing route lines are removed before the request starts. The endpoints are passed as
        // "lat,lng" text, for example "35.301862,-120.660267".
        stopRoute();

        new GetDirection(this, from.latitude + "," + from.longitude, to.latitude + "," + to.longitude).execute();
    }

    void stopRoute()
    {
        if(currentRoute != null)
        {
            for(Polyline polyline : currentRoute)
                polyline.remove();
            currentRoute.clear();
        }
    }

    LatLng currentLocation()
    {
        // getMyLocation gives null until the location layer has a fix, and callers must handle the
        // null result.
        Location location = cpMap.getMyLocation();
        if (location == null)
            return null;
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the search box also hides the keyboard before the screen goes away.
        hideSearchTools();

        // Stop tracking the user's location while the map is not visible.
        if (cpMap != null) {
            cpMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already in the menu, so each rebuild starts from an empty menu before this
        // fragment's items are inflated.
        menu.clear();
        inflater.inflate(R.menu.map, menu);
        // Bike-rack actions are enabled only while the rack layer is shown.
        menu.setGroupEnabled(R.id.bike_rack_options, poiLayers.showBikeRacks);
        menu.findItem(R.id.bike_racks).setChecked(poiLayers.showBikeRacks);
        menu.findItem(R.id.blue_lights).setChecked(poiLayers.showBlueLights);
        menu.findItem(R.id.escort_van).setChecked(poiLayers.showEscortVan);
        menu.findItem(R.id.parking_lots).setChecked(poiLayers.showParkingLots);
        menu.findItem(R.id.chargepoint).setChecked(poiLayers.showChargePoint);
        menu.findItem(R.id.zipcar).setChecked(poiLayers.showZipcar);
        menu.findItem(R.id.parking_pay_stations).setChecked(poiLayers.showParkingPayStations);
        // Satellite is checked exactly when the map is hybrid, matching what onViewCreated
        // restores from preferences.
        menu.findItem(R.id.menu_satellite).setChecked(cpMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every case except default reports the item as handled.
        boolean handled = true;
        SharedPreferences prefs = parentActivity.getSharedPreferences(OAuthLogin.APP_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // Here an item's checked state is still the old one, so each toggle uses !item.isChecked()
        // as the new value. It applies that value to poiLayers or the map and saves it.
        // invalidateOptionsMenu then has onCreateOptionsMenu redraw the checkmarks from poiLayers
        // and the map type.
        switch (item.getItemId())
        {
            case R.id.menu_save_bike:
                // The toast appears only on a successful save. The redraw runs either way, so the
                // bike marker reflects whatever is stored.
                if(FileManager.saveBikeLocation(parentActivity, cpMap.getMyLocation()))
                    Toast.makeText(parentActivity, R.string.toast_location_save_success, Toast.LENGTH_SHORT).show();
                poiLayers.reprintMap();
                break;
            case R.id.menu_find_bike:
                LatLng location = FileManager.getBikeLocation(parentActivity);
                if(location == null)
                    Toast.makeText(parentActivity, R.string.toast_location_error, Toast.LENGTH_SHORT).show();
                else {
                    // Pans to the position of the marker that poiLayers holds, not to the location
                    // just loaded. The pan is posted to the main looper instead of being run
                    // inline.
                    PanAndZoomMap panAndZoom = new PanAndZoomMap(poiLayers.bikeMarker.getPosition(), cpMap);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(panAndZoom);
                    poiLayers.bikeMarker.showInfoWindow();
                }
                break;
            // Finds the rack closest to the device by straight-line distance. A rack replaces the
            // current pick only when it is strictly closer, so ties keep the earlier rack. An
            // empty list leaves nearestBrs null and nothing happens.
            case R.id.menu_find_brs:
                ArrayList<Rack> brs = poiLayers.getBRS();
                Rack nearestBrs = null;
                for(Rack rack : brs) {
                    if(nearestBrs != null) {
                        Location rackLocation = new Location("test");
                        rackLocation.setLatitude(rack.getLocation().latitude);
                        rackLocation.setLongitude(rack.getLocation().longitude);
                        Location nearestLocation = new Location("test");
                        nearestLocation.setLatitude(nearestBrs.getLocation().latitude);
                        nearestLocation.setLongitude(nearestBrs.getLocation().longitude);
                        // With no device location, no later rack can replace the first one, so the
                        // first rack in the list is picked.
                        if(cpMap.getMyLocation() != null
                                && rackLocation.distanceTo(cpMap.getMyLocation()) < nearestLocation.distanceTo(cpMap.getMyLocation()))
                            nearestBrs = rack;
                    } else nearestBrs = rack;
                }
                if(nearestBrs != null) {
                    // Posted to the main looper like the bike case; afterwards the rack's info
                    // window is opened.
                    PanAndZoomMap panAndZoom = new PanAndZoomMap(nearestBrs.getLocation(), cpMap);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(panAndZoom);
                    nearestBrs.getMarker().showInfoWindow();
                }
                break;
            case R.id.menu_satellite:
                parentActivity.invalidateOptionsMenu();
                // Checked means the map is currently hybrid, so tapping switches to normal and
                // saves false. Unchecked switches to hybrid and saves true.
                if(item.isChecked()) cpMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                else cpMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                edit.putBoolean(PREFS_SATELLITE, !item.isChecked());
                edit.apply();
                break;
            case R.id.search:
                showSearchTools();
                break;
            case R.id.close_search:
                hideSearchTools();
                break;
            case R.id.bike_racks:
                // The rack group's enabled state in the rebuilt menu follows this flag.
                poiLayers.setShowBikeRacks(!item.isChecked());
                parentActivity.invalidateOptionsMenu();
                poiLayers.reprintMap();
                edit.putBoolean(PREFS_BIKE_RACKS, !item.isChecked());
                edit.apply();
                break;
            case R.id.escort_van:
                parentActivity.invalidateOptionsMenu();
                poiLayers.setShowEscortVan(!item.isChecked());
                poiLayers.reprintMap();
                edit.putBoolean(PREFS_ESCORT_VAN, !item.isChecked());
                edit.apply();
                break;
            case R.id.blue_lights:
                parentActivity.invalidateOptionsMenu();
                poiLayers.setShowBlueLights(!item.isChecked());
                poiLayers.reprintMap();
                edit.putBoolean(PREFS_BLUE_LIGHTS, !item.isChecked());
                edit.apply();
                break;
            case R.id.parking_lots:
                parentActivity.invalidateOptionsMenu();
                poiLayers.setShowParkingLots(!item.isChecked());
                poiLayers.reprintMap();
                edit.putBoolean(PREFS_PARKING_LOTS, !item.isChecked());
                edit.apply();
                break;
            case R.id.chargepoint:
                parentActivity.invalidateOptionsMenu();
                poiLayers.setShowChargePoint(!item.isChecked());
                poiLayers.reprintMap();
                edit.putBoolean(PREFS_CHARGEPOINT, !item.isChecked());
                edit.apply();
                break;
            case R.id.zipcar:
                parentActivity.invalidateOptionsMenu();
                poiLayers.setShowZipcar(!item.isChecked());
                poiLayers.reprintMap();
                edit.putBoolean(PREFS_ZIPCAR, !item.isChecked());
                edit.apply();
                break;
            case R.id.parking_pay_stations:
                parentActivity.invalidateOptionsMenu();
                poiLayers.setShowParkingPayStations(!item.isChecked());
                poiLayers.reprintMap();
                edit.putBoolean(PREFS_PARKING_PAY_STATIONS, !item.isChecked());
                edit.apply();
                break;
            default:
                Logger.d( "Option item selected and not caught! Item title: " + item.getTitle() );
                // Items not handled here go to the superclass, and its answer is returned.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // Building Layer Listener
    private class AutoTextOnItemClickListener implements android.widget.AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(
                AdapterView<?> autoTextView, View view, int position,
                long id)
        {
            // Hides the box and keyboard before the map moves.
            hideSearchTools();
            try {
                // Suggestions come from buildingArray, so the picked text is a key of latitudeMap
                // and longitudeMap filled in onViewCreated.
                selectedBuildingName = autoTextView.getItemAtPosition(position).toString();
            }
            catch(NullPointerException npe) {
                npe.printStackTrace();
                selectedBuildingName = "";
            }

            LatLng newPoint = new LatLng(latitudeMap.get(selectedBuildingName), longitudeMap.get(selectedBuildingName));
            // The pin and the camera move only when setupMap succeeded.
            if(validMap)
            {
                MarkerOptions currentBuilding = new MarkerOptions();
                currentBuilding.position(newPoint);
                currentBuilding.title(selectedBuildingName);

                // Hands the pin to poiLayers, which draws it on reprintMap, rather than adding a
                // marker directly to the map.
                poiLayers.setCurrentBuilding(currentBuilding);
                poiLayers.reprintMap();

                // Show the building on the map and zoom in
                cpMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newPoint, 15));

                Logger.d("Dropping pin for building " + selectedBuildingName + " at point: " +  newPoint.latitude + ", " + newPoint.longitude);
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns false only when this call closed the search box, otherwise true.
        boolean returnVal = true;

        if(isAutoTextViewShown)
        {
            hideSearchTools();
            returnVal = false;
        }

        return returnVal;
    }

    public boolean onSearchRequested()
    {
        showSearchTools();

        // Returns false every time, after opening the search box.
        return false;
    }

    private void showSearchTools()
    {
        Logger.d("Entered showSearchTools()");
        // Clears earlier text so the box opens empty.
        autoTextView.setText("");
        autoTextView.setVisibility(View.VISIBLE);
        isAutoTextViewShown = true;
        // SHOW_FORCED opens the soft keyboard; hideSearchTools closes it again through the box's
        // window token.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Swaps the search action for the close action, and hideSearchTools swaps them back. Both
        // need menu to have been set by onCreateOptionsMenu.
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.close_search).setVisible(true);
    }

    public void hideSearchTools()
    {
        Logger.d("Entered hideSearchTools()");
        inputMethodManager.hideSoftInputFromWindow(autoTextView.getWindowToken(), 0);
        autoTextView.setVisibility(View.INVISIBLE);
        isAutoTextViewShown = false;
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.close_search).setVisible(false);
    }
}
