/*
 * Robolectric tests that drive MainActivity's booking form as a user would. Before each test,
 * open() marks the first launch as done, signs a user in and builds the activity. The helpers
 * pick, city, text and cont click views, fill the date, time and city dialogs, read labels and
 * press Continuer, which returns the latest toast. Each test then checks what the screen shows or
 * which intent the activity starts. Every helper ends with idle() so that posted work and database
 * callbacks finish before the assertions run.
 */
package quarozo.google.httpssites.taxicamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookingFormTest extends TestSupport {
    /**
     * Toast texts the form shows for an incomplete form and for a bad time range; results of
     * cont() are compared against them.
     */
    private static final String MISSING = "Vous n'avez pas rentré toutes les informations";
    private static final String BAD = "La plage horaire rentrée n'est pas correcte";
    /**
     * Activity under test, rebuilt by open() before every test; uid is the signed-in user's key in
     * the database.
     */
    private MainActivity a;
    private String uid;

    @Before
    public void open() {
        // Written before the activity is built, so PrefManager already reports the app as launched
        // once when MainActivity starts.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        uid = signIn("Ama", true).getUid();
        // setup() runs create, start and resume, and idle() then drains what those steps posted to
        // the main looper.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    // a date (day > 0) or an hour (day 0) through the picker the view opens
    private void pick(int id, int x, int y, int day) {
        // The click shows a DialogFragment, and executePendingTransactions commits it at once so
        // findFragmentByTag can find it. Day 0 picks the time picker, so pick(R.id.fin, 9, 5, 0)
        // sets 09:05. DatePickerDialog months are zero-based, so pick(R.id.debut, 2024, 0, 30)
        // gives 30/01/2024.
        a.findViewById(id).performClick();
        FragmentManager f = a.getSupportFragmentManager();
        f.executePendingTransactions();
        Dialog d = ((DialogFragment) f.findFragmentByTag(day > 0 ? "datePicker" : "timePicker")).getDialog();
        if (day > 0) ((DatePickerDialog) d).updateDate(x, y, day);
        else ((TimePickerDialog) d).updateTime(x, y);
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void city(String name, int button) {
        // pdd opens the city list. The first view whose text matches name is selected, so get(0)
        // throws if nothing matches. The button then picks the action: NEUTRAL keeps the city name
        // in pdd, while POSITIVE starts the map for request 45 (cityMapAndResult).
        a.findViewById(R.id.pdd).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> v = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(v, name, View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
        d.getButton(button).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest toast of the whole test, so a click that shows no toast still returns an
     * older text; rangeRules calls ShadowToast.reset for this reason.
     */
    private String cont() {
        a.findViewById(R.id.continuer_but).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    // Pickers, city "OK" and driver fill the form; Continuer opens OffersActivity with the request
    @Test
    public void goodFormOpensOffers() {
        // Checks that signIn stored the user with validState "true" before the form is used.
        assertEquals("true", read("users/" + uid + "/validState", String.class));
        pick(R.id.debut, 2024, 0, 30);
        pick(R.id.choisir_date_fin, 2024, 1, 2);
        pick(R.id.choisir_heure_debut, 18, 30, 0);
        pick(R.id.fin, 9, 5, 0);
        assertEquals("Du\n30/01/2024", text(R.id.date_debut));
        assertEquals("Au\n02/02/2024", text(R.id.date_fin));
        assertEquals("18:30", text(R.id.heure_debut));
        assertEquals("09:05", text(R.id.heure_fin));
        city("Douala", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Douala", text(R.id.pdd));
        a.findViewById(R.id.sans_chauffeur).performClick();
        cont();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), i.getComponent().getClassName());
        assertArrayEquals(new String[]{"30/01/2024", "02/02/2024", "18:30", "09:05", "Douala"}, i.getStringArrayExtra("rcrcrcrrccrc"));
        // Pressing sans_chauffeur gives 0 in the first slot, and with no map point chosen both
        // coordinates stay -1.
        assertArrayEquals(new double[]{0, -1, -1}, i.getDoubleArrayExtra("lle"), 0);
    }

    // Missing fields and a range not ending after its start are refused; same day, later hour passes
    @Test
    public void rangeRules() {
        // With nothing filled in, the form refuses with MISSING. Dates alone, with no city, are
        // still incomplete.
        assertEquals(MISSING, cont());
        pick(R.id.debut, 2024, 2, 5);
        pick(R.id.choisir_date_fin, 2024, 2, 5);
        assertEquals(MISSING, cont());
        city("Yaounde", DialogInterface.BUTTON_NEUTRAL);
        // Hours never picked are taken as 00:00, as the extras checked at the end show. The same
        // day from 00:00 to 00:00 does not end after its start, so it is refused.
        assertEquals(BAD, cont());
        // An end date of 4 March is before the 5 March start, so the range is refused even with a
        // 10:00 end hour.
        pick(R.id.choisir_date_fin, 2024, 2, 4);
        pick(R.id.fin, 10, 0, 0);
        ShadowToast.reset();
        assertEquals(BAD, cont());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The same day from 00:00 to 10:00 ends after its start, so OffersActivity is started.
        pick(R.id.choisir_date_fin, 2024, 2, 5);
        cont();
        assertArrayEquals(new String[]{"05/03/2024", "05/03/2024", "00:00", "10:00", "Yaounde"},
                shadowOf(a).getNextStartedActivity().getStringArrayExtra("rcrcrcrrccrc"));
    }

    // "Choisir point de départ" opens the map for 45; {-1,-1} shows the label, a point the city
    @Test
    public void cityMapAndResult() {
        city("Yaounde", DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(45, r.requestCode);
        // receiveResult delivers to MainActivity's onActivityResult with request 45; the {-1,-1}
        // result puts the default label back in pdd.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(MapBoxActivity.LATLNG_KEY, new double[]{-1, -1}));
        assertEquals(a.getString(R.string.point_de_depart), text(R.id.pdd));
        // The map activity is built from the exact intent MainActivity started. Its result, after
        // a tap and the fab, is fed back, and pdd shows the city chosen earlier rather than
        // coordinates.
        MapBoxActivity m = Robolectric.buildActivity(MapBoxActivity.class, r.intent).setup().get();
        idle();
        m.onMapClick(new LatLng(3.87, 11.52));
        m.findViewById(R.id.fab).performClick();
        shadowOf(a).receiveResult(r.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals("Yaounde", text(R.id.pdd));
    }

    // Drawer's Mes reservations starts MesReservationsActivity; back closes an open drawer first
    @Test
    public void drawer() {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mes_reservations, 0);
        assertEquals(MesReservationsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        // Opened without animation; the first back press only closes the drawer, which animates.
        d.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // Advancing the clock and calling computeScroll moves the drawer's settle animation to its
        // end, so isDrawerOpen reads false.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        d.computeScroll();
        idle();
        assertFalse(a.isFinishing());
        assertFalse(d.isDrawerOpen(GravityCompat.START));
        // With the drawer closed, back now finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
