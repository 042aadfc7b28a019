/*
 * Drives HomeBN's Sales screen. Each test writes orders for the signed-in shop straight into the
 * database, picks an order type from the dialog behind iv1, picks a day in the btd1 date picker
 * and presses btg1 to load. The rows shown in lvsl and the summary in tvam are then checked, along
 * with the toasts for a missing type or date. Orders carry "M/d/yy" date strings, while the chosen
 * day is shown as "dd/MM/yyyy". Every test calls openSales first, which sets uid and home.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One day's sales in HomeBN's Sales screen. */
public class SalesTest extends AppTest {
    /**
     * Shop id from approvedShop; order() builds its paths under shopkeepers/<uid>/orders.
     */
    private String uid;
    private HomeBN home;

    @Test
    public void receivedOrdersOfTheChosenDayAreListedWithTheirTotal() {
        openSales();
        // Only o1 (status 2) and o2 (status 0) are expected: o3 has status 3 and o4 is on the
        // 24th, and neither appears in the rows below.
        order("o1", "2", "11/25/23", null, "250");
        order("o2", "0", "11/25/23", null, "100");
        order("o3", "3", "11/25/23", null, "70");
        order("o4", "1", "11/24/23", null, "90");
        chooseType(R.id.ro);
        assertEquals("My Sales as per: Received Orders", text(R.id.tvhead));

        home.findViewById(R.id.btd1).performClick();
        // The picker must open on today's date before chooseDay moves it.
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        chooseDay(2023, Calendar.NOVEMBER, 25);
        // The stored 11/25/23 is shown day first and with a four-digit year, as 25/11/2023.
        assertEquals("25/11/2023", text(R.id.btd1));

        home.findViewById(R.id.btg1).performClick();
        idle();
        // rows() sorts its result, so this compares which rows appear, not their order.
        assertEquals(List.of("o1: Rs.250/-", "o2: Rs.100/-"), rows());
        // 350.0 is 250 plus 100; o3 and o4 add nothing.
        assertEquals("Date: 25/11/2023 Total: 350.0", text(R.id.tvam));
    }

    @Test
    public void deliveredOrdersGoByPickUpDateAndHomeDeliveryIsSkipped() {
        openSales();
        // The delivered type matches on pickUpDateCust, not orderedDate. o1 was ordered on the
        // 20th but picked up on the 25th. o2 was ordered on the 25th but is picked up on the 27th.
        // o3 has no pick-up date at all.
        order("o1", "2", "11/20/23", "11/25/23", "250");
        order("o2", "2", "11/25/23", "11/27/23", "100");
        order("o3", "2", "11/25/23", null, "60");
        chooseType(R.id.dod);
        home.findViewById(R.id.btd1).performClick();
        chooseDay(2023, Calendar.NOVEMBER, 25);
        home.findViewById(R.id.btg1).performClick();
        idle();
        assertEquals(List.of("o1: Rs.250/-"), rows());
        String total = text(R.id.tvam);
        // Only the text from "Total:" onward is compared, leaving the date prefix unchecked; 250.0
        // is o1 alone.
        assertEquals("Total: 250.0", total.substring(total.indexOf("Total:")));
    }

