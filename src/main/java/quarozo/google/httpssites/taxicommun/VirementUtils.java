/*
 * Builds the payment instructions for a booking. payerDialog reads the partner's record
 * asynchronously and then calls dialog, which chooses what number to show from the partner's
 * payment type and computes the total with prix from the booking dates and the daily price. The
 * static strings name the payment methods.
 */
package quarozo.google.httpssites.taxicommun;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import quarozo.google.httpssites.taxicamer.utils.UsableOffer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class VirementUtils {
    public static String ORANGE_MONEY = "Orange Money";
    public static String MTN_MONEY = "MTN Money";
    public static String VR = "Virement Bancaire";

    public static String PAIEMENT = "paiement";

    public static String typeToString(String type) {
        // Any value other than the two mobile-money names, null included, is treated as a bank
        // transfer.
        return (MTN_MONEY.equals(type) || ORANGE_MONEY.equals(type)) ? type : VR;
    }

    public static int prix(UsableOffer offer) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        myFormat.setCalendar(GregorianCalendar.getInstance());

        try {
            Date date1 = myFormat.parse(offer.demande.dateDebut);
            Date date2 = myFormat.parse(offer.demande.dateFin);
            long diff = date2.getTime() - date1.getTime();
            // Days are counted inclusively: a booking from the 1st to the 3rd of a month gives 2
            // days of difference, plus 1, so 3 days, and at a prix of "5000" the total is 15000.
            return (int) (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1) * Integer.parseInt(offer.prix);
        } catch (ParseException e) {
            e.printStackTrace();
            // -1 marks dates that do not match dd/MM/yyyy, and it is shown as the amount in the
            // dialog.
            return -1;
        }
    }

    public static void payerDialog(final Context c, final UsableOffer offer) {
        // The dialog appears only once this one-shot read returns, so the caller gets control back
        // before anything is shown.
        FirebaseDatabase.getInstance().getReference().child("users").child(offer.partnerId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                PartnerUser user = dataSnapshot.getValue(PartnerUser.class);
                if (user == null || user.paiement == null)
                    Toast.makeText(c, "Erreur d'extraction de donnée", Toast.LENGTH_SHORT).show();
                else dialog(c, user, offer);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(c, "Erreur de connexion veuillez recharger la demande", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void dialog(final Context c, PartnerUser pUser, final UsableOffer offer) {
        final String tdp = typeToString(pUser.paiement);
        // For a bank transfer the paiement field itself is shown as the payment detail; for either
        // mobile-money method, the partner's phone number is shown instead.
        String paimentNumber = pUser.paiement;
        if (tdp.equals(VirementUtils.MTN_MONEY) || tdp.equals(VirementUtils.ORANGE_MONEY))
            paimentNumber = pUser.phoneNumber;
        final AlertDialog dialog = new AlertDialog.Builder(c).setTitle("Payer la réservation")
                .setMessage("Reservation: " + offer.titre + "\nPayez un montant de " + prix(offer) + " FCFA par " + tdp
                        + " grace au numero suivant:\n" + paimentNumber + "\n une fois le paiement fait, le proprietaire de l'offre validera votre réservation")
                .setPositiveButton("Ok", null).create();
        // With cancelling turned off, only the Ok button closes the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }
}
