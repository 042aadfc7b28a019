// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication), which no registry
// serves. Accounts are kept in this process, keyed by e-mail address (case ignored); passwords are
// kept only as salted hashes. No mail leaves this machine. Task listeners run on the main thread,
// as with the real service.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Registers a new account and signs it in. */
    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = key(email);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            // Failures here and in the other calls are plain Exception with fixed text, whereas
            // the real FirebaseAuth fails with FirebaseAuthException subclasses such as
            // FirebaseAuthUserCollisionException, so checks on the exception's type never match.
            return Tasks.forException(new Exception("The e-mail address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new Exception("The password must have at least 6 characters."));
        }
        if (accounts.containsKey(key)) {
            return Tasks.forException(new Exception("The e-mail address is already used by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        FirebaseUser user = new FirebaseUser(uid, key, hash(uid, password));
        accounts.put(key, user);
        currentUser = user;
        // Tasks.forResult gives a task that is already complete when returned, whereas the real
        // call completes later, after a server round trip.
        return Tasks.forResult(new AuthResult());
    }

    @NonNull
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        FirebaseUser user = accounts.get(key(email));
        if (user == null) {
            return Tasks.forException(new Exception("There is no account for this e-mail address."));
        }
        if (!user.passwordHash.equals(hash(user.getUid(), password))) {
            return Tasks.forException(new Exception("The password is wrong."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Succeeds for a registered e-mail address; no mail is sent from this stand-in. */
    @NonNull
    public synchronized Task<Void> sendPasswordResetEmail(@NonNull String email) {
        if (!accounts.containsKey(key(email))) {
            return Tasks.forException(new Exception("There is no account for this e-mail address."));
        }
        return Tasks.forResult(null);
    }

    synchronized boolean exists(FirebaseUser user) {
        return accounts.get(user.getEmail()) == user;
    }

    synchronized boolean remove(FirebaseUser user) {
        if (!exists(user)) return false;
        accounts.remove(user.getEmail());
        if (currentUser == user) currentUser = null;
        return true;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
