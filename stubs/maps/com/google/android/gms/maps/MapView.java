/*
 * Stand-in for Google Maps (play-services-maps), which draws and makes icons only through Google
 * Play services on a device: no map is drawn. It keeps what the app puts on it, so a run can read
 * what the route pane shows. Only the members that TraceData and TripSummaryRoute call.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * An empty view whose map is ready at once; the lifecycle calls do nothing here.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
