package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's e-mail provider.
 */
public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password, null);
    }
}
