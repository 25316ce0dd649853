/*
 * Robolectric tests of OffersActivity. setUp writes partner p1 and its two offers, puts a.jpg in a
 * temporary storage folder and points SMTP at a GreenMail server on a dynamic port. open() starts
 * the activity with a fixed request in its extras and keeps its controller in the static c.
 * Helpers force a layout before reading rows, search view trees for text, apply type filters, and
 * book through Réserver and the summary's positive button. The tests cover the list and filters,
 * missing pictures, rebuilt and closed screens, booking storage and mail, failed mails, and the
 * update snackbar shown on MapBoxActivity.
 */
package quarozo.google.httpssites.taxicamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import javax.mail.internet.MimeMessage;

import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.FailedEmail;
import quarozo.google.httpssites.taxicommun.Offer;
import quarozo.google.httpssites.taxicommun.PartnerUser;

@RunWith(RobolectricTestRunner.class)
public class OffersTest extends TestSupport {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public GreenMailRule mail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Only a.jpg exists in the storage folder, although the Toyota offer lists a.jpg and
        // b.jpg.
        new File(tmp.getRoot(), "a.jpg").createNewFile();
        // Storage and mail settings go through system properties, and tearDown clears each one so
        // they do not carry over into other tests.
        System.setProperty("firebase.storage.dir", tmp.getRoot().getPath());
        System.setProperty("mail.smtp.host", "localhost");
        // Points mail at GreenMail's port; failedMailIsStoredOrResent later swaps in a closed port
        // and then restores this one.
        port(mail.getSmtp().getPort());
        mail.setUser("taxicamer@example.com", "taxicamer@example.com", "mot_de_passe");
        uid = signIn("Awa", true).getUid();
        // The agency profile supplies the name shown in the panel and the address the booking mail
        // goes to.
        db().child("users/p1").setValue(new PartnerUser("Agence Soleil", "agence@test.cm", "677000000", "MTN Money"));
        db().child("offers/p1/o1").setValue(new Offer("Toyota", "20000", "a.jpg||b.jpg", "4x4", "Clim"));
        db().child("offers/p1/o2").setValue(new Offer("Kia", "15000", "", "normal", "5 places"));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("firebase.storage.dir");
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    private static void port(int p) {
        System.setProperty("mail.smtp.port", String.valueOf(p));
    }

    /**
     * Static so that the static helpers can set it; recreatedAndDestroyedScreen uses it to
     * recreate and then destroy the activity that openToyota opened.
     */
    private static ActivityController<OffersActivity> c;

    private static OffersActivity open() {
        // The request: dates 05/03/2027 to 07/03/2027, hours 08:00 to 18:00, city Yaounde, and the
        // "lle" array {1, 3.86, 11.52}. The booking tests expect these values in the stored
        // Demande and in the mail.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OffersActivity.class)
                .putExtra("rcrcrcrrccrc", new String[]{"05/03/2027", "07/03/2027", "08:00", "18:00", "Yaounde"})
                .putExtra("lle", new double[]{1, 3.86, 11.52});
        c = Robolectric.buildActivity(OffersActivity.class, i).setup();
        idle();
        return c.get();
    }

