// Stand-in for Cloud Firestore's CollectionReference (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

import com.google.firebase.firestore.r0.z;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    // An automatic id of 20 letters and digits.
    public DocumentReference document() {
        return document(z.autoId());
    }
}
