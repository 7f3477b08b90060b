/*
 * Converts "HH:mm-HH:mm" text into opening and closing DateTimes for today, formats them for
 * display, and decides from a seven-entry week array whether a location is open now. The
 * formatters are static and shared by every caller. setDateFormat replaces both, and until it is
 * called the display formatter uses Joda's full date-time style.
 */
package edu.sellania.its.gateway.dining;

import android.util.Pair;

import com.orhanobut.logger.Logger;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocationHoursUtil {
    private static DateTimeFormatter locationHoursFormatter = DateTimeFormat.fullDateTime();
    private static DateTimeFormatter locationHoursDisplayFormatter = DateTimeFormat.fullDateTime();

    /**
     * Replaces both static patterns, so the output of every later getDisplayedHoursString call
     * changes.
     */
    public static void setDateFormat(String parsing, String display) {
        locationHoursFormatter = DateTimeFormat.forPattern(parsing);
        locationHoursDisplayFormatter = DateTimeFormat.forPattern(display);

    }

    /**
     * Builds both times by adding hours and minutes to today's midnight in the default time zone.
     * Example: "22:00-02:00" gives today 22:00 to tomorrow 02:00, because the close time falls
     * before the open time and is moved ahead one day. Any malformed input returns null.
     */
    public static Pair<DateTime,DateTime> getHours(String hours) {
        DateTime startOfToday = new DateTime().withTimeAtStartOfDay();
        String [] range = hours.split("-");
        if (range.length == 2) {

            try {
                // Each side needs exactly one colon, so "9-17" is rejected here and returns null.
                if (range[0].split(":").length != 2 || range[1].split(":").length != 2) {
                    Logger.e("Invalid time format. Must be HH:mm-HH:mm", hours);
                    return null;
                }
                String [] open = range[0].split(":");
                // Integer.valueOf does not accept surrounding spaces. For "17:00 - 21:00" the
                // opening minutes become "00 ", which throws, and the catch then returns null.
                int openHr = Integer.valueOf(open[0]);
                int openMin = Integer.valueOf(open[1]);
                String [] close = range[1].split(":");
                int closeHr = Integer.valueOf(close[0]);
                int closeMin = Integer.valueOf(close[1]);
                MutableDateTime openTime = new MutableDateTime(startOfToday);
                openTime.addHours(openHr);
                openTime.addMinutes(openMin);
                MutableDateTime closeTime = new MutableDateTime(startOfToday);
                closeTime.addHours(closeHr);
                closeTime.addMinutes(closeMin);
                // Range ends after midnight
                if (closeTime.isBefore(openTime)) {
                    closeTime.addDays(1);
                }
                return new Pair<>(openTime.toDateTime(), closeTime.toDateTime());
            } catch (Exception e) {
                Logger.e("Invalid time format. Must be HH:mm", hours);
                e.printStackTrace();
            }
        } else {
            Logger.e("Invalid time format. Must be HH:mm-HH:mm", hours);
        }
        return null;
    }

    /**
     * A null pair, meaning a range that getHours rejected, becomes an empty string. Otherwise the
     * result is both times printed with the display formatter and joined by " - ".
     */
    public static String getDisplayedHoursString(Pair<DateTime, DateTime> hours) {
        if (hours == null) {
            Logger.e("Attempting to get hour string from empty time Pair");
            return "";
        } else {
            try {
                return locationHoursDisplayFormatter.print(hours.first) + " - " + locationHoursDisplayFormatter.print(hours.second);
            } catch (Exception e) {
                Logger.e("Error parsing DateTime.", e.getMessage());
            }

            return "";
        }
    }

    public static boolean isLocationOpen(String[] week) {
        if (week == null || week.length == 0) {
            return false;
        }
        DateTime startOfToday = new DateTime().withTimeAtStartOfDay();
        // Joda day of week is 1 (Monday) to 7 (Sunday); week starts at Sunday
        int day = startOfToday.getDayOfWeek();
        // week needs seven entries: Joda Monday 1 maps to index 1 and Sunday 7 maps to index 0 via
        // day % 7.
        // A range from yesterday that ends after midnight, such as "22:00-02:00", may still run.
        if (week[(day + 6) % 7] != null) {
            // Example: a Monday gives index 0, which is Sunday's entry. Each range from that entry
            // is moved back one day, so "22:00-02:00" spans yesterday 22:00 to today 02:00 and
            // still counts as open at 01:00.
            for (String hour : week[(day + 6) % 7].split(",")) {
                Pair<DateTime, DateTime> hourTimes =
                        hour.trim().equalsIgnoreCase("Closed") ? null : getHours(hour);
                if (hourTimes != null && hourTimes.first.minusDays(1).isBeforeNow()
                        && hourTimes.second.minusDays(1).isAfterNow()) {
                    return true;
                }
            }
        }
        if (week[day%7] == null) {
            return false;
        }
        // Returns false as soon as an entry is "Closed" or cannot be parsed, even if a later range
        // on the same day would match the current time.
        String [] hours = week[day%7].split(",");
        for (String hour : hours) {
            if (hour.trim().equalsIgnoreCase("Closed")) {
                return false;
            }
            Pair<DateTime, DateTime> hourTimes = getHours(hour);
            if (hourTimes == null) {
                return false;
            }
            // The range bounds are exclusive, so a location is not counted as open exactly at its
            // opening or closing instant.
            if (hourTimes.first.isBeforeNow() && hourTimes.second.isAfterNow()) {
                return true;
            }
        }
        return false;
    }
}