    private static String rows(Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recycler_view);
        // RecyclerView adds its row views during layout, so without this measure and layout
        // getChildCount would be 0.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        String s = "";
        // Each laid-out row adds "title,price,type;", so an empty list gives "" and two rows split
        // into two parts.
        for (int i = 0; i < rv.getChildCount(); i++)
            s += text(rv.getChildAt(i), R.id.title) + "," + text(rv.getChildAt(i), R.id.prix) + "," + text(rv.getChildAt(i), R.id.type) + ";";
        return s;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text contains s, or null if there
     * is none; it finds dialog titles and snackbar texts inside decor views.
     */
    private static TextView find(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    private static void filter(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static OffersActivity openToyota() {
        OffersActivity a = open();
        // The 4x4 filter leaves only the Toyota, so child 0 is the Toyota offer; later() then lets
        // the detail panel's animation finish.
        filter(a, R.id.qxq);
        rows(a);
        ((RecyclerView) a.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        idle();
        later();
        return a;
    }

    /**
     * Fails unless the latest dialog is showing and has the given text somewhere in its view tree.
     */
    private static AlertDialog dialog(String title) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(find(d.getWindow().getDecorView(), title));
        return d;
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    private static void book(Activity a) {
        a.findViewById(R.id.reserver).performClick();
        idle();
        click(dialog("Récapitulatif"), DialogInterface.BUTTON_POSITIVE);
    }

    // List of all offers (no picture: placeholder row), type filter, detail panel, back.
    @Test
    public void listFilterDetailAndBack() {
        OffersActivity a = open();
        // Both offers are listed in database order, with the price prefixed by "Prix: ". The
        // normal filter keeps only Kia, berli keeps none, and tout brings both back.
        assertEquals("Toyota,Prix: 20000,4x4;Kia,Prix: 15000,normal;", rows(a));
        filter(a, R.id.normal);
        assertEquals("Kia,Prix: 15000,normal;", rows(a));
        filter(a, R.id.berli);
        assertEquals("", rows(a));
        filter(a, R.id.tout);
        assertEquals(2, rows(a).split(";").length);
        filter(a, R.id.qxq);
        assertEquals("Toyota,Prix: 20000,4x4;", rows(a));
        ((RecyclerView) a.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        idle();
        later();
        View panel = a.findViewById(R.id.offer_selected);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel writes the price as "20000 FCFA par jour" and prefixes the partner's name with
        // "Agence : ".
        assertEquals("Toyota,20000 FCFA par jour,4x4", text(panel, R.id.titre) + "," + text(panel, R.id.prix) + "," + text(panel, R.id.type));
        assertEquals("Clim", text(panel, R.id.caracteristique));
        assertEquals("Agence : Agence Soleil", text(panel, R.id.agence));
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.image_layout);
        assertEquals(View.VISIBLE, dots.getChildAt(1).getVisibility());
        assertEquals(View.GONE, dots.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.reserver).getVisibility());
        // While the panel is open the filters are hidden. The first back press closes the panel
        // and brings the filters back without finishing; the second back press finishes.
        assertEquals(View.GONE, a.findViewById(R.id.filter_group).getVisibility());
        a.onBackPressed();
        later();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter_group).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.reserver).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Pictures missing from storage leave rows empty, also rows recycled from a placeholder
    @Test
    public void missingPicturesAndRecycledRows() throws Exception {
        // Nine offers with no picture (p2) and nine with a picture missing from storage (p3) make
        // the list long enough to scroll, so row views get reused.
        for (int i = 0; i < 9; i++) {
            db().child("offers/p2/n" + i).setValue(new Offer("Nissan", "9000", "", "normal", ""));
            db().child("offers/p3/m" + i).setValue(new Offer("Mazda", "9000", "absent.jpg", "normal", ""));
        }
        OffersActivity a = open();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recycler_view);
        rows(a);
        // Waits at most 250 × 20 ms = 5 s while any visible row still has an image request
        // pending. The sleep gives the image loader's own threads time to progress between idles.
        for (int n = 0; n < 250 && loading(rv); n++) {
            Thread.sleep(20);
            idle();
        }
        // Forty scrolls of 100 px (4000 px in all) bring the end of the list into view, where the
        // last row is a Mazda.
        for (int n = 0; n < 40; n++) {
            rv.scrollBy(0, 100);
            idle();
        }
        assertEquals("Mazda", text(rv.getChildAt(rv.getChildCount() - 1), R.id.title));
        // Every visible Mazda row, including any reusing a placeholder Nissan row, must have no
        // drawable.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (text(rv.getChildAt(i), R.id.title).equals("Mazda"))
                assertNull(((ImageView) rv.getChildAt(i).findViewById(R.id.car_image)).getDrawable());
    }

