/*
 * Flattens a raw Offer and its Demande into a display-ready object. toUsable also splits the
 * offer's "||"-separated reference string into at most three slots, and getStatut maps a
 * DemandeStatut code to a label and a text colour.
 */
package quarozo.google.httpssites.taxicamer.utils;

import android.graphics.Color;

import quarozo.google.httpssites.taxicommun.Demande;
import quarozo.google.httpssites.taxicommun.DemandeStatut;
import quarozo.google.httpssites.taxicommun.Offer;

import java.util.ArrayList;

public class UsableOffer {
    public String offerId;
    public Demande demande;
    public String titre;
    public String prix;
    public String partnerId;
    public String[] references;
    public String typeDeVoiture;
    public String caracteristique;

    private UsableOffer() {

    }

    public static UsableOffer toUsable(Offer raw, Demande demande, String partnerId, String offerId) {
        UsableOffer ret = new UsableOffer();
        ret.partnerId = partnerId;
        ret.demande = demande;
        ret.titre = raw.titre;
        ret.offerId = offerId;
        ret.prix = raw.prix;
        ret.caracteristique = raw.caracteristique;
        ret.typeDeVoiture = raw.typeDeVoiture;

        ArrayList<String> refs = new ArrayList<>(3);
        // This loop consumes raw.references in place, so afterwards the caller's Offer keeps only
        // the text after the last "||". For "a||b||c||d", the list becomes a, b, c, and the
        // trailing "d" is added below.
        while (raw.references.contains("||")) {
            refs.add(raw.references.substring(0, raw.references.indexOf("||")));
            raw.references = raw.references.substring(raw.references.indexOf("||") + 2);
        }
        // A trailing "||" leaves an empty remainder, which is not added, but empty segments
        // between separators such as "a||||b" are kept as "".
        if (!raw.references.isEmpty()) refs.add(raw.references);

        // Always three slots; slots with no reference stay null, and references past the third
        // are dropped.
        ret.references = new String[3];
        if (refs.size() > 0)
            refs.subList(0, Math.min(3, refs.size())).toArray(ret.references);
        return ret;
    }

    public static Statut getStatut(int statut) {
        Statut ret = new Statut();
        ret.s = DemandeStatut.toString(statut);
        // Negative (refused or cancelled) codes are red, 0 (pending) is black, and positive
        // (approved) codes are blue.
        if (statut < 0) ret.color = Color.RED;
        else if (statut == 0)
            ret.color = Color.BLACK;
        else ret.color = Color.BLUE;
        return ret;

    }

    public static class Statut {
        public String s;
        public int color;
    }
}
