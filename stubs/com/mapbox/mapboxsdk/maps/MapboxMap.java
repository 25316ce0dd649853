package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox SDK's MapboxMap: keeps the markers, the camera and the click listener,
 * and reads the device's last known location while the location layer is enabled.
 */
public class MapboxMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnMapClickListener onMapClickListener;
    private boolean myLocationEnabled;

    MapboxMap(Context context) {
        this.context = context;
    }

    /**
     * The listener is only stored and nothing here ever calls it, whereas the SDK calls it on a
     * tap on the map.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(cameraPosition);
    }

    /**
     * The camera jumps at once, unlike the SDK, which animates it over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        if (!myLocationEnabled)
            return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location;
    }
}
