/*
 * Checks how the push-message service turns a notification message into a posted notification, a
 * sound and a link to an order. Each test builds a fresh service through receive. It then reads
 * back what was posted from the shadow NotificationManager, and what is playing from the service's
 * mediaPlayer field. Every sound is registered with ShadowMediaPlayer before each test, and
 * sound() builds the resource URI that the player's data source is compared against.
 */
package com.services.lugger.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

/** A push message becomes a notification with a sound, opening the order it names. */
public class MessagingServiceTest extends AppTest {
    /**
     * Click action put on every message; the content intent of each notification is expected to
     * carry it.
     */
    private static final String ACTION = "com.services.lugger.shopkeeper.OrderDetails";

    @Before
    public void registerSounds() {
        // ShadowMediaPlayer only plays a data source it has media info for, so each of the five
        // sounds gets a 1000 ms duration and no preparation delay.
        for (int raw : new int[]{R.raw.receivedaneworder, R.raw.anordercancelled, R.raw.thispacked,
                R.raw.orderdelivered, R.raw.pleasewait}) {
            ShadowMediaPlayer.addMediaInfo(sound(raw), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @Test
    public void newOrderMessageShowsANotificationThatOpensTheOrder() {
        firebasemessagingservice service = receive("New Order", "Order ID: 1700000001");
        Notification n = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals("New Order", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Order ID: 1700000001", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ACTION, opens.getAction());
        assertEquals(OrderDetails.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(opens, 0).activityInfo.name);
        // The id extra is the body without its "Order ID: " prefix: "Order ID: 1700000001" gives
        // "1700000001".
        assertEquals("1700000001", opens.getStringExtra("ioid"));
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(sound(R.raw.receivedaneworder), shadowOf(service.mediaPlayer).getDataSource());
    }

    @Test
    public void eachTitlePlaysItsSoundAndItsNotificationOpensItsOrder() {
        String uid = approvedShop("Food");
        db("customers/c1").setValue(Map.of("Name", "Ravi", "Phone", "5550111"));
        // Each row is a title, the sound it must play and the order id put in its body; a null id
        // sends a body naming no order, so only the sound is checked.
        Object[][] rules = {
                {"New Order", R.raw.receivedaneworder, "101"},
                {"Order Cancelled", R.raw.anordercancelled, "102"},
                {"Order Packed", R.raw.thispacked, "103"},
                {"Order Delivered", R.raw.orderdelivered, "104"},
                {"Congratulations", R.raw.pleasewait, null},
        };
        for (Object[] rule : rules) {
            String title = (String) rule[0];
            String oid = (String) rule[2];
            firebasemessagingservice service = receive(title, oid == null ? "Your shop is approved" : "Order ID: " + oid);
            assertEquals(title, sound((Integer) rule[1]), shadowOf(service.mediaPlayer).getDataSource());
            assertTrue(title, service.mediaPlayer.isPlaying());
            if (oid == null) continue;
            // The order is written before the notification is opened, so OrderDetails finds it and
            // can show its id and the 250 total.
            db("shopkeepers/" + uid + "/orders/" + oid).setValue(Map.of("uid", "c1", "orderStatus", "0",
                    "orderedDate", "11/25/23", "pickUpDateCust", "11/26/23", "Items", Map.of("TotalPrice", "250")));
            // Each notification is read at id 2, so every new message must replace the last one
            // under that id.
            Intent opens = shadowOf(shadowOf(manager()).getNotification(2).contentIntent).getSavedIntent();
            OrderDetails details = Robolectric.buildActivity(OrderDetails.class, opens).setup().get();
            idle();
            assertEquals(title, oid, ((TextView) details.findViewById(R.id.oia)).getText().toString());
            assertEquals(title, "250", ((TextView) details.findViewById(R.id.tpa)).getText().toString());
        }
        // A title outside the table still posts its text under id 2 but starts no player, leaving
        // mediaPlayer null.
        firebasemessagingservice other = receive("Shop Update", "Open from 9 today");
        assertEquals("Open from 9 today", shadowOf(manager()).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(other.mediaPlayer);
    }

    private static firebasemessagingservice receive(String title, String body) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        data.putString("gcm.n.click_action", ACTION);
        // A new service per message means the returned mediaPlayer belongs to this message alone;
        // gcm.n.e set to "1" marks the bundle as a notification message whose gcm.n.* fields hold
        // title, body and click action.
        firebasemessagingservice service = Robolectric.buildService(firebasemessagingservice.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://com.services.lugger.shopkeeper/" + raw);
    }
}
