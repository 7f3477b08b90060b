/*
 * Builds one escort van stop from a JSON object, reading its times, minute offsets, title and
 * coordinates, and formats them into a schedule line for display. Values are read in order inside
 * one try block, so a missing key leaves that field and every later one at its default.
 */
package edu.sellania.its.gateway.escortvan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One escort van stop built from a JSON object. schedule is a display string made from the times and
 * interval.
 */
public class Location {
    private String startTime, endTime, title, schedule;
    private int[] interval;
    private double lat, lng;

    public String getTitle(){
        return this.title;
    }

    public String getSchedule(){
        return this.schedule;
    }

    public double getLat(){
        return this.lat;
    }

    public double getLng(){
        return this.lng;
    }

    public int[] getInterval() {
        return interval;
    }

    public Location(JSONObject obj) {
        try {
            startTime = obj.getString("startTime");
            endTime = obj.getString("endTime");
            JSONArray jsonIntervalArray = obj.getJSONArray("interval");
            String stringInterval = "";

            // Store the schedule interval and format it in a string
            if (jsonIntervalArray != null && jsonIntervalArray.length() > 0) {
                stringInterval += jsonIntervalArray.getInt(0);
                this.interval = new int[jsonIntervalArray.length()];
                this.interval[0] = jsonIntervalArray.getInt(0);
                for(int i = 1; i < jsonIntervalArray.length(); i++) {
                    this.interval[i] = jsonIntervalArray.getInt(i);
                    stringInterval += (", " + jsonIntervalArray.getInt(i));
                }
            }
            stringInterval += " min past the hour";

            title = obj.getString("title");
            // With start "A" and end "B" this yields "A to B -- 5, 35 min past the hour".
            schedule = (startTime + " to " + endTime + " -- " + stringInterval);
            lat = obj.getDouble("latitude");
            lng = obj.getDouble("longitude");
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public String getStartTime(){
        return this.startTime;
    }

    public String getEndTime(){
        return this.endTime;
    }
}
