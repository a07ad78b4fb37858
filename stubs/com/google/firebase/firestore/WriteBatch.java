// Stand-in for Cloud Firestore's WriteBatch (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<DocumentReference> refs = new ArrayList<>();
    private final List<Map<String, Object>> values = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        refs.add(documentRef);
        values.add(FirebaseFirestore.toMap(data));
        return this;
    }

    // Applies every write together.
    public Task<Void> commit() {
        firestore.write(refs, values);
        return Tasks.forResult(null);
    }
}
