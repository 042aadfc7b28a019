// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database), which no
// registry serves. It keeps one database as a tree in this process: every URL the app names,
// whatever its host, means this one tree, and the URL's path is the path in it. Like Firebase,
// callbacks are posted to the main thread and never run inside the call, writes are seen at once by
// later reads, and children come in key order (32-bit integer keys first by value, then the others
// as strings).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object LOCK = new Object();

    /** The whole database: null, a leaf value, or a TreeMap in KEY_ORDER. Guarded by LOCK. */
    private static Object tree;

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return Integer.compare(ia, ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The reference at the URL's path, e.g. "https://any.host/shopkeepers/abc" -> shopkeepers/abc. */
    @NonNull
    public DatabaseReference getReferenceFromUrl(@NonNull String url) {
        int scheme = url.indexOf("://");
        if (scheme <= 0) {
            throw new IllegalArgumentException("Not a database URL: " + url);
        }
        String rest = url.substring(scheme + 3);
        int end = indexOfAny(rest, "?#");
        if (end >= 0) rest = rest.substring(0, end);
        int slash = rest.indexOf('/');
        String path = slash < 0 ? "" : String.join("/", split(rest.substring(slash)));
        return new DatabaseReference(path);
    }

    // ---- the tree, used by DatabaseReference and DataSnapshot ----

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        return parts.toArray(new String[0]);
    }

    static void write(String path, Object value) {
        Object newValue = normalize(value);
        String[] parts = split(path);
        synchronized (LOCK) {
            tree = put(tree, parts, 0, newValue);
        }
    }

    static void read(String path, ValueEventListener callback) {
        String[] parts = split(path);
        synchronized (LOCK) {
            post(callback, snapshot(parts));
        }
    }

    /** A deep copy: maps are copied, leaves are immutable. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    private static DataSnapshot snapshot(String[] parts) {
        return new DataSnapshot(parts.length == 0 ? null : parts[parts.length - 1], copy(at(tree, parts)));
    }

    private static void post(final ValueEventListener callback, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onDataChange(snapshot);
            }
        });
    }

    private static Object at(Object node, String[] parts) {
        for (int i = 0; i < parts.length && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(parts[i]) : null;
        }
        return node;
    }

    /** Puts value at parts[i..] under node and returns the new node (null when left empty). */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] parts, int i, Object value) {
        if (i == parts.length) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(parts[i]), parts, i + 1, value);
        if (child == null) map.remove(parts[i]); else map.put(parts[i], child);
        return map.isEmpty() ? null : map;
    }

    /** Turns a value given to setValue into what the tree keeps. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new IllegalArgumentException("NaN and infinite numbers can't be stored");
            }
            if (d == Math.rint(d) && Math.abs(d) <= 9007199254740992d) return (long) d;
            return d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String) || split((String) e.getKey()).length != 1) {
                    throw new IllegalArgumentException("A map key must be a non-empty string without '/': " + e.getKey());
                }
                Object v = normalize(e.getValue());
                if (v != null) out.put((String) e.getKey(), v);
            }
            return out.isEmpty() ? null : out;
        }
        throw new IllegalArgumentException("This stand-in can't store a " + value.getClass().getName());
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) return i;
        }
        return -1;
    }
}
