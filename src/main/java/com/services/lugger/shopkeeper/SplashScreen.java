/*
 * Chooses where a launch goes and, on the way to the home screen, runs an expiry pass over pending
 * orders through nested one-shot Realtime Database reads. A background thread sleeps and then
 * reads the shopkeeper record. Its shopLocation and Approved children pick the next screen, and
 * its category picks the expiry rule. On the HomeBN path the newOrders ids are gathered into
 * allorders and each id's record under orders is read. An expired order is copied to
 * cancelledOrders, marked with status "4" in the shop and customer records, and removed from
 * newOrders and Delivery, and then orderCount is recounted. The per-order callbacks share the
 * toddate, df, cuid and sref fields rather than using locals.
 */
package com.services.lugger.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Splash screen that, after a 2 second pause, opens SignIn, WaitActivity or HomeBN. On the way to
 * HomeBN it also cancels this shopkeeper's new orders whose pick-up date has passed.
 */
public class SplashScreen extends AppCompatActivity {
    private FirebaseAuth mAuth;
    /**
     * cUser is taken once in onCreate, and the thread below decides from it alone whether anyone
     * is signed in.
     */
    private FirebaseUser cUser;
    Intent intent;
    /**
     * caref points at this shopkeeper's record and is the root for newOrders, orders,
     * cancelledOrders and Delivery; sref points at the ordering customer's record and is
     * reassigned for each cancelled order.
     */
    private DatabaseReference caref,sref;
    /**
     * uid keys the shopkeeper record; cat holds the shop category read from that record and
     * decides which expiry rule an order goes through.
     */
    private String uid,cat;
    /**
     * allorders collects the order ids found under newOrders, and each per-order callback looks
     * its own id up in it by index.
     */
    private ArrayList<String> allorders;
    /**
     * cuid is the customer id of the order being checked; tod is today's date written as unpadded
     * month/day/two-digit-year text for the Food check.
     */
    private String cuid,tod;
    /**
     * toddate is the current time, taken when each order's record arrives; df is the end of that
     * order's pick-up day.
     */
    Date toddate,df;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mAuth = FirebaseAuth.getInstance();
        cUser = mAuth.getCurrentUser();

        allorders = new ArrayList<>();

