/*
 * Stand-in for Google Maps (play-services-maps), which draws and makes icons only through Google
 * Play services on a device: no map is drawn. It keeps what the app puts on it, so a run can read
 * what the route pane shows. Only the members that TraceData and TripSummaryRoute call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers and lines put on it and where the camera was moved.
 */
public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private LatLng cameraTarget;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /** Stand-in only: the markers on the map. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** Stand-in only: the lines on the map. */
    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    /** Stand-in only: where the camera was last moved. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
