/*
 * Robolectric tests of the All Orders screen, reached through HomeBN's bottom navigation. Orders
 * and customers are seeded with OrdersBase's helpers, the screen is opened on one of its two tabs,
 * and rows are read straight from the list adapter. The tests check which orders each tab keeps,
 * newest first, and the label and colours for each status code. They also check that a click opens
 * OrderDetails with the order id, and that search by id works. Finally, they check that late
 * answers and wait dialogs do not linger after quick typing, reloads or tab switches.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** All orders of the shop, in a self pick-up and a delivery tab. */
public class AllOrdersTest extends OrdersBase {
    /**
     * Kept so the tests can find views and read the started intents after the fragment is
     * returned.
     */
    private HomeBN home;

    /**
     * Opens HomeBN and switches to All Orders, then to the delivery tab when tab is 1; tab 0 is
     * the default, so it is not selected. Each step idles the main looper, so fragment
     * transactions and database callbacks have run before the nested fragment is looked up in
     * fragment_container1 of the all-orders fragment's child manager.
     */
    private Fragment openAllOrders(int tab) {
        home = Robolectric.buildActivity(HomeBN.class).setup().get();
        idle();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_all_orders);
        idle();
        if (tab == 1) {
            ((TabLayout) home.findViewById(R.id.tal)).getTabAt(1).select();
            idle();
        }
        Fragment all = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return all.getChildFragmentManager().findFragmentById(R.id.fragment_container1);
    }

    /** Every status code 0-4 has its label, background and text colour. */
    @Test
    public void selfPickupTabListsEveryOrderNewestFirstWithStatusLabelsAndColours() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        // S0 to S4 carry status codes 0 to 4 and a sixth argument rising from 10 to 14, and are
        // expected as S4 down to S0. D9 differs in the fifth argument and is not expected among
        // these rows.
        for (int s = 0; s <= 4; s++) order(shop, "S" + s, "c1", "" + s, true, 10 + s, "280");
        order(shop, "D9", "c1", "2", false, 20, "320");
        // Orders whose DateOrder does not parse, answering first and last, are left out.
        customer("c2", "Meena", "5550122");
        for (String bad : new String[] {"A0", "Z9"}) {
            order(shop, bad, "c2", "1", true, 9, "99");
            db("shopkeepers/" + shop + "/orders/" + bad + "/DateOrder").setValue("2024-03-09 12:00");
        }
        Fragment f = openAllOrders(0);

        assertTrue(f instanceof SelfPickUpFragment1);
        ListView lv = f.getView().findViewById(R.id.lvh3);
        String[] labels = {"ORDER EXPIRED", "ORDER CANCELLED", "ORDER DELIVERED", "ORDER PACKED", "NEW ORDER"};
        String[] colours = {"#2C3E50", "#E74C3C", "#2ECC71", "#4A7CF7", "#F4D03F"};
        // Five rows: D9 and the two orders with an unparsable DateOrder are not listed.
        assertEquals(5, lv.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Row i holds S(4-i). For example, i = 0 is S4 with status 4, shown as ORDER EXPIRED
            // on #2C3E50, and i = 4 is S0, shown as NEW ORDER on #F4D03F, the only row with black
            // text.
            assertEquals("OID: S" + (4 - i), text(row, R.id.tvo2));
            assertEquals("Customer: Ravi", text(row, R.id.tvn2));
            TextView status = row.findViewById(R.id.tvos2);
            assertEquals(labels[i], status.getText().toString());
            assertEquals(Color.parseColor(colours[i]), ((ColorDrawable) status.getBackground()).getColor());
            assertEquals(i == 4 ? Color.BLACK : Color.WHITE, status.getCurrentTextColor());
        }
        // Position 2 holds S2, so the started OrderDetails intent must carry S2 as ioid.
        shadowOf(lv).performItemClick(2);
        Intent next = nextStarted(home);
        assertEquals(OrderDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("S2", next.getStringExtra("ioid"));
    }

    @Test
    public void deliveryTabListsEveryDeliveryOrderAndSearchesById() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "AB1", "c1", "2", false, 5, "280");
        order(shop, "CD2", "c1", "0", false, 6, "300");
        order(shop, "EF3", "c1", "1", true, 7, "320");
        order(shop, "GH4", "c1", "4", false, 8, "150");
        // GH4's record under the customer is removed; the order must still be listed, with an
        // empty address.
        db("customers/c1/Delivery/GH4").setValue(null);
        order(shop, "AA0", "c1", "2", false, 4, "100");
        db("shopkeepers/" + shop + "/orders/AA0/DateOrder").setValue("4 March 2024");
        Fragment f = openAllOrders(1);

        assertTrue(f instanceof DeliveryFragment1);
        ListView lv = f.getView().findViewById(R.id.lvh4);
        // EF3 is a self pick-up order and AA0's DateOrder does not parse, which leaves GH4, CD2
        // and AB1 in that order.
        assertEquals(3, lv.getAdapter().getCount());
        View expired = lv.getAdapter().getView(0, null, lv);
        assertEquals("OID: GH4", text(expired, R.id.tvo2));
        assertEquals("", text(expired, R.id.tvadd2));
        assertEquals("ORDER EXPIRED", text(expired, R.id.tvos2));
        assertEquals(Color.parseColor("#2C3E50"), ((ColorDrawable) expired.findViewById(R.id.tvos2).getBackground()).getColor());
        shadowOf(lv).performItemClick(0);
        assertEquals("GH4", nextStarted(home).getStringExtra("ioid"));
        // Position 2 is the oldest order, AB1, showing the address seeded for it and the amount
        // formatted as Rs280./-.
        View row = lv.getAdapter().getView(2, null, lv);
        assertEquals("OID: AB1", text(row, R.id.tvo2));
        assertEquals("Door 7, Lane AB1", text(row, R.id.tvadd2));
        assertEquals("ORDER DELIVERED", text(row, R.id.tvos2));
        assertEquals("Pay Amount: Rs280./-", text(row, R.id.tvpa2));

        EditText search = f.getView().findViewById(R.id.searchet3);
        // Two searches are queued before one idle; the list must end with the single match for
        // "cd", which is CD2.
        search.setText("c");
        search.setText("cd");
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        assertEquals("CD2", nextStarted(home).getStringExtra("ioid"));

        // Switching tabs back and forth, the last two switches with no idle between them, must
        // leave no wait dialog showing.
        TabLayout tabs = home.findViewById(R.id.tal);
        tabs.getTabAt(0).select();
        idle();
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    /** With only self pick-up orders the delivery tab shows its empty view and closes its wait dialog. */
    @Test
    public void deliveryTabWithoutDeliveryOrdersShowsTheEmptyView() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "EF3", "c1", "1", true, 7, "320");
        Fragment f = openAllOrders(1);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.sorry4).getVisibility());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    /** Answers of a search or a reload that a newer one replaced are dropped. */
    @Test
    public void selfPickupSearchTypedQuicklyAndSwipedTwice() throws Exception {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "AB1", "c1", "2", true, 5, "280");
        order(shop, "CD2", "c1", "0", true, 6, "300");
        Fragment f = openAllOrders(0);
        ListView lv = f.getView().findViewById(R.id.lvh3);
        EditText search = f.getView().findViewById(R.id.searchet1);
        // Two searches before one idle, as quick typing would send them; only the answer for "cd"
        // may set the list.
        search.setText("c");
        search.setText("cd");
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        // A search with no match shows the empty view sorry3.
        search.setText("zz");
        idle();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.sorry3).getVisibility());

        // EF3 is added after the screen has loaded, so it can only appear through a reload.
        order(shop, "EF3", "c1", "1", true, 7, "320");
        SwipeRefreshLayout srl = f.getView().findViewById(R.id.srl33);
        // The refresh listener is read from SwipeRefreshLayout's declared field by reflection and
        // called twice in a row, as two swipes would. After one idle the list must hold all three
        // orders once each, even though "zz" is still in the search field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        idle();
        assertEquals(3, lv.getAdapter().getCount());
        // EF3 is the newest order and comes first, so AB1 is last, at position 2.
        assertEquals("OID: EF3", text(lv.getAdapter().getView(0, null, lv), R.id.tvo2));
        shadowOf(lv).performItemClick(2);
        assertEquals("AB1", nextStarted(home).getStringExtra("ioid"));
    }
}
