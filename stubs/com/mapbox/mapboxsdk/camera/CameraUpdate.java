package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the Mapbox SDK's CameraUpdate: a new target, and a new zoom unless it is NaN.
 */
public class CameraUpdate {

    private final LatLng target;
    private final double zoom;

    CameraUpdate(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public CameraPosition getCameraPosition(CameraPosition current) {
        return new CameraPosition(target, Double.isNaN(zoom) ? current.zoom : zoom);
    }
}
