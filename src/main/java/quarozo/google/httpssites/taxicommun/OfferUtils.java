/*
 * Looks up a partner in the "users" node of the Firebase Realtime Database and writes its agency
 * name into a TextView once the single asynchronous read completes.
 */
package quarozo.google.httpssites.taxicommun;

import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OfferUtils {

    /**
     * partnerId is used as a key under "users". The TextView is cleared when no such user exists.
     */
    public static void loadAgence(String partnerId, final TextView t) {
        // The listener is removed after its first value, so later changes to the user do not
        // update the TextView.
        FirebaseDatabase.getInstance().getReference().child("users").child(partnerId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User part = dataSnapshot.getValue(User.class);
                if (part == null) t.setText("");
                else {
                    t.setText("Agence : " + part.username);
                }

            }

            // On a cancelled read the TextView is left unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
