// Stand-in for Cloud Firestore's FirebaseFirestore (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;


import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One database for the process. All its state lives in the instance, so dropping the instance
 * starts an empty database.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    // Collection path ("Togo/Produit/List") to its documents by id, kept in id order.
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    TreeMap<String, Map<String, Object>> documents(String collectionPath) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }

    /**
     * Stores each document (a null value deletes it) with server timestamps set to this write's
     * time, then tells the listeners of every collection touched.
     */
    void write(List<DocumentReference> refs, List<Map<String, Object>> values) {
        Date now = new Date();
        Set<String> touched = new HashSet<>();
        for (int i = 0; i < refs.size(); i++) {
            DocumentReference ref = refs.get(i);
            if (values.get(i) == null) {
                documents(ref.parent).remove(ref.getId());
            } else {
                documents(ref.parent).put(ref.getId(), (Map<String, Object>) convert(values.get(i), now));
            }
            touched.add(ref.parent);
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            if (touched.contains(listener.query.path)) {
                listener.deliver();
            }
        }
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> eventListener) {
        Listener listener = new Listener(query, eventListener);
        listeners.add(listener);
        listener.deliver();
        return listener;
    }

    /** A copy of the data to store (the app writes maps). */
    static Map<String, Object> toMap(Object data) {
        return (Map<String, Object>) convert(data, null);
    }

    /**
     * Copies a value as Firestore stores it: whole numbers as Long, floats as Double, the server
     * timestamp as the given time (kept as is while now is null).
     */
    static Object convert(Object value, Date now) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof FieldValue) {
            return now == null ? value : new Date(now.getTime());
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put((String) entry.getKey(), convert(entry.getValue(), now));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(convert(item, now));
            }
            return copy;
        }
        return value;
    }

    private class Listener implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> eventListener;

        Listener(Query query, EventListener<QuerySnapshot> eventListener) {
            this.query = query;
            this.eventListener = eventListener;
        }

        // Runs the query on the main thread when the message is handled, unless removed by then.
        void deliver() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listeners.contains(Listener.this)) {
                    eventListener.onEvent(query.run(), null);
                }
            });
        }

        @Override
        public void remove() {
            listeners.remove(this);
        }
    }
}
