/*
 * A booking request: its pickup point, its city, its start and end date and hour as strings,
 * whether a driver is included, a message and a DemandeStatut code.
 */
package quarozo.google.httpssites.taxicommun;

public class Demande {
    public double lat;
    public double lng;
    public int statut;
    public String heureFin;
    public String dateFin;
    public String message;
    public boolean avecChauffeur;
    public String dateDebut;
    public String heureDebut;
    public String ville;
    /**
     * Delegates with status 0, which is DemandeStatut.EN_ATTENTE.
     */
    public Demande(String dateDebut, String dateFin, String heureDebut, String heureFin, boolean avecChauffeur, double lat, double lng, String ville) {
        this(dateDebut, dateFin, heureDebut, heureFin, avecChauffeur, lat, lng, 0,ville);
    }

    /**
     * Neither constructor sets message, so it stays null until assigned.
     */
    public Demande(String dateDebut, String dateFin, String heureDebut, String heureFin, boolean avecChauffeur, double lat, double lng, int stat,String ville) {
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.heureDebut = heureDebut;
        this.heureFin = heureFin;
        this.lat = lat;
        this.lng = lng;
        this.avecChauffeur = avecChauffeur;
        this.statut = stat;
        this.ville = ville;
    }

    /**
     * VirementUtils.prix later parses dateDebut and dateFin as dd/MM/yyyy.
     */
    public Demande() {
    }
}
