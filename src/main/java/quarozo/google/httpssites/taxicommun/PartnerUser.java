/*
 * A partner account as read from the "users" node, carrying the payment method and contact details
 * that VirementUtils shows in the payment dialog.
 */
package quarozo.google.httpssites.taxicommun;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Stored properties with no matching field here are skipped when the record is read.
 */
@IgnoreExtraProperties
public class PartnerUser {

    public String username;
    public String email;
    public String phoneNumber;
    public String paiement;
    public long type;

    public PartnerUser() {
    }

    public PartnerUser(String username, String email, String phoneNumber, String paiement) {
        this.username = username;
        this.email = email;
        this.paiement = paiement;
        this.phoneNumber = phoneNumber;
        // New partners always start with type 0.
        this.type = 0;
    }

}
