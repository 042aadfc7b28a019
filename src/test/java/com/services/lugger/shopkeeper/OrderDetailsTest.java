/*
 * Opens OrderDetails for orders written by OrdersBase and checks what it shows and what its
 * buttons write back or start. Each test first writes a shop, a customer and orders. open() then
 * builds the activity with the order id in the ioid extra and runs pending work, so the screen has
 * loaded before it is read. Status changes are read back from the shop's order, the customer's
 * order, the customer's status index and the shop's new-order count. Started activities, dialogs,
 * toasts and permission requests come from Robolectric's shadows.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One order, its items, packing, handing over, calling the customer and directions. */
public class OrderDetailsTest extends OrdersBase {
    /**
     * Click action of the push notifications; the last test checks that OrderDetails' intent
     * filter answers it.
     */
    private static final String ACTION = "com.services.lugger.shopkeeper.OrderDetails";

    /**
     * The oid is added to the given intent, so an implicit intent carrying only the action works
     * as well as an explicit one.
     */
    private static OrderDetails open(Intent intent, String oid) {
        OrderDetails d = Robolectric.buildActivity(OrderDetails.class, intent.putExtra("ioid", oid)).setup().get();
        idle();
        return d;
    }

    private static OrderDetails open(String oid) {
        return open(new Intent(RuntimeEnvironment.getApplication(), OrderDetails.class), oid);
    }

    /**
     * Joins item, quantity and amount with "|": "Book|1|200" is one Book for 200.
     */
    private static String row(ListView lv, int i) {
        View v = lv.getAdapter().getView(i, null, lv);
        return text(v, R.id.item) + "|" + text(v, R.id.qty) + "|" + text(v, R.id.amt);
    }

