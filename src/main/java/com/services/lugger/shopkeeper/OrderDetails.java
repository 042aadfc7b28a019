/*
 * Shows one order to a shopkeeper and lets them move it on. After a network check, onCreate reads
 * the order under the signed-in shopkeeper and then chains single-value reads. The customer record
 * fills in the name and phone, and each item key under Items gets its own read that appends a row
 * to Odl, which OrderSelectedItemDetailsAdapter draws. The status code osd, read first, sets the
 * title and which buttons show. The pack and pick handlers write new codes to the shop and
 * customer copies of the order and recount newOrders. The call icon and the floating button rely
 * on later reads: phonenumber from the customer record and AddressLatLon from the delivery record.
 */
package com.services.lugger.shopkeeper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class OrderDetails extends AppCompatActivity {
    /**
     * oid comes from the ioid intent extra and cuid is the customer uid read from the order. osd
     * holds the raw orderStatus string that every handler tests, ost and ot are the action bar
     * title and subtitle, and tpr is the TotalPrice value. qty and amt keep only the last values
     * an item callback saw.
     */
    public String oid,cuid,osd,ost,item,qty,amt,skuid,ot,tpr;
    int y;
    Button pick,pack;
    TextView oi,oia,oit,oita,tp,tpa,od,oda,os,osa,n,na,pd,pda,pdt,pdta;
    FloatingActionButton fabn;
    ImageView iv;
    ListView lvods;
    OrderSelectedItemDetailsAdapter Odla ;
    /**
     * Rows shown by lvods through Odla; the column header added in the order read is always row 0.
     */
    ArrayList<OrderSelectedItemDetails> Odl;
    /**
     * Items holds item keys in snapshot iteration order, so position k names the item whose read
     * was issued k-th. Qty and Amt fill in callback arrival order and need not line up with it.
     */
    ArrayList<String> Items,Qty,Amt;
    ProgressDialog pdg;
    public String phonenumber;
    /**
     * mref points at this order under the signed-in shopkeeper and cref at the database root;
     * every write below goes through one of them.
     */
    DatabaseReference mref,dref,cref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // With no active or connecting network, nothing is wired up and only the alert in the else
        // branch is shown.
        if ( ifConnected() ) {
            // Any exception thrown while the screen is wired up synchronously, such as when no
            // user is signed in, is swallowed by the catch at the end; the later database
            // callbacks run outside this try.
            try{
                fabn = findViewById(R.id.fabn);
                lvods= findViewById(R.id.lvods);
                oid = getIntent().getStringExtra("ioid");
                pdg = new ProgressDialog(OrderDetails.this);
                pdt = findViewById(R.id.pdt);
                pick = findViewById(R.id.sw2);
                pack = findViewById(R.id.sw1);
                oi = findViewById(R.id.oi);
                oia = findViewById(R.id.oia);
                tp = findViewById(R.id.tp);
                tpa = findViewById(R.id.tpa);
                od = findViewById(R.id.odt);
                oda = findViewById(R.id.odta);
                os = findViewById(R.id.os);
                osa = findViewById(R.id.osa);
                oit = findViewById(R.id.oit);
                pdta = findViewById(R.id.pdta);
                oita = findViewById(R.id.oita);
                iv = findViewById(R.id.calliv);
                oia.setText(oid);
                pdg.setMessage("Loading...");
                // The dialog stays up until the order read ends in onDataChange or onCancelled.
                pdg.show();
                Odl = new ArrayList<>();
                Items = new ArrayList<>();
                Qty = new ArrayList<>();
                Amt = new ArrayList<>();
                // The adapter works on Odl itself, so rows appended later appear after
                // notifyDataSetChanged.
                Odla = new OrderSelectedItemDetailsAdapter(OrderDetails.this,Odl);
                // The order path is built from the current user's uid and the ioid extra, so
                // reading it needs a signed-in user.
                mref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-app.firebaseio.example/shopkeepers/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/orders/"+oid);
                cref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-app.firebaseio.example/");
                mref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        // orderStatus, uid, orderedDate and Items/TotalPrice are read with no
                        // presence check, so each must exist for the rest of this callback to run.
                        osd = dataSnapshot.child("orderStatus").getValue().toString();
                        cuid = dataSnapshot.child("uid").getValue().toString();
                        oda.setText(dataSnapshot.child("orderedDate").getValue().toString());
                        tpa.setText(dataSnapshot.child("Items").child("TotalPrice").getValue().toString());
                        // A pickUpDateCust child marks a self pick-up order: the pick button reads
                        // Picked, the date shown is the customer's chosen date, and the navigation
                        // button is hidden.
                        if(dataSnapshot.hasChild("pickUpDateCust")){
                            pick.setText("Picked");
                            pdt.setText("Pick Up Date: ");
                            pdta.setText(dataSnapshot.child("pickUpDateCust").getValue().toString());
                            // Code 2 has two titles depending on order type, so it is set here
                            // rather than in the chain below.
                            if(osd.equals("2")){
                                ost="Order Picked";
                            }
                            ot = "Self Pick Up";
                            fabn.hide();
                        }
                        else if(!(dataSnapshot.hasChild("pickUpDateCust"))){
                            pick.setText("Delivered");
                            pdt.setText("Max Pick Up Date: ");
                            pdta.setText(dataSnapshot.child("maxPickUpDate").getValue().toString());
                            if(osd.equals("2")){
                                ost="Order Delivered";
                            }
                            ot = "Home Delivery";
                            fabn.show();
                        }
                        // The remaining codes map to titles: 0 New Order, 1 Order Packed, 3 Order
                        // Cancelled, 4 Order Expired; any other code leaves ost as it was.
                        if(osd.equals("0")){
                            ost="New Order";
                        }
                        else if(osd.equals("1")){
                            ost="Order Packed";
                        }
                        else if(osd.equals("3")){
                            ost="Order Cancelled";
                        }
                        else if(osd.equals("4")){
                            ost="Order Expired";
                        }
                        // Button states follow the code: 0 allows packing or finishing, 1 allows
                        // only finishing, and every other code, 2 included, hides both buttons.
                        if(osd.equals("0")){
                            pack.setEnabled(true);
                            pick.setEnabled(true);
                        }
                        else if(osd.equals("1")){
                            pack.setEnabled(false);
                            pick.setEnabled(true);
                        }
                        else {
                            pack.setEnabled(false);
                            pick.setEnabled(false);
                            pick.setVisibility(View.GONE);
                            pack.setVisibility(View.GONE);
                        }
                        getSupportActionBar().setTitle(ost);
                        getSupportActionBar().setSubtitle(ot);

                        // Second read: the customer's record gives the phone number and name. The
                        // call icon gets its listener only after this returns, so a tap before
                        // then does nothing.
                        cref.child("customers").child(cuid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot2) {
                                // Phone and Name must exist. phonenumber is kept in a field
                                // because both this dialog and onRequestPermissionsResult build
                                // the tel: URI from it.
                                phonenumber = dataSnapshot2.child("Phone").getValue().toString();
                                oita.setText(phonenumber);
                                osa.setText(dataSnapshot2.child("Name").getValue().toString());
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetails.this);
                                        builder.setMessage("Do you want to Place a Call to the Customer");
                                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Without CALL_PHONE the call is deferred: request
                                                // code 1207 is matched in
                                                // onRequestPermissionsResult, which places the call
                                                // if the permission is granted.
                                                if (ContextCompat.checkSelfPermission(OrderDetails.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(OrderDetails.this, new String[]{Manifest.permission.CALL_PHONE}, 1207);

                                                } else {
                                                    // ACTION_CALL dials at once instead of opening the
                                                    // dialer, which is why CALL_PHONE is checked first.
                                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenumber));
                                                    startActivity(callIntent);
                                                }
                                            }
                                        }).setNegativeButton("NO",null);
                                        builder.show();
                                    }
                                });
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                        // The header row goes in first, so it always sits at position 0 of the
                        // list.
                        Odl.add( new OrderSelectedItemDetails( "Item","Qty","Amount"));
                        // Walks the Items children: TotalPrice adds the Total row at once,
                        // DelPrice is skipped, and every other key is queued in Items for its own
                        // read.
                        for (DataSnapshot ds : dataSnapshot.child("Items").getChildren()) {
                            if (ds.getKey().equals("TotalPrice")) {
                                tpr = ds.getValue().toString();
                                Odl.add(new OrderSelectedItemDetails( "Total","---",tpr));
                                Odla.notifyDataSetChanged();
                            }
                            else if(!ds.getKey().equals("TotalPrice")) {
                                if(!ds.getKey().equals("DelPrice")){
                                    String key = ds.getKey();
                                    Items.add(key);
                                }
                            }
                        }
                        // One read is issued per item key, and each callback appends its own row,
                        // so item rows appear in the order the responses arrive.
                        y=0;
                        while (y < Items.size()) {
                            // the index is captured for the asynchronous callback below
                            final int[] a = {y};
                            mref.child("Items").child(Items.get(a[0])).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {

                                    // Qty and Amt grow in the order the callbacks arrive, so the
                                    // row takes this item's own values from its snapshot. If one
                                    // is missing, the exception is swallowed and no row is added.
                                    for(DataSnapshot ds1 : dataSnapshot1.getChildren()) {
                                        if (ds1.getKey().equals("QtyOrdered")) {
                                            qty = ds1.getValue().toString();
                                            Qty.add(qty);
                                        }
                                        if (ds1.getKey().equals("QtyPrice")) {
                                            amt = ds1.getValue().toString();
                                            Amt.add(amt);
                                        }
                                    }
                                    try{
                                        // Items is complete before the first read is issued and is
                                        // not changed afterwards, so the captured index still
                                        // names this callback's item.
                                        String is = Items.get(a[0]);
                                        String iq = dataSnapshot1.child("QtyOrdered").getValue().toString();
                                        String ia = dataSnapshot1.child("QtyPrice").getValue().toString();
                                        Odl.add(new OrderSelectedItemDetails( is,iq,ia));
                                        Odla.notifyDataSetChanged();
                                        // The adapter is attached only here, so the list, header
                                        // and Total row included, stays empty on screen until at
                                        // least one item row is built.
                                        lvods.setAdapter(Odla);
                                    }catch(Exception ex){

                                    }
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            y++;
                        }
                        // This runs right after the item reads are issued, not after they return,
                        // so item rows can still arrive once the dialog is gone.
                        pdg.dismiss();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // When the order read fails, the error message is toasted and the screen
                        // keeps only the order id.
                        pdg.dismiss();
                        Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                pack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pack applies when the status read at load is 0 or 2. It drops the order
                        // from newOrders and writes status 1 to the customer's order, the
                        // customer's orderStatus map and the shop's order.
                        if(osd.equals("0")||osd.equals("2")) {
                            cref.child("shopkeepers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("newOrders").child(oid).setValue(null);
                            cref.child("customers").child(cuid).child("orders").child(oid).child("orderStatus").setValue(1);
                            cref.child("customers").child(cuid).child("orderStatus").child(oid).setValue(1);
                            mref.child("orderStatus").setValue(1);
                            // These flags mirror the code-1 button state set up in onDataChange.
                            pack.setEnabled(false);
                            pick.setEnabled(true);
                            cref.child("shopkeepers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("newOrders").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                                    // orderCount is the number of orders left under newOrders:
                                    // its children less the orderCount entry itself.
                                    long a = dataSnapshot1.getChildrenCount();
                                    // For example, orders A and B plus orderCount give a child
                                    // count of 3, so 2 is stored.
                                    cref.child("shopkeepers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("newOrders").child("orderCount").setValue(a-1);
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });
                        }
                    }
                });
                pick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pick finishes the order from code 0 or 1. It writes status 2 to the same
                        // three places as pack, removes the order from newOrders and disables both
                        // buttons.
                        if(osd.equals("1")||osd.equals("0")) {
                            try{
                                cref.child("shopkeepers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("newOrders").child(oid).setValue(null);
                                cref.child("customers").child(cuid).child("orders").child(oid).child("orderStatus").setValue(2);
                                cref.child("customers").child(cuid).child("orderStatus").child(oid).setValue(2);
                                mref.child("orderStatus").setValue(2);
                                pack.setEnabled(false);
                                pick.setEnabled(false);
                                // Same recount as in pack: the child count minus the orderCount
                                // entry.
                                cref.child("shopkeepers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("newOrders").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                                        long b = dataSnapshot2.getChildrenCount();
                                        cref.child("shopkeepers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("newOrders").child("orderCount").setValue(b-1);
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });
                            }
                            catch(Exception ex){

                            }
                        }
                    }
                });
                fabn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the order's delivery record on each tap. Only an AddressLatLon
                        // child opens navigation; without one, nothing happens.
                        cref.child("shopkeepers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("Delivery").child(oid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot ds3) {
                                for(DataSnapshot ds4:ds3.getChildren()) {
                                    if (ds4.getKey().equals("AddressLatLon")) {
                                        String z = ds4.getValue().toString();
                                        // The value is split on commas, so "12.97,77.59" gives lat
                                        // "12.97" and lon "77.59", which become the daddr
                                        // destination of a Google Maps directions URL.
                                        String[] latlon = Pattern.compile("[,]").split(z);
                                        String lat = latlon[0];
                                        String lon = latlon[1];
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lon));
                                        startActivity(i);
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                });
            }catch (Exception ex){

            }
        } else {
            // When offline, the layout stays blank and this dismissible alert is the only
            // feedback.
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage("Please Check your Data Connection");
            adb.setCancelable(true);
            adb.setPositiveButton("OK",null);
            adb.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1207: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenumber));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry, You cannot Make a call", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

    /**
     * Reports whether the system's active network exists and is connected or connecting; with no
     * active network getActiveNetworkInfo returns null and the result is false. It does not show
     * whether the database itself can be reached.
     */
    public boolean ifConnected(){
        ConnectivityManager cm= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni= cm.getActiveNetworkInfo();
        if(ni !=null && ni.isConnectedOrConnecting()){
            return true;
        }
        else{
            return false;
        }
    }
}
