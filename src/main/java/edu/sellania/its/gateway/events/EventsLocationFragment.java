package edu.sellania.its.gateway.events;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.map.BaseMapFragment;

import java.util.Arrays;

/**
 * Shows an event's location on the map, either from the given coordinates or by looking up
 *  its building number.
 */
public class EventsLocationFragment extends BaseMapFragment {
    private String locationMessage;
    private int buildingIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.cpmapeventslocation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // gets the arguments that were passed into the fragment
        Bundle args = getArguments();
        String location = args.getString("location");
        locationMessage = args.getString("locationName");
        double locationLatitude = args.getDouble("locationLatitude", 0.0);
        double locationLongitude = args.getDouble("locationLongitude", 0.0);
        boolean foundMatch = false;

        // defaults for handling of locations
        if (locationLatitude == 0.0 || locationLongitude == 0.0) {
            // gets ONLY building number and any leading 0s out of the string
            String[] parseName = location.trim().split("[\\s+-]");
            String parseNumber = parseName[0];

            // Leading zeros are stripped because building numbers below are compared as strings,
            // so "052" becomes "52".
            while (parseName[0].length() > 0 && parseName[0].charAt(0) == '0') {
                parseNumber = parseName[0].substring(1);
                parseName[0] = parseNumber;
            }

            // sets Spanos substitute to the number used by sellania to find it on the campus map
            if (parseNumber.equals("Spanos")) parseNumber = "61";

            // splits the building number to locate in the arrays
            String buildingArray[] = getResources().getStringArray(R.array.building_array);
            buildingList = Arrays.asList(buildingArray);
            String buildingLatitudeArray[] = getResources().getStringArray(R.array.latitude_array);
            String buildingLongitudeArray[] = getResources().getStringArray(R.array.longitude_array);

            // goes through and finds the arrayIndex of the building (easier to split numbers)
            for (int r = 0; r < buildingList.size(); r++) {
                // Building entries start with the number followed by whitespace. Index r is shared
                // with the latitude and longitude arrays.
                String bNumber = buildingArray[r].split("\\s+")[0];

                if (bNumber.equals(parseNumber)) {
                    // it is a match and a good building number
                    foundMatch = true;
                    buildingIndex = r;
                    break;
                }
            }

            if (!foundMatch) {
                locationMessage = "An invalid location was given";
                this.displayMessage(locationMessage);
                this.finishFragment();
                return;
            }

            //Gets the coordinates for the given building
            locationLatitude = Integer.parseInt(buildingLatitudeArray[buildingIndex]) / 1E6;
            locationLongitude = Integer.parseInt(buildingLongitudeArray[buildingIndex]) / 1E6;
            Log.d("DEBUG", "Calculated...Lat: " + locationLatitude + "   Lon: " + locationLongitude);
        } else {
            foundMatch = true;
            Log.d("DEBUG", "Given...Lat: " + locationLatitude + "   Lon: " + locationLongitude);
        }
        defPoint = new LatLng(locationLatitude, locationLongitude);

        // A marker is placed only for given coordinates or a matched building.
        if (setupMap() && foundMatch) {
            //Draws a marker on the map
            placeMarker(defPoint, "Event Location", locationMessage);
        }
    }

    @Override
    public String getFragmentTitle() {
        return locationMessage;
    }
}
