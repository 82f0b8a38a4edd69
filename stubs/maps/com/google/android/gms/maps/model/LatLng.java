/*
 * Stand-in for Google Maps (play-services-maps), which draws and makes icons only through Google
 * Play services on a device: no map is drawn. It keeps what the app puts on it, so a run can read
 * what the route pane shows. Only the members that TraceData and TripSummaryRoute call.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
