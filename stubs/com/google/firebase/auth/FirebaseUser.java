// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication), which no registry
// serves: one account kept by FirebaseAuth in this process.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String passwordHash;
    private String displayName;

    FirebaseUser(String uid, String email, String passwordHash) {
        this.uid = uid;
        this.email = email;
        this.passwordHash = passwordHash;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /** Removes this account; if it is the signed-in user, nobody is signed in afterwards. */
    @NonNull
    public Task<Void> delete() {
        if (!FirebaseAuth.getInstance().remove(this)) {
            return Tasks.forException(new Exception("This account no longer exists."));
        }
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        if (!FirebaseAuth.getInstance().exists(this)) {
            return Tasks.forException(new Exception("This account no longer exists."));
        }
        if (request.displayNameSet) {
            synchronized (this) {
                displayName = request.displayName;
            }
        }
        return Tasks.forResult(null);
    }
}
