/*
 * Holds when and where a class meets, as parsed from JSON by the @Key field names: the day
 * letters, the start and end times, and the facility's building code, room and description.
 */
package edu.sellania.api.client.user.model;

import com.google.api.client.util.Key;

/**
 * days holds one letter per day: M T W R F S U (R is Thursday, U Sunday).
 */
public class MeetingPattern {
    /**
     * A class that meets on Monday, Wednesday and Friday reads "MWF", and one that meets on
     * Tuesday and Thursday reads "TR".
     */
    @Key
    private String days;
    /**
     * Kept as the string the response sends and not parsed into a time; endTime is kept the same
     * way.
     */
    @Key
    private String startTime;
    @Key
    private String endTime;
    /**
     * The building code, room and description arrive as three separate strings, and none of them
     * is derived from the others.
     */
    @Key
    private String facilityBuildingCode;
    @Key
    private String facilityRoom;
    @Key
    private String facilityDescription;

    public String getDays() {
        return days;
    }

    public void setDays(final String days) {
        this.days = days;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    public String getFacilityBuildingCode() {
        return facilityBuildingCode;
    }

    public void setFacilityBuildingCode(final String facilityBuildingCode) {
        this.facilityBuildingCode = facilityBuildingCode;
    }

    public String getFacilityRoom() {
        return facilityRoom;
    }

    public void setFacilityRoom(final String facilityRoom) {
        this.facilityRoom = facilityRoom;
    }

    public String getFacilityDescription() {
        return facilityDescription;
    }

    public void setFacilityDescription(final String facilityDescription) {
        this.facilityDescription = facilityDescription;
    }
}
