package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mapbox SDK's MapView: an empty view (no rendering, no tiles) that owns one
 * MapboxMap and hands it to its callers on the main thread.
 */
public class MapView extends FrameLayout {

    private final MapboxMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new MapboxMap(context);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public String getStyleUrl() {
        return "mapbox://styles/mapbox/streets-v9";
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
