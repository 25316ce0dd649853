/*
 * Shows rental offers in a RecyclerView, slides a detail panel over the list when one is tapped,
 * and turns the reserve button into a Firebase booking request followed by an email to the offer's
 * partner. The adapter's holders call click(), which stores the tapped index in the shared
 * position field, fills the panel and image pager, and animates them in. closeSelectedItem() sets
 * position back to -1 and slides the panel out. The reserve handler reads position, writes the
 * request, then reads the partner's email and sends the mail. The signed-in user's profile is
 * loaded asynchronously into the user field and supplies the phone number.
 */
package quarozo.google.httpssites.taxicamer.MyViews;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarozo.google.httpssites.taxicamer.R;
import quarozo.google.httpssites.taxicamer.utils.UsableOffer;
import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.DemandeStatut;
import quarozo.google.httpssites.taxicommun.FailedEmail;
import quarozo.google.httpssites.taxicommun.MyImageLoader;
import quarozo.google.httpssites.taxicommun.OfferUtils;
import quarozo.google.httpssites.taxicommun.User;
import quarozo.google.httpssites.taxicommun.mail.GMailSender;

import java.util.ArrayList;

public class OfferRecyclerView {

    /**
     * Prefix read from resources and joined to each offer's relative image reference to form a
     * Firebase Storage URL.
     */
    private final String STORAGE_ROOT;
    private LinearLayout offer_selected;
    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter; replaced as a whole by notifyDataChanged.
     */
    private ArrayList<UsableOffer> offres;
    /**
     * Index in offres of the offer shown in the detail panel, or -1 when none is open; the reserve
     * confirmation does nothing at -1.
     */
    private int position;
    private AppCompatActivity activity;
    private ImagePager imagePager;
    private RadioGroup filterGroup;
    /**
     * Profile of the signed-in user from users/<uid>; null until a read returns one, and never
     * replaced once set.
     */
    private User user;
    private TextView messageText;
    private Button validerBut;

