package quarozo.google.httpssites.taxicamer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.List;

import quarozo.google.httpssites.taxicommun.User;

/**
 * What every screen test shares: no one signed in and an empty database at the start, the main
 * looper run on demand, and a signed-in customer whose profile is stored as the app stores it.
 */
public abstract class TestSupport {
    private static int accounts;

    /** Each test is a new process: the last test's screens no longer listen to the database. */
    @Before
    public void resetFirebase() throws Exception {
        Field listenings = DatabaseReference.class.getDeclaredField("LISTENINGS");
        listenings.setAccessible(true);
        ((List<?>) listenings.get(null)).clear();
        FirebaseAuth.getInstance().signOut();
        db().setValue(null);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Signs in a new e-mail account, verified or not, named name, with users/<uid> stored. */
    public static FirebaseUser signIn(String name, boolean verified) {
        String email = "client" + (++accounts) + "@test.cm";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        if (verified) FirebaseAuth.getInstance().markEmailVerified(email);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        db().child("users").child(user.getUid()).setValue(new User(name, email, "699000000"));
        idle();
        return user;
    }

    /** The value stored at path, read through the database API, or null. */
    public static <T> T read(String path, Class<T> type) {
        return snapshot(path).getValue(type);
    }

    /** A snapshot of path, read through the database API. */
    public static DataSnapshot snapshot(String path) {
        final DataSnapshot[] got = new DataSnapshot[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                got[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return got[0];
    }
}
