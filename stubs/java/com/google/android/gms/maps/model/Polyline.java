// Stand-in for Google Maps' Polyline: a line drawn on the map.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;

public final class Polyline {

    private final PolylineOptions options;
    private final Consumer<Polyline> onRemove;

    /**
     * Made by GoogleMap.addPolyline; onRemove takes it off that map.
     */
    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void remove() {
        onRemove.accept(this);
    }
}
