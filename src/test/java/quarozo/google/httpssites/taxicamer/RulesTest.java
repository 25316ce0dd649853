/*
 * Unit tests pin the program's plain helpers: the text validators at their edges, the rental price
 * and payment labels from VirementUtils, the status labels and colours, and how UsableOffer splits
 * an offer's references. The private builder fixes every other field of the offer and request, so
 * each assertion varies only what it checks.
 */
package quarozo.google.httpssites.taxicamer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

import quarozo.google.httpssites.taxicamer.utils.MyTextUtils;
import quarozo.google.httpssites.taxicamer.utils.UsableOffer;
import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.DemandeStatut;
import quarozo.google.httpssites.taxicommun.Offer;
import quarozo.google.httpssites.taxicommun.VirementUtils;

public class RulesTest {

    /**
     * Builds a UsableOffer at 5000 per day for partner "p1" and offer "o1"; only the references
     * and the two dates vary.
     */
    private static UsableOffer offer(String refs, String debut, String fin) {
        return UsableOffer.toUsable(new Offer("Rav4", "5000", refs, "4x4", "clim"), new Demande(debut, fin, "08:00", "18:00", true, 0, 0, "Douala"), "p1", "o1");
    }

    // Text checks at their edges
    @Test
    public void textChecks() {
        assertTrue(MyTextUtils.isValidNumber("+237 699"));
        // The empty string passes as a number, while an empty or blank name fails below.
        assertTrue(MyTextUtils.isValidNumber(""));
        assertFalse(MyTextUtils.isValidNumber("69a"));
        assertTrue(MyTextUtils.isEmailAdress("a@b.cm"));
        assertFalse(MyTextUtils.isEmailAdress("a@bcm"));
        assertFalse(MyTextUtils.isEmailAdress("ab.cm"));
        assertFalse(MyTextUtils.isEmailAdress(null));
        assertFalse(MyTextUtils.isValidName(null));
        assertFalse(MyTextUtils.isValidName(""));
        assertFalse(MyTextUtils.isValidName("  "));
        assertTrue(MyTextUtils.isValidName(" a"));
        assertFalse(MyTextUtils.isValidPassword("12345"));
        assertTrue(MyTextUtils.isValidPassword("123456"));
        assertFalse(MyTextUtils.isReservationValid("ab'''"));
        assertTrue(MyTextUtils.isReservationValid("a''b"));
        assertFalse(MyTextUtils.isReservationValid("   "));
        // The probes sit just outside the digit range in ASCII: '/' comes right before '0' and ':'
        // right after '9'.
        assertTrue(MyTextUtils.isNumber('0') && MyTextUtils.isNumber('9'));
        assertFalse(MyTextUtils.isNumber('/') || MyTextUtils.isNumber(':'));
    }

    // Inclusive day count times the daily price, and the payment method's name
    @Test
    public void virement() {
        assertEquals(5000, VirementUtils.prix(offer("", "01/06/2024", "01/06/2024")));
        // Across the month end, 30 June, 1 July and 2 July make 3 days, and 3 × 5000 = 15000, so
        // both end days count.
        assertEquals(15000, VirementUtils.prix(offer("", "30/06/2024", "02/07/2024")));
        // A start date that does not parse gives -1 instead of throwing.
        assertEquals(-1, VirementUtils.prix(offer("", "demain", "02/07/2024")));
        assertEquals("MTN Money", VirementUtils.typeToString("MTN Money"));
        assertEquals("Orange Money", VirementUtils.typeToString("Orange Money"));
        // Any type other than the two mobile-money names, null included, gives the bank transfer
        // label.
        assertEquals("Virement Bancaire", VirementUtils.typeToString("Afriland 10005"));
        assertEquals("Virement Bancaire", VirementUtils.typeToString(null));
    }

    // Status labels, colours by sign, and the split of the references
    @Test
    public void statutsAndReferences() {
        String[] labels = {"Annulée par l'utilisateur", "Non Approuvée", "Non Approuvée", "En attente",
                "Approuvée en attente du paiement", "Approuvée en attente du paiement", "Approuvée avec paiement effectué", "En attente"};
        // i runs from -3 to 4 and reads labels[i + 3]: -3 is the user's cancellation, -2 and -1
        // not approved, 0 pending, 1 and 2 approved awaiting payment, 3 paid, and 4 gives the
        // pending label again.
        for (int i = -3; i <= 4; i++)
            assertEquals(labels[i + 3], DemandeStatut.toString(i));
        // Here -1 is red, 0 black and 1 blue, and getStatut also carries the label in s.
        assertEquals(Color.RED, UsableOffer.getStatut(-1).color);
        assertEquals(Color.BLACK, UsableOffer.getStatut(0).color);
        assertEquals(Color.BLUE, UsableOffer.getStatut(1).color);
        assertEquals("Non Approuvée", UsableOffer.getStatut(-2).s);
        // The references string is split on "||" into three slots.
        UsableOffer o = offer("a||b||c", "01/06/2024", "01/06/2024");
        assertArrayEquals(new String[]{"a", "b", "c"}, o.references);
        assertEquals("p1", o.partnerId);
        assertEquals("o1", o.offerId);
        // A single reference, or one followed by an empty part, leaves the unused slots null
        // rather than empty, and the array still has three slots.
        assertArrayEquals(new String[]{"a", null, null}, offer("a", "", "").references);
        assertArrayEquals(new String[]{"a", null, null}, offer("a||", "", "").references);
    }
}
