// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database), which no
// registry serves. A snapshot is a deep copy of the value at one path, taken when the event was made.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value; // String, Long, Double, Boolean, a key-ordered Map, or null

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last part of this snapshot's path; null at the root. */
    public String getKey() {
        return key;
    }

    /** String, Long, Double or Boolean; a Map (in key order) for a subtree; null where nothing is. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public DataSnapshot child(String path) {
        String[] parts = FirebaseDatabase.split(path);
        Object v = value;
        for (String part : parts) {
            v = (v instanceof Map) ? ((Map<?, ?>) v).get(part) : null;
        }
        return new DataSnapshot(parts.length == 0 ? key : parts[parts.length - 1], v);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /** The direct children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
