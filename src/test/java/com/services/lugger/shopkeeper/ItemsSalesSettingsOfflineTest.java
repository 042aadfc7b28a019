/*
 * Checks that with no active network the Items, Sales and Settings screens each show a connection
 * alert instead of loading. The network is removed through Robolectric's ConnectivityManager
 * shadow before HomeBN is built. alertOn selects a screen and returns the message of the dialog it
 * newly showed.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The Items, Sales and Settings screens: without a network they alert instead of querying. */
public class ItemsSalesSettingsOfflineTest extends AppTest {
    private HomeBN home;

    @Test
    public void eachScreenShowsTheConnectionAlertInsteadOfQuerying() {
        String uid = approvedShop("Books");
        // An item exists in the database, so the empty list below shows that no query filled it.
        db("shopkeepers/" + uid + "/Items/Apple").setValue(Map.of("minimunquantity", "1", "units", "Kg",
                "stock", 1, "priceperquantity", Map.of("price", "50", "quantity", "1")));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, any connectivity check sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        home = Robolectric.buildActivity(HomeBN.class).setup().get();
        idle();

        assertEquals("Please Check your Data Connection", alertOn(R.id.nav_items));
        assertEquals(0, ((ListView) home.findViewById(R.id.lvitems)).getCount());
        assertEquals("Please Check your Data Connection", alertOn(R.id.nav_sales));
        assertEquals("Please Check your Data Connection", alertOn(R.id.nav_settings));
        assertEquals("", ((TextView) home.findViewById(R.id.sn)).getText().toString());
    }

    /** Opens a screen from the bottom navigation and returns the message of the dialog it showed. */
    private String alertOn(int navItem) {
        // Noted first so that an alert left from an earlier screen is not taken for this one's.
        Dialog before = ShadowDialog.getLatestDialog();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(navItem);
        idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotSame(before, alert);
        assertTrue(alert.isShowing());
        // android.R.id.message is the platform id of an AlertDialog's message text.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
