/*
 * Hosts a MapView built in code and forwards the fragment's resume, pause and destroy to it, as
 * MapView needs. The map arrives asynchronously in onMapReady. Until then showRoute returns at
 * once, so a route handed over too early is dropped, not queued. Each shown route replaces the
 * previous drawing.
 */
package com.rentebex.beaver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Route pane of TripSummary: a map showing the trip chosen through TripSummary.loadRoute.
 */
public class TripSummaryRoute extends Fragment implements OnMapReadyCallback {

    /**
     * The same camera zoom is used for every route, whatever its length.
     */
    private static final float ROUTE_ZOOM = 14f;

    private TripSummary parent;
    private MapView mapView;
    /**
     * Null until onMapReady runs; showRoute checks this before drawing.
     */
    GoogleMap map;

    public void setParent(TripSummary parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        // The view must get its onCreate, with the saved state, before the map is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    /**
     * A line through the points, a marker at the first and the last, and the camera on the first.
     * A parking trip has one point, which gets one marker.
     */
    public void showRoute(ArrayList<TraceData> routeTrace) {
        if (map == null || routeTrace.isEmpty()) {
            return;
        }
        // Removes the previous route's line and markers before drawing.
        map.clear();
        TraceData first = routeTrace.get(0);
        TraceData last = routeTrace.get(routeTrace.size() - 1);
        map.addMarker(new MarkerOptions().position(first.getLatLng()).icon(first.getMarkerImage()));
        // With one point, first and last coincide, so the line and the second marker are skipped.
        // Three points give a line through all three and markers at the first and third.
        if (routeTrace.size() > 1) {
            ArrayList<LatLng> points = new ArrayList<>();
            for (TraceData trace : routeTrace) {
                points.add(trace.getLatLng());
            }
            map.addPolyline(new PolylineOptions().addAll(points));
            map.addMarker(new MarkerOptions().position(last.getLatLng()).icon(last.getMarkerImage()));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(first.getLatLng(), ROUTE_ZOOM));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Guarded because onDestroy can run without onCreateView having built the view.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
