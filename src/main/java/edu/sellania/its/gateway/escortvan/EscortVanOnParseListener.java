/*
 * Callback that delivers a parsed escort van schedule: a message, the availability text and the
 * stops.
 */
package edu.sellania.its.gateway.escortvan;

import java.util.ArrayList;

public interface EscortVanOnParseListener {
    void onParseSchedule(String msg, String availability, ArrayList<Location> locations);
}
