/*
 * A partner's offer as stored: title, price and car details as strings, with references packed
 * into one "||"-separated string that UsableOffer.toUsable splits.
 */
package quarozo.google.httpssites.taxicommun;

public class Offer {
    public String titre;
    public String prix;
    public String references;
    public String typeDeVoiture;
    public String caracteristique;

    public Offer() {
    }

    public Offer(String titre, String prix, String references, String typeDeVoiture, String caracteristique) {
        this.titre = titre;
        this.prix = prix;
        this.references = references;
        this.typeDeVoiture = typeDeVoiture;
        this.caracteristique = caracteristique;
    }
}
