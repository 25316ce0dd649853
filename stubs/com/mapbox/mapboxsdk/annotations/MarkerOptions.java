package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the Mapbox SDK's MarkerOptions: the position and title of a marker to add (the
 * icon is only drawn, and nothing is drawn here).
 */
public class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions icon(Icon icon) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public Marker getMarker() {
        return new Marker(position, title);
    }
}
