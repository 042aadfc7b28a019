/*
 * Robolectric tests of HomeBN's custom action bar and bottom navigation, run against a shop record
 * seeded by AppTest's approvedShop. The bar is read through its custom view. The open and closed
 * switch is clicked and ss is checked in the database. Sign-out is confirmed through the latest
 * dialog, and each navigation item is selected in turn to check which fragment fills
 * fragment_container.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's bar (shop, address, open/closed, sign out) and bottom navigation. */
public class HomeBNTest extends AppTest {
    /**
     * Idles after setup so the shop record's read has reached the bar before any assertion.
     */
    private static HomeBN open() {
        HomeBN home = Robolectric.buildActivity(HomeBN.class).setup().get();
        idle();
        return home;
    }

    private static String bar(HomeBN home, int id) {
        // Returns the text of the view with this id inside the action bar's custom view.
        return OrdersBase.text(home.getSupportActionBar().getCustomView(), id);
    }

    @Test
    public void barShowsTheShopAndTheSwitchOpensAndClosesIt() {
        String uid = approvedShop("Books");
        HomeBN home = open();
        assertEquals("Asha Stores", bar(home, R.id.tvsn));
        assertEquals("1 Market Road", bar(home, R.id.tvsa));
        assertEquals("Opened", bar(home, R.id.tvss));
        Switch oc = home.getSupportActionBar().getCustomView().findViewById(R.id.oc);
        assertTrue(oc.isChecked());

        // Each click flips ss in the database between the text values "0" and "1", and the status
        // label changes with it.
        oc.performClick();
        idle();
        assertEquals("0", value("shopkeepers/" + uid + "/ss"));
        assertEquals("Closed", bar(home, R.id.tvss));
        oc.performClick();
        idle();
        assertEquals("1", value("shopkeepers/" + uid + "/ss"));
        assertEquals("Opened", bar(home, R.id.tvss));
    }

    /** "default" means no address yet; any ss other than "1" is closed. */
    @Test
    public void unsetAddressAndClosedShopAreShownSo() {
        String uid = approvedShop("Books");
        // Both overrides are written before the screen opens, so the first read already sees them.
        db("shopkeepers/" + uid + "/Address").setValue("default");
        db("shopkeepers/" + uid + "/ss").setValue("0");
        HomeBN home = open();
        assertEquals("Address Not Set", bar(home, R.id.tvsa));
        assertEquals("Closed", bar(home, R.id.tvss));
        assertFalse(((Switch) home.getSupportActionBar().getCustomView().findViewById(R.id.oc)).isChecked());
        // ss stays "0": showing the closed state does not flip it.
        assertEquals("0", value("shopkeepers/" + uid + "/ss"));
    }

    @Test
    public void signOutAfterYesOpensSignIn() {
        approvedShop("Books");
        HomeBN home = open();
        home.getSupportActionBar().getCustomView().findViewById(R.id.so).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SignIn.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void bottomNavigationSwapsTheFiveScreens() {
        approvedShop("Books");
        HomeBN home = open();
        assertTrue(shown(home) instanceof NewOrdersFragment);
        BottomNavigationView nav = home.findViewById(R.id.nav_view);
        // New orders is selected last, so the loop also checks the return to the screen HomeBN
        // starts on.
        int[] ids = {R.id.nav_all_orders, R.id.nav_items, R.id.nav_sales, R.id.nav_settings, R.id.nav_new_orders};
        Class<?>[] screens = {AllOrdersFragment.class, ItemsFragment.class, SalesFragment.class,
                SettingsFragment.class, NewOrdersFragment.class};
        for (int i = 0; i < ids.length; i++) {
            nav.setSelectedItemId(ids[i]);
            idle();
            assertEquals(screens[i], shown(home).getClass());
            // Each fragment's view must sit directly in fragment_container.
            assertSame(home.findViewById(R.id.fragment_container), shown(home).getView().getParent());
            assertEquals(ids[i], nav.getSelectedItemId());
        }
    }

    private static androidx.fragment.app.Fragment shown(HomeBN home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
