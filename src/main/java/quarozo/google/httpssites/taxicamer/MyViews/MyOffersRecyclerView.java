/*
 * Shows a list of reservation offers and, when a row is tapped, slides the list off to the left
 * while a detail panel slides in from the right. The constructor wires up the list and the panel's
 * two buttons. click fills the panel for one index and stores it in position; the departure-map
 * button, getDepartPoint and the cancel flow all read that index, and closeSelectedItem sets it
 * back to -1 and slides both views back. reset swaps in a new offer list and reopens the panel for
 * the stored index. Cancelling writes a new status to the database and then emails the offer's
 * partner, caching that partner's address for later cancellations.
 */
package quarozo.google.httpssites.taxicamer.MyViews;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarozo.google.httpssites.taxicamer.MapBoxActivity;
import quarozo.google.httpssites.taxicamer.MesReservationsActivity;
import quarozo.google.httpssites.taxicamer.R;
import quarozo.google.httpssites.taxicamer.utils.UsableOffer;
import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.DemandeStatut;
import quarozo.google.httpssites.taxicommun.MyImageLoader;
import quarozo.google.httpssites.taxicommun.OfferUtils;
import quarozo.google.httpssites.taxicommun.User;
import quarozo.google.httpssites.taxicommun.VirementUtils;
import quarozo.google.httpssites.taxicommun.mail.GMailSender;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOffersRecyclerView {

    /**
     * Intent extra key under which false is passed to the map screen when the departure button
     * opens it.
     */
    public static final String MAP_CLICK = "dsfsd";
    private View offer_selected;
    /**
     * Index into offres of the offer shown in the panel, or -1 when none is; click sets it and
     * closeSelectedItem clears it.
     */
    private int position;

    private RecyclerView mRecyclerView;
    private ArrayList<UsableOffer> offres;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Prefix joined to each picture reference to build the storage URL that download URLs are
     * resolved from.
     */
    private final String STORAGE_ROOT;
    /**
     * Drawable-scheme URI given to the image loader for rows whose offer has no first picture.
     */
    private final String EMPTY_IMAGE_URI;

    /**
     * The panel is hidden here so that the first call to click knows it must place the panel
     * before sliding it in. The adapter reads offres through the outer field, so whatever list
     * that field holds is what the rows show.
     */
    public MyOffersRecyclerView(final MesReservationsActivity activity, ArrayList<UsableOffer> offres) {
        mRecyclerView = activity.findViewById(R.id.my_recycler_view);
        offer_selected = activity.findViewById(R.id.offer_selected);
        offer_selected.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(new MyAdaptater());
        this.offres = offres;
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        STORAGE_ROOT = activity.getResources().getString(R.string.storage_root);
        EMPTY_IMAGE_URI = "drawable://" + R.drawable.car_no_image;

        View seeDepart = activity.findViewById(R.id.see_depart);
        MyViewsUtils.setBackgroundTint(seeDepart, activity.getResources().getColor(R.color.colorDark));

        position = -1;
        seeDepart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while no offer is selected; otherwise it opens the map screen with
                // the selected offer's request coordinates as a two-element {lat, lng} array.
                if (position != -1) {
                    UsableOffer offer = MyOffersRecyclerView.this.offres.get(position);
                    Intent intent = new Intent(activity, MapBoxActivity.class);
                    intent.putExtra(MapBoxActivity.LATLNG_KEY, new double[]{offer.demande.lat, offer.demande.lng});
                    intent.putExtra(MAP_CLICK, false);
                    activity.startActivity(intent);
                }
            }
        });
        offer_selected.findViewById(R.id.annuler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button itself is passed on so it can be hidden once the status update
                // succeeds.
                annulerReservation(v);
            }
        });
    }

    /**
     * A fresh layout manager and adapter make the list rebuild every row from the new list. If a
     * row was selected, click refills the panel from the same index in the new list, so that index
     * must still be in range there.
     */
    public void reset(Activity activity, ArrayList<UsableOffer> offers) {
        offres = offers;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(new MyAdaptater());
        if (hasSelectedItem()) {
            click(position);
        }
    }

    /**
     * Fills each field of the panel from offres[p], then slides. The list moves with
     * translationXBy, which is relative to its current offset, while the panel moves to an
     * absolute translation of 0.
     */
    public void click(int p) {
        position = p;
        final UsableOffer currentOffer = offres.get(position);
        ((TextView) offer_selected.findViewById(R.id.titre)).setText(currentOffer.titre);
        ((TextView) offer_selected.findViewById(R.id.type)).setText(currentOffer.typeDeVoiture);
        ((TextView) offer_selected.findViewById(R.id.date_debut)).setText("Du " + currentOffer.demande.dateDebut + " a " + currentOffer.demande.heureDebut);
        ((TextView) offer_selected.findViewById(R.id.date_fin)).setText("Au " + currentOffer.demande.dateFin + " a " + currentOffer.demande.heureFin);
        if (currentOffer.demande.avecChauffeur) {
            ((TextView) offer_selected.findViewById(R.id.avec_chauffeur)).setText("Avec chauffeur");
        } else {
            ((TextView) offer_selected.findViewById(R.id.avec_chauffeur)).setText("Sans chauffeur");
        }

        // The numeric request status is mapped to a label and a colour, the same mapping the rows
        // use.
        UsableOffer.Statut statut = UsableOffer.getStatut(currentOffer.demande.statut);
        TextView statutText = (TextView) offer_selected.findViewById(R.id.statut);
        statutText.setText(statut.s);
        statutText.setTextColor(statut.color);
        // -3: reservation already cancelled
        if (currentOffer.demande.statut == DemandeStatut.ANNULEE_PAR_LUTILISATEUR) {
            offer_selected.findViewById(R.id.annuler).setVisibility(View.GONE);
        } else {
            offer_selected.findViewById(R.id.annuler).setVisibility(View.VISIBLE);
        }

        // When the status equals DemandeStatut.APPROUVE_VUE, the payment dialog opens each time
        // this offer is selected.
        if (currentOffer.demande.statut == DemandeStatut.APPROUVE_VUE) {
            VirementUtils.payerDialog(mRecyclerView.getContext(), currentOffer);
        }
        OfferUtils.loadAgence(currentOffer.partnerId, (TextView) offer_selected.findViewById(R.id.agence));

        // A null price shows a fixed unknown-price label; otherwise the value is shown as a daily
        // price in FCFA.
        if (currentOffer.prix != null) {
            ((TextView) offer_selected.findViewById(R.id.prix)).setText(currentOffer.prix + " FCFA par jour");
        } else {
            ((TextView) offer_selected.findViewById(R.id.prix)).setText("Prix inconnu");
        }
        ((TextView) offer_selected.findViewById(R.id.caracteristique)).setText("description: " + currentOffer.caracteristique);

        LinearLayout imageLayout = (LinearLayout) offer_selected.findViewById(R.id.image_layout);

        // Up to three pictures are shown. Slot i is made visible and loaded only when
        // references[i] is neither null nor the literal text "null"; otherwise it is hidden. For
        // example, references {a, null, "null"} shows child 0 only. The layout's first three
        // children must be ImageViews, and references needs at least three entries.
        for (int i = 0; i < 3; i++) {
            if (currentOffer.references[i] != null && !currentOffer.references[i].equals("null")) {
                final ImageView imageView = (ImageView) imageLayout.getChildAt(i);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.loading);
                FirebaseStorage
                        .getInstance()
                        .getReferenceFromUrl(STORAGE_ROOT + currentOffer.references[i])
                        .getDownloadUrl()
                        .addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                // A picture missing from storage keeps the loading drawable.
                                if (task.isSuccessful())
                                    MyImageLoader.displayImage(imageView, task.getResult().toString());
                            }
                        });
            } else {
                imageLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // The panel starts GONE, so on the first selection it is made visible and moved to x = the
        // list's width, just off the right edge, before the slide-in below brings its translation
        // back to 0. Its own width is 0 until it has been laid out.
        if (offer_selected.getVisibility() == View.GONE) {
            offer_selected.setVisibility(View.VISIBLE);
            offer_selected.setX(mRecyclerView.getWidth());
        }

        // With a list 1080 px wide, the list moves from 0 to -1080 while the panel, placed at x =
        // 1080, animates its translation to 0; the two 300 ms animations run together, so the
        // panel takes the list's place.
        mRecyclerView.animate().translationXBy(-mRecyclerView.getWidth()).setDuration(300).start();
        offer_selected.animate().translationX(0).setDuration(300).start();
    }

    public boolean hasSelectedItem() {
        return position != -1;
    }

    /**
     * Reverses click: the list returns to translation 0 and the panel is pushed right by its own
     * width, which is known once it has been laid out. The panel stays VISIBLE off screen, so the
     * next click skips the placement step and only animates.
     */
    public void closeSelectedItem() {
        position = -1;
        mRecyclerView.animate().translationX(0).setDuration(300).start();
        offer_selected.animate().translationX(offer_selected.getWidth()).setDuration(300).start();
    }

    /**
     * The row count follows whatever list offres holds when the RecyclerView asks; each row is
     * inflated from offer_item without being attached to the parent.
     */
    private class MyAdaptater extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.offer_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return offres.size();
        }
    }

    /**
     * Looks up the row's views once, when the row is inflated, so that rebinding a recycled row
     * does not search the layout again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView statut;
        private TextView date;
        private TextView heure;
        private ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.car_image);
            statut = (TextView) itemView.findViewById(R.id.statut);
            date = (TextView) itemView.findViewById(R.id.date);
            heure = (TextView) itemView.findViewById(R.id.heure);
        }

        /**
         * The click listener is replaced on every bind, so a recycled row opens the offer it
         * currently shows. The image is cleared first so that a recycled row does not keep the
         * previous offer's picture while the new download URL resolves.
         */
        public void bind(final int position) {
            final UsableOffer offer = offres.get(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });
            title.setText(offer.titre);
            UsableOffer.Statut statut = UsableOffer.getStatut(offer.demande.statut);
            date.setText("Le " + offer.demande.dateDebut);
            heure.setText("A " + offer.demande.heureDebut);
            this.statut.setText(statut.s);
            this.statut.setTextColor(statut.color);
            imageView.setImageDrawable(null);

            // Only the first reference decides the row picture; with none, the image loader shows
            // the loading drawable and then the no-image drawable.
            if (offer.references[0] == null) {
                ImageLoader
                        .getInstance()
                        .displayImage(EMPTY_IMAGE_URI, imageView, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).build());
            } else {
                FirebaseStorage
                        .getInstance()
                        .getReferenceFromUrl(STORAGE_ROOT + offer.references[0])
                        .getDownloadUrl()
                        .addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                // A picture missing from storage leaves the row without one.
                                if (task.isSuccessful())
                                    MyImageLoader.displayImage(imageView, task.getResult().toString());
                            }
                        });
            }
        }
    }

    /**
     * Needs a selected offer: with position at -1, ArrayList.get throws IndexOutOfBoundsException.
     */
    public LatLng getDepartPoint() {
        Demande d = offres.get(position).demande;
        return new LatLng(d.lat, d.lng);
    }

    /**
     * Cached email of the last partner looked up, so repeated cancellations for the same partner
     * skip the database read.
     */
    private String partnerEmail;
    // The partner whose email partnerEmail is.
    private String partnerEmailId;

    /**
     * Acts only while an offer is selected. It asks for confirmation, and the neutral button just
     * closes the dialog. On confirmation, the cancelled status is written under
     * offers/partnerId/offerId/uid with updateChildren, so the node's other fields are left
     * unchanged.
     */
    private void annulerReservation(final View v) {
        if (position >= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(offer_selected.getContext());

            builder
                    .setTitle("Annuler")
                    .setMessage("Etes-vous sur de vouloir annuler la réservation?")
                    .setNeutralButton("retour", null)
                    .setPositiveButton("valider", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // The write path needs the current user's uid, so without a signed-in
                            // user only an error toast is shown.
                            if (user == null) {
                                Toast.makeText(offer_selected.getContext(), "Erreur de connexion", Toast.LENGTH_SHORT).show();
                            } else {
                                HashMap<String, Object> newValues = new HashMap<>();
                                // The offer is read at confirmation time from the current
                                // position.
                                final UsableOffer offer = offres.get(position);
                                newValues.put("statut", DemandeStatut.ANNULEE_PAR_LUTILISATEUR);
                                FirebaseDatabase
                                        .getInstance()
                                        .getReference()
                                        .child("offers")
                                        .child(offer.partnerId)
                                        .child(offer.offerId)
                                        .child(user.getUid())
                                        .updateChildren(newValues)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Snackbar.make(offer_selected, "Demande mise a jour", Snackbar.LENGTH_LONG).show();
                                                    // Hides the cancel button that was clicked, so a
                                                    // request already cancelled cannot be cancelled
                                                    // again from this view.
                                                    v.setVisibility(View.GONE);

                                                    // Logs a select-content analytics event carrying the
                                                    // user's uid and display name, with a content type
                                                    // that marks it as a cancellation.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, user.getUid());
                                                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getDisplayName());
                                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Annulation de reservation");
                                                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                                    // Sends the notice to partnerEmail as it is when
                                                    // run, which is why it is only run after the address
                                                    // is known. Any exception from sending is caught
                                                    // here and does not touch the status already
                                                    // written.
                                                    final Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                GMailSender.sendEmail(offer_selected.getContext(), "Happy Car Partners : Annulation de reservation", partnerEmail, annulBody(user));
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    };
                                                    // The email already fetched is reused for the same partner.
                                                    // Otherwise it is fetched first, and the mail is
                                                    // sent from the callback.
                                                    if (partnerEmail != null && offer.partnerId.equals(partnerEmailId)) {
                                                        runnable.run();
                                                    } else {
                                                        getPartnerEmail(offer, runnable);
                                                    }

                                                } else {
                                                    Toast.makeText(offer_selected.getContext(), "Erreur veuillez reessayer", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reads users/partnerId once, records partnerEmailId even when no user record exists, and then
     * runs the callback with partnerEmail possibly null. Because the cache check in
     * annulerReservation also needs a non-null email, a partner with no record is fetched again on
     * the next cancellation. If the read is cancelled, nothing runs.
     */
    private void getPartnerEmail(final UsableOffer offer, final Runnable runnable) {
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("users")
                .child(offer.partnerId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        partnerEmailId = offer.partnerId;
                        partnerEmail = null;
                        if (user != null) {
                            partnerEmail = user.email;
                        }
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The mail body names the cancelling user by display name and account email, both taken from
     * the signed-in user.
     */
    private String annulBody(FirebaseUser user) {
        return "L'utilisateur " + user.getDisplayName() + " avec l'email " + user.getEmail() + " a annulé une réservation." +
                "\nVous pouvez la consulter en allant sur l'application Happy Car Partners";
    }
}