    @Test
    public void showsTheOrderAndPackingMarksItPacked() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "A1", "c1", "0", true, 5, "280");
        // B2 is a second new order, so packing A1 has a count to lower from 2 to 1.
        order(shop, "B2", "c1", "0", true, 6, "300");
        OrderDetails d = open("A1");
        View v = d.getWindow().getDecorView();
        assertEquals("A1", text(v, R.id.oia));
        assertEquals("280", text(v, R.id.tpa));
        // Ordered on day 5, which order() writes as "3/5/24"; the pick-up date is two days later,
        // "3/7/24".
        assertEquals("3/5/24", text(v, R.id.odta));
        assertEquals("Ravi", text(v, R.id.osa));
        assertEquals("5550111", text(v, R.id.oita));
        assertEquals("Pick Up Date: ", text(v, R.id.pdt));
        assertEquals("3/7/24", text(v, R.id.pdta));
        assertEquals("New Order", d.getSupportActionBar().getTitle().toString());
        assertEquals("Self Pick Up", d.getSupportActionBar().getSubtitle().toString());
        // A self pick-up order gets no AddressLatLon from order(), and its directions button stays
        // hidden.
        assertTrue(((FloatingActionButton) d.findViewById(R.id.fabn)).isOrWillBeHidden());
        ListView lv = d.findViewById(R.id.lvods);
        // Four rows: a header, the total with "---" for quantity, then the two items; TotalPrice
        // and DelPrice are not listed as items.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("Item|Qty|Amount", row(lv, 0));
        assertEquals("Total|---|280", row(lv, 1));
        assertEquals("Book|1|200", row(lv, 2));
        assertEquals("Pen|2|80", row(lv, 3));

        d.findViewById(R.id.sw1).performClick();
        idle();
        // Status comes back as the number 1 where order() wrote the text "0", so the screen writes
        // numbers.
        assertEquals(1L, value("shopkeepers/" + shop + "/orders/A1/orderStatus"));
        assertEquals(1L, value("customers/c1/orders/A1/orderStatus"));
        assertEquals(1L, value("customers/c1/orderStatus/A1"));
        // A1 leaves newOrders and the count there drops from 2 to 1, B2 being the only new order
        // left.
        assertNull(value("shopkeepers/" + shop + "/newOrders/A1"));
        assertEquals(1L, value("shopkeepers/" + shop + "/newOrders/orderCount"));
        assertFalse(d.findViewById(R.id.sw1).isEnabled());
        assertTrue(d.findViewById(R.id.sw2).isEnabled());
    }

    @Test
    public void deliveringAPackedOrderMarksItDelivered() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        // A1 starts packed, status 1, so order() keeps it out of newOrders and only B2 counts
        // there.
        order(shop, "A1", "c1", "1", false, 5, "280");
        order(shop, "B2", "c1", "0", true, 6, "300");
        OrderDetails d = open("A1");
        assertEquals("Order Packed", d.getSupportActionBar().getTitle().toString());
        assertEquals("Home Delivery", d.getSupportActionBar().getSubtitle().toString());
        assertEquals("Max Pick Up Date: ", text(d.getWindow().getDecorView(), R.id.pdt));
        Button deliver = d.findViewById(R.id.sw2);
        assertEquals("Delivered", deliver.getText().toString());
        assertFalse(d.findViewById(R.id.sw1).isEnabled());

        deliver.performClick();
        idle();
        assertEquals(2L, value("shopkeepers/" + shop + "/orders/A1/orderStatus"));
        assertEquals(2L, value("customers/c1/orders/A1/orderStatus"));
        assertEquals(2L, value("customers/c1/orderStatus/A1"));
        // Delivering a packed order leaves the new-order count at B2's 1.
        assertEquals(1L, value("shopkeepers/" + shop + "/newOrders/orderCount"));
        assertFalse(deliver.isEnabled());
    }

    /** Without CALL_PHONE the app asks for it and a refusal is told; with it, YES dials. */
    @Test
    public void callsTheCustomerOnceAllowed() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "A1", "c1", "0", true, 5, "280");
        OrderDetails d = open("A1");

        d.findViewById(R.id.calliv).performClick();
        // YES is pressed while CALL_PHONE is not granted, so a permission request is expected
        // instead of a call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request, so the refusal is delivered by calling the
        // result callback directly.
        d.onRequestPermissionsResult(1207, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Sorry, You cannot Make a call", ShadowToast.getTextOfLatestToast());
        // The first intent recorded is the permission request itself; nothing is started after it,
        // so the refusal placed no call.
        nextStarted(d); // the permission request
        assertNull(nextStarted(d));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.calliv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Place a Call to the Customer", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = nextStarted(d);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550111", call.getDataString());
    }

    @Test
    public void directionsOpenMapsAtTheDeliveryPoint() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "A1", "c1", "0", false, 5, "280");
        OrderDetails d = open("A1");
        FloatingActionButton fab = d.findViewById(R.id.fabn);
        assertTrue(fab.isOrWillBeShown());

        fab.performClick();
        idle();
        Intent maps = nextStarted(d);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // daddr is the AddressLatLon that order() writes for each delivery order.
        assertEquals("http://maps.google.com/maps?daddr=12.93,77.62", maps.getDataString());
    }

    /** Codes 2-4 name the state (2 by order type) and leave no button to press. */
    @Test
    public void titleNamesTheStatusAndFinishedOrdersHaveNoButtons() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        // Each case is a status code, s or d for self pick-up or delivery, and the title expected.
        String[][] cases = {{"2", "s", "Order Picked"}, {"2", "d", "Order Delivered"},
                {"3", "s", "Order Cancelled"}, {"4", "d", "Order Expired"}};
        for (int i = 0; i < cases.length; i++) {
            boolean self = cases[i][1].equals("s");
            // Each case gets its own id, X0 to X3, so no order overwrites another.
            order(shop, "X" + i, "c1", cases[i][0], self, 5, "280");
            OrderDetails d = open("X" + i);
            assertEquals(cases[i][2], d.getSupportActionBar().getTitle().toString());
            assertEquals(self ? "Self Pick Up" : "Home Delivery", d.getSupportActionBar().getSubtitle().toString());
            assertEquals(View.GONE, d.findViewById(R.id.sw1).getVisibility());
            assertEquals(View.GONE, d.findViewById(R.id.sw2).getVisibility());
        }
    }

    /** The push message's click_action opens OrderDetails through the manifest's intent filter. */
    @Test
    public void notificationActionOpensTheOrder() {
        String shop = shop();
        customer("c1", "Ravi", "5550111");
        order(shop, "A1", "c1", "0", true, 5, "280");
        // MATCH_DEFAULT_ONLY only matches filters with the default category, which implicit
        // intents passed to startActivity need.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(ACTION), PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(OrderDetails.class.getName(), info.activityInfo.name);

        OrderDetails d = open(new Intent(ACTION), "A1");
        assertEquals("A1", text(d.getWindow().getDecorView(), R.id.oia));
        assertEquals("280", text(d.getWindow().getDecorView(), R.id.tpa));
    }
}
