/*
 * Stand-in for Google Maps (play-services-maps), which draws and makes icons only through Google
 * Play services on a device: no map is drawn. It keeps what the app puts on it, so a run can read
 * what the route pane shows. Only the members that TraceData and TripSummaryRoute call.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
