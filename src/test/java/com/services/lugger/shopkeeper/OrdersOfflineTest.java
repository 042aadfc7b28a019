/*
 * Checks that, with the active network cleared, the order lists in HomeBN and the OrderDetails
 * screen show the data-connection alert and stay empty. A shop, a customer and two orders are
 * seeded first, so an empty list comes from the missing network and not from missing data. The
 * screens are walked in a fixed order. First come the two tabs under fragment_container2, then the
 * two tabs of the all-orders fragment's child container fragment_container1, then OrderDetails for
 * order A1.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The order screens with no network: each tells so and lists nothing. */
public class OrdersOfflineTest extends OrdersBase {
    /**
     * Must equal the dialog's message text exactly, since alert() compares the whole string.
     */
    private static final String ALERT = "Please Check your Data Connection";

    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Checks the alert, then resets ShadowDialog so the next screen's check cannot pass on this
     * same dialog, then requires the list's adapter to hold zero rows.
     */
    private static void assertOfflineList(Fragment tab, int listId) {
        assertEquals(ALERT, alert());
        ShadowDialog.reset();
        assertEquals(0, ((ListView) tab.getView().findViewById(listId)).getAdapter().getCount());
    }

    /**
     * Selects tab index 1 of the tal tab layout found in HomeBN; the test uses it for both the
     * home section and the all-orders section.
     */
    private static void selectTab(HomeBN home) {
        ((TabLayout) home.findViewById(R.id.tal)).getTabAt(1).select();
        idle();
    }

    @Test
    public void orderScreensShowTheAlertInsteadOfLoading() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "A1", "c1", "0", true, 5, "280");
        order(shop, "B2", "c1", "0", false, 6, "300");
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see itself offline; it is set before HomeBN is built
        // so that the very first load already sees it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        HomeBN home = Robolectric.buildActivity(HomeBN.class).setup().get();
        idle();
        assertOfflineList(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container2), R.id.lvh1);
        selectTab(home);
        assertOfflineList(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container2), R.id.lvh);

        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_all_orders);
        idle();
        Fragment all = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertOfflineList(all.getChildFragmentManager().findFragmentById(R.id.fragment_container1), R.id.lvh3);
        selectTab(home);
        assertOfflineList(all.getChildFragmentManager().findFragmentById(R.id.fragment_container1), R.id.lvh4);

        // OrderDetails is opened for the seeded order A1 through the ioid extra; offline, its oia
        // field must stay an empty string.
        OrderDetails d = Robolectric.buildActivity(OrderDetails.class,
                new Intent(app, OrderDetails.class).putExtra("ioid", "A1")).setup().get();
        idle();
        assertEquals(ALERT, alert());
        assertEquals("", text(d.getWindow().getDecorView(), R.id.oia));
    }
}
