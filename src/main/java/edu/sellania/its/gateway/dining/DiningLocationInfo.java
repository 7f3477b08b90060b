/*
 * Carries one dining location as plain fields set one by one through the setters, with no checks
 * on any value. link, locationName, logoUrl and daysOpen stay null until set, and the two
 * coordinates stay 0.0.
 */
package edu.sellania.its.gateway.dining;

/**
 * One dining location from the locations feed. The Strings the list shows unchecked start as ""
 * ("0" for the building number, which the list shows as "Location not attached").
 */
public class DiningLocationInfo {
    private String name = "";
    private String link;
    private String locationName;
    private String phoneNumber = "";
    private String buildingNumber = "0";
    private String logoUrl;
    private String daysOpen;
    /**
     * Latitude and longitude default to 0.0 when never set, which is itself a valid point, so an
     * unset location cannot be told from one at those coordinates by value alone.
     */
    private double buildingLatitude;
    private double buildingLongitude;
    /**
     * Opening hours per day, Sunday first: "HH:mm-HH:mm[,HH:mm-HH:mm]" or "Closed"; null until read.
     */
    private final String[] week = new String[7];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getDaysOpen() {
        return daysOpen;
    }

    public void setDaysOpen(String daysOpen) {
        this.daysOpen = daysOpen;
    }

    public double getBuildingLatitude() {
        return buildingLatitude;
    }

    public void setBuildingLatitude(double buildingLatitude) {
        this.buildingLatitude = buildingLatitude;
    }

    public double getBuildingLongitude() {
        return buildingLongitude;
    }

    public void setBuildingLongitude(double buildingLongitude) {
        this.buildingLongitude = buildingLongitude;
    }

    /**
     * Returns the array itself, not a copy, so a caller fills the days by writing week[i]
     * directly; index 0 is Sunday, 6 is Saturday, and any other index throws.
     */
    public String[] getWeek() {
        return week;
    }
}
