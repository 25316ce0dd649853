/*
 * Robolectric tests of MesReservationsActivity. offer() writes an offer together with a Demande
 * under a user's key, partner() writes an agency profile, open() builds the activity and keeps its
 * controller in c, and rows() forces a layout so RecyclerView creates its row views. The tests
 * check which requests are listed with which labels and colours, the empty message, reloading,
 * cancelling with a mail to the agency, a missing picture and the payment dialog.
 */
package quarozo.google.httpssites.taxicamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import quarozo.google.httpssites.taxicamer.utils.UsableOffer;
import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.Offer;
import quarozo.google.httpssites.taxicommun.PartnerUser;
import quarozo.google.httpssites.taxicommun.User;

@RunWith(RobolectricTestRunner.class)
public class ReservationsTest extends TestSupport {

    private static void offer(String path, String titre, String uid, int statut) {
        db().child("offers/" + path).setValue(new Offer(titre, "5000", "", "4x4", "clim"));
        // Requests for a negative statut are stored as without driver, so the Corolla written with
        // -1 shows "Sans chauffeur" in the panel.
        db().child("offers/" + path + "/" + uid).setValue(new Demande("01/06/2024", "03/06/2024", "08:00", "18:00", statut >= 0, 3.8, 11.5, statut, "Yaounde"));
    }

    private static void partner(String id, String paiement) {
        db().child("users/" + id).setValue(new PartnerUser("Agence " + id, id + "@test.cm", "677000000", paiement));
    }

    private ActivityController<MesReservationsActivity> c;

    private MesReservationsActivity open() {
        c = Robolectric.buildActivity(MesReservationsActivity.class).setup();
        idle();
        return c.get();
    }

    private static RecyclerView rows(MesReservationsActivity a) {
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static TextView tv(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    private static String text(View v, int id) {
        return tv(v, id).getText().toString();
    }

    // Only this user's requests, labels and colours, unseen statuses doubled, detail panel
    @Test
    public void listsOwnRequestsMarksSeenAndOpensDetail() {
        String uid = signIn("Paul", true).getUid();
        partner("p1", "Orange Money");
        offer("p1/o1", "Rav4", uid, 0);
        offer("p1/o2", "Yaris", uid, 1);
        offer("p1/o3", "Corolla", uid, -1);
        // The Hilux request belongs to another user, so only three rows are listed.
        offer("p1/o4", "Hilux", "autre", 0);
        MesReservationsActivity a = open();
        RecyclerView rv = rows(a);
        assertEquals(3, rv.getChildCount());
        String[] titles = {"Rav4", "Yaris", "Corolla"};
        int[] statuts = {0, 1, -1}, colors = {Color.BLACK, Color.BLUE, Color.RED};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(rv.getChildAt(i), R.id.title));
            assertEquals(UsableOffer.getStatut(statuts[i]).s, text(rv.getChildAt(i), R.id.statut));
            assertEquals(colors[i], tv(rv.getChildAt(i), R.id.statut).getCurrentTextColor());
        }
        // After listing, statut 1 is stored as 2 and -1 as -2, while 0 stays 0.
        assertEquals(0, (int) read("offers/p1/o1/" + uid + "/statut", Integer.class));
        assertEquals(2, (int) read("offers/p1/o2/" + uid + "/statut", Integer.class));
        assertEquals(-2, (int) read("offers/p1/o3/" + uid + "/statut", Integer.class));
        rv.getChildAt(0).performClick();
        idle();
        View panel = a.findViewById(R.id.offer_selected);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Rav4", text(panel, R.id.titre));
        assertEquals("4x4", text(panel, R.id.type));
        // The start line joins the start date and the start hour.
        assertEquals("Du 01/06/2024 a 08:00", text(panel, R.id.date_debut));
        assertEquals("Avec chauffeur", text(panel, R.id.avec_chauffeur));
        assertEquals("En attente", text(panel, R.id.statut));
        assertEquals("5000 FCFA par jour", text(panel, R.id.prix));
        assertEquals("Agence : Agence p1", text(panel, R.id.agence));
        rv.getChildAt(2).performClick();
        idle();
        assertEquals("Sans chauffeur", text(panel, R.id.avec_chauffeur));
        assertEquals("Non Approuvée", text(panel, R.id.statut));
        assertEquals(Color.RED, tv(panel, R.id.statut).getCurrentTextColor());
    }

    // With no request of this user the message shows on the first load
    @Test
    public void emptyListShowsMessage() {
        signIn("Paul", true);
        offer("p1/o1", "Rav4", "autre", 0);
        MesReservationsActivity a = open();
        // With no request of this user, the offer_selected panel is reused to show the message in
        // its titre view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.offer_selected).getVisibility());
        assertEquals("Vous n'avez aucune offre reservé ou en demande de réservation pour le moment", text(a.findViewById(R.id.offer_selected), R.id.titre));
    }

