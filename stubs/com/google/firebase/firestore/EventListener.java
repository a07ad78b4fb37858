// Stand-in for Cloud Firestore's EventListener (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