        // The delay runs on its own thread so the splash layout stays on screen while it sleeps;
        // every later step starts from this thread or from database callbacks.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 2000 ms before routing; an interruption here, or any exception thrown
                    // later on this thread, goes to the outer catch and ends the thread with no
                    // further steps.
                    sleep(2000);
                    if (cUser == null) {


                        // With no signed-in user SignIn opens, and finish() takes the splash off
                        // the back stack so Back does not return to it.
                        startActivity(new Intent(SplashScreen.this, SignIn.class));

                        finish();
                    }
                    else {
                        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        caref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-app-db.example/shopkeepers/" + uid);
                        // A single-value listener reads the record once and is then removed, so
                        // later changes to the record do not rerun the routing.
                        caref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                 // cat is set here, before any order callback is registered, so
                                 // every expiry check below sees the shop's category.
                                 cat = dataSnapshot.child("category").getValue().toString();

                                // With no shopLocation child, SignIn opens; it signs the user out
                                // and shows its form.
                                if(dataSnapshot.hasChild("shopLocation")) {
                                    // Any Approved child, whatever its value, sends the user to
                                    // WaitActivity, which acts on that value; only a record
                                    // without one goes on to HomeBN and the expiry pass.
                                    if(dataSnapshot.hasChild("Approved")){
                                    intent= new Intent(SplashScreen.this,WaitActivity.class);
                                    startActivity(intent);

                                        finish();
                                    }
                                    else {
                                        // The intent is built before the read so that HomeBN can
                                        // be started straight after the read is requested.
                                        intent = new Intent(SplashScreen.this, HomeBN.class);

                                        // newOrders is read once to get the ids of waiting orders;
                                        // everything inside this listener runs later, when the
                                        // read returns.
                                        caref.child("newOrders").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                for(DataSnapshot data : dataSnapshot.getChildren()){
                                                    String oid = data.getKey();

                                                    // The candidates are the orders still waiting under
                                                    // newOrders, which holds an orderCount counter next
                                                    // to the order ids, so that key is skipped.
                                                    if(!oid.equals("orderCount"))
                                                    allorders.add(oid);
                                                }

                                                // Cancel orders whose pick-up date has passed (or, for Food, that are not for today)
                                                for(int i=0;i<allorders.size();i++) {

                                                    // The loop variable i is not effectively final, so
                                                    // its value is copied into a one-element array that
                                                    // the anonymous listeners can capture; each
                                                    // iteration makes its own array, so each callback
                                                    // keeps its own index.
                                                    final int[] index = {i};
                                                    // Each order's full record under orders is read to
                                                    // get its customer uid and its maxPickUpDate.
                                                    caref.child("orders").child(allorders.get(index[0])).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                            toddate = new Date();
                                                            // String.valueOf gives the text "null" when the
                                                            // order has no uid child.
                                                            cuid = String.valueOf(dataSnapshot.child("uid").getValue());
                                                            // Only a maxPickUpDate child starts a check, so an
                                                            // order without one is left as it is.
                                                            for(DataSnapshot data : dataSnapshot.getChildren()){
                                                                if(data.getKey().equals("maxPickUpDate")){
                                                                    String date = data.getValue().toString();
                                                                    try {
                                                                      // The stored date is parsed as month/day/two-digit
                                                                      // year; df is the midnight that ends that day. If
                                                                      // parsing fails, df keeps its previous value.
                                                                      Calendar end = Calendar.getInstance();
                                                                      end.setTime(new SimpleDateFormat("MM/dd/yy").parse(date));
                                                                      // Without this added day an order would expire at
                                                                      // the first moment of its own pick-up day instead of
                                                                      // at its end.
                                                                      end.add(Calendar.DATE, 1);
                                                                      df = end.getTime();
                                                                }
                                                                catch (ParseException e)
                                                                {

                                                                }

                                                                // A non-Food order counts as expired once its pick-up
                                                                // day has ended.
                                                                if(toddate.compareTo(df)>0 && !cat.equals("Food")) {

                                                                    caref.child("orders").child(allorders.get(index[0])).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                            // The full copy is written first and orderStatus
                                                                            // second, so the copy keeps every field but carries
                                                                            // status "4"; in the other order the copy would
                                                                            // overwrite the status.
                                                                            caref.child("cancelledOrders").child(allorders.get(index[0])).setValue(dataSnapshot.getValue());
                                                                            caref.child("cancelledOrders").child(allorders.get(index[0])).child("orderStatus").setValue("4");

                                                                            // The shop's own entry stays under orders with its
                                                                            // status set to "4", and writing null to its
                                                                            // Delivery entry deletes that node.
                                                                            caref.child("orders").child(allorders.get(index[0])).child("orderStatus").setValue("4");
                                                                            caref.child("Delivery").child(allorders.get(index[0])).setValue(null);
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                        }
                                                                    });
                                                                    // The order is removed before newOrders is read, so
                                                                    // the read already misses it and every order this
                                                                    // launch removed earlier.
                                                                    caref.child("newOrders").child(allorders.get(index[0])).setValue(null);
                                                                    caref.child("newOrders").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                            // The child count includes the orderCount key.
                                                                            // Subtracting 1 leaves the number of orders still
                                                                            // new. For example, 3 orders left plus the counter
                                                                            // gives 4 children, and 3 is written.
                                                                            long update = dataSnapshot.getChildrenCount() - 1;
                                                                            caref.child("newOrders").child("orderCount").setValue(update);
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                        }
                                                                    });

                                                                    // sref is rebuilt from this order's cuid, so the
                                                                    // customer writes go to the customer who placed this
                                                                    // order.
                                                                    sref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-app-db.example/customers/" + cuid);

                                                                    // The customer's record gets the same status "4" in
                                                                    // two places, under orders and under orderStatus,
                                                                    // and its Delivery entry for the order is deleted.
                                                                    sref.child("orders").child(allorders.get(index[0])).child("orderStatus").setValue("4");
                                                                    sref.child("orderStatus").child(allorders.get(index[0])).setValue("4");

                                                                    sref.child("Delivery").child(allorders.get(index[0])).setValue(null);
                                                                }

