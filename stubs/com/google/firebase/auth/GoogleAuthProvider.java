package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's Google provider: only the ID token is used.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(null, null, idToken);
    }
}
