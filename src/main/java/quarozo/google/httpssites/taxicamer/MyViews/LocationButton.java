package quarozo.google.httpssites.taxicamer.MyViews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * A location button is useful when triggered for being located in the current MapboxMap.
 * It will be usually a round button containing an iconImageView and a white solid background
 *
 */
public class LocationButton extends android.widget.ImageButton {

    public LocationButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public LocationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Makes the button center the map on the user location, or ask to enable the location when it is off
     * @param c the context used for the dialog and the settings activity
     * @param mapboxMap the current MapboxMap in use
     */
    public void init(final Context c, final MapboxMap mapboxMap)
    {
        // The white tint is applied only when init is called, not by the constructors.
        MyViewsUtils.setBackgroundTint(this, Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Providers are checked on every click, so turning location on in settings works
                // without calling init again.
                if (!isLocationEnabled(c)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(c);
                    dialog.setMessage("GPS non activé");
                    dialog.setPositiveButton("Activer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            c.startActivity(myIntent);
                        }
                    });
                    dialog.setNegativeButton("Annuler", null);
                    dialog.show();
                }
                else {
                    // The location layer must be enabled before getMyLocation can return a fix.
                    // Without a fix yet, the result is null and the camera does not move.
                    mapboxMap.setMyLocationEnabled(true);
                    Location myLocation = mapboxMap.getMyLocation();
                    if(myLocation != null)
                        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation), 15.0F));
                }
            }
        });
    }

    public static boolean isLocationEnabled(Context c)
    {
        // Either GPS or network counts as enabled. An exception from a provider check counts as
        // that provider being off.
        LocationManager lm = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        return gps_enabled || network_enabled;
    }


}
