/*
 * Holds a shopkeeper whose record has an Approved child on a waiting screen, and checks that child
 * again on launch and on each pull-to-refresh. loadWait first checks for a network, then reads the
 * record once behind a progress dialog. With no Approved child the user goes on to HomeBN; with
 * the value "1" the account is deleted and signed out and the screen shows the rejection; any
 * other value leaves the screen as it is. A call button dials a fixed number, and asks for the
 * CALL_PHONE permission first if it is not yet granted.
 */
package com.services.lugger.shopkeeper;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class WaitActivity extends AppCompatActivity {
    FirebaseAuth cAuth;
    FirebaseUser cuser;
    TextView tv1,tvc;
    /**
     * pd is shared by every loadWait call and is dismissed on each result path, on a read error
     * and when an exception is thrown while making the request.
     */
    ProgressDialog pd;

    SwipeRefreshLayout srl;
    ImageView iv1;
    DatabaseReference mref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);
        try {


            srl = findViewById(R.id.srl8);
            tvc = findViewById(R.id.call);

            tv1 = findViewById(R.id.tvs);
            iv1 = findViewById(R.id.vv);

            pd= new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait while we are checking your shop has been Approved or Rejected");

            cAuth = FirebaseAuth.getInstance();
            cuser = cAuth.getCurrentUser();

            tvc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without the permission a request is sent with code 1207 and the call waits
                    // for onRequestPermissionsResult; with it, ACTION_CALL places the call at
                    // once.
                    if (ContextCompat.checkSelfPermission(WaitActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WaitActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1207);
                    } else {
                        String dial = "tel:5550100123";
                        Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(dial));
                        startActivity(intent);
                    }
                }
            });



        loadWait();

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadWait();

                // The read in loadWait is asynchronous, so the swipe spinner stops straight away
                // and pd shows the check in its place.
                srl.setRefreshing(false);
            }
        });

    }
        catch (Exception e){

        }
    }

    public void loadWait() {


        // With no network no read is made and only a dialog is shown; the user can try again by
        // pulling to refresh.
        if (      ifConnected()           ) {
            try {
                pd.show();
                // The uid is read from FirebaseAuth on each call; once a rejection has signed the
                // user out, getCurrentUser() is null and the catch below only dismisses pd.
                mref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-app-db.example/shopkeepers/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                mref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.hasChild("Approved")) {
                            pd.dismiss();

                            // Only the value "1" is acted on; any other value just closes the
                            // dialog and leaves the waiting screen shown.
                            if (dataSnapshot.child("Approved").getValue().toString().equals("1")) {

                                Toast.makeText(WaitActivity.this, "Your Shop has not been approved", Toast.LENGTH_LONG).show();
                                try {

                                    // delete() starts an asynchronous removal of the account, and
                                    // its result is not awaited before signOut runs.
                                    cuser.delete();

                                } catch (Exception e) {

                                }
                                cAuth.signOut();
                                cuser = null;
                                tv1.setText("Your Shop has not been approved");
                                iv1.setImageResource(R.drawable.ic_cancel_black_24dp);
                                pd.dismiss();
                            }
                        } else if (!dataSnapshot.hasChild("Approved")) {
                         pd.dismiss();

                                // Without an Approved child the user goes to HomeBN, the same
                                // screen SplashScreen opens in that case; finish() takes this
                                // screen off the back stack.
                                Intent i2 = new Intent(WaitActivity.this, HomeBN.class);
                                startActivity(i2);
                                finish();


                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        pd.dismiss();
                        Toast.makeText(WaitActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
                catch (Exception e){
                    pd.dismiss();
                }
        } else {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage("Please Check your Data Connection");
            ab.setCancelable(true);
            ab.setPositiveButton("OK", null);
            ab.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1207:
                // The call is placed only if the single requested permission was granted; a denial
                // shows a message and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String p = "tel:5550100123";

                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(p)));
                } else {
                    Toast.makeText(getApplicationContext(), "Permissions not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }
    /**
     * Returns true only when an active network exists and is connected or connecting;
     * getActiveNetworkInfo returns null when there is no active network.
     */
    public boolean ifConnected(){

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info!= null){
            if(info.isConnectedOrConnecting()){
                return true;
            }
            else {
                return false;
            }
        }
        else
            return false;

    }
}
