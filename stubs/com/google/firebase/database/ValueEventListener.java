// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database),
// which no registry serves. Callbacks come on the main thread; see FirebaseDatabase.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