    public OfferRecyclerView(final AppCompatActivity activity, ArrayList<UsableOffer> offers, final Demande demande){
        mRecyclerView = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        STORAGE_ROOT = mRecyclerView.getContext().getResources().getString(R.string.storage_root);
        mRecyclerView.setAdapter(new MyAdaptater());
        offres = offers;
        this.activity = activity;
        // Starts with no offer selected.
        position = -1;
        // Starts the profile read with no follow-up; its result only lands in the user field.
        loadUserInfos(null);
        imagePager = new ImagePager((ViewPager) activity.findViewById(R.id.viewpager), (LinearLayout) activity.findViewById(R.id.image_layout),STORAGE_ROOT);
        filterGroup = (RadioGroup) activity.findViewById(R.id.filter_group);
        offer_selected = (LinearLayout) activity.findViewById(R.id.offer_selected);
        // The detail panel stays hidden until the first click makes it visible.
        offer_selected.setVisibility(View.GONE);
        messageText = (TextView) activity.findViewById(R.id.message);
        validerBut = (Button) activity.findViewById(R.id.reserver);
        // The button only opens a summary dialog; the booking is written when the user confirms
        // with "Valider".
        validerBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity).setTitle("Récapitulatif")
                        .setMessage("Reservation du" + demande.dateDebut + " à " + demande.heureDebut + " au " + demande.dateFin + " à " + demande.heureFin)
                        .setNegativeButton("Annuler", null).setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // position is read when "Valider" is pressed, not when the dialog opened,
                        // so confirming after the panel was closed sends nothing.
                        if (position != -1) {
                            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if (user == null) {
                                Toast.makeText(mRecyclerView.getContext(), "Probleme de connexion", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The offer is captured here so the asynchronous callbacks below keep
                            // using it even if the selection changes meanwhile.
                            final UsableOffer offer = offres.get(position);

                            // The request is stored at offers/<partnerId>/<offerId>/<uid>, so each
                            // user holds one request per offer and confirming again overwrites the
                            // earlier one.
                            FirebaseDatabase.getInstance().getReference().child("offers").child(offer.partnerId).child(offer.offerId).child(user.getUid())
                                    .setValue(demande).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!task.isSuccessful()){
                                        Toast.makeText(mRecyclerView.getContext(), "Erreur, veuillez recommencer", Toast.LENGTH_LONG).show();
                                    }else {
                                        // Analytics and the partner email only happen after the
                                        // write succeeds; a failed write only shows a toast.
                                        analytics(offer);
                                        // The profile fetched by the constructor is read
                                        // asynchronously and may not have arrived yet, so it is
                                        // loaded again and the email is sent once it does. A user
                                        // with no profile is mailed without a phone number.
                                        if (OfferRecyclerView.this.user != null){
                                            sendEmail(OfferRecyclerView.this.user.phoneNumber, user, offer, demande);
                                        }else {
                                            loadUserInfos(new Runnable() {
                                                @Override
                                                public void run() {
                                                    User profile = OfferRecyclerView.this.user;
                                                    sendEmail(profile == null ? null : profile.phoneNumber, user, offer, demande);
                                                }
                                            });
                                        }
                                        // The confirmation dialog is shown right away and does not
                                        // wait for the email, which is sent asynchronously.
                                        new AlertDialog.Builder(offer_selected.getContext()).setTitle("Demande de réservation envoyée").
                                                setMessage("Votre demande de réservation a été envoyée. Elle sera étudiée par le propriétaire de l'offre qui validera ou non." +
                                                        " Après validation par notre partenaire vous pourrez effectuer le paiement.").setPositiveButton("OK", null)
                                                .setCancelable(false).create().show();
                                    }
                                }
                            });
                        }
                    }
                }).create().show();
            }
        });
    }

    /**
     * Logs a SELECT_CONTENT event using the car type as both item id and item name.
     */
    private void analytics(UsableOffer offer){
        //---- Firebase analytics --------------------------------------------------
        Bundle carBundle = new Bundle();
        carBundle.putString(FirebaseAnalytics.Param.ITEM_ID, offer.typeDeVoiture);
        carBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, offer.typeDeVoiture);
        carBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "type de voiture");
        FirebaseAnalytics.getInstance(offer_selected.getContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, carBundle);
    }

    /**
     * Reads the partner's record once from users/<partnerId> and mails its email address; number
     * may be null, and a missing record or email only shows a toast.
     */
    private void sendEmail(final String number, final FirebaseUser fUser, final UsableOffer offer, final Demande demande){
        FirebaseDatabase.getInstance().getReference().child("users").child(offer.partnerId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        if (user == null || user.email == null){
                            Toast.makeText(mRecyclerView.getContext(), "Erreur dans la recherche de l'email", Toast.LENGTH_SHORT).show();
                        }else {
                            final Context context = offer_selected.getContext();
                            String to = user.email;
                            String body = mailBody(number, fUser, offer, demande);
                            // Any exception from the sender opens the dialog that offers a retry
                            // or stores the mail.
                            try {
                                sendReservationMail(context, to, body);
                            }catch(Exception e){
                                sendReservationEmailRec(context, to, body);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(mRecyclerView.getContext(), "Erreur de connexipn", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds a GMailSender from the account and password held in string resources; exceptions are
     * passed on to the caller, which opens the retry dialog.
     */
    private void sendReservationMail(final Context context, final String to, final String body) throws Exception{
        GMailSender sender = new GMailSender(context.getString(R.string.gmail_adress), context.getString(R.string.mail_mdp));
        sender.sendReservationMail(context, body, to);
    }

    /**
     * "Ok" stores the mail under failed_emails so it is kept; "Renvoyer le mail" tries again, and
     * a new failure reopens this same dialog, so retries continue for as long as the user chooses
     * them.
     */
    private void sendReservationEmailRec(final Context context, final String to, final String body){
        new AlertDialog.Builder(context).setTitle("Erreur").setMessage("Une erreur est survenue lors de l'envoi du mail pour prevenir le propiretaire de l'offre de votre reservation.\n" +
                "Si ce probleme persiste, veuillez nous contacter via la rubrique \"A propos\" dans la page d'acueil").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("failed_emails");
                // push() creates a new unique child key on the client, so each stored failure gets
                // its own entry.
                String key = ref.push().getKey();
                FailedEmail failedEmail = new FailedEmail();
                failedEmail.to = to;
                failedEmail.body = body;
                ref.child(key).setValue(failedEmail);
            }
        }).setPositiveButton("Renvoyer le mail", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    sendReservationMail(context, to, body);
                }catch(Exception e){
                    sendReservationEmailRec(context, to, body);
                }
            }
        }).create().show();
    }

    /**
     * String concatenation prints a null phone number as the text "null", e.g. "numero:null" when
     * the user has no profile.
     */
    private String mailBody(String userNumber, FirebaseUser user, UsableOffer offer, Demande demande){
        return "Une reservation a été faite par l utilisateur " + user.getDisplayName() + " pour le " + demande.dateDebut + "à " + demande.heureDebut + " jusqu'au "
                + demande.dateFin + " à " + demande.heureFin + "\nVoici ses coordonnées\n numero:" + userNumber + "\nemail: " + user.getEmail() +
                positionText(demande) +  "\nVeuillez consulter votre reservation: " + offer.titre + " sur l'application Happy Car Partner";
    }

    /**
     * Coordinates of -1 mean no delivery point was chosen. With lat 4.05 and lng 9.7 the link ends
     * in "q=4.05,9.7"; if either value is -1 the "no starting point" sentence is used instead.
     */
    private String positionText(Demande demande){
        if (demande.lat != -1d && demande.lng != -1d){
            return "\nVous pouvez voir le point où livrer la voiture ici\nhttp://maps.google.com/maps?q=" + demande.lat + "," + demande.lng;
        }
        return "\nL'utilisateur n'a pas choisi de point de départ\n";
    }

    /**
     * A fresh adapter is set so every row is rebound from the new list; position is left as it
     * was, so an open selection now indexes into the new list.
     */
    public void notifyDataChanged(ArrayList<UsableOffer> newSet){
        offres = newSet;
        mRecyclerView.setAdapter(new MyAdaptater());
    }

    /**
     * True from a row click until closeSelectedItem.
     */
    public boolean hasSelectedItem(){
        return position != -1;
    }

    /**
     * Reverses click(): the list and filter return, and the panel and reserve button slide off to
     * the right by the panel's width.
     */
    public void closeSelectedItem(){

        filterGroup.setVisibility(View.VISIBLE);
        // translationX 0 undoes the shift of minus the list width applied in click().
        mRecyclerView.animate().translationX(0).setDuration(300).start();

        // The button's x is saved so that, once it has slid out and been hidden, it is put back in
        // place for the next click to fade it in there.
        final float butX = validerBut.getX();
        validerBut.animate().translationX(offer_selected.getWidth()).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                validerBut.setVisibility(View.GONE);
                validerBut.setX(butX);
            }
        }).start();

        // Selection is cleared at once, before the animations end, so a pending "Valider" has no
        // effect from this point.
        position = -1;
        offer_selected.animate().translationX(offer_selected.getWidth()).setDuration(300).start();
    }

    /**
     * The runnable runs after the read returns, whether or not a profile exists; it never runs
     * when no user is signed in, and a cancelled read is ignored.
     */
    private void loadUserInfos(final Runnable runnable){
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null){
            Toast.makeText(mRecyclerView.getContext(), "Problème de connexion", Toast.LENGTH_LONG).show();
        }else {
            FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An already loaded profile is kept; a missing record gives null, which leaves
                    // the field empty.
                    if (user == null) {
                        user = dataSnapshot.getValue(User.class);
                    }
                    if (runnable != null){
                        runnable.run();
                    }
                }
                @Override public void onCancelled(DatabaseError databaseError) {}
            });
        }
    }

    /**
     * Adapter over offres, with one offers_item row per offer; binding is done by
     * MyViewHolder.bind.
     */
    private class MyAdaptater extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Reads the current offres, so the count follows whichever list notifyDataChanged
            // installed last.
            return offres.size();
        }
    }


    private class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private TextView prix;
        private TextView type;
        private ImageView imageView;
        // The offer whose thumbnail imageView holds.
        private UsableOffer shownOffer;
        private final String EMPTY_IMAGE_URI = "drawable://" + R.drawable.car_no_image;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            prix = (TextView) itemView.findViewById(R.id.prix);
            type = (TextView) itemView.findViewById(R.id.type);
            imageView = (ImageView) itemView.findViewById(R.id.car_image);
        }

        /**
         * The click listener captures the position given at bind time, and click() uses it to
         * index offres.
         */
        public void bind(final int position){
            final UsableOffer offer = offres.get(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });
            title.setText(offer.titre);
            type.setText(offer.typeDeVoiture);
            prix.setText("Prix: " + offer.prix);
            // A recycled row still holds the previous offer's thumbnail, which is cleared first.
            if(shownOffer != offer){
                shownOffer = offer;
                imageView.setImageDrawable(null);
                // Only the first image reference is used as the thumbnail; a null first entry
                // shows the placeholder.
                if (offer.references[0] == null){
                    ImageLoader.getInstance().displayImage(EMPTY_IMAGE_URI, imageView,
                            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).build());
                }else {
                    // The download URL is fetched asynchronously from the storage root plus the
                    // relative reference, and the image is displayed once it arrives.
                    FirebaseStorage.getInstance().getReferenceFromUrl(STORAGE_ROOT + offer.references[0]).getDownloadUrl()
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
         * Opens the detail panel for the offer at position: it records the selection, logs
         * VIEW_ITEM, fills the panel, slides the list and filter out to the left, and loads the
         * offer's pictures into the pager.
         */
        public void click(final int position){
            OfferRecyclerView.this.position = position;
            UsableOffer currentOffer = offres.get(position);

            //---- Firebase analytics --------------------------------------------------
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(offer_selected.getContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, currentOffer.typeDeVoiture);
            bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, currentOffer.partnerId);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            // Reserving is allowed only when there is no earlier request, or when that request was
            // cancelled by the user or approved and paid; any other status shows the message
            // instead of the button.
            boolean showReserverBut = false;
            if (currentOffer.demande == null || DemandeStatut.ANNULEE_PAR_LUTILISATEUR == currentOffer.demande.statut ||
                    DemandeStatut.APPROUVEE_PAYEE == currentOffer.demande.statut){
                showReserverBut = true;
            }

            // When reserving is blocked the message is shown; when it is allowed the message is
            // hidden only if the button is not already visible; otherwise it stays as it is.
            if (!showReserverBut){
                messageText.setVisibility(View.VISIBLE);
            }else if (OfferRecyclerView.this.validerBut.getVisibility() != View.VISIBLE){
                messageText.setVisibility(View.GONE);
            }
            final boolean finalShowReserverBut = showReserverBut;

            ((TextView) offer_selected.findViewById(R.id.titre)).setText(currentOffer.titre);
            // A null price shows "Prix inconnu" instead of "null FCFA par jour".
            if (currentOffer.prix != null) {
                ((TextView) offer_selected.findViewById(R.id.prix)).setText(currentOffer.prix +" FCFA par jour");
            }else {
                ((TextView) offer_selected.findViewById(R.id.prix)).setText("Prix inconnu");
            }
            ((TextView) offer_selected.findViewById(R.id.type)).setText(currentOffer.typeDeVoiture);
            ((TextView) offer_selected.findViewById(R.id.caracteristique)).setText(currentOffer.caracteristique);
            OfferUtils.loadAgence(currentOffer.partnerId, ((TextView) offer_selected.findViewById(R.id.agence)));
            if (offer_selected.getVisibility() == View.GONE){
                offer_selected.setVisibility(View.VISIBLE);
            }
            // The panel is placed just past the right edge, one list width away, and then slides
            // to 0 while the list and filter move left by that same width.
            offer_selected.setX(mRecyclerView.getWidth());
            mRecyclerView.animate().translationXBy(-mRecyclerView.getWidth()).setDuration(300).start();
            // The filter's x is saved so that, after it slides out and is hidden, it is restored
            // in place for closeSelectedItem to show again.
            final float x = filterGroup.getX();
            filterGroup.animate().translationXBy(-mRecyclerView.getWidth()).setDuration(300).start();
            offer_selected.animate().translationX(0).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    filterGroup.setVisibility(View.GONE);
                    filterGroup.setX(x);
                    // The button starts fully transparent; when reserving is allowed it is made
                    // visible and fades from 0 to 1 over 300 ms.
                    validerBut.setAlpha(0);
                    if (finalShowReserverBut) {
                        validerBut.setVisibility(View.VISIBLE);
                        validerBut.animate().alpha(1).setDuration(300).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }).start();
                    }
                }
            }).start();
            // Collects the non-null references in their original order for the pager; the capacity
            // of 3 is only an initial size and grows if more are present.
            ArrayList<String> refs = new ArrayList<String>(3);
            for (int i =0; i < currentOffer.references.length; i++){
                if (currentOffer.references[i] != null){
                    refs.add(currentOffer.references[i]);
                }
            }
            imagePager.init(activity, refs);
        }
    }
}
