/*
 * Holds fixed strings shared across the app: time patterns for location hours, and the live and
 * staging addresses for dining location data.
 */
package edu.sellania.its.gateway;

/**
 * Application constants
 */
public class Constants {
    public static class Location {
        public static final String LOCATION_HOURS_FORMAT = "HH:mm";
        /**
         * Twelve-hour pattern with an AM/PM marker, so 13:30 in the HH:mm form shows as 1:30 PM.
         */
        public static final String LOCATION_HOURS_DISPLAY_FORMAT = "h:mm a";
    }

    public static class URLS {
        public static final String DINING_LOCATIONS_URL = "http://m.university.example/r/dininglocations";
        public static final String DINING_LOCATIONS_URL_STAGING = "https://webapps.corporation.example/jobid/staging/_mobiledata/locations.xml";
    }
}
