package com.services.lugger.shopkeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Shared set-up for the app's tests: an empty database, nobody signed in, FirebaseApp started as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DB = "https://test.example/";

    @Before
    public void resetBackend() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        FirebaseAuth.getInstance().signOut();
        db("").setValue(null);
        idle();
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReferenceFromUrl(DB + path);
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (background threads may still be posting). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(50);
        }
    }

    /** Creates an account (signed in afterwards) and returns its uid. */
    protected static String signUp(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A signed-in, approved shopkeeper with the given category; returns its uid. */
    protected static String approvedShop(String category) {
        String uid = signUp(UUID.randomUUID() + "@shop.example", "secret1");
        Map<String, Object> shop = new HashMap<>();
        shop.put("Name", "Asha");
        shop.put("Address", "1 Market Road");
        shop.put("Phone", "5550100");
        shop.put("email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        shop.put("Shopname", "Asha Stores");
        shop.put("shopLocation", "12.97,77.59");
        shop.put("category", category);
        shop.put("ss", "1");
        shop.put("hd", 1);
        shop.put("deldis", "5");
        shop.put("rs", "20");
        db("shopkeepers/" + uid).setValue(shop);
        return uid;
    }

    /** The value now at a path, read as the app reads it. */
    protected static Object value(String path) {
        final Object[] out = {null};
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