    /**
     * True while any visible row's car_image still has a URI being loaded by ImageLoader.
     */
    private static boolean loading(RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++)
            if (ImageLoader.getInstance().getLoadingUriForView((ImageView) rv.getChildAt(i).findViewById(R.id.car_image)) != null) return true;
        return false;
    }

    // The screen rebuilt (rotation) with the pictures' pages open comes back, and a closed
    // screen no longer follows the offers
    @Test
    public void recreatedAndDestroyedScreen() {
        openToyota();
        // openToyota leaves fragments attached for the pictures; recreate rebuilds the activity
        // with them, and the new instance lists both offers again.
        assertFalse(c.get().getSupportFragmentManager().getFragments().isEmpty());
        c.recreate();
        idle();
        OffersActivity a = c.get();
        assertEquals("Toyota,Prix: 20000,4x4;Kia,Prix: 15000,normal;", rows(a));
        // After destroy, the o3 written next must not reach the destroyed screen, whose list still
        // has two rows.
        c.pause().stop().destroy();
        db().child("offers/p1/o3").setValue(new Offer("Hyundai", "18000", "", "normal", ""));
        idle();
        assertEquals(2, rows(a).split(";").length);
    }

    // Valider stores the Demande, confirms and mails the agency.
    @Test
    public void bookingStoresDemandeAndMailsAgency() throws Exception {
        book(openToyota());
        // The Demande is stored under the offer with the booking user's uid as key, carrying the
        // extras' dates, hours and city and statut 0.
        Demande d = read("offers/p1/o1/" + uid, Demande.class);
        assertEquals("05/03/2027 07/03/2027 08:00 18:00 Yaounde 0", d.dateDebut + " " + d.dateFin + " " + d.heureDebut + " " + d.heureFin + " " + d.ville + " " + d.statut);
        dialog("Demande de réservation envoyée");
        // Exactly one mail reaches the agency's address, with the booking subject and a body
        // holding the user's name and both dates.
        MimeMessage[] got = mail.getReceivedMessages();
        assertEquals(1, got.length);
        assertEquals("agence@test.cm", got[0].getAllRecipients()[0].toString());
        assertEquals("Nouvelle reservation", got[0].getSubject());
        String body = (String) got[0].getContent();
        assertTrue(body, body.contains("Awa") && body.contains("05/03/2027") && body.contains("07/03/2027"));
        // A later change to the agency's paiement sends no further mail; the count stays at 1.
        db().child("users/p1/paiement").setValue("Orange Money");
        idle();
        assertEquals(1, mail.getReceivedMessages().length);
    }

    // A customer with no stored profile is booked and the agency mailed, without a number
    @Test
    public void bookingWithoutProfile() throws Exception {
        // Removing the user's profile leaves no phone number, so the mail body contains
        // "numero:null".
        db().child("users/" + uid).setValue(null);
        book(openToyota());
        dialog("Demande de réservation envoyée");
        assertEquals(1, mail.getReceivedMessages().length);
        assertTrue(((String) mail.getReceivedMessages()[0].getContent()).contains("numero:null"));
    }

    // A failed mail offers "Ok" (stored in failed_emails) or a resend that then arrives.
    @Test
    public void failedMailIsStoredOrResent() throws Exception {
        int ok = mail.getSmtp().getPort();
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so each send fails.
        ServerSocket s = new ServerSocket(0);
        port(s.getLocalPort());
        s.close();
        OffersActivity a = openToyota();
        book(a);
        // The neutral "Ok" stores a FailedEmail under failed_emails with the agency address and
        // the mail body.
        click(dialog("Erreur"), DialogInterface.BUTTON_NEUTRAL);
        FailedEmail f = snapshot("failed_emails").getChildren().iterator().next().getValue(FailedEmail.class);
        assertEquals("agence@test.cm", f.to);
        assertTrue(f.body.contains("Awa"));
        book(a);
        AlertDialog d = dialog("Erreur");
        // A resend that fails again opens a new Erreur dialog rather than reusing the old one.
        // With the real port back, the next resend delivers exactly one mail.
        click(d, DialogInterface.BUTTON_POSITIVE);
        Dialog again = dialog("Erreur");
        assertNotSame(d, again);
        port(ok);
        click((AlertDialog) again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, mail.getReceivedMessages().length);
        assertEquals("Nouvelle reservation", mail.getReceivedMessages()[0].getSubject());
    }

    // Back on a screen after leaving it, a request with status 1 shows the snackbar
    @Test
    public void snackbarAfterReturning() {
        ActivityController<MapBoxActivity> m = Robolectric.buildActivity(MapBoxActivity.class).setup();
        // The map screen goes through pause, stop, restart and resume before the statut-1 request
        // is written; the snackbar action must still appear.
        m.pause().stop().restart().resume();
        db().child("offers/p1/o1/" + uid).setValue(new Demande("05/03/2027", "07/03/2027", "08:00", "18:00", true, -1, -1, 1, "Douala"));
        idle();
        assertNotNull(find(m.get().getWindow().getDecorView(), "Voir la mise a jour"));
    }

    // A request with status -1 shows the snackbar whose action opens MesReservationsActivity; 0 shows none.
    @Test
    public void updateSnackbar() {
        MapBoxActivity a = Robolectric.buildActivity(MapBoxActivity.class).setup().get();
        String msg = "Vous avez au moins une offre mise a jour qui n'a pas encore été consultée";
        // A request with statut 0 shows no message; changing only its statut to -1 then brings up
        // the snackbar.
        db().child("offers/p1/o1/" + uid).setValue(new Demande("05/03/2027", "07/03/2027", "08:00", "18:00", true, -1, -1, 0, "Douala"));
        idle();
        assertNull(find(a.getWindow().getDecorView(), msg));
        db().child("offers/p1/o1/" + uid + "/statut").setValue(-1);
        idle();
        assertNotNull(find(a.getWindow().getDecorView(), msg));
        find(a.getWindow().getDecorView(), "Voir la mise a jour").performClick();
        assertEquals(MesReservationsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
