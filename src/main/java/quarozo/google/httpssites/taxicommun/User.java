package quarozo.google.httpssites.taxicommun;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A user's profile under users/<uid>. Properties in the snapshot that this class lacks are ignored.
 */
@IgnoreExtraProperties
public class User {

    public String username;
    public String email;
    public String phoneNumber;
    public String validState;

    public User() {
    }

    public User(String username, String email, String phoneNumber) {
        this.username = username;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

}
