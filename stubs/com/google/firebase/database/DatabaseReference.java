// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database), which
// no registry serves. A reference is a path in the one in-process tree kept by FirebaseDatabase.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final String path; // "" for the root, else segments joined by '/'

    DatabaseReference(String path) {
        this.path = path;
    }

    /** The reference at a path below this one; the path may hold '/'. */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        String rest = String.join("/", FirebaseDatabase.split(pathString));
        if (rest.isEmpty()) {
            throw new IllegalArgumentException("Can't pass an empty path to child()");
        }
        return new DatabaseReference(path.isEmpty() ? rest : path + "/" + rest);
    }

    /**
     * Replaces the value here: null deletes the node, a Map becomes a subtree, whole numbers are
     * kept as Long and other numbers as Double. Later reads see the write at once.
     */
    @NonNull
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    /** Posts one snapshot of the current value to the main thread. */
    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        FirebaseDatabase.read(path, listener);
    }
}
