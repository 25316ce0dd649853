/*
 * Integer codes for a request's status, with a mapping to French labels; negative codes mean
 * refused or cancelled, zero means pending and positive codes mean approved.
 */
package quarozo.google.httpssites.taxicommun;

public class DemandeStatut {
    public static final int NON_APPROUVEE_VUE = -2;
    public static final int NON_APPROUVEE_NON_VUE = -1;
    public static final int EN_ATTENTE = 0;
    public static final int APPROUVE_NON_VUE = 1;
    public static final int APPROUVE_VUE = 2;
    public static final int APPROUVEE_PAYEE = 3;
    public static final int ANNULEE_PAR_LUTILISATEUR = -3;

    /**
     * The seen and unseen variants of a status share one label, and any unlisted code gets the
     * pending label, the same as EN_ATTENTE.
     */
    public static String toString(int statut) {
        switch (statut) {
            case NON_APPROUVEE_NON_VUE:
            case NON_APPROUVEE_VUE:
                return "Non Approuvée";
            case APPROUVE_NON_VUE:
            case APPROUVE_VUE:
                return "Approuvée en attente du paiement";
            case APPROUVEE_PAYEE:
                return "Approuvée avec paiement effectué";
            case ANNULEE_PAR_LUTILISATEUR:
                return "Annulée par l'utilisateur";
            case EN_ATTENTE:
            default:
                return "En attente";
        }
    }
}
