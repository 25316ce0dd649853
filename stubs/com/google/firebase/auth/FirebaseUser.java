/*
 * Holds one account's identity. Profile updates, verification mails and reauthentication are
 * answered on the main looper, and the display name changes only when the posted update runs.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stand-in for Firebase Authentication's user: one object per account, shared by every sign-in.
 */
public class FirebaseUser {

    /**
     * The uid is random for each account and is lost with the process.
     */
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String email;
    final String password;
    String googleId;
    private String displayName;
    boolean emailVerified;

    FirebaseUser(String email, String password, String displayName, boolean emailVerified) {
        this.email = email;
        this.password = password;
        this.displayName = displayName;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * No mail leaves: FirebaseAuth.markEmailVerified stands for following its link.
     */
    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() {
                Log.i("FirebaseAuth", "Mail de vérification pour " + email);
                return null;
            }
        });
    }

    public Task<Void> reauthenticate(final AuthCredential credential) {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (FirebaseAuth.userOf(credential) != FirebaseUser.this)
                    throw new Exception("The supplied credentials do not correspond to the previously signed in user.");
                return null;
            }
        });
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() {
                displayName = request.displayName;
                return null;
            }
        });
    }
}
