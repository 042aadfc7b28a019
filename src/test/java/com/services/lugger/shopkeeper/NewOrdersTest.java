/*
 * Drives HomeBN's new-orders screen against orders written by OrdersBase, checking what each tab
 * lists, in which order, and what a tapped row opens. openHome builds the activity into home.
 * tab() then looks up whichever fragment sits in fragment_container2, so a tab switch changes what
 * later lookups return. Several tests pack an order through OrderDetails and come back to the
 * list, or type and swipe faster than the loads answer, to check the list neither loses nor
 * repeats rows. Rows are read by calling the adapter's getView directly.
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

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** HomeBN's first screen, new orders in a self pick-up and a delivery tab. */
public class NewOrdersTest extends OrdersBase {
    private HomeBN home;

    /**
     * Looked up afresh on each call, because selecting a tab swaps the fragment held in this
     * container.
     */
    private Fragment tab() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container2);
    }

    private HomeBN openHome() {
        home = Robolectric.buildActivity(HomeBN.class).setup().get();
        idle();
        return home;
    }

    @Test
    public void selfPickupTabListsNewOrdersNewestFirstAndOpensTheTappedOne() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        customer("c2", "Meena", "5550122");
        // Of these four, only A1 and B2 are both new and self pick-up: C3 is a delivery order, and
        // D4 has status 1, so order() keeps it out of newOrders.
        order(shop, "A1", "c1", "0", true, 5, "280");
        order(shop, "B2", "c2", "0", true, 6, "300");
        order(shop, "C3", "c1", "0", false, 7, "320");
        order(shop, "D4", "c1", "1", true, 8, "340");
        // Orders whose DateOrder does not parse, answering first and last, are left out.
        for (String bad : new String[] {"A0", "Z9"}) {
            order(shop, bad, "c1", "0", true, 9, "99");
            // The bad date goes under both nodes, since order() copies each new order into orders
            // and newOrders.
            for (String node : new String[] {"/orders/", "/newOrders/"}) db("shopkeepers/" + shop + node + bad + "/DateOrder").setValue("2024-03-09 12:00");
        }
        openHome();

        assertTrue(tab() instanceof SelfPickupFragment);
        ListView lv = tab().getView().findViewById(R.id.lvh1);
        // Two rows, A1 and B2; C3, D4, A0 and Z9 are all left out.
        assertEquals(2, lv.getAdapter().getCount());
        // B2 was placed on day 6 and A1 on day 5, so newest first puts B2 at position 0.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("OID: B2", text(row, R.id.tvo2));
        assertEquals("Customer: Meena", text(row, R.id.tvn2));
        assertEquals("Phone: 5550122", text(row, R.id.tvph2));
        assertEquals("Pay Amount: Rs300./-", text(row, R.id.tvpa2));
        // A self pick-up row hides the address line that delivery rows show.
        assertEquals(View.GONE, row.findViewById(R.id.tvadd2).getVisibility());
        TextView status = row.findViewById(R.id.tvos2);
        assertEquals("NEW ORDER", status.getText().toString());
        assertEquals(Color.parseColor("#F4D03F"), ((ColorDrawable) status.getBackground()).getColor());
        assertEquals(Color.BLACK, status.getCurrentTextColor());
        assertEquals("OID: A1", text(lv.getAdapter().getView(1, null, lv), R.id.tvo2));

        // Position 1 is A1, so the started intent must name A1 in its ioid extra.
        shadowOf(lv).performItemClick(1);
        Intent next = nextStarted(home);
        assertEquals(OrderDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("A1", next.getStringExtra("ioid"));

        // Packed, then searched for: the order is still listed, now as packed.
        Robolectric.buildActivity(OrderDetails.class, next).setup().get().findViewById(R.id.sw1).performClick();
        idle();
        ((EditText) tab().getView().findViewById(R.id.searchet)).setText("a1");
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("ORDER PACKED", text(lv.getAdapter().getView(0, null, lv), R.id.tvos2));
    }

    /** An order whose DateOrder does not parse gets no row; a fast search after packing lists the order once. */
    @Test
    public void deliveryTabListsNewDeliveryOrdersWithTheDeliveryAddress() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "A1", "c1", "0", true, 5, "280");
        order(shop, "C2", "c1", "0", false, 6, "300");
        // C2 gets the unparsable date under both nodes, leaving C3 as the only delivery order to
        // list; A1 is self pick-up.
        for (String node : new String[] {"orders/", "newOrders/"}) db("shopkeepers/" + shop + "/" + node + "C2/DateOrder").setValue("6 March 2024");
        order(shop, "C3", "c1", "0", false, 7, "320");
        openHome();

        TabLayout tabs = home.findViewById(R.id.tal);
        tabs.getTabAt(1).select();
        idle();

        assertTrue(tab() instanceof DeliveryFragment);
        ListView lv = tab().getView().findViewById(R.id.lvh);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("OID: C3", text(row, R.id.tvo2));
        assertEquals("Customer: Ravi", text(row, R.id.tvn2));
        // The address comes from customers/c1/Delivery/C3/Address, which order() writes as "Door
        // 7, Lane " plus the order id.
        assertEquals("Door 7, Lane C3", text(row, R.id.tvadd2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvadd2).getVisibility());
        shadowOf(lv).performItemClick(0);
        Intent details = nextStarted(home);
        assertEquals("C3", details.getStringExtra("ioid"));

        OrderDetails packing = Robolectric.buildActivity(OrderDetails.class, details).setup().get();
        idle();
        packing.findViewById(R.id.sw1).performClick();
        idle();
        EditText search = tab().getView().findViewById(R.id.searchet2);
        // Two queries with no idle between them, so the answers for "c" can come after "c3" is
        // set; one row shows the later query won and the packed order was not added twice.
        search.setText("c");
        search.setText("c3");
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("ORDER PACKED", text(lv.getAdapter().getView(0, null, lv), R.id.tvos2));
    }

    /** Search keeps the ids holding the upper-cased query; a swipe reloads, clearing the query. */
    @Test
    public void searchFiltersByOrderIdAndSwipeReloads() throws Exception {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "AB12", "c1", "0", true, 5, "280");
        order(shop, "CD34", "c1", "0", true, 6, "300");
        openHome();
        View root = tab().getView();
        ListView lv = root.findViewById(R.id.lvh1);
        EditText search = root.findViewById(R.id.searchet);

        search.setText("b1");
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("OID: AB12", text(lv.getAdapter().getView(0, null, lv), R.id.tvo2));
        search.setText("zz");
        idle();
        assertEquals(0, lv.getAdapter().getCount());
        // typed quickly: the answers for "c" come after "cd" was typed
        search.setText("c");
        search.setText("cd");
        idle();
        assertEquals(1, lv.getAdapter().getCount());

        order(shop, "EF56", "c1", "0", true, 7, "320");
        SwipeRefreshLayout srl = root.findViewById(R.id.srl11);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener with no
        // getter, so reflection fires a refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        idle();
        assertEquals("", search.getText().toString());
        // Three rows: AB12, CD34 and EF56, which was written after the screen opened and appears
        // only through the reload.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("OID: EF56", text(lv.getAdapter().getView(0, null, lv), R.id.tvo2));
        assertFalse(srl.isRefreshing());
        // swiped twice before the first reload has answered
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        idle();
        // Two overlapping reloads still leave three distinct rows: EF56 first and the oldest,
        // AB12, at position 2, where a doubled list would hold another order.
        assertEquals("OID: EF56", text(lv.getAdapter().getView(0, null, lv), R.id.tvo2));
        shadowOf(lv).performItemClick(2);
        assertEquals("AB12", nextStarted(home).getStringExtra("ioid"));
    }

    /** The empty view shows when the tab has no orders, whether or not the other tab has some. */
    @Test
    public void emptyViewWhenTheTabHasNoOrders() {
        String shop = shop();
        openHome();
        View root = tab().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.sorry1).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lvh1).getVisibility());

        customer("c1", "Ravi", "5550111");
        order(shop, "C3", "c1", "0", false, 7, "320");
        // Only a delivery order exists now, and a fresh HomeBN loads the self pick-up tab again,
        // which must still show its empty view.
        openHome();
        root = tab().getView();
        assertEquals(0, ((ListView) root.findViewById(R.id.lvh1)).getAdapter().getCount());
        assertEquals("empty view with only delivery orders", View.VISIBLE, root.findViewById(R.id.sorry1).getVisibility());
    }

    /** DateOrder is Date.toString() text, which is English whatever the device's language. */
    @Test
    @Config(qualifiers = "hi-rIN")
    public void ordersAreListedOnADeviceInAnotherLanguage() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "A1", "c1", "0", true, 5, "280");
        openHome();
        // A1 is a new self pick-up order, so one row shows that the English date text parsed under
        // the hi-rIN locale.
        assertEquals("rows", 1, ((ListView) tab().getView().findViewById(R.id.lvh1)).getAdapter().getCount());
    }

    /** A delivery tab with nothing to list, or left while it loads, closes its wait dialog. */
    @Test
    public void deliveryTabClosesItsDialogWhenEmptyOrLeftWhileLoading() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "A1", "c1", "0", true, 5, "280");
        openHome();
        TabLayout tabs = home.findViewById(R.id.tal);
        tabs.getTabAt(1).select();
        idle();
        // Only a self pick-up order exists, so the delivery tab is empty.
        assertEquals(View.VISIBLE, tab().getView().findViewById(R.id.sorry).getVisibility());

        order(shop, "C3", "c1", "0", false, 7, "320");
        tabs.getTabAt(0).select();
        idle();
        // No idle between these two selections, so the delivery tab is left before its load for C3
        // can answer.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        idle();
        assertTrue(tab() instanceof SelfPickupFragment);
        // getShownDialogs holds every dialog shown during the test, so the dialogs of both the
        // empty load and the abandoned one must be closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }
}
