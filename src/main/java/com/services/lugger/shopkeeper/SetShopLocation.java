/*
 * Collects the shop's location as text, checks that a network is up and that the field is not
 * empty, then creates the email and password account from the intent extras. Only after that
 * succeeds does it write the shop record, because the record is keyed by the new user's uid. The
 * writes are not awaited, and the screen moves straight on to WaitActivity. The progress dialog
 * opened before the request is dismissed in both the success and the failure listener, so a
 * failure leaves the user on this form to try again.
 */
package com.services.lugger.shopkeeper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Lets the shopkeeper set the shop's location as "lat,lon" (filled with the current location when
 * CreateAccount has one), then creates the account from the details CreateAccount handed on and
 * writes the same shop record as CreateAccount's direct path.
 */
public class SetShopLocation extends AppCompatActivity {
    EditText loc;
    Button bt;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_shop_location);
        loc = findViewById(R.id.sloc);
        bt = findViewById(R.id.sbt);
        progressDialog = new ProgressDialog(this);
        // Touches outside the dialog do not close it while account creation is under way.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait We are creating your account");
        final Intent in = getIntent();
        // The field is prefilled only when the previous screen passed a location. Otherwise it
        // starts empty and the shopkeeper types one, e.g. "12.97,77.59".
        if (in.getStringExtra("curloc") != null) {
            loc.setText(in.getStringExtra("curloc"));
        }
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that a field holding only spaces counts as empty in the check below.
                final String shopLocation = loc.getText().toString().trim();
                // The network check comes first: when offline, only the alert is shown, even if
                // the field is also empty.
                if (!isOnline()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SetShopLocation.this);
                    dialog.setMessage("No Network Established");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", null);
                    dialog.show();
                } else if (shopLocation.isEmpty()) {
                    loc.setError("Set the shop's location");
                } else {
                    progressDialog.show();
                    final FirebaseAuth mauth = FirebaseAuth.getInstance();
                    // Email and password come from the extras. If the address is already
                    // registered, creation fails and the failure listener runs.
                    mauth.createUserWithEmailAndPassword(in.getStringExtra("email"), in.getStringExtra("pswd"))
                            .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // On success the new account is the signed-in user, so its uid
                                    // keys the record. Each setValue below is a separate write
                                    // that nothing waits for.
                                    DatabaseReference childref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-database.example/shopkeepers").child(mauth.getCurrentUser().getUid());
                                    childref.child("photo").setValue(in.getStringExtra("uril"));
                                    childref.child("Name").setValue(in.getStringExtra("name"));
                                    childref.child("Address").setValue(in.getStringExtra("addr"));
                                    childref.child("Phone").setValue(in.getStringExtra("phone"));
                                    childref.child("devicetoken").setValue(FirebaseInstanceId.getInstance().getToken());
                                    childref.child("email").setValue(in.getStringExtra("email"));
                                    childref.child("Shopname").setValue(in.getStringExtra("shopnam"));
                                    childref.child("shopLocation").setValue(shopLocation);
                                    // Four counters start at zero: one at the top of the record
                                    // and one each under orders, newOrders and cancelledOrders.
                                    childref.child("orderCount").setValue(0);
                                    childref.child("orders").child("orderCount").setValue(0);
                                    childref.child("newOrders").child("orderCount").setValue(0);
                                    childref.child("cancelledOrders").child("orderCount").setValue(0);
                                    // ss and hd arrive as "1" or "0" and are stored as ints, as on the direct path.
                                    childref.child("ss").setValue(Integer.parseInt(in.getStringExtra("ss")));
                                    childref.child("hd").setValue(Integer.parseInt(in.getStringExtra("hd")));
                                    childref.child("category").setValue(in.getStringExtra("cat"));
                                    childref.child("deldis").setValue(in.getStringExtra("dis"));
                                    childref.child("rs").setValue(in.getStringExtra("rs"));
                                    // 0 marks the shop as not yet approved, which is why the next
                                    // screen is the waiting one.
                                    childref.child("Approved").setValue(0);

                                    Intent i1 = new Intent(SetShopLocation.this, WaitActivity.class);
                                    // The location entered here is passed on under the same extra
                                    // key this screen reads at start.
                                    i1.putExtra("curloc", shopLocation);
                                    startActivity(i1);
                                    Toast.makeText(SetShopLocation.this, "Please Wait for Approval", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    // Finished so that Back from the waiting screen does not
                                    // return to this form.
                                    finish();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // Nothing has been written, so the shopkeeper stays here with
                                    // the field intact and can press again.
                                    Toast.makeText(SetShopLocation.this, "Process Failed Try again.", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    /**
     * Returns true when there is an active network that is connected or still connecting.
     * getActiveNetworkInfo returns null when there is no network, and that counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
