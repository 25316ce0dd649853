/*
 * Lists taxi offers for a ride request that the caller passes in as intent extras, and keeps the
 * list live from the Realtime Database "offers" node. onCreate rebuilds a Demande from a string
 * array and a double array, and only when both are well formed does it subscribe this activity as
 * a value listener. Each snapshot rebuilds the whole offer list, runs it through the car-type
 * filter chosen with the radio buttons, and hands it to OfferRecyclerView. onDestroy unsubscribes
 * that listener.
 */
package quarozo.google.httpssites.taxicamer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicamer.MyViews.OfferRecyclerView;
import quarozo.google.httpssites.taxicamer.utils.UsableOffer;
import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.MyImageLoader;
import quarozo.google.httpssites.taxicommun.Offer;

import java.util.ArrayList;

public class OffersActivity extends FireBaseActivity implements ValueEventListener {

    /**
     * Reused across snapshots: it is cleared and refilled, never replaced once created.
     */
    private ArrayList<UsableOffer> offers;
    private OfferRecyclerView offerRecyclerView;
    /**
     * Intent extra key for the double array: a flag (non-zero means true) and two numbers, in that
     * order.
     */
    public static final String NUMBERS_DATA = "lle";
    /**
     * Intent extra key for the string array: at least five strings, with an optional sixth used as
     * the message.
     */
    public static final String DATA_KEY = "rcrcrcrrccrc";
    /**
     * The request built in onCreate; it stays null when the extras are missing or malformed.
     */
    private Demande demande;

    /**
     * Car type to keep; null means show every offer.
     */
    private String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "all");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);

        MyImageLoader.init(this);
        // Any exception from toolbar setup or the default radio check is swallowed, so offers
        // still load without them.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ((RadioGroup)findViewById(R.id.filter_group)).check(R.id.tout);
        }catch (Exception ignored){}

        Intent intent = getIntent();
        String[] stringsData = intent.getStringArrayExtra(DATA_KEY);
        // With fewer than five strings, or a double array that is not exactly three long, no
        // listener is added and the loading view stays up.
        if(stringsData != null && stringsData.length >= 5) {
            double[] numbersData = intent.getDoubleArrayExtra(NUMBERS_DATA);
            if(numbersData != null && numbersData.length == 3) {
                demande = new Demande(stringsData[0], stringsData[1], stringsData[2],
                        stringsData[3], numbersData[0] != 0, numbersData[1], numbersData[2],stringsData[4]);
                if(stringsData.length == 6) demande.message = stringsData[5];
                FirebaseDatabase.getInstance().getReference().child("offers").addValueEventListener(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected View snackBarView() {
        return findViewById(R.id.root);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null) {
            if (offers == null) {
                offers = new ArrayList<>();
            } else {
                offers.clear();
            }
            UsableOffer usableOffer;
            // This local shadows the field; the field is what goes to the view below.
            Demande demande;
            for (DataSnapshot partner: dataSnapshot.getChildren()) {
                for (DataSnapshot singleOffer: partner.getChildren()) {
                    // Each offer may hold an entry keyed by the current user's uid; when it is
                    // absent getValue gives null.
                    demande = singleOffer.child(user.getUid()).getValue(Demande.class);
                    usableOffer = UsableOffer.toUsable(singleOffer.getValue(Offer.class),
                            demande, partner.getKey(),singleOffer.getKey());
                    offers.add(usableOffer);
                }
            }

            View v = findViewById(R.id.loading);
            if(v != null && v.getVisibility() != View.GONE) v.setVisibility(View.GONE);

            // Every snapshot passes the list through the current filter, which a button may have
            // set before the first one arrived. The first creates the view.
            if (offerRecyclerView == null) {
                offerRecyclerView = new OfferRecyclerView(this, filteredList(offers, filter), this.demande);
            } else {
                offerRecyclerView.notifyDataChanged(filteredList(offers, filter));
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(getApplicationContext(), "Erreur, veuillez réessayer",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A null filter returns the same list object; otherwise it returns a new list with exact,
     * case-sensitive matches, so "4x4" keeps "4x4" but drops "4X4".
     */
    private ArrayList<UsableOffer> filteredList(ArrayList<UsableOffer> offers, String typeDeVoiture) {
        if (typeDeVoiture != null) {
            ArrayList<UsableOffer> newList = new ArrayList<>();
            for (UsableOffer offer : offers) {
                if (typeDeVoiture.equals(offer.typeDeVoiture)) newList.add(offer);
            }
            offers = newList;
        }
        return offers;
    }

    public void onRadioButtonClick(View view) {
        // Any other id, including R.id.tout, clears the filter so every offer shows.
        switch (view.getId()) {
            case R.id.normal:
                filter = "normal";
                break;
            case R.id.qxq:
                filter = "4x4";
                break;
            case R.id.berli:
                filter = "Berli";
                break;
            default:
                filter = null;
                break;
        }
        // offers are not loaded yet until the list view exists
        if (offerRecyclerView != null) {
            offerRecyclerView.notifyDataChanged(filteredList(offers, filter));
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // A null filter is logged as "all", the same category onCreate logs.
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, filter == null ? "all" : filter);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate ends with the screen.
        FirebaseDatabase.getInstance().getReference().child("offers").removeEventListener(this);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an expanded offer; only a second one leaves the screen.
        if(offerRecyclerView != null && offerRecyclerView.hasSelectedItem()) { // big item visible
            offerRecyclerView.closeSelectedItem();
        } else {
            super.onBackPressed();
        }
    }
}
