/*
 * Turns incoming push messages into a system notification and, for known titles, a sound. The
 * notification's title picks a raw sound and, for order titles, the order id that goes into the
 * tap intent. The click action becomes that intent's action. The notification is posted through a
 * channel on Android 8.0 and later and through NotificationManagerCompat before that, and the
 * sound starts only after posting.
 */
package com.services.lugger.shopkeeper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class firebasemessagingservice extends FirebaseMessagingService {

    /**
     * notificationbuilder and notificationManagerCompat are set only on the pre-8.0 path.
     */
    public NotificationCompat.Builder notificationbuilder;
    public NotificationManagerCompat notificationManagerCompat;
    /**
     * mediaPlayer holds the sound for the latest message and is replaced on every message.
     */
    MediaPlayer mediaPlayer;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // The message is expected to carry a notification payload with a title, because the title
        // is compared with fixed strings below.
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        String click_action = remoteMessage.getNotification().getClickAction();
       Intent intent = new Intent();
        // A title that matches none below plays no sound.
        mediaPlayer = null;

        // For the four order titles the id is everything in the body from index 10 on, so the body
        // is expected to open with a 10-character prefix; a shorter body makes substring throw.
        if(title.equals("New Order"))
        {String oid = body.substring(10);
         // Every order title puts its id under "ioid", the key OrderDetails reads.
         intent.putExtra("ioid",oid);
         mediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.receivedaneworder);
        }
        else if(title.equals("Order Cancelled"))
        {
            String ioid = body.substring(10);
           intent.putExtra("ioid",ioid);
            mediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.anordercancelled);
        }
        else if(title.equals("Order Packed"))
        {   String ioid = body.substring(10);
           intent.putExtra("ioid",ioid);
            mediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.thispacked);
        }
        else if(title.equals("Order Delivered"))
        {  String ioid = body.substring(10);
          intent.putExtra("ioid",ioid);
            mediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.orderdelivered);
        }
        else if(title.equals("Congratulations"))
        {

            // Congratulations gets a sound but no ioid extra.
            mediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.pleasewait);
        }

        // log(50)/log(100) is the log-scale volume for 50 out of 100, about 0.85, and it is
        // applied to both channels.
        float log = (float)(Math.log(50)/Math.log(100));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(log,log);
            // Each player lets go of its resources once its sound has played.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }


        // The intent names no class, so the activity that opens is the one whose intent filter
        // declares this action.
        intent.setAction(click_action);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all messages and
        // replaces its extras with the latest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);

            // Creating a channel whose id already exists does not add a second one, so this runs
            // on every message without piling up channels.
            NotificationChannel mChannel = new NotificationChannel("Channel SSS", name, NotificationManager.IMPORTANCE_DEFAULT);

            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.sss)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setChannelId("Channel SSS")
                    .build();

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            // Every notification uses id 2, so a new one replaces the one before it instead of
            // stacking.
            notificationManager.notify(2, notification);
            if (mediaPlayer != null) mediaPlayer.start();
        }
        else {
            notificationbuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.sss)
                    .setContentTitle(title)
                    .setContentText(body);

            // Before 8.0, vibration and lights come from the builder defaults; from 8.0 on they
            // follow the channel.
            notificationbuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            notificationbuilder.setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body));


            notificationbuilder.setAutoCancel(true);
            notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());

            notificationManagerCompat.notify(2,notificationbuilder.build());

            if (mediaPlayer != null) mediaPlayer.start();

        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

    }
}
