/*
 * Signs accounts up and in against a static in-memory list and sets the current user only when the
 * main looper runs the posted task. A failed call leaves the current user as it was.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Firebase Authentication: the accounts live in memory for the process, and each call
 * is answered later on the main looper.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final List<FirebaseUser> USERS = new ArrayList<>();
    private static FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public void signOut() {
        current = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return signIn(EmailAuthProvider.getCredential(email, password), true);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn(EmailAuthProvider.getCredential(email, password), false);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential, false);
    }

    /**
     * Stand-in only: stands for the user following the link of the verification mail.
     */
    public void markEmailVerified(String email) {
        find(email).emailVerified = true;
    }

    private Task<AuthResult> signIn(final AuthCredential credential, final boolean create) {
        return later(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                current = create ? create(credential.email, credential.password) : userOf(credential);
                return new AuthResult(current);
            }
        });
    }

    private static FirebaseUser create(String email, String password) throws Exception {
        // This pattern check is the stub's own; Firebase Authentication validates addresses on its
        // servers.
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Exception("The email address is badly formatted.");
        if (password.length() < 6)
            throw new Exception("The given password is invalid. [ Password should be at least 6 characters ]");
        if (find(email) != null)
            throw new Exception("The email address is already in use by another account.");
        FirebaseUser user = new FirebaseUser(email, password, null, false);
        USERS.add(user);
        return user;
    }

    /**
     * The account an e-mail credential opens, or the one a Google ID token names (its payload read,
     * its signature not checked), created at its first sign-in.
     */
    static FirebaseUser userOf(AuthCredential credential) throws Exception {
        if (credential.idToken == null) {
            FirebaseUser user = find(credential.email);
            if (user == null)
                throw new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
            if (!credential.password.equals(user.password))
                throw new Exception("The password is invalid or the user does not have a password.");
            return user;
        }
        String payload = credential.idToken.split("\\.")[1];
        JSONObject claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), "UTF-8"));
        String sub = claims.getString("sub");
        for (FirebaseUser user : USERS) {
            if (sub.equals(user.googleId))
                return user;
        }
        FirebaseUser user = new FirebaseUser(claims.optString("email"), null, claims.optString("name"), true);
        user.googleId = sub;
        USERS.add(user);
        return user;
    }

    private static FirebaseUser find(String email) {
        for (FirebaseUser user : USERS) {
            if (user.getEmail().equalsIgnoreCase(email))
                return user;
        }
        return null;
    }

    static <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
