/*
 * Runs the shopkeeper sign-up screen: it validates the form, tracks the device position, and then
 * either creates the account itself or hands every entered value on to SetShopLocation. onCreate
 * fills the category spinner, asks for location settings and permissions, and wires up the submit
 * button. The button handler resets and sets one flag per field and calls checkConnectivity only
 * when all nine flags hold. The listener built in getCurrentLocation stores the position in
 * Dellocation as a "lat,lon" string. checkConnectivity creates a Firebase Authentication user and
 * writes the shop record under its uid only when cb2 is checked and that string exists.
 */
package com.services.lugger.shopkeeper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

/**
 * The form text, flags and location strings are fields shared by the click handler, the Firebase
 * callbacks and the location listener, and all of these run on the main thread.
 */
public class CreateAccount extends AppCompatActivity {

    /**
     * Holds the text of et8 when cb3 is checked and "0" otherwise; it is stored under deldis or
     * passed as the extra dis.
     */
    public String dis;

    /**
     * Holds the text of et9 when cb3 is checked and "0" otherwise; it is stored under rs or passed
     * as the extra of the same name.
     */
    public String rs;
    /**
     * Stays null until the location listener gets its first fix, then holds "lat,lon". Whether it
     * is null decides which path checkConnectivity takes.
     */
    public String Dellocation;

    public String cl;

    public int PICK_IMAGE_REQUEST = 1;
    /**
     * Only written into the saved-state bundle under outputFileUri; this class never assigns it.
     */
    public Uri photoUri = null;
    public String email;
    public String password;
    public String name;
    public String selcat;
    public String repassword;
    public FirebaseAuth mauth;
    public EditText et6;
    public EditText et7;
    public EditText et8;
    public EditText et9;
    public EditText et1;
    public EditText et2;
    public EditText et3;
    public EditText et4;
    public String shopname;
    /**
     * Assigned only on the direct path, just before the record is written. The SetShopLocation
     * path passes along whatever value it holds at that moment.
     */
    public String uril;
    private CheckBox cb2;
    public String address;
    public String phone;
    private Spinner sp;
    public String provider;
    public EditText et5;
    private Button bt1;
    private CheckBox rbs;
    /**
     * 1 when rbs is checked at submit time, otherwise 0. It is stored under ss, or passed as the
     * string "1" or "0".
     */
    int rbsChecked;
    /**
     * 1 when cb3 is checked at submit time, otherwise 0. It is stored under hd or passed as the
     * extra hd.
     */
    int homeDeliveryChecked;
    private CheckBox cb3;
    AlertDialog.Builder alert;
    /**
     * slat and slon are the latitude and longitude text built from the last fix, joined into cl
     * and Dellocation.
     */
    public String slat;
    public String slon;
    /**
     * Backs the spinner adapter. Index 0 holds the placeholder "Category", which the submit check
     * treats as no choice.
     */
    public ArrayList<String> category;
    public ArrayAdapter cata;
    public FirebaseUser currentUser;
    public String uid;
    public StorageReference storageReference1;

    /**
     * The request code given to the location-settings resolution dialog. Its result reaches
     * onActivityResult.
     */
    public static final int MPRC = 1;

    private DatabaseReference mfb;
    /**
     * The validation flags. Six of them are reset on every submit, and the other three are
     * reassigned on every submit path, so no stale true from an earlier attempt can carry over.
     */
    private boolean emailEntered = false;
    private boolean passwordsMatch = false;
    private boolean nameEntered = false;
    private boolean addressEntered = false;
    private boolean phoneEntered = false;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = true;
    private boolean shopnameEntered = false;
    private boolean categorySelected = false;
    private boolean disFilled = false;
    private boolean rsFilled = false;
    private boolean img = false;

