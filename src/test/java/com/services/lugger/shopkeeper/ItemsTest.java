/*
 * Robolectric tests of the Items screen in HomeBN. Items are seeded under the shop's Items path,
 * the screen is opened from the bottom navigation, and rows are read as the list's visible
 * children. The edit button fab1 opens a dialog whose options switch to remove mode, with a
 * checkbox per row, or open a change-price dialog. fab2 adds an item, and the stock image toggles
 * stock. Each action is checked in the database and in the rows, including rows reused after
 * scrolling.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The shop's item list in HomeBN's Items screen. */
public class ItemsTest extends AppTest {
    private String uid;
    private HomeBN home;

    @Test
    public void itemsAreListedWithTheirStock() {
        openItems();
        assertEquals(2, list().getChildCount());
        // Row texts keep their leading space; stock 1 shows drawable sa and stock 0 shows drawable
        // ns.
        assertRow(0, " Item: Apple", " Minimum: 2 Kg", " Price: 50 per 1 Kg", R.drawable.sa);
        assertRow(1, " Item: Bread", " Minimum: 1 Packet", " Price: 40 per 1 Packet", R.drawable.ns);
    }

    @Test
    public void addWritesANewItemInStock() {
        openItems();
        // In the add dialog, id1 is the name, id2 the minimum, idqty the price and id3 the
        // quantity, as the expected record shows. Units position 2 is Litre.
        home.findViewById(R.id.fab2).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.id1)).setText("Milk");
        ((EditText) add.findViewById(R.id.id2)).setText("1");
        ((EditText) add.findViewById(R.id.idqty)).setText("30");
        ((EditText) add.findViewById(R.id.id3)).setText("1");
        ((Spinner) add.findViewById(R.id.units)).setSelection(2);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A new item is written with stock 1 and added as the third row.
        assertEquals(item("1", "Litre", 1L, "30", "1"), value(items() + "Milk"));
        assertEquals(3, list().getChildCount());
        assertRow(2, " Item: Milk", " Minimum: 1 Litre", " Price: 30 per 1 Litre", R.drawable.sa);
    }

    @Test
    public void removeDeletesOnlyTheCheckedItems() {
        openItems();
        chooseEditMode(R.id.rbremove);
        // Remove mode shows each row's checkbox; only Bread's is then checked.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.cbitems).getVisibility());
        row(1).findViewById(R.id.cbitems).performClick();
        home.findViewById(R.id.fab1).performClick();
        idle();
        assertNull(value(items() + "Bread"));
        assertEquals(item("2", "Kg", 1L, "50", "1"), value(items() + "Apple"));
        assertEquals(1, list().getChildCount());
        // Leaving remove mode hides the checkboxes again and sets fab1's description back to Edit.
        assertEquals(View.GONE, row(0).findViewById(R.id.cbitems).getVisibility());
        assertEquals("Edit", home.findViewById(R.id.fab1).getContentDescription());
    }

    @Test
    public void changePriceWritesTheChosenItemsMinimumAndPrice() {
        openItems();
        chooseEditMode(R.id.rbchange);
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) change.findViewById(R.id.spc1)).setSelection(1);
        idle();
        assertEquals("40", ((EditText) change.findViewById(R.id.etc2)).getText().toString());
        ((EditText) change.findViewById(R.id.etc1)).setText("3");
        ((EditText) change.findViewById(R.id.etc2)).setText("45");
        ((EditText) change.findViewById(R.id.etc3)).setText("2");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Minimum, price and quantity change, while the Packet units and stock 0 are kept.
        assertEquals(item("3", "Packet", 0L, "45", "2"), value(items() + "Bread"));
        assertEquals("Successfully Changed", ShadowToast.getTextOfLatestToast());
        assertRow(1, " Item: Bread", " Minimum: 3 Packet", " Price: 45 per 2 Packet", R.drawable.ns);
    }

    @Test
    public void changeWithNoItemsWritesNothing() {
        uid = approvedShop("Books");
        openHome();
        // With no items, the change dialog's positive button only shows a toast.
        chooseEditMode(R.id.rbchange);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("No item to change", ShadowToast.getTextOfLatestToast());
        // The edit dialog's own positive button also writes nothing: two toasts in all, and the
        // Items path stays empty.
        home.findViewById(R.id.fab1).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(value(items()));
    }

    @Test
    public void tappingTheStockImageFlipsStockEachTime() {
        openItems();
        View stock = row(0).findViewById(R.id.ivanim);
        // Each tap writes the opposite stock value and swaps the image: first 1 to 0 with ns, then
        // back to 1 with sa.
        stock.performClick();
        idle();
        assertEquals(0L, value(items() + "Apple/stock"));
        assertEquals(R.drawable.ns, shadowOf(stock.getBackground()).getCreatedFromResId());
        stock.performClick();
        idle();
        assertEquals(1L, value(items() + "Apple/stock"));
        assertEquals(R.drawable.sa, shadowOf(stock.getBackground()).getCreatedFromResId());
    }

    @Test
    public void scrolledRowsShowAndToggleTheirOwnItem() {
        uid = approvedShop("Books");
        // Eight items, more than fit on the screen, so scrolling reuses row views.
        for (int i = 1; i <= 8; i++) db(items() + "Item" + i).setValue(item("1", "Kg", 1L, "5", "1"));
        openHome();
        ListView lv = list();
        for (int k = 0; k < 5; k++) {
            // Scrolled in small steps with an idle after each, so rows leave the screen and come
            // back.
            lv.scrollListBy(40);
            idle();
        }
        int first = lv.getFirstVisiblePosition();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Child i shows the item at position first + i. The keys sort as Item1 to Item8, so
            // with first = 2, child 0 shows Item3.
            assertEquals(" Item: Item" + (first + i + 1), ((TextView) row(i).findViewById(R.id.tv1)).getText().toString());
        }
        row(0).findViewById(R.id.ivanim).performClick();
        idle();
        // A tap on a reused row must write to the item that row now shows, not to the one it
        // showed before scrolling.
        assertEquals(0L, value(items() + "Item" + (first + 1) + "/stock"));
    }

    /**
     * Apple is in stock and Bread is not, so both stock images appear.
     */
    private void openItems() {
        uid = approvedShop("Books");
        db(items() + "Apple").setValue(item("2", "Kg", 1L, "50", "1"));
        db(items() + "Bread").setValue(item("1", "Packet", 0L, "40", "1"));
        openHome();
    }

    private void openHome() {
        home = Robolectric.buildActivity(HomeBN.class).setup().get();
        idle();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_items);
        idle();
    }

    /** fab1 "Edit", then one of the edit dialog's options. */
    private void chooseEditMode(int option) {
        home.findViewById(R.id.fab1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * Ends with a slash so that item names can be appended directly.
     */
    private String items() {
        return "shopkeepers/" + uid + "/Items/";
    }

    /**
     * Builds an item in its stored shape, with price and quantity nested under priceperquantity.
     */
    private static Map<String, Object> item(String min, String units, long stock, String price, String qty) {
        return Map.of("minimunquantity", min, "units", units, "stock", stock,
                "priceperquantity", Map.of("price", price, "quantity", qty));
    }

    private ListView list() {
        return home.findViewById(R.id.lvitems);
    }

    private View row(int i) {
        // Indexes the visible children, not adapter positions; after scrolling, child 0 is the
        // first visible item.
        return list().getChildAt(i);
    }

    private void assertRow(int i, String name, String minimum, String price, int stockImage) {
        View row = row(i);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        assertEquals(minimum, ((TextView) row.findViewById(R.id.tv2)).getText().toString());
        assertEquals(price, ((TextView) row.findViewById(R.id.tv3)).getText().toString());
        // The stock image is compared by the drawable resource it was created from.
        assertEquals(stockImage, shadowOf(row.findViewById(R.id.ivanim).getBackground()).getCreatedFromResId());
    }
}
