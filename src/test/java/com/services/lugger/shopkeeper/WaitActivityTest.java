/*
 * Builds WaitActivity for a shop whose Approved child is set in the database and checks the
 * outcome. The string "1" shows a not-approved message, and the user is deleted and signed out.
 * The number 0 keeps the user signed in and waiting, with the checking dialog closed. A swipe is
 * simulated by calling the layout's stored refresh listener; the screen then reads the record
 * again and opens HomeBN once Approved is removed.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Waiting for the shop's approval. */
public class WaitActivityTest extends AppTest {

    @Test
    public void aRejectedShopsUserIsDeletedAndSignedOut() {
        String uid = approvedShop("Groceries");
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        // This test uses Approved as the string "1" for a rejected shop.
        db("shopkeepers/" + uid + "/Approved").setValue("1");

        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        idle();

        assertEquals("Your Shop has not been approved", ((TextView) wait.findViewById(R.id.tvs)).getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A sign-in with the old password must not succeed, so the account is expected gone as
        // well as signed out.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful());
        assertNull(nextStarted(wait));
    }

    @Test
    public void aPendingShopStaysAndASwipeRechecksAndOpensHomeBNOnceApproved() throws Exception {
        String uid = approvedShop("Books");
        db("shopkeepers/" + uid + "/Approved").setValue(0);
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        idle();
        assertNull(nextStarted(wait));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertFalse("the checking dialog is closed once the answer is in", ShadowDialog.getLatestDialog().isShowing());

        // Removing Approved is what the recheck must treat as approval.
        db("shopkeepers/" + uid + "/Approved").setValue(null);
        swipe(wait.findViewById(R.id.srl8));
        idle();
        assertEquals(HomeBN.class.getName(), nextStarted(wait).getComponent().getClassName());
    }

    /** What a pull-down does once it is released: the layout calls its refresh listener. */
    private static void swipe(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, read through reflection;
        // getDeclaredField throws NoSuchFieldException if no field has that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