    public LocationManager locationManager;
    /**
     * Created empty with the provider's name in onCreate. The listener then overwrites its
     * coordinates, or replaces it with the provider's last known location.
     */
    public Location curlocation;
    /**
     * The single listener registered with both providers. getCurrentLocation replaces it, and each
     * path that leaves the screen unregisters it.
     */
    LocationListener locationListener;
    /**
     * Used only on the direct path. The SetShopLocation branch declares a local variable of the
     * same name that hides this field.
     */
    Intent i1;
    /**
     * Points at the new user's node under the shopkeepers reference, and every field of the shop
     * record is written beneath it.
     */
    private DatabaseReference childref;
    private DatabaseReference cref;
    /**
     * Shown when submit is pressed. Each path that finishes a submit closes it, either directly or
     * through a callback.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createaccount);

        try {

            sp = findViewById(R.id.spc);

            locationManager = (LocationManager) getApplicationContext().getSystemService(
                    Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            // Asks only among enabled providers, so the name reflects what was switched on when
            // the screen opened.
            provider = locationManager.getBestProvider(criteria, true);
            curlocation = new Location(provider);

            category = new ArrayList<String>();
            // The adapter wraps the list itself, so the entries added below appear once
            // notifyDataSetChanged is called.
            cata = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, category);
            category.add("Category");
            category.add("Books");
            category.add("Groceries");
            category.add("Food");
            category.add("Stationery");


            cata.notifyDataSetChanged();

            sp.setAdapter(cata);

            // Only when both the GPS and the network provider are off does it ask Play services to
            // check the location settings, with a one-shot client.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API).build();
                googleApiClient.connect();

                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The intervals, 10000 ms and 5000 ms, take part only in the settings check.
                // Updates are actually requested through LocationManager in getCurrentLocation.
                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(5000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

                builder.setAlwaysShow(true);

                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                        final Status status = locationSettingsResult.getStatus();

                        final int statusCode = status.getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                // All location settings are satisfied.
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied, but this can be fixed
                                // by showing the user a dialog.
                                try {
                                    // Opens the system dialog that lets the user switch location
                                    // on. Its outcome comes back under request code MPRC.
                                    status.startResolutionForResult(CreateAccount.this, MPRC);
                                } catch (Exception e) {
                                    // Ignore the error.
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // Location settings are not satisfied. However, we have no way
                                // to fix the settings so we won't show the dialog.
                                break;
                        }
                        // Disconnects once the single result arrives, so the client lives only for
                        // this check.
                        googleApiClient.disconnect();
                    }
                });


            }
            // et1 to et7 hold email, password, password confirmation, name, address, phone and
            // shop name. et8 and et9 hold the cb3 values, and et9 is read into rs.
            et1 = findViewById(R.id.editText4);
            et2 = findViewById(R.id.editText5);
            et3 = findViewById(R.id.editText6);
            et4 = findViewById(R.id.editText7);
            et5 = findViewById(R.id.editText11);
            et6 = findViewById(R.id.editText9);
            et7 = findViewById(R.id.editText10);
            et8 = findViewById(R.id.ddis);
            et9 = findViewById(R.id.ddrs);
            bt1 = findViewById(R.id.button3);
            cb2 = findViewById(R.id.cb);
            cb3 = findViewById(R.id.rbds);
            rbs = findViewById(R.id.rbs);
            findViewById(R.id.tandc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CreateAccount.this, TandC.class));
                }
            });
            sp.setAdapter(cata);
            progressDialog = new ProgressDialog(this);

            // Asks for both permissions if either is missing, and starts tracking straight away
            // only when both are already granted. A grant that comes later goes through
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(CreateAccount.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(CreateAccount.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                getCurrentLocation();
            }
            cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    // Delivery distance and charge can be edited only while cb3 is checked.
                    if (buttonView.isChecked()) {
                        et8.setEnabled(true);
                        et9.setEnabled(true);
                    } else if (!buttonView.isChecked()) {
                        et8.setEnabled(false);
                        et9.setEnabled(false);
                    }
                }
            });


        mauth = FirebaseAuth.getInstance();
        // The root reference for shop records. checkConnectivity fetches the same URL again before
        // it writes.
        mfb = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-database.example/shopkeepers");

            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, no field is read. The dialog is only dismissed, and a
                    // non-cancelable notice is shown.
                    if(isOnline()) {
                        // categorySelected, disFilled and rsFilled are not reset here, because
                        // every path below assigns them.
                        emailEntered = passwordsMatch = nameEntered = addressEntered = phoneEntered = shopnameEntered = false;
                        progressDialog.setTitle("Please wait"); //Set the title
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage("Please wait We are verifying your details");
                        progressDialog.show(); //show the dialog

                        email = et1.getText().toString();
                        if (email.isEmpty()) {

                            et1.setError("Enter email-id");


                        } else {
                            emailEntered = true;
                        }
                        password = et2.getText().toString();
                        repassword = et3.getText().toString();


                        //checking for empty enteries
                        if (password.isEmpty()) {

                            et2.setError("Kindly set password");
                            progressDialog.dismiss();
                        }
                        if (repassword.isEmpty()) {

                            et3.setError("Kindly confirm your password");
                            progressDialog.dismiss();
                        }

                        // passwordsMatch needs equal and non-empty texts. For example, "" and ""
                        // are equal but fail the isEmpty test, so the flag stays false.
                        if (!password.equals(repassword)) {

                            et3.setError("Please enter the same password as above");
                            progressDialog.dismiss();
                        } else if (!password.isEmpty()) {
                            passwordsMatch = true;
                        }
                        name = et4.getText().toString();
                        if (name.isEmpty()) {
                            et4.setError("Please enter your name");
                            progressDialog.dismiss();

                        } else {
                            nameEntered = true;
                        }
                        address = et5.getText().toString();
                        if (address.isEmpty()) {

                            et5.setError("Enter your Address");
                            progressDialog.dismiss();
                        } else {
                            addressEntered = true;
                        }
                        phone = et6.getText().toString();
                        if (phone.isEmpty()) {

                            et6.setError("Enter your Phone Number");
                            progressDialog.dismiss();
                        } else {
                            phoneEntered = true;
                        }
                        shopname = et7.getText().toString();
                        // Unlike the other fields, an empty shop name leaves the dialog open here.
                        // The failed final check below then dismisses it.
                        if (shopname.isEmpty()) {
                            et7.setError("Enter your Shopname");

                        } else {
                            shopnameEntered = true;
                        }

                        // Compares against the placeholder at index 0. Any other entry is copied
                        // into selcat as the chosen category.
                        if (sp.getSelectedItem().equals("Category")) {

                            Toast.makeText(CreateAccount.this, "Select Category", Toast.LENGTH_LONG).show();
                            categorySelected = false;
                        } else {
                            selcat = sp.getSelectedItem().toString();
                            categorySelected = true;
                        }
                        // Registers a fresh listener. Because fixes arrive later on this same
                        // thread, the Dellocation read in checkConnectivity comes from fixes
                        // received before this click.
                        getCurrentLocation();


                        if (rbs.isChecked()) {
                            rbsChecked = 1;
                        } else {
                            rbsChecked = 0;
                        }

                        if (cb3.isChecked()) {

                            homeDeliveryChecked = 1;
                            dis = et8.getText().toString();
                            rs = et9.getText().toString();
                            // When cb3 is checked, a field counts as filled if it has any text at
                            // all, for example "5". Its content is not checked further.
                            if ((dis.length() != 0)) {
                                disFilled = true;

                            } else {
                                disFilled = false;

                            }
                            if ((rs.length() != 0)) {
                                rsFilled = true;

                            } else {
                                rsFilled = false;

                            }

                        } else {
                            // With home delivery off, both values are "0", which lets both flags
                            // pass and keeps the stored fields from being empty.
                            homeDeliveryChecked = 0;
                            dis = "0";
                            rs = "0";
                            disFilled =true;
                            rsFilled = true;

                        }


                        // Needs all nine flags. One false flag, such as a spinner still on
                        // "Category", shows the "Fill the details" notice instead.
                        if ((emailEntered) && passwordsMatch && nameEntered && addressEntered && phoneEntered && shopnameEntered && categorySelected && disFilled && rsFilled) {
                            checkConnectivity();
                        } else {
                            progressDialog.dismiss();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(CreateAccount.this);
                            dialog.setPositiveButton("OK", null);
                            dialog.setMessage("Fill the details completly");
                            dialog.show();
                        }
                    }
                    else {
                        progressDialog.dismiss();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(CreateAccount.this);
                        dialog.setMessage("No Network Established");
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("OK",null);
                        dialog.show();
                    }
                }


            });

        }catch (Exception e){}


    }








    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the activity state
        outState.putParcelable("outputFileUri", photoUri);
    }
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    //checking for network
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Checks the network a second time before acting, then picks the direct path or the
     * SetShopLocation handoff.
     */
    public void checkConnectivity(){
        if (isOnline())
        {

            // With cb2 checked and a location fix, the account is created and the shop record
            // written here. Otherwise every entered value is handed to SetShopLocation instead.
            if (cb2.isChecked() && Dellocation != null) {

                // On success, the Authentication library signs in the new user, which is why
                // getCurrentUser right after returns that user and its uid.
                mauth.createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // If the task fails, this callback does nothing. The failure
                                // listener below shows the toast and closes the dialog.
                                if (task.isSuccessful()) {
                                    // This token is saved in the record under devicetoken,
                                    // together with the profile data.
                                    String devicetoken= FirebaseInstanceId.getInstance().getToken();

                                    currentUser = mauth.getCurrentUser();
                                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                            .setDisplayName(name).build();
                                    // Sets the display name to the entered name. The request runs
                                    // on its own and nothing waits for its result.
                                    currentUser.updateProfile(profileUpdates);


                                    uid = currentUser.getUid();


                                    mfb = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-database.example/shopkeepers");

                                    childref = mfb.child(uid);

                                    // The one-time read serves only as the point where the writes
                                    // happen. The snapshot it returns is never inspected.
                                    childref.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            try {

                                                // Stops the location updates before the screen is
                                                // left, so the listener does not outlive this
                                                // activity.
                                                locationManager.removeUpdates(locationListener);

                                                        uril="https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/ShopKeeper%2Fuserpic.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";

                                                    // Each setValue is a separate write, so the record
                                                    // is filled field by field and not as one atomic
                                                    // update.
                                                    childref.child("photo").setValue(uril);
                                                    childref.child("Name").setValue(name);
                                                    childref.child("Address").setValue(address);
                                                    childref.child("Phone").setValue(phone);
                                                    childref.child("devicetoken").setValue(devicetoken);
                                                    childref.child("email").setValue(email);
                                                    childref.child("Shopname").setValue(shopname);
                                                    childref.child("shopLocation").setValue(Dellocation);
                                                    // The order counter starts at 0 in four places: at
                                                    // the top level and under orders, newOrders and
                                                    // cancelledOrders.
                                                    childref.child("orderCount").setValue(0);
                                                    childref.child("orders").child("orderCount").setValue(0);
                                                    childref.child("newOrders").child("orderCount").setValue(0);
                                                    childref.child("cancelledOrders").child("orderCount").setValue(0);
                                                    // ss and hd are stored as the ints 1 or 0. deldis
                                                    // and rs hold the text as typed, or "0" without
                                                    // home delivery.
                                                    childref.child("ss").setValue(rbsChecked);
                                                    childref.child("hd").setValue(homeDeliveryChecked);
                                                    childref.child("category").setValue(selcat);
                                                    childref.child("deldis").setValue(dis);
                                                    childref.child("rs").setValue(rs);
                                                    // Approved starts at 0, and the next screen asks the
                                                    // user to wait for approval.
                                                    childref.child("Approved").setValue(0);


                                                            // WaitActivity receives the location string as
                                                            // curloc. Calling finish removes this form from the
                                                            // back stack.
                                                            i1 = new Intent(CreateAccount.this, WaitActivity.class);
                                                            i1.putExtra("curloc",Dellocation);
                                                            startActivity(i1);
                                                            Toast.makeText(CreateAccount.this, "Please Wait for Approval", Toast.LENGTH_LONG).show();
                                                            finish();//this will prevent user from comin back to last screen




                                                progressDialog.dismiss();

                                            } catch (Exception e) {
                                                // Any exception thrown while writing closes the
                                                // dialog and shows its message as a toast.
                                                progressDialog.dismiss();
                                                Toast.makeText(CreateAccount.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            // If the one-time read is cancelled, nothing is
                                            // written and the user account already created stays
                                            // as it is.
                                            progressDialog.dismiss();
                                            Toast.makeText(CreateAccount.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                    });
                                }

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                                // Authentication failures, such as an email that is already
                                // registered, end here with a generic toast.
                                Toast.makeText(CreateAccount.this, "Process Failed Try again.", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        });
            }
            else {

                // Taken when cb2 is unchecked or no fix has arrived yet. Every entered value,
                // including the password, goes along as a string extra for SetShopLocation to
                // finish the sign-up.
                Intent i1 = new Intent(CreateAccount.this, SetShopLocation.class);
                i1.putExtra("name", name);
                i1.putExtra("addr", address);
                i1.putExtra("phone", phone);
                i1.putExtra("email", email);
                i1.putExtra("curloc",Dellocation);
                i1.putExtra("shopnam",shopname);
                i1.putExtra("pswd",password);
                // ss and hd travel as the strings "1" or "0", built by concatenating the ints with
                // an empty string.
                i1.putExtra("ss",""+rbsChecked);
                i1.putExtra("hd",""+homeDeliveryChecked);
                i1.putExtra("cat",selcat);
                i1.putExtra("uril",uril);
                i1.putExtra("dis",dis);
                i1.putExtra("rs",rs);

                // As on the direct path, the updates stop and the dialog closes before this
                // screen is left.
                locationManager.removeUpdates(locationListener);
                progressDialog.dismiss();
                startActivity(i1);
                finish();


            }

        }
    }
    /**
     * Can be called repeatedly, from onCreate, from each submit and after a permission grant. Each
     * call leaves exactly one listener registered.
     */
    public void getCurrentLocation() {



        try {
            // Any exception from the provider queries is swallowed, so the listener is still built
            // afterwards.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch (Exception ex){}
        // Each call replaces the listener, so the one an earlier call registered is removed first.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Converts each fix into the "lat,lon" string that checkConnectivity reads.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                locationManager = (LocationManager) getApplicationContext().getSystemService(
                        Context.LOCATION_SERVICE);
                // Copies the coordinates into curlocation instead of keeping the given Location
                // object.
                curlocation.setLatitude(location.getLatitude());
                curlocation.setLongitude(location.getLongitude());

                // A coordinate of exactly 0 is treated as no fix, and the provider's last known
                // location is used in its place. For example, a fix at latitude 0.0 and longitude
                // 10.0 takes this branch.
                if (curlocation.getLongitude() == 0 || curlocation.getLatitude() == 0) {
                    if (ActivityCompat.checkSelfPermission(CreateAccount.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CreateAccount.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Fall back to the last known position of the best provider
                    curlocation = locationManager.getLastKnownLocation(provider);
                }

                double latitude = curlocation.getLatitude();
                double longitude = curlocation.getLongitude();
                slat=String.valueOf(latitude);
                slon=String.valueOf(longitude);
                // For example, latitude 12.5 and longitude 77.25 give cl and Dellocation the value
                // "12.5,77.25".
                cl=slat+","+slon;
                Dellocation=cl;

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // Returns without registering only when both permissions are missing. If just one is
        // granted, registration still goes ahead.
        if (ActivityCompat.checkSelfPermission(CreateAccount.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CreateAccount.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A minimum time of 0 and a minimum distance of 0 mean every fix from either provider
        // reaches the listener. A fix from the second provider overwrites the first one's result.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

    } @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 matches the permission request made in onCreate.
        switch (requestCode) {

            case 0: {
// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {// permission was granted
                    // Starts tracking only when both the fine and the coarse permission are
                    // granted.
                    getCurrentLocation();
                } else { // permission denied
                    Toast.makeText(getApplicationContext(), "Permissions not granted", Toast.LENGTH_SHORT).show();
                    // Refusing either permission closes the sign-up screen.
                    finish();

                } return; } } }
}
