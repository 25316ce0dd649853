package quarozo.google.httpssites.taxicamer.MyViews;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import quarozo.google.httpssites.taxicamer.MesReservationsActivity;
import quarozo.google.httpssites.taxicommun.Demande;

/**
 * All activities that get an existence state of a company offer for the connected
 * user should extend from this class
 * if at least one offer that has been set to be existing without being seen it or called from this user
 * a snackbar will be shown
 */
public abstract class FireBaseActivity extends AppCompatActivity implements ValueEventListener
{
    public final static String CARACTERISTIQUE = "caracteristique" ;
    public final static String OFFRES = "offers";
    public final static String STATUT = "statut";
    public final static String TYPE_DE_VOITURE = "typeDeVoiture";
    public final static String QUATRE_QUATRE = "4x4";
    public final static String NORMAL = "normal";
    public final static int RC_SIGN_IN = 9001;
    public final static String TITRE = "titre";
    public final static String BERLI = "Berli";
    public final static String USERS = "users";
    public static final String REFERENCES = "references";

    private ProgressDialog mProgressDialog;

    /**
     * Shows the progress UI.
     */
    public void showProgressDialog() {
        // The dialog is created once per activity and reused. It cannot be cancelled, so only
        // hideProgressDialog() takes it down.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
        }

        showProgressDialog(mProgressDialog);
    }

    public void hideProgressDialog()
    {
        hideProgressDialog(mProgressDialog);
    }

    /**
     * The dialog must not be null here, unlike the hide variant, which accepts null.
     */
    public static void showProgressDialog(ProgressDialog mProgressDialog) {
        mProgressDialog.show();
    }

    public static void hideProgressDialog(ProgressDialog mProgressDialog)
    {
        // Does nothing when the dialog is null or not showing, so hiding twice is harmless.
        if ((mProgressDialog != null) && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

    }

    /**
     * Returns True if an user is connected and false otherwise
     * @return  a boolean representing if the user is connected or not
     */
    public static boolean isFireBaseLogged()
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null)
            return true;
        return false;
    }

    /**
     * Stays null when nobody was signed in during onCreate; onStop relies on that to skip removing
     * the listener.
     */
    private DatabaseReference offersRef;


    /* Checks if at least one offer of the connected user has a status of 1 or -1
    *  and makes the snackbar appear
    * */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // The user is read again on each change because it may have signed out since listening
        // began; with nobody signed in, no snackbar is shown.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null)
            return;

        // Pour chaque demande
        for(DataSnapshot partnerIds: dataSnapshot.getChildren())
        {
            for(DataSnapshot offer: partnerIds.getChildren())
            {
                // Pour tout ce qui concerne le user connecte
                for(DataSnapshot miId: offer.getChildren())
                {
                    if(user.getUid().equals(miId.getKey()))
                    {
                        Demande demande = miId.getValue(Demande.class);
                        // Un cas pas souhaitable mais on ne sait jamais
                        if(demande == null)
                            continue;

                        // Matches both 1 and -1. A status of 0 or any other value never shows the
                        // snackbar.
                        if(Math.abs(demande.statut) == 1)
                        {
                            snack();
                            // Returning at the first match keeps it to one snackbar per data
                            // change.
                            return;
                        }
                    }
                }
            }

        }

        // Nous n'avons trouver aucune ressemblance

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Utilisateur connecte
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Personne n'est connecte
        if(user == null)
            return;

        // On commence l'ecoute des evenements ici
        offersRef = FirebaseDatabase.getInstance().getReference().child(OFFRES);
        // The listener fires once with the current data, then again on every change anywhere under
        // offers. The snackbar can reappear while any matching entry keeps a status of 1 or -1.
        offersRef.addValueEventListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped the listening; it starts again when the screen comes back
        if(offersRef != null)
            offersRef.addValueEventListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Aucune ecoute n'a ete commencee si personne n'etait connecte
        if(offersRef != null)
            offersRef.removeEventListener(this);
    }

    /**
     * The view the snackbar is attached to; subclasses must return a view that is inside their
     * layout.
     */
    protected abstract View snackBarView();

    protected void snack() {
        Snackbar.make(snackBarView(), "Vous avez au moins une offre mise a jour qui n'a pas encore été consultée", Snackbar.LENGTH_LONG)
                .setAction("Voir la mise a jour", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(FireBaseActivity.this, MesReservationsActivity.class));
                    }
                }).setActionTextColor(Color.WHITE).show();
    }
}
