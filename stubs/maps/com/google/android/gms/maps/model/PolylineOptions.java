/*
 * Stand-in for Google Maps (play-services-maps), which draws and makes icons only through Google
 * Play services on a device: no map is drawn. It keeps what the app puts on it, so a run can read
 * what the route pane shows. Only the members that TraceData and TripSummaryRoute call.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
