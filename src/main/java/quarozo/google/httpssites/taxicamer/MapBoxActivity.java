/*
 * Shows a Mapbox map where the user places one departure marker, returns its coordinates to the
 * calling activity, and manages an offline download of a fixed map region. The caller may
 * preselect a point by passing a two-element latitude/longitude array under LATLNG_KEY, and the
 * MAP_CLICK flag decides whether taps move the marker. The result goes back through setResult as a
 * double array, where {-1,-1} means no point. A download state kept in private shared preferences
 * is read in onCreate. It drives the first-launch save prompt and the check on the menu item, and
 * the save and delete flows rewrite it. The activity forwards its own lifecycle calls to the
 * MapView.
 */
package quarozo.google.httpssites.taxicamer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mapbox.mapboxsdk.MapboxAccountManager;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicamer.MyViews.LocationButton;
import quarozo.google.httpssites.taxicamer.MyViews.MyOffersRecyclerView;
import quarozo.google.httpssites.taxicamer.MyViews.MyViewsUtils;
import quarozo.google.httpssites.taxicamer.utils.MapBoxUtils;

import org.json.JSONObject;

/**
 * The activity is itself the map click listener, but onCreate registers it only when the caller
 * allows clicks.
 */
public class MapBoxActivity extends FireBaseActivity implements MapboxMap.OnMapClickListener {

    public static String LATLNG_KEY;
    public static final String FACEBOOK_LOGGED = "FBL";
    /**
     * Preference key under which the download state is stored in the PREFS file.
     */
    public static final String STATEKEY = "IGTK";

    /**
     * Name of the private preferences file that getPreferences opens.
     */
    public static final String PREFS = "MyPreferencesF";

    public static final String JSON_CHARSET = "UTF-8";
    /**
     * The key and value below form the JSON metadata attached to the offline region, encoded with
     * JSON_CHARSET.
     */
    public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";
    public static final String REGION_NAME = "Yaounde";

    /**
     * These are the persisted download states. NEVER_ASKED is the default for a missing key, so
     * the save prompt appears on first launch. The stored values must stay as they are, because
     * preferences saved earlier hold them.
     */
    protected static final int NEVER_ASKED = 0;
    protected static final int DOWNLOADED = 1;
    protected static final int NOT_DOWNLOADED = -1;

    protected MapView mapView;

    private static final String TAG = "MapBoxActivity";
    private SharedPreferences sharedPreferences;

    /**
     * In-memory copy of the stored download state. Every write sets this field and the preference
     * together, so getState never has to reread the file.
     */
    private int currentDownloadedMode;

    public static final int MAP_POINT = 45;

    private MapboxMap mMap;
    /**
     * The single departure marker, or null until one is placed. onClick reads its position to
     * build the result.
     */
    private Marker marker;
    
