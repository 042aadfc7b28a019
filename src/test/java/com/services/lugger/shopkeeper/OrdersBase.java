/*
 * Writes orders into the test database in the shape the order screens read, so each test only
 * states what differs between orders. shop() must run first: it sets orderCount to 0 under orders
 * and newOrders, and each later order() recounts those nodes from their size. An order is written
 * to the shop's orders, and to newOrders too when its status is "0". It gets delivery data when it
 * is not self pick-up, and its status is mirrored under the customer.
 */
package com.services.lugger.shopkeeper;

import android.view.View;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/** Order data as the customer app leaves it, for the order screens' tests. */
abstract class OrdersBase extends AppTest {
    /** An approved shop with its order counters, signed in. */
    static String shop() {
        String uid = approvedShop("Books");
        db("shopkeepers/" + uid + "/orders/orderCount").setValue(0);
        db("shopkeepers/" + uid + "/newOrders/orderCount").setValue(0);
        return uid;
    }

    static void customer(String cuid, String name, String phone) {
        db("customers/" + cuid + "/Name").setValue(name);
        db("customers/" + cuid + "/Phone").setValue(phone);
        db("customers/" + cuid + "/Address").setValue(name + "'s home");
    }

    /** Order oid, placed on 2024-03-<day> at noon: Book x1 (200) and Pen x2 (80) for the total given. */
    static void order(String shop, String oid, String cuid, String status, boolean selfPickup, int day, String total) {
        Map<String, Object> o = new HashMap<>();
        o.put("uid", cuid);
        o.put("orderStatus", status);
        o.put("orderedDate", "3/" + day + "/24");
        // GregorianCalendar months start at 0, so 2 is March; Date.toString() gives its fixed
        // English text in the default time zone.
        o.put("DateOrder", new GregorianCalendar(2024, 2, day, 12, 0).getTime().toString());
        // Self pick-up orders carry pickUpDateCust and delivery orders maxPickUpDate, two days
        // after the order: day 5 gives "3/7/24".
        o.put(selfPickup ? "pickUpDateCust" : "maxPickUpDate", "3/" + (day + 2) + "/24");
        Map<String, Object> items = new HashMap<>();
        items.put("TotalPrice", total);
        items.put("DelPrice", "0");
        items.put("Book", item("1", "200"));
        items.put("Pen", item("2", "80"));
        o.put("Items", items);
        String p = "shopkeepers/" + shop;
        db(p + "/orders/" + oid).setValue(o);
        recount(p + "/orders");
        if (status.equals("0")) {
            db(p + "/newOrders/" + oid).setValue(o);
            recount(p + "/newOrders");
        }
        if (!selfPickup) {
            db(p + "/Delivery/" + oid + "/AddressLatLon").setValue("12.93,77.62");
            db("customers/" + cuid + "/Delivery/" + oid + "/Address").setValue("Door 7, Lane " + oid);
        }
        db("customers/" + cuid + "/orders/" + oid + "/orderStatus").setValue(status);
        db("customers/" + cuid + "/orderStatus/" + oid).setValue(status);
    }

    private static Map<String, Object> item(String qty, String price) {
        Map<String, Object> m = new HashMap<>();
        m.put("QtyOrdered", qty);
        m.put("QtyPrice", price);
        return m;
    }

    private static void recount(String node) {
        // The node holds the orders plus orderCount itself, hence the minus one: {orderCount, A1,
        // B2} gives 2.
        db(node + "/orderCount").setValue(((Map<?, ?>) value(node)).size() - 1);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
