package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the Mapbox SDK's OnMapReadyCallback.
 */
public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
