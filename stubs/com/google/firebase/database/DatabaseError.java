// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database), which no
// registry serves. The app names it in ValueEventListener.onCancelled and shows its message; the
// in-process database never cancels a listener, so no instance is ever made.
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }

    /** The error's text, which the app shows to the user. */
    public String getMessage() {
        return "The database operation was cancelled.";
    }
}
