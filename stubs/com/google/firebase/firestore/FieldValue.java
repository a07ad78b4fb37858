// Stand-in for Cloud Firestore's FieldValue (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

public abstract class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
    };

    FieldValue() {
    }

    // Replaced by the time of the write when stored.
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
