/*
 * Robolectric tests of the CreateAccount form and its two paths. With a location fix before the
 * press, the account and shop record are created on this screen and WaitActivity opens. Without a
 * fix, the details go on to SetShopLocation and nothing is created yet. Fixes are simulated
 * through Robolectric's LocationManager shadow, and results are read back with AppTest's value
 * helper. Other cases cover the form checks on repeated presses, a creation that fails because the
 * address is already registered, and the terms link.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Creating an account with the current location, the form's checks, and the terms. */
public class CreateAccountTest extends AppTest {
    /**
     * A random address for each test instance; the failure case signs this same address up first.
     */
    private final String email = UUID.randomUUID() + "@shop.example";

    @Test
    public void withALocationFixTheAccountAndShopRecordAreCreatedThenWaitActivityOpens() {
        CreateAccount screen = open();
        // Spinner position 2 is the category stored as "Groceries", as asserted below.
        fill(screen, email, "secret1", "secret1", 2);
        ((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
        // the fix comes while the owner fills the form, before the press
        fix(LocationManager.GPS_PROVIDER);
        // Both the GPS and network providers report the same point.
        fix(LocationManager.NETWORK_PROVIDER);
        idle();

        screen.findViewById(R.id.button3).performClick();
        idle();

        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        String shop = "shopkeepers/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/";
        // The database returns numbers as Long, hence 0L. A new shop starts unapproved, with all
        // four counters at zero.
        assertEquals(0L, value(shop + "Approved"));
        assertEquals(0L, value(shop + "orderCount"));
        assertEquals(0L, value(shop + "orders/orderCount"));
        assertEquals(0L, value(shop + "newOrders/orderCount"));
        assertEquals(0L, value(shop + "cancelledOrders/orderCount"));
        // The fix's latitude 12.97 and longitude 77.59 are stored joined as "lat,lon".
        assertEquals("12.97,77.59", value(shop + "shopLocation"));
        assertEquals("Groceries", value(shop + "category"));
        assertEquals("Asha Stores", value(shop + "Shopname"));
        assertEquals(WaitActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void formChecksAndAFailedCreationKeepTheUserOnTheForm() {
        CreateAccount screen = open();
        // Spinner position 0 is not accepted as a category: the press stops with a toast and the
        // general alert.
        fill(screen, email, "secret1", "secret1", 0);
        ((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
        screen.findViewById(R.id.button3).performClick();
        idle();
        assertEquals("Select Category", ShadowToast.getTextOfLatestToast());
        assertEquals("Fill the details completly",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a second press checks the form afresh: what passed the first time is checked again
        fill(screen, email, "secret1", "secret2", 1);
        screen.findViewById(R.id.button3).performClick();
        idle();
        // The password mismatch is reported as an error on the repeat field.
        assertEquals("Please enter the same password as above",
                ((EditText) screen.findViewById(R.id.editText6)).getError().toString());
        assertEquals("one listener however often it is pressed", 1, gps().getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals("Fill the details completly",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Failed checks leave no account signed in and start no screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted(screen));

        // Registering the address and signing out first makes the form's own creation fail below.
        signUp(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        screen = open();
        fill(screen, email, "secret1", "secret1", 1);
        ((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
        fix(LocationManager.GPS_PROVIDER);
        idle();
        screen.findViewById(R.id.button3).performClick();
        idle();
        // The failure keeps the user here: nobody is signed in, nothing is under shopkeepers and
        // no screen is started.
        assertEquals("Process Failed Try again.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(value("shopkeepers"));
        assertNull(nextStarted(screen));
    }

    @Test
    public void withNoFixYetTheDetailsGoToSetShopLocationAndTheUpdatesStop() {
        CreateAccount screen = open();
        fill(screen, email, "secret1", "secret1", 2);
        ((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
        // No fix has been simulated before this press.
        screen.findViewById(R.id.button3).performClick();
        idle();

        assertEquals(SetShopLocation.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(value("shopkeepers"));
        // Once the details are handed on, no GPS request is left registered.
        assertTrue(gps().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void theTermsLinkOpensTandCShowingTheTerms() {
        CreateAccount screen = open();
        screen.findViewById(R.id.tandc).performClick();
        Intent next = nextStarted(screen);
        assertEquals(TandC.class.getName(), next.getComponent().getClassName());

        // TandC is built from the very intent that the link started.
        TandC terms = Robolectric.buildActivity(TandC.class, next).setup().get();
        String text = ((TextView) terms.findViewById(R.id.tcb)).getText().toString();
        assertTrue(text, text.contains("Return Policy is to be accepted if there is a defection in product"));
    }

    /** Opens the form with the location permissions already granted. */
    private static CreateAccount open() {
        // Permissions are granted before the activity is built, so it can register location
        // updates as it starts; the second test counts those requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CreateAccount screen = Robolectric.buildActivity(CreateAccount.class).setup().get();
        idle();
        return screen;
    }

    /**
     * Fills every text field of the form. The category is a spinner position, and position 0 is
     * rejected as no category.
     */
    private static void fill(CreateAccount screen, String email, String pw, String repeat, int category) {
        ((EditText) screen.findViewById(R.id.editText4)).setText(email);
        ((EditText) screen.findViewById(R.id.editText5)).setText(pw);
        ((EditText) screen.findViewById(R.id.editText6)).setText(repeat);
        ((EditText) screen.findViewById(R.id.editText7)).setText("Asha");
        ((EditText) screen.findViewById(R.id.editText11)).setText("1 Market Road");
        ((EditText) screen.findViewById(R.id.editText9)).setText("5550100");
        ((EditText) screen.findViewById(R.id.editText10)).setText("Asha Stores");
        ((Spinner) screen.findViewById(R.id.spc)).setSelection(category);
    }

    /**
     * The shadow of the app's LocationManager, used to inspect the location requests the screen
     * has registered.
     */
    private static ShadowLocationManager gps() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Delivers one location at 12.97, 77.59, stamped with the current time, to listeners of the
     * given provider.
     */
    private static void fix(String provider) {
        Location location = new Location(provider);
        location.setLatitude(12.97);
        location.setLongitude(77.59);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