    @Test
    public void typeAndDateMustBeChosenFirst() {
        openSales();
        // Load with nothing chosen gives the type toast; once a type is chosen but no day, it
        // gives the date toast.
        home.findViewById(R.id.btg1).performClick();
        assertEquals("Select the type of orders", ShadowToast.getTextOfLatestToast());
        chooseType(R.id.ro);
        home.findViewById(R.id.btg1).performClick();
        assertEquals("Select the date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void totalStaysRightWhenAnOrderChangesWhileShown() {
        openSales();
        order("o1", "2", "11/25/23", null, "250");
        chooseType(R.id.ro);
        home.findViewById(R.id.btd1).performClick();
        chooseDay(2023, Calendar.NOVEMBER, 25);
        home.findViewById(R.id.btg1).performClick();
        idle();
        // An order for another day is written after the list is shown; the rows and the total for
        // the 25th must stay as they were.
        order("o2", "0", "11/26/23", null, "80");
        idle();
        assertEquals(List.of("o1: Rs.250/-"), rows());
        assertEquals("Date: 25/11/2023 Total: 250.0", text(R.id.tvam));
    }

    @Test
    public void eachLoadListsOnlyItsDayNewestFirst() {
        openSales();
        order("o1", "2", "11/25/23", null, "250");
        order("o2", "0", "11/25/23", null, "100");
        // o2 gets a DateOrder of 12:00, later than the 10:00 that order() writes for o1, so o2 is
        // the newer one and must be the first child.
        db("shopkeepers/" + uid + "/orders/o2/DateOrder")
                .setValue(new GregorianCalendar(2023, Calendar.NOVEMBER, 25, 12, 0).getTime().toString());
        order("o3", "1", "11/26/23", null, "90");
        chooseType(R.id.ro);
        home.findViewById(R.id.btd1).performClick();
        chooseDay(2023, Calendar.NOVEMBER, 25);
        home.findViewById(R.id.btg1).performClick();
        idle();
        ListView lv = home.findViewById(R.id.lvsl);
        assertEquals("o2: Rs.100/-", ((TextView) lv.getChildAt(0)).getText().toString());
        assertEquals("o1: Rs.250/-", ((TextView) lv.getChildAt(1)).getText().toString());
        // Loading a second day must replace the first day's rows, not add to them, leaving only o3
        // and a total of 90.0.
        home.findViewById(R.id.btd1).performClick();
        chooseDay(2023, Calendar.NOVEMBER, 26);
        home.findViewById(R.id.btg1).performClick();
        idle();
        assertEquals(List.of("o3: Rs.90/-"), rows());
        assertEquals("Date: 26/11/2023 Total: 90.0", text(R.id.tvam));
    }

    /**
     * Creates an approved shop, builds HomeBN and switches the bottom navigation to the Sales
     * item.
     */
    private void openSales() {
        uid = approvedShop("Groceries");
        home = Robolectric.buildActivity(HomeBN.class).setup().get();
        idle();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_sales);
        idle();
    }

    /** An order; pickUp null for a home delivery. */
    private void order(String oid, String status, String orderedDate, String pickUp, String total) {
        Map<String, Object> items = new HashMap<>();
        // The total is stored as a string under Items/TotalPrice. The screen shows it as
        // "Rs.<total>/-" and sums it into a decimal such as 350.0.
        items.put("TotalPrice", total);
        Map<String, Object> o = new HashMap<>();
        o.put("uid", "c1");
        o.put("orderStatus", status);
        o.put("orderedDate", orderedDate);
        // Every order gets the same DateOrder, 25 November 2023 10:00 in Date.toString() form; a
        // test that needs a different one overwrites the field afterwards.
        o.put("DateOrder", new GregorianCalendar(2023, Calendar.NOVEMBER, 25, 10, 0).getTime().toString());
        o.put("pickUpDateCust", pickUp);
        o.put("Items", items);
        db("shopkeepers/" + uid + "/orders/" + oid).setValue(o);
    }

    /**
     * Opens the type dialog from iv1 and clicks the option with the given id, such as R.id.ro or
     * R.id.dod.
     */
    private void chooseType(int option) {
        home.findViewById(R.id.iv1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * Moves the latest DatePickerDialog to the given date and confirms it with the positive
     * button. The month is zero-based as in Calendar, so Calendar.NOVEMBER is 10.
     */
    private void chooseDay(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Collects each visible row's text and sorts it so assertions ignore order;
     * eachLoadListsOnlyItsDayNewestFirst checks the order directly instead.
     */
    private List<String> rows() {
        ListView lv = home.findViewById(R.id.lvsl);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) out.add(((TextView) lv.getChildAt(i)).getText().toString());
        Collections.sort(out);
        return out;
    }
}
