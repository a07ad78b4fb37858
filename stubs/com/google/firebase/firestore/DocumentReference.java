// Stand-in for Cloud Firestore's DocumentReference (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    // The path of the collection holding this document.
    final String parent;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String parent, String id) {
        this.firestore = firestore;
        this.parent = parent;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, parent + "/" + id + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.documents(parent).get(id)));
    }

    /**
     * The source is ignored: every read comes from the in-memory store, where Firestore reads only
     * its cache or only the server as asked.
     */
    public Task<DocumentSnapshot> get(Source source) {
        return get();
    }

    public Task<Void> set(Object data) {
        return write(FirebaseFirestore.toMap(data));
    }

    // Merges the fields into the stored document; a missing document fails with NOT_FOUND.
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> stored = firestore.documents(parent).get(id);
        if (stored == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + parent + "/" + id,
                    FirebaseFirestoreException.Code.NOT_FOUND));
        }
        Map<String, Object> merged = new LinkedHashMap<>(stored);
        merged.putAll(FirebaseFirestore.toMap(data));
        return write(merged);
    }

    public Task<Void> delete() {
        return write(null);
    }

    private Task<Void> write(Map<String, Object> data) {
        firestore.write(Collections.singletonList(this), Collections.singletonList(data));
        return Tasks.forResult(null);
    }
}
