/*
 * Base for the campus map screens. onCreate loads building names and their coordinates from
 * resource arrays into two maps keyed by name. setupMap checks for Google Play Services and the
 * Maps app, takes the GoogleMap from the child fragment with id cpmap_fragment and centres it on
 * defPoint. cpMap stays null until setupMap has run, so the marker helpers need that call first.
 * onResume and onPause switch the my-location layer on and off only once a map exists, and onStart
 * logs one Flurry event per start.
 */
package edu.sellania.its.gateway.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment class displays the campus map for the Cal
 * Poly mobile app.
 *
 */
public abstract class BaseMapFragment extends BaseFragment
{
    /**
     * Map taken from the child SupportMapFragment in setupMap. It is null before that call and
     * when getMap returns null, which is why the lifecycle methods check it.
     */
    GoogleMap cpMap;

    /**
     * Default camera centre in degrees, used by setupMap whenever defPoint is still null.
     */
    static final double SELLANIA_LATITUDE = 35.301862;
    static final double SELLANIA_LONGITUDE = -120.660267;
    /**
     * Point the camera starts on. A subclass may set it before setupMap; otherwise setupMap fills
     * it from the two constants above.
     */
    protected LatLng defPoint;

    DisplayMetrics dm;

    AutoCompleteTextView autoTextView;
    protected List<String> buildingList;
    String[] buildingArray;
    String selectedBuildingName;
    /**
     * Both maps are keyed by building name and hold degrees. A name that appears twice in the
     * array keeps the coordinates of its last occurrence, because put replaces the earlier entry.
     */
    final HashMap<String, Double> latitudeMap = new HashMap<>();
    final HashMap<String, Double> longitudeMap = new HashMap<>();
    protected double reqLat;
    protected double reqLng;
    InputMethodManager inputMethodManager;
    /**
     * True while the building search box is visible; only the subclass's show and hide helpers
     * change it.
     */
    public boolean isAutoTextViewShown = false;

    protected String locationMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Store the screen resolution for determining pixel placement in ScrollViews
        dm = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // TODO: Convert to TypedArray?
        buildingArray = getResources().getStringArray(R.array.building_array);
        // Arrays.asList gives a fixed-size list backed by buildingArray, so adding or removing
        // names through it throws.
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
    }

    /**
     * Adds a building marker onto the map with the given LatLng Object
     * @param newPoint position of the marker
     */
    void placeMarker(LatLng newPoint) {
        // Anchor (0.5, 1.0) puts the bottom centre of the icon on the point, so the pin tip marks
        // the building. Needs cpMap set by setupMap.
        cpMap.addMarker(new MarkerOptions()
                .position(newPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.buildingmarker))
                .anchor(.5f, 1.0f));
    }

    /**
     * Same pin, with a title that the marker's info window shows.
     */
    void placeMarker(LatLng newPoint, String title) {
        cpMap.addMarker(new MarkerOptions()
                .position(newPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.buildingmarker))
                .anchor(.5f, 1.0f)
                        .title(title));
    }

    /**
     * Adds a snippet line under the title in the info window.
     */
    protected void placeMarker(LatLng newPoint, String title, String snippet) {
        cpMap.addMarker(new MarkerOptions()
                .position(newPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.buildingmarker))
                .anchor(0.5f, 1.0f)
                .title(title)
                        .snippet(snippet));
    }


    /**
     * Returns true only when a map was obtained and configured. The two install dialogs are shown
     * without stopping the method, so the map setup below still runs; their buttons open the store
     * page and finish this fragment. Both dialogs can appear at once when both packages are
     * missing.
     */
    protected boolean setupMap() {
        boolean mapReady = true;

        // Error checking code block controlled by the Google Play Services SDK to make sure the
        // user has up to date Google Play Services installed.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            new MaterialDialog.Builder(parentActivity).content("Install Google Play Services")
                    .cancelable(false)
                    .positiveText("Install")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.gms"));
                            startActivity(intent);
                            finishFragment();
                        }
                    }).show();
        }

        // Checks that Google Maps is installed
        if(!isGoogleMapsInstalled())
        {
            new MaterialDialog.Builder(parentActivity).content("Install Google Maps")
                    .cancelable(false)
                    .positiveText("Install")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.apps.maps"));
                            startActivity(intent);
                            finishFragment();
                        }
                    }).show();
        }

        // Instantiate the map and set features.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.cpmap_fragment);

        // getMap returns null while the map is not available, and that null makes this method
        // return false.
        cpMap = supportMapFragment.getMap();

        if (cpMap != null)
        {
            // Keeps a point that a subclass set earlier instead of resetting it.
            if(defPoint == null)
                defPoint = new LatLng(SELLANIA_LATITUDE, SELLANIA_LONGITUDE);

            Logger.d( "Setting camera to default point: " + defPoint.latitude + ", " + defPoint.longitude );

            UiSettings mapSettings = cpMap.getUiSettings();
            mapSettings.setZoomControlsEnabled(true);
            mapSettings.setCompassEnabled(true);
            // Turns on the my-location layer; onPause later turns it off and onResume turns it
            // back on.
            cpMap.setMyLocationEnabled(true);

            // Zoom level 15 centred on defPoint; the camera animates there rather than jumping.
            cpMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defPoint, 15));
        }
        else
            mapReady = false;

        return mapReady;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which is
     * mapped to false. Flag 0 asks for no extra data.
     */
    boolean isGoogleMapsInstalled()
    {
        try
        {
            parentActivity.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Lifecycle calls can come before setupMap or after it failed to get a map, hence the null
        // check.
        if (cpMap != null)
            cpMap.setMyLocationEnabled(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (cpMap != null)
            cpMap.setMyLocationEnabled(false);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // One event per start, named after the concrete subclass, for example
        // "SellaNiaMapFragment".
        FlurryAgent.logEvent(getClass().getSimpleName());
    }
}
