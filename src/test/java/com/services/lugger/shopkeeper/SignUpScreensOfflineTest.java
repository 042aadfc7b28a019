/*
 * Cuts the network once, then opens the entry screens in turn: SignIn, CreateAccount,
 * SetShopLocation and WaitActivity. The first three must answer their submit button with a "No
 * Network Established" alert and start nothing. SetShopLocation is built straight from an intent
 * carrying email, pswd and curloc, so it does not depend on CreateAccount getting through. The
 * account is created with signUp before the network goes, giving the sign-in attempt real
 * credentials. WaitActivity comes last, after approvedShop, and must show the data-connection
 * dialog while keeping the user signed in.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/** The sign-in and sign-up screens offline: each shows its alert and queries nothing. */
public class SignUpScreensOfflineTest extends AppTest {
    /**
     * A random address, so signUp always creates a new account.
     */
    private final String email = UUID.randomUUID() + "@shop.example";

    @Test
    public void offlineEachScreenShowsItsAlertInsteadOfQuerying() {
        signUp(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) signIn.findViewById(R.id.lemail)).setText(email);
        ((EditText) signIn.findViewById(R.id.lpw)).setText("secret1");
        assertAlertOnClick(signIn, R.id.ebt);
        // Even valid credentials leave no current user when offline.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Permissions are granted before CreateAccount is built; the form stays empty, and the
        // offline alert is still what the click shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CreateAccount form = Robolectric.buildActivity(CreateAccount.class).setup().get();
        assertAlertOnClick(form, R.id.button3);

        Intent details = new Intent(RuntimeEnvironment.getApplication(), SetShopLocation.class)
                .putExtra("email", email).putExtra("pswd", "secret1").putExtra("curloc", "12.97,77.59");
        SetShopLocation location = Robolectric.buildActivity(SetShopLocation.class, details).setup().get();
        assertAlertOnClick(location, R.id.sbt);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Neither an auth user nor any shopkeepers data exists after the offline submit.
        assertNull(value("shopkeepers"));

        String uid = approvedShop("Books");
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        idle();
        // WaitActivity's dialog carries a different message from the other three screens, so it is
        // read from the dialog's message view instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please Check your Data Connection",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(nextStarted(wait));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /**
     * Clicks the button, then requires the latest alert to carry the network message and no
     * activity to have been started; all three form screens share this check.
     */
    private static void assertAlertOnClick(Activity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
        assertEquals("No Network Established",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted(screen));
    }
}
