// Stand-in for Cloud Firestore's Source (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER, CACHE
}
