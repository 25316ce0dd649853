/*
 * Lists the signed-in user's reservations by reading the whole "offers" tree from Firebase once
 * and keeping each offer that holds a child under the user's uid. onCreate finishes early with a
 * toast when the user is not logged in. Otherwise it registers this activity as a single-value
 * listener, and the refresh menu item registers it again. onDataChange rebuilds the list, marks
 * statuses of 1 or -1 as seen by doubling them in the database, and hands the list to
 * MyOffersRecyclerView, which it creates once and resets on later loads. seeDepart returns the
 * selected offer's departure coordinates to the caller.
 */
package quarozo.google.httpssites.taxicamer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicamer.MyViews.MyOffersRecyclerView;
import quarozo.google.httpssites.taxicamer.utils.UsableOffer;
import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.Offer;

import java.util.ArrayList;
import java.util.HashMap;

public class MesReservationsActivity extends FireBaseActivity implements ValueEventListener{

    private ArrayList<UsableOffer> offers;
    private MyOffersRecyclerView offersView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_reservations);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // The image loader is initialised on each onCreate before any list rows are built.
        ImageLoader.getInstance().init(config);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e){
            //nothing
        }


        if (!isFireBaseLogged()){
            Toast.makeText(this, "Vous n'etes pas connecté", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        offers = new ArrayList<>();
        // A single-value listener fires once and is then removed, so new data arrives only through
        // the refresh menu item.
        FirebaseDatabase.getInstance().getReference().child("offers").addListenerForSingleValueEvent(this);

    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        findViewById(R.id.loading).setVisibility(View.GONE);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Without a current user there is no uid to look up, so the list is replaced by an error
        // message.
        if (user==null){
            setEmptyUI("Erreur de chargement");
            return;
        }

        offers.clear();
        // The tree is walked as offers / company key / offer key / uid, and each company and offer
        // key is passed to UsableOffer.
        for (DataSnapshot entreprise: dataSnapshot.getChildren() ) {

            for (DataSnapshot carrentOffer : entreprise.getChildren()) {//ONCE the entreprise has been found, we search for our offer inside it
                DataSnapshot demandeSnap = carrentOffer.child(user.getUid());
                Demande demande = demandeSnap.getValue(Demande.class);//our demand in this offer

                if (null != demande) {//The array offers should contain our list of offer, so an offer without our sub-demand is not good for here
                    offers.add( UsableOffer.toUsable( carrentOffer.getValue(Offer.class), demande, entreprise.getKey(), carrentOffer.getKey() ) );
                    // Example: statut 1 becomes 2 and -1 becomes -2. Values already doubled are
                    // left alone, so a later refresh does not double them again.
                    if (Math.abs(demande.statut)==1){
                        setSeen(demande.statut, demandeSnap.getRef() );
                    }
                }
            }
        }

        // The recycler view is created on the first load and reset with the new list on each
        // refresh.
        if (offersView==null)
            offersView = new MyOffersRecyclerView(this, offers);
        else
            offersView.reset(this, offers);
        // After the view, whose constructor hides the panel that shows this message.
        if (offers.size()==0){
            setEmptyUI("Vous n'avez aucune offre reservé ou en demande de réservation pour le moment");
        }
    }

    /**
     * Shows the message panel with the given text and hides the list and the depart and cancel
     * buttons.
     */
    private void setEmptyUI(String s) {
        findViewById(R.id.offer_selected).setVisibility(View.VISIBLE);
        findViewById(R.id.my_recycler_view).setVisibility(View.GONE);
        findViewById(R.id.see_depart).setVisibility(View.GONE);
        findViewById(R.id.annuler).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.titre)).setText(s);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(getApplicationContext(), "Erreur, veuillez réessayer", Toast.LENGTH_SHORT).show();
        // A cancelled read closes the screen rather than leaving the loading state in place.
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open item and only leaves the screen when nothing is selected.
        if (offersView!=null && offersView.hasSelectedItem()){
            offersView.closeSelectedItem();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected View snackBarView() {
        return null;
    }

    private void setSeen(int statut, DatabaseReference ref){
        HashMap<String, Object> newValue = new HashMap<>();
        // updateChildren changes only the statut field of the demand and leaves its other fields
        // as they are.
        newValue.put("statut", statut*2);
        ref.updateChildren(newValue);
    }

    public void seeDepart(View v){
        // The launching intent is reused as the result, carrying the selected offer's departure
        // point as separate latitude and longitude extras.
        LatLng latLng = offersView.getDepartPoint();
        Intent intent = getIntent();
        intent.putExtra(MainActivity.LATKEY,  latLng.getLatitude() );
        intent.putExtra(MainActivity.LNGKEY, latLng.getLongitude());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mes_res, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.actu) {
            FirebaseDatabase.getInstance().getReference().child("offers").addListenerForSingleValueEvent(this);
            return true;
        }

        // Returning false for other items lets the default menu handling take them.
        return false;
    }

}
