/*
 * Launches SplashScreen and waits through waitFor until it starts its next activity, since it
 * routes only after a pause. The route depends on the signed-in shop. With no user it goes to
 * SignIn. An Approved child sends the shop to WaitActivity. With neither Approved nor shopLocation
 * it goes to SignIn, and otherwise HomeBN opens. On the HomeBN route the tests write orders with
 * past or current maxPickUpDate values. Expired ones must get status "4" under the shop and the
 * customer, be copied to cancelledOrders and be removed from newOrders.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The launcher routes after its 2 s pause and, on the way to HomeBN, cancels expired orders. */
public class SplashScreenTest extends AppTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void withNobodySignedInSignInOpensAfterThePause() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A one-element array lets the lambda keep the intent it found.
        final Intent[] next = {null};
        waitFor(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(SignIn.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void signedInShopGoesToWaitActivityWhileItHasAnApprovedChildElseToHomeBN() throws Exception {
        String uid = approvedShop("Books");
        // An Approved value, here 0, routes to WaitActivity; removing it routes to HomeBN.
        db("shopkeepers/" + uid + "/Approved").setValue(0);
        assertEquals(WaitActivity.class.getName(), launch());

        db("shopkeepers/" + uid + "/Approved").setValue(null);
        assertEquals(HomeBN.class.getName(), launch());

        // With shopLocation gone as well, the launcher goes to SignIn.
        db("shopkeepers/" + uid + "/shopLocation").setValue(null);
        assertEquals(SignIn.class.getName(), launch());
    }

    @Test
    public void anExpiredOrderIsCancelledForShopAndCustomerOnTheWayToHomeBN() throws Exception {
        String shop = "shopkeepers/" + approvedShop("Groceries") + "/";
        // o1 and o3 have status 0 and a maxPickUpDate of 1/9/20, long past. d1 has the same date
        // but status 2, and n2 expires today. Each orders() map has its own orderCount of 1, and
        // putAll merges them into one map with a single orderCount key.
        Map<String, Object> orders = orders("o1", "0", "1/9/20");
        orders.putAll(orders("d1", "2", "1/9/20"));
        orders.putAll(orders("n2", "0", date(0)));
        orders.putAll(orders("o3", "0", "1/9/20"));
        db(shop + "orders").setValue(orders);
        // newOrders lists o1, o3 and n2 with a count of 3.
        db(shop + "newOrders/orderCount").setValue(3);
        db(shop + "newOrders/o1/orderStatus").setValue("0");
        db(shop + "newOrders/o3/orderStatus").setValue("0");
        db(shop + "newOrders/n2/orderStatus").setValue("0");
        // Only o1 gets Delivery and customer records, so its cancellation can be seen on both
        // sides.
        db(shop + "Delivery/o1/AddressLatLon").setValue("12.9,77.6");
        db("customers/c1/orders/o1/orderStatus").setValue("0");
        db("customers/c1/orderStatus/o1").setValue("0");
        db("customers/c1/orders/d1/orderStatus").setValue("2");
        db("customers/c1/orderStatus/d1").setValue("2");

        assertEquals(HomeBN.class.getName(), launch());

        assertEquals("4", value(shop + "orders/o1/orderStatus"));
        assertEquals("4", value(shop + "cancelledOrders/o1/orderStatus"));
        assertEquals("c1", value(shop + "cancelledOrders/o1/uid"));
        assertNull(value(shop + "newOrders/o1"));
        assertNull(value(shop + "Delivery/o1"));
        assertEquals("4", value("customers/c1/orders/o1/orderStatus"));
        assertEquals("4", value("customers/c1/orderStatus/o1"));

        // Although its date is past, d1 keeps status 2 everywhere and gets no cancelledOrders
        // entry.
        assertEquals("2", value(shop + "orders/d1/orderStatus"));
        assertEquals("2", value("customers/c1/orders/d1/orderStatus"));
        assertEquals("2", value("customers/c1/orderStatus/d1"));
        assertNull(value(shop + "cancelledOrders/d1"));
        // o3 has no customer records yet still leaves newOrders. The count drops from 3 to 1
        // because o1 and o3 leave and n2 stays.
        assertNull(value(shop + "newOrders/o3"));
        assertEquals("both expired orders leave the count", 1L, value(shop + "newOrders/orderCount"));
        assertEquals("0", value(shop + "newOrders/n2/orderStatus"));
    }

    @Test
    public void ordersExpireAfterTheirDayOrForFoodWhenNotOfToday() throws Exception {
        String uid = approvedShop("Stationery");
        String shop = "shopkeepers/" + uid + "/";
        // date(0) is today as M/d/yy and date(-DAY) the same time one day earlier.
        String today = date(0), yesterday = date(-DAY);
        // For this Stationery shop, an order whose maxPickUpDate is today keeps status 0 and is
        // not cancelled.
        db(shop + "orders").setValue(orders("today", "0", today));
        db(shop + "newOrders").setValue(orders("today", "0", today));
        launch();
        assertEquals("0", value(shop + "orders/today/orderStatus"));
        assertNull(value(shop + "cancelledOrders/today"));

        // With the category now Food, today's order stays at 0 while yesterday's becomes 4 for
        // both shop and customer; the same map is written under orders and newOrders.
        db(shop + "category").setValue("Food");
        Map<String, Object> orders = orders("f-today", "0", today);
        orders.putAll(orders("f-yesterday", "0", yesterday));
        db(shop + "orders").setValue(orders);
        db(shop + "newOrders").setValue(orders);
        launch();
        assertEquals("0", value(shop + "orders/f-today/orderStatus"));
        assertEquals("4", value(shop + "orders/f-yesterday/orderStatus"));
        assertEquals("4", value("customers/c1/orderStatus/f-yesterday"));
    }

    /** Launches the app, waits out the pause, lets the sweep run; returns the class opened. */
    private static String launch() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final Intent[] next = {null};
        waitFor(() -> (next[0] = nextStarted(splash)) != null);
        idle();
        return next[0].getComponent().getClassName();
    }

    /**
     * Builds a one-order map for customer c1 plus an orderCount of 1, the shape written under both
     * orders and newOrders.
     */
    private static Map<String, Object> orders(String oid, String status, String maxPickUpDate) {
        Map<String, Object> order = new HashMap<>();
        order.put("uid", "c1");
        order.put("orderStatus", status);
        order.put("maxPickUpDate", maxPickUpDate);
        Map<String, Object> orders = new HashMap<>();
        orders.put("orderCount", 1);
        orders.put(oid, order);
        return orders;
    }

    /**
     * Formats now plus offset as M/d/yy in the default time zone, the same pattern as the literal
     * dates the tests write, such as 1/9/20.
     */
    private static String date(long offset) {
        return new SimpleDateFormat("M/d/yy").format(new Date(System.currentTimeMillis() + offset));
    }
}