    // The menu actu reads a new request that the stopped screen did not follow
    @Test
    public void actuReloadsTheList() {
        String uid = signIn("Paul", true).getUid();
        offer("p1/o1", "Rav4", uid, 0);
        open();
        // Stopped before the Yaris request is written, the list stays at one row until the actu
        // item reloads it; Yaris then comes second.
        c.pause().stop();
        offer("p2/o1", "Yaris", uid, 0);
        idle();
        assertEquals(1, rows(c.get()).getChildCount());
        assertTrue(c.get().onOptionsItemSelected(new RoboMenuItem(R.id.actu)));
        idle();
        RecyclerView rv = rows(c.get());
        assertEquals(2, rv.getChildCount());
        assertEquals("Yaris", text(rv.getChildAt(1), R.id.title));
    }

    // Annuler then valider stores -3, hides the button and mails the agency, then the
    // next cancelled booking's agency
    @Test
    public void cancelStoresStatusAndMailsAgency() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A GreenMail server is started here, not through a rule, with the account taken from the
        // app's string resources. The finally block stops it and clears the properties even when
        // an assertion fails.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        mail.setUser(ctx.getString(R.string.gmail_adress), ctx.getString(R.string.gmail_adress), ctx.getString(R.string.mail_mdp));
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        try {
            String uid = signIn("Paul", true).getUid();
            partner("p1", "Orange Money");
            offer("p1/o1", "Rav4", uid, 0);
            partner("p2", "Orange Money");
            offer("p2/o1", "Yaris", uid, 0);
            MesReservationsActivity a = open();
            rows(a).getChildAt(0).performClick();
            idle();
            View annuler = a.findViewById(R.id.annuler);
            annuler.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Confirming the cancellation stores -3 and hides the annuler button. Sending is
            // waited on for up to 5 s, and the mail goes to p1's address.
            assertEquals(-3, (int) read("offers/p1/o1/" + uid + "/statut", Integer.class));
            assertEquals(View.GONE, annuler.getVisibility());
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage m = mail.getReceivedMessages()[0];
            assertEquals("p1@test.cm", m.getAllRecipients()[0].toString());
            assertTrue(m.getSubject().contains("Annulation de reservation"));
            // Cancelling the second row sends a second mail, this time to p2's address.
            rows(a).getChildAt(1).performClick();
            idle();
            annuler.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(mail.waitForIncomingEmail(5000, 2));
            assertEquals("p2@test.cm", mail.getReceivedMessages()[1].getAllRecipients()[0].toString());
        } finally {
            mail.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
        }
    }

    // A picture missing from storage leaves the row and the detail panel without it
    @Test
    public void missingPicture() {
        String uid = signIn("Paul", true).getUid();
        // The offer's only picture is absent from storage.
        db().child("offers/p1/o1").setValue(new Offer("Rav4", "5000", "absent.jpg", "4x4", "clim"));
        db().child("offers/p1/o1/" + uid).setValue(new Demande("01/06/2024", "03/06/2024", "08:00", "18:00", true, 3.8, 11.5, 0, "Yaounde"));
        MesReservationsActivity a = open();
        rows(a).getChildAt(0).performClick();
        idle();
        // The row's image stays empty, and the first child of image_layout in the panel is
        // visible.
        assertNull(((ImageView) rows(a).getChildAt(0).findViewById(R.id.car_image)).getDrawable());
        assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.image_layout)).getChildAt(0).getVisibility());
    }

    // Status 2 shows the amount and the agency's number by method; no paiement gives a toast
    @Test
    public void payDialogShowsAmountAndAgencyNumber() {
        String uid = signIn("Paul", true).getUid();
        partner("p1", "Orange Money");
        // "Afriland 10005" is shown as Virement Bancaire with the paiement text as the number,
        // while Orange Money uses the partner's phone number.
        partner("p2", "Afriland 10005");
        // p3 is stored as a plain User with no paiement, so clicking its row shows the
        // extraction-error toast instead of the dialog.
        db().child("users/p3").setValue(new User("Agence p3", "p3@test.cm", "655000000"));
        offer("p1/o1", "Rav4", uid, 2);
        offer("p2/o1", "Yaris", uid, 2);
        offer("p3/o1", "Hilux", uid, 2);
        MesReservationsActivity a = open();
        RecyclerView rv = rows(a);
        String[] ways = {"Orange Money grace au numero suivant:\n677000000", "Virement Bancaire grace au numero suivant:\nAfriland 10005"};
        for (int i = 0; i < 2; i++) {
            rv.getChildAt(i).performClick();
            idle();
            String msg = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
            // 15000 is the offer's 5000 per day times three days, 01/06 to 03/06 counted
            // inclusively.
            assertTrue(msg, msg.contains("Payez un montant de 15000 FCFA par " + ways[i]));
        }
        rv.getChildAt(2).performClick();
        idle();
        assertEquals("Erreur d'extraction de donnée", ShadowToast.getTextOfLatestToast());
    }
}