                                                                    else if (cat.equals("Food"))
                                                                    {
                                                                        // Date.getMonth counts from 0, so 1 is added;
                                                                        // getYear counts from 1900, so adding 1900 and then
                                                                        // subtracting 2000 gives a two-digit year for years
                                                                        // 2000 to 2099, with no leading zero below 10.
                                                                        int mm = toddate.getMonth() + 1;
                                                                        int yy = (toddate.getYear() + 1900);
                                                                        yy = yy - 2000;
                                                                        // For a single-digit month and day, tod looks like
                                                                        // "3/7/yy" and the formatter gives "03/07/yy"; a
                                                                        // mixed stored form such as "03/7/yy" matches
                                                                        // neither and is cancelled.
                                                                        tod = mm + "/" + toddate.getDate() + "/" + yy;

                                                                        // This is a plain string comparison with the stored
                                                                        // value, in its unpadded or its zero-padded form. A
                                                                        // Food order is cancelled when its date is not today,
                                                                        // whether earlier or later.
                                                                        if (!tod.equals(date) && !new SimpleDateFormat("MM/dd/yy").format(toddate).equals(date)) {
                                                                            // This branch makes the same move as the non-Food
                                                                            // one: the order is copied to cancelledOrders with
                                                                            // status "4", the shop order is marked, Delivery is
                                                                            // dropped, the order leaves newOrders, orderCount is
                                                                            // recounted and the customer is updated.
                                                                            caref.child("orders").child(allorders.get(index[0])).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                    caref.child("cancelledOrders").child(allorders.get(index[0])).setValue(dataSnapshot.getValue());
                                                                                    caref.child("cancelledOrders").child(allorders.get(index[0])).child("orderStatus").setValue("4");

                                                                                    caref.child("orders").child(allorders.get(index[0])).child("orderStatus").setValue("4");
                                                                                    caref.child("Delivery").child(allorders.get(index[0])).setValue(null);
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                }
                                                                            });
                                                                            caref.child("newOrders").child(allorders.get(index[0])).setValue(null);
                                                                            caref.child("newOrders").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                    long update = dataSnapshot.getChildrenCount() - 1;
                                                                                    caref.child("newOrders").child("orderCount").setValue(update);
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                                }
                                                                            });

                                                                            sref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-app-db.example/customers/" + cuid);

                                                                            sref.child("orders").child(allorders.get(index[0])).child("orderStatus").setValue("4");
                                                                            sref.child("orderStatus").child(allorders.get(index[0])).setValue("4");

                                                                            sref.child("Delivery").child(allorders.get(index[0])).setValue(null);
                                                                            }

                                                                    }
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                        // These run as soon as the newOrders read is requested,
                                        // without waiting for its result, so HomeBN opens while
                                        // the expiry pass is still running; the registered
                                        // database callbacks still fire after finish().
                                        Toast.makeText(SplashScreen.this, "" + cUser.getEmail(), Toast.LENGTH_LONG).show();
                                        startActivity(intent);
                                        finish();

                                    }

                                 }
                                 else {
                                     startActivity(new Intent(SplashScreen.this, SignIn.class));
                                     finish();
                                 }
                            }

                            // On a read error its message is shown and SignIn opens, which reads
                            // the shop record again.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                Toast.makeText(SplashScreen.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(SplashScreen.this, SignIn.class));
                                finish();
                            }
                        });

                    }

                } catch (Exception e) {
                }
            }
        };

        // Starting the thread lets onCreate return at once; the routing happens when the thread
        // wakes.
        mThread.start();

    }
}
