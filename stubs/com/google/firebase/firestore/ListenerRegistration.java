// Stand-in for Cloud Firestore's ListenerRegistration (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
