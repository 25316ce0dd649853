/*
 * Robolectric tests of MapBoxActivity. open() can store a state under STATEKEY before building the
 * activity, then captures its MapboxMap in the field map through getMapAsync so tests can count
 * markers and read the camera. The helpers read the double array returned under LATLNG_KEY, answer
 * the latest dialog with its positive button, and read the stored state. The tests cover picking a
 * pickup point, the location button, downloading and deleting the offline map, an over-limit
 * download, and showing a booking's pickup point.
 */
package quarozo.google.httpssites.taxicamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.offline.OfflineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.Offer;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends TestSupport {
    /**
     * Set by each open() to the newest activity's map, so after the second open in
     * bookingPickupPoint it holds the MapBoxActivity built from the booking intent.
     */
    private MapboxMap map;

    private MapBoxActivity open(Intent i, int state) {
        // State 0 writes nothing, so offlineMap starts with no stored state and gets the download
        // prompt. The other tests store -1, the value offlineMap shows after the map is deleted.
        if (state != 0) MapBoxActivity.getPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt(MapBoxActivity.STATEKEY, state).commit();
        MapBoxActivity a = Robolectric.buildActivity(MapBoxActivity.class, i).setup().get();
        idle();
        ((MapView) a.findViewById(R.id.mapview)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap m) {
                map = m;
            }
        });
        // The ready callback is delivered on the looper, so this idle() is what makes map non-null
        // before open() returns.
        idle();
        return a;
    }

    private double[] result(MapBoxActivity a) {
        // Checks RESULT_OK first, so an activity that set no result fails here instead of on a
        // null intent.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getDoubleArrayExtra(MapBoxActivity.LATLNG_KEY);
    }

    private void oui() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int state(Activity a) {
        return MapBoxActivity.getPreferences(a).getInt(MapBoxActivity.STATEKEY, 0);
    }

    private void at(LatLng p, double lat, double lng) {
        // Compared with a delta of 0: the coordinates must come back exactly as they were given.
        assertEquals(lat, p.getLatitude(), 0);
        assertEquals(lng, p.getLongitude(), 0);
    }

    // Taps keep one marker; check returns it, or {-1,-1} with none or after remove
    @Test
    public void pickupPoint() {
        MapBoxActivity a = open(null, -1);
        a.onMapClick(new LatLng(3.87, 11.52));
        // A second tap replaces the first marker, so one marker remains at 3.9, 11.5, and the fab
        // finishes with that point.
        a.onMapClick(new LatLng(3.9, 11.5));
        assertEquals(1, map.getMarkers().size());
        at(map.getMarkers().get(0).getPosition(), 3.9, 11.5);
        a.findViewById(R.id.fab).performClick();
        assertTrue(a.isFinishing());
        assertArrayEquals(new double[]{3.9, 11.5}, result(a), 0);
        a = open(null, -1);
        // With no marker, the fab returns {-1, -1}.
        a.findViewById(R.id.fab).performClick();
        assertArrayEquals(new double[]{-1, -1}, result(a), 0);
        a = open(null, -1);
        a.onMapClick(new LatLng(3.87, 11.52));
        // Removing asks for confirmation, so the activity keeps running until oui() answers it;
        // the result is then {-1, -1}.
        a.findViewById(R.id.fab_remove).performClick();
        assertFalse(a.isFinishing());
        oui();
        assertArrayEquals(new double[]{-1, -1}, result(a), 0);
    }

    // The location button asks for GPS when off, else centres on the device's location
    @Test
    public void locationButton() {
        MapBoxActivity a = open(null, -1);
        ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, the button shows the "GPS non activé" dialog instead of moving
        // the camera.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a.findViewById(R.id.location_button).performClick();
        assertEquals("GPS non activé", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(4.05);
        l.setLongitude(9.7);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on and a last known location set, the camera target becomes exactly 4.05, 9.7.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        a.findViewById(R.id.location_button).performClick();
        at(map.getCameraPosition().target, 4.05, 9.7);
    }

    // First-open "oui" downloads with progress; the ticked item deletes, the unticked one saves
    @Test
    public void offlineMap() {
        MapBoxActivity a = open(null, 0);
        oui();
        // After the first-open "oui", the progress dialog has moved past 0 and is closed, the
        // stored state is 1 and the done toast is shown.
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(p.getProgress() > 0);
        assertFalse(p.isShowing());
        assertEquals(1, state(a));
        assertEquals("Téléchargement terminé!", ShadowToast.getTextOfLatestToast());
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.downloaded_map);
        assertTrue(item.isChecked());
        // The checked item with "oui" deletes the map (state -1, unchecked); selecting it again
        // downloads it (state 1, checked).
        a.onOptionsItemSelected(item);
        oui();
        assertEquals(-1, state(a));
        assertFalse(item.isChecked());
        a.onOptionsItemSelected(item);
        oui();
        assertEquals(1, state(a));
        assertTrue(item.isChecked());
    }

    // A region past the tile limit closes the progress dialog with a message; nothing is stored
    @Test
    public void offlineMapOverTileLimit() {
        OfflineManager offline = OfflineManager.getInstance(RuntimeEnvironment.getApplication());
        // A limit of 6000 tiles makes the first-open download fail; the finally block puts the
        // limit back even when an assertion fails, so later tests see no limit.
        offline.setOfflineMapboxTileCountLimit(6000);
        try {
            MapBoxActivity a = open(null, 0);
            oui();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Erreur, échec de la sauvegarde de la map", ShadowToast.getTextOfLatestToast());
            // The failed download stores no state, so the preference still reads 0.
            assertEquals(0, state(a));
        } finally {
            offline.setOfflineMapboxTileCountLimit(Long.MAX_VALUE);
        }
    }

    // see_depart on a booking opens the map with its marker and camera on the pickup point
    @Test
    public void bookingPickupPoint() {
        String uid = signIn("Ama", true).getUid();
        DatabaseReference o = db().child("offers").child("p1").child("o1");
        // The offer and a Demande from this user at 3.86, 11.5 are written first, so
        // MesReservationsActivity lists one row whose detail panel holds see_depart.
        o.setValue(new Offer("Clio", "15000", "", "normal", "clim"));
        o.child(uid).setValue(new Demande("05/03/2024", "06/03/2024", "09:00", "10:00", true, 3.86, 11.5, "Yaounde"));
        idle();
        MesReservationsActivity m = Robolectric.buildActivity(MesReservationsActivity.class).setup().get();
        idle();
        RecyclerView r = m.findViewById(R.id.my_recycler_view);
        r.getChildAt(0).performClick();
        m.findViewById(R.id.see_depart).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(MapBoxActivity.class.getName(), i.getComponent().getClassName());
        // Opening the intent that see_depart started shows one marker, with the camera centred on
        // the booking's point.
        open(i, -1);
        assertEquals(1, map.getMarkers().size());
        at(map.getMarkers().get(0).getPosition(), 3.86, 11.5);
        at(map.getCameraPosition().target, 3.86, 11.5);
    }
}
