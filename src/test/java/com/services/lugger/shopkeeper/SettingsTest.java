/*
 * Exercises HomeBN's Settings screen for an approved shop. It checks that the stored profile fills
 * the fields and that the fab switches them between locked and editable. A second fab press writes
 * the edits back under shopkeepers/<uid>. uid is created once per test instance and reused, so a
 * second openSettings rebuilds HomeBN on the same shop and shows what was saved. Database values
 * are compared with their stored types: strings for most fields and a Long for hd.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The shop's profile in HomeBN's Settings screen, with its password-reset link. */
public class SettingsTest extends AppTest {
    private String uid;
    private HomeBN home;

    @Test
    public void profileIsShownAndEditsAreSaved() {
        openSettings();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getEmail(), text(R.id.mail));
        assertEquals("Asha Stores", text(R.id.sn));
        assertEquals("Asha", text(R.id.name));
        assertEquals("5550100", text(R.id.ph));
        assertEquals("1 Market Road", text(R.id.addr));
        // rbds starts checked; left so, the save below writes hd as 1.
        assertTrue(((CheckBox) home.findViewById(R.id.rbds)).isChecked());
        assertEquals("20", text(R.id.rs));
        assertEquals("5", text(R.id.dis));
        assertFalse(home.findViewById(R.id.sn).isEnabled());

        // The first fab press unlocks the fields; the second saves them and locks them again.
        home.findViewById(R.id.fab).performClick();
        assertTrue(home.findViewById(R.id.sn).isEnabled());
        edit(R.id.sn, "Asha Books");
        edit(R.id.name, "Asha K");
        edit(R.id.addr, "2 Lake Road");
        edit(R.id.ph, "5550199");
        edit(R.id.dis, "7");
        edit(R.id.rs, "30");
        home.findViewById(R.id.fab).performClick();
        idle();
        assertEquals("Asha Books", value(shop() + "Shopname"));
        assertEquals("Asha K", value(shop() + "Name"));
        assertEquals("2 Lake Road", value(shop() + "Address"));
        assertEquals("5550199", value(shop() + "Phone"));
        assertEquals("7", value(shop() + "deldis"));
        assertEquals("30", value(shop() + "rs"));
        // hd is not edited here; with rbds still checked it is saved as 1.
        assertEquals(1L, value(shop() + "hd"));
        assertEquals("Saved the Changes", ShadowToast.getTextOfLatestToast());
        assertFalse(home.findViewById(R.id.sn).isEnabled());
    }

    @Test
    public void withoutHomeDeliveryDistanceAndChargeAreSavedAsZero() {
        openSettings();
        home.findViewById(R.id.fab).performClick();
        // Unchecking rbds while editing makes the save write hd 0 and store "0" for both distance
        // and charge, although the fields still held 5 and 20.
        home.findViewById(R.id.rbds).performClick();
        home.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(0L, value(shop() + "hd"));
        assertEquals("0", value(shop() + "deldis"));
        assertEquals("0", value(shop() + "rs"));

        // Reopening rebuilds HomeBN on the same uid, so the unchecked box has to come from the
        // stored hd of 0.
        openSettings();
        assertFalse(((CheckBox) home.findViewById(R.id.rbds)).isChecked());
    }

    @Test
    public void resetPasswordLinkSendsTheMail() {
        openSettings();
        // The confirmation toast is only checked after idle(), once the reset request has been
        // answered.
        home.findViewById(R.id.lrp).performClick();
        idle();
        assertEquals("Wait for few seconds a mail will be sent to your mail-id.Click on the Link",
                ShadowToast.getTextOfLatestToast());
    }

    private void openSettings() {
        if (uid == null) uid = approvedShop("Stationery");
        home = Robolectric.buildActivity(HomeBN.class).setup().get();
        idle();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_settings);
        idle();
    }

    /**
     * Path prefix for the shop's record; it ends with a slash so field names can be appended.
     */
    private String shop() {
        return "shopkeepers/" + uid + "/";
    }

    /**
     * Every field read here is an EditText, including the email and shop name.
     */
    private String text(int id) {
        return ((EditText) home.findViewById(id)).getText().toString();
    }

    private void edit(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }
}
