/*
 * Drives the SignIn activity against the auth service and the shopkeepers records. It covers form
 * validation, sign-in with the right and wrong password, refusal of a user with no shop,
 * forwarding when already signed in, and the reset-password link. signInWith builds a fresh SignIn
 * for each attempt, so no errors or dialogs carry over between attempts. Tests call signOut after
 * creating a user so the screen starts without a current user.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Signing in, being forwarded while signed in, and the password-reset mail. */
public class SignInTest extends AppTest {
    /**
     * A random address per test instance, so signUp always creates a new account.
     */
    private final String email = UUID.randomUUID() + "@shop.example";

    @Test
    public void aShopkeeperSignsInAndHomeBNOpens() {
        String uid = approvedShop("Books");
        String shopEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        // Signing out first makes any forwarding come from the typed credentials, not from an
        // existing session.
        FirebaseAuth.getInstance().signOut();

        SignIn signIn = signInWith(shopEmail, "secret1");

        assertEquals(HomeBN.class.getName(), nextStarted(signIn).getComponent().getClassName());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Welcome ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAreMarkedAWrongPasswordIsShownAndANonShopkeeperIsSignedOut() {
        // With both fields empty, each field gets an error and no activity is started.
        SignIn signIn = signInWith("", "");
        assertNotNull(((EditText) signIn.findViewById(R.id.lemail)).getError());
        assertNotNull(((EditText) signIn.findViewById(R.id.lpw)).getError());
        assertNull(nextStarted(signIn));

        // This user is made with signUp rather than approvedShop; below, even the right password
        // ends in refusal and sign-out.
        signUp(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        signInWith(email, "wrong-password");
        // A wrong password shows an alert dialog and leaves no current user.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The password is wrong.", shadowOf(alert).getMessage().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        signIn = signInWith(email, "secret1");
        assertEquals("Sorry you cant login from this app", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted(signIn));
    }

    @Test
    public void openedWhileSignedInItForwardsToHomeBNOrToWaitActivityWhileAwaitingApproval() {
        String uid = approvedShop("Food");
        // With an approved shop already signed in, SignIn forwards to HomeBN without any input.
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        idle();
        assertEquals(HomeBN.class.getName(), nextStarted(signIn).getComponent().getClassName());

        // Approved set to 0 sends the same user to WaitActivity instead.
        db("shopkeepers/" + uid + "/Approved").setValue(0);
        signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        idle();
        assertEquals(WaitActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());

        // a record without a shop location: signed out and back to the form instead of a dialog for ever
        db("shopkeepers/" + uid + "/shopLocation").setValue(null);
        signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Sorry you cant login from this app", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passwordResetMarksAnEmptyEmailAndConfirmsForARegisteredOne() {
        signUp(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        EditText field = signIn.findViewById(R.id.lemail);

        // rtv with an empty email marks the field and shows no toast at all.
        signIn.findViewById(R.id.rtv).performClick();
        idle();
        assertNotNull(field.getError());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the registered email, the confirmation toast appears.
        field.setText(email);
        signIn.findViewById(R.id.rtv).performClick();
        idle();
        assertEquals("Wait for few seconds a mail will be sent to your mail-id.Click on the Link",
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a new SignIn, fills lemail and lpw, presses ebt and runs idle(), so the caller can
     * assert on the result and on what the returned screen started.
     */
    private static SignIn signInWith(String email, String password) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) signIn.findViewById(R.id.lemail)).setText(email);
        ((EditText) signIn.findViewById(R.id.lpw)).setText(password);
        signIn.findViewById(R.id.ebt).performClick();
        idle();
        return signIn;
    }
}
