/*
 * Covers the sign-up path where CreateAccount does not create the account itself but starts
 * SetShopLocation with the entered details. fromCreateAccount fills the form and checks that the
 * started activity is SetShopLocation carrying the email, with nobody signed in yet. It then
 * builds that activity from the same intent. With a typed location, the tests expect an auth user,
 * a shopkeepers record with Approved 0 and a move to WaitActivity. With an empty field, they
 * expect nothing to be created.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Without the current location, CreateAccount hands the details to SetShopLocation, which creates the account. */
public class SetShopLocationTest extends AppTest {
    /**
     * A random address per test instance, so each run signs up a fresh account.
     */
    private final String email = UUID.randomUUID() + "@shop.example";

    @Test
    public void theEnteredLocationBecomesTheShopsAndTheAccountIsCreated() {
        SetShopLocation screen = fromCreateAccount();
        ((EditText) screen.findViewById(R.id.sloc)).setText("12.97,77.59");
        screen.findViewById(R.id.sbt).performClick();
        idle();

        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        String shop = "shopkeepers/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/";
        assertEquals("12.97,77.59", value(shop + "shopLocation"));
        // A new shop starts with Approved as the number 0, read back as a Long.
        assertEquals(0L, value(shop + "Approved"));
        // The category expected from the spinner selection made in fromCreateAccount.
        assertEquals("Books", value(shop + "category"));
        assertEquals("Lata Books", value(shop + "Shopname"));
        assertEquals("Lata", value(shop + "Name"));
        assertEquals(WaitActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void anEmptyLocationIsMarkedAndNothingIsCreated() {
        SetShopLocation screen = fromCreateAccount();
        screen.findViewById(R.id.sbt).performClick();
        idle();

        // An empty location gets a field error and stops the flow before any auth user, database
        // record or next activity exists.
        assertNotNull(((EditText) screen.findViewById(R.id.sloc)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(value("shopkeepers"));
        assertNull(nextStarted(screen));
    }

    /** Fills CreateAccount with "use my current location" unchecked and opens what it starts. */
    private SetShopLocation fromCreateAccount() {
        // Location permissions are granted before the form is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CreateAccount form = Robolectric.buildActivity(CreateAccount.class).setup().get();
        ((EditText) form.findViewById(R.id.editText4)).setText(email);
        ((EditText) form.findViewById(R.id.editText5)).setText("secret1");
        ((EditText) form.findViewById(R.id.editText6)).setText("secret1");
        ((EditText) form.findViewById(R.id.editText7)).setText("Lata");
        ((EditText) form.findViewById(R.id.editText11)).setText("2 Hill Street");
        ((EditText) form.findViewById(R.id.editText9)).setText("5550111");
        ((EditText) form.findViewById(R.id.editText10)).setText("Lata Books");
        ((Spinner) form.findViewById(R.id.spc)).setSelection(1);
        form.findViewById(R.id.button3).performClick();
        idle();
        Intent next = nextStarted(form);
        assertEquals(SetShopLocation.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("email"));
        // No auth user exists at this point; the account is only created once SetShopLocation is
        // submitted.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The started intent itself builds SetShopLocation, so the screen receives exactly the
        // extras CreateAccount put in.
        return Robolectric.buildActivity(SetShopLocation.class, next).setup().get();
    }
}