    /**
     * Built lazily by departMarker and then reused for every marker.
     */
    private Icon departIcon;
    /**
     * Hidden until a marker exists, whether preselected or placed by a tap.
     */
    private FloatingActionButton removeBut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_box);
        sharedPreferences = getPreferences(this);
        // A missing key yields NEVER_ASKED, which triggers the save prompt at the end of onCreate.
        currentDownloadedMode = sharedPreferences.getInt(STATEKEY, NEVER_ASKED);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // If the action-bar setup throws, for example when getSupportActionBar returns null, the
        // exception is swallowed and the screen opens without the back arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e){//
            //nothing
        }

        // Mapbox access token is configured here. This needs to be called either in your application
        // object or in the same activity which contains the mapview.
        MapboxAccountManager.start(this, getString(R.string.access_token));

        // This contains the MapView in XML and needs to be called after the account manager
        mapView = (MapView) findViewById(R.id.mapview);
        final Intent intent = getIntent();
        // Null when the caller passed no point. The map callback checks this before using it.
        final double[] doubles =  intent.getDoubleArrayExtra(LATLNG_KEY);
        // Defaults to true, so taps place markers unless the caller explicitly passes false.
        final boolean canclick = intent.getBooleanExtra(MyOffersRecyclerView.MAP_CLICK, true);
        // Forwards the saved state to the MapView, as the Mapbox lifecycle requires before the map
        // is used.
        mapView.onCreate(savedInstanceState);

        removeBut = (FloatingActionButton) findViewById(R.id.fab_remove);
        removeBut.hide();

        //On charge la carte
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {

               mapboxMap.setMyLocationEnabled(true);
                if (canclick)
                    mapboxMap.setOnMapClickListener(MapBoxActivity.this);
                // mMap is only assigned once the map is ready. onMapClick uses it, and that click
                // listener is registered in this same callback, so clicks cannot arrive before
                // mMap is set. Without canclick, taps leave the marker as it is.
                mMap = mapboxMap;


                // Only an array of exactly two values, latitude then longitude, preselects a
                // marker. The camera then centres on it. Any other length shows the map with no
                // marker.
                if ( (doubles!=null) && ( doubles.length==2 ) ){
                    marker = mMap.addMarker(departMarker(new LatLng(doubles[0],doubles[1])));
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    
                    removeBut.show();
                    if (canclick)
                        mMap.setOnMapClickListener(MapBoxActivity.this);
                }

                // The location button is bound to the same map instance once it is ready.
                LocationButton locationButton =  (LocationButton) findViewById(R.id.location_button);
                locationButton.init(MapBoxActivity.this, mapboxMap);
            }
        });

        //si on n'a jamais demandé à l'utilisateur de sauvegarder la carte
        if (getState() == NEVER_ASKED) {
            // A null item means no menu item is at hand yet. On a successful download, saveMap
            // rebuilds the menu instead, so the check reflects DOWNLOADED.
            askSaveMap(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.map, menu);

        // The first item is checked only for DOWNLOADED. NEVER_ASKED and NOT_DOWNLOADED both show
        // it unchecked.
        menu.getItem(0).setChecked(getState() == DOWNLOADED);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Tapping does not toggle the check itself. Unchecked leads to the save prompt and checked
        // to the delete prompt, and the check changes only when that operation succeeds.
        if (id == R.id.downloaded_map) {
            //if it is not already checked
            if (!item.isChecked()) {
                askSaveMap(item);
            } else { //si elle etait déjà coché
                askDeleteMap(item);
            }
        }

        // Returns true for every item id, handled or not.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Returns the cached field rather than rereading preferences.
     */
    protected int getState() {
        return  currentDownloadedMode;
    }

    /**
     * Answering "non" stores NOT_DOWNLOADED, so the first-launch prompt stops appearing. "oui"
     * starts saveMap, which writes DOWNLOADED only on completion. Cancelling the dialog any other
     * way writes nothing, so NEVER_ASKED remains and the prompt returns next launch.
     */
    protected void askSaveMap(final MenuItem item) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Sauvegarder la map?")
                .setNegativeButton("non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        currentDownloadedMode = NOT_DOWNLOADED;
                        editor.putInt(STATEKEY, currentDownloadedMode);
                        // commit writes synchronously, so the value is on disk before the listener
                        // returns.
                        editor.commit();
                    }
                })
                .setPositiveButton("oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveMap(item);
                    }
                });
        builder.create().show();
    }

    /**
     * Runs once the map is ready. The region uses the map's current style URL, zoom levels 13 to
     * 20, and the screen density as pixel ratio.
     */
    private void saveMap(final MenuItem item) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {

                // Set up the OfflineManager
                OfflineManager offlineManager = OfflineManager.getInstance(MapBoxActivity.this);

                // Create a bounding box for the offline region
                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                        .include(new LatLng(3.970045,11.428729))
                        .include(new LatLng(3.704909, 11.588717))
                        .build();

                // Define the offline region
                OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                        mapView.getStyleUrl(),
                        latLngBounds,
                        13,
                        20,
                        getResources().getDisplayMetrics().density);

                // Set the metadata
                byte[] metadata;
                // Builds the metadata {"FIELD_REGION_NAME":"Yaounde"} and encodes it as UTF-8
                // bytes.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JSON_FIELD_REGION_NAME, REGION_NAME);
                    String json = jsonObject.toString();
                    metadata = json.getBytes(JSON_CHARSET);
                } catch (Exception exception) {
                    Log.e(TAG, "Failed to encode metadata: " + exception.getMessage());
                    Toast.makeText(MapBoxActivity.this, "Erreur, échec de la sauvegarde de la map", Toast.LENGTH_SHORT).show();
                    metadata = null;
                }

                // Create the offline region and launch the download
                offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(OfflineRegion offlineRegion) {
                        // Setting STATE_ACTIVE starts the download. The non-cancelable progress
                        // dialog stays up until completion or an error callback dismisses it.
                        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                        final ProgressDialog progress = new ProgressDialog(MapBoxActivity.this);
                        // Update the progress bar
                        progress.setMessage("Downloading Map ");
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.setCancelable(false);
                        progress.setMax(100);
                        progress.show();

                        offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                            @Override
                            public void onStatusChanged(OfflineRegionStatus status) {

                                // Calculate the download percentage
                                double percentage = 0.0;
                                if (status.getRequiredResourceCount() >= 0) {
                                    // Example: 250 completed of 1000 required gives 100.0 * 250 /
                                    // 1000 = 25.0, which is rounded into the 0 to 100 bar.
                                    percentage = 100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount();
                                }

                                // On completion the dialog is dismissed, the menu item is ticked
                                // (through a new menu when none was passed), and DOWNLOADED is
                                // stored.
                                if (status.isComplete()) {

                                    // Download complete
                                    Toast.makeText(MapBoxActivity.this, "Téléchargement terminé!", Toast.LENGTH_SHORT).show();
                                    progress.dismiss();
                                    if (item != null)
                                        item.setChecked(true);
                                    else
                                        invalidateOptionsMenu();
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    currentDownloadedMode = DOWNLOADED;
                                    editor.putInt(STATEKEY, currentDownloadedMode);
                                    editor.commit();
                                    // Nothing else in this callback runs after completion.
                                    return;

                                } else {

                                    // An imprecise required count can still grow, so the bar moves
                                    // only when the count is exact.
                                    if (status.isRequiredResourceCountPrecise()) {
                                        progress.setProgress((int) Math.round(percentage));
                                    }
                                }
                            }

                            // Errors and the tile-limit warning close the dialog and show a toast.
                            // The stored state is left as it was.
                            @Override
                            public void onError(OfflineRegionError error) {
                                // If an error occurs, print to logcat
                                Log.e(TAG, "onError reason: " + error.getReason());
                                Log.e(TAG, "onError message: " + error.getMessage());
                                progress.dismiss();
                                Toast.makeText(MapBoxActivity.this, "Erreur, échec de la sauvegarde de la map", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void mapboxTileCountLimitExceeded(long limit) {
                                // Notify if offline region exceeds maximum tile count
                                Log.e(TAG, "Mapbox tile count limit exceeded: " + limit);
                                progress.dismiss();
                                Toast.makeText(MapBoxActivity.this, "Erreur, échec de la sauvegarde de la map", Toast.LENGTH_SHORT).show();
                            }

                        });
                    }

                    @Override
                    public void onError(String error) {
                        // Creation failed before any progress dialog was shown, so only a toast is
                        // needed. The stored state is unchanged.
                        Toast.makeText(MapBoxActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * "non" has no listener and only closes the dialog. "oui" goes to deleteMap with the same menu
     * item.
     */
    protected void askDeleteMap(final MenuItem item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Supprimer la map?")
                .setNegativeButton("non", null)
                .setPositiveButton("oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMap(item);
                    }
                });
        builder.create().show();
    }

    /**
     * Lists the stored offline regions and deletes only the first one returned. With no regions it
     * logs and returns, leaving the state and the check as they were.
     */
    private void deleteMap(final MenuItem item){
        // List offline regions
        OfflineManager offlineManager = OfflineManager.getInstance(this);
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                if ( (offlineRegions == null) || (offlineRegions.length == 0) ){
                    Log.e(TAG, "PAS DE REGION SAUVEGARDE");
                    return;
                }

                Toast.makeText(MapBoxActivity.this, "Commencement de la supression", Toast.LENGTH_SHORT).show();
                // Delete the first saved offline region
                offlineRegions[0].delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                    @Override
                    public void onDelete() {
                        Toast.makeText(MapBoxActivity.this, "Supression réussie", Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        currentDownloadedMode = NOT_DOWNLOADED;
                        editor.putInt(STATEKEY, currentDownloadedMode);
                        editor.commit();
                        // item is the selected menu item that askDeleteMap passes on from
                        // onOptionsItemSelected. Unchecking it here keeps the menu consistent with
                        // the NOT_DOWNLOADED just stored.
                        item.setChecked(false);
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(MapBoxActivity.this, "Supression échouée", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
                public void onError(String error) {
            }
        });
    }

    /**
     * Static, so code outside this activity can open the same MODE_PRIVATE preferences file by
     * context.
     */
    public static SharedPreferences getPreferences(Context c){
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected View snackBarView() {
        // The map view is the view this activity returns when the base class asks for
        // snackBarView.
        return mapView;
    }

    @Override
    public void onMapClick(@NonNull LatLng point) {

        // The previous marker is removed first, so at most one departure marker is on the map.
        if (marker!=null) {
            mMap.removeMarker(marker);
        }
        marker = mMap.addMarker(departMarker(point));
        removeBut.show();
    }

    private MarkerOptions departMarker( LatLng l){
        // The icon is drawn once at 38 by 120 dp, converted to pixels, from the departure
        // drawable.
        if (departIcon==null){
            int icon_width = MyViewsUtils.dpToPx(38);
            int icon_height = MyViewsUtils.dpToPx(120);
            departIcon = MapBoxUtils.drawableToIcon(this, R.drawable.depart,icon_width ,icon_height);
        }
        return new MarkerOptions().icon(departIcon).position(l).title("Depart");
    }

    /**
     * Handles clicks on the two floating buttons, choosing the action by view id. Both paths
     * finish the activity with RESULT_OK.
     */
    public void onClick(View v) {
        final Intent returnIntent = new Intent();

        switch (v.getId()){

            case (R.id.fab) :
                if (marker==null){
                    // {-1,-1} tells the caller that no departure point was chosen.
                    returnIntent.putExtra(LATLNG_KEY, new double[] {-1,-1});

                } else {
                    returnIntent.putExtra(LATLNG_KEY, new double[] {marker.getPosition().getLatitude(),marker.getPosition().getLongitude()});
                }
                setResult(RESULT_OK, returnIntent);
                finish();
                break;

            case (R.id.fab_remove) :
                new AlertDialog.Builder(this)
                        .setTitle("Supprimer le point de départ?")
                        .setMessage("En cliquant sur OK vous supprimerez le point de départ choisi")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setNeutralButton("Annuler", null)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Confirming removal returns the same {-1,-1} as having no marker
                                // and closes the screen. The marker on the map is never removed
                                // because the activity ends.
                                returnIntent.putExtra(LATLNG_KEY, new double[] {-1,-1});
                                setResult(RESULT_OK, returnIntent);
                                MapBoxActivity.this.finish();


                            }
                        })
                        .create()
                        .show();
                break;

            default:
                break;

        }
    }
}
