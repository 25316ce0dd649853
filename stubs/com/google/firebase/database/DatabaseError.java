package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's error, given to ValueEventListener.onCancelled.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
