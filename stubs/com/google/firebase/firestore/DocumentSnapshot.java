// Stand-in for Cloud Firestore's DocumentSnapshot (in-memory, for running and testing without the service).
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    // The stored fields, or null when the document does not exist. Writes replace it, never change it.
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        return (String) value(field);
    }

    public Long getLong(String field) {
        Number number = (Number) value(field);
        return number == null ? null : number.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) value(field);
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(data), valueType);
    }

    Object value(String field) {
        return data == null ? null : data.get(field);
    }
}
