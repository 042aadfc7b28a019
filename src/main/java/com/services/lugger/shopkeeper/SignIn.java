/*
 * Signs shopkeepers in with email and password through Firebase Auth and routes them to the next
 * screen. onCreate branches on whether a user is already signed in. With no user, it wires login,
 * password-reset and create-account handlers, and each first checks isOnline. A successful login
 * is accepted only if the uid is a child of the shopkeepers node; then the device token is stored
 * and the home screen opens, otherwise the user is signed out. With a user already signed in, it
 * reads that user's record and opens the home or wait screen depending on its "shopLocation" and
 * "Approved" children. If there is no location, it signs out and recreates the activity to show
 * the form.
 */
package com.services.lugger.shopkeeper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

public class SignIn extends AppCompatActivity {
    private EditText emailField, passwordField;
    private TextView resetPasswordLabel, createAccountLabel;
    private Button loginButton;
    public String loginEmail, password;
    /**
     * pd is the dialog shown while work runs; each branch that ends a login or startup attempt
     * dismisses it.
     */
    ProgressDialog progressDialog, pd;
    /**
     * emailValid and passwordValid are recomputed on every login click, and sign-in starts only
     * when both are true.
     */
    private boolean emailValid = false, passwordValid = false, loginReady = false;
    private FirebaseAuth mAuth;
    FirebaseUser currentUser;
    ArrayList<String> suids, emails;
    DatabaseReference sref;
    /**
     * The signed-in user's uid, set after a login succeeds or at startup, and used as the child
     * key under the shopkeepers node.
     */
    public String uid;
    /**
     * The record's "shopLocation" value, passed to the next screen as the "curloc" extra.
     */
    public String curloc;
    Intent intent;
    public String email;
    DatabaseReference mref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        pd = new ProgressDialog(this);
        emailField = findViewById(R.id.lemail);
        passwordField = findViewById(R.id.lpw);
        resetPasswordLabel = findViewById(R.id.rtv);
        createAccountLabel = findViewById(R.id.ltv);
        loginButton = findViewById(R.id.ebt);
        suids = new ArrayList<>();
        emails = new ArrayList<String>();
        // Points at the whole shopkeepers node, whose children are keyed by user uid.
        sref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shopdb.example/shopkeepers/");
        progressDialog = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        // Only this branch attaches click handlers; the else branch navigates away or recreates
        // the activity.
        if (currentUser == null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOnline()) {

                        // The dialog opens before validation, and each failing check dismisses it,
                        // so it stays up only while sign-in runs.
                        pd.setMessage("Processing");
                        pd.setCanceledOnTouchOutside(false);
                        pd.show();
                        loginEmail = emailField.getText().toString().trim();
                        // Empty input gives "Enter email-id". Non-empty input that fails the
                        // standard email pattern, for example "shop@", gives "Enter a valid
                        // email-id".
                        if (loginEmail.isEmpty() == false) {
                            emailValid = Patterns.EMAIL_ADDRESS.matcher(loginEmail).matches();
                            if (!emailValid) {
                                emailField.setError("Enter a valid email-id");
                                pd.dismiss();
                            }
                        } else {
                            emailValid = false;
                            emailField.setError("Enter email-id");
                            pd.dismiss();
                        }
                        // Email and password are both checked on every click, so both fields can
                        // show errors at once.
                        password = passwordField.getText().toString().trim();
                        if (passwordField.getText().toString().isEmpty() == true) {
                            passwordValid = false;
                            passwordField.setError("Enter password");
                            pd.dismiss();
                        } else {
                            passwordValid = true;
                        }
                        if (emailValid && passwordValid) {
                            loginEmail = emailField.getText().toString().trim();
                            password = passwordField.getText().toString().trim();

                            mAuth.signInWithEmailAndPassword(loginEmail, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                    // Reads the entire shopkeepers node once, only to test whether
                                    // it has a child named by this uid.
                                    sref.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Only accounts registered as shopkeepers may sign in here
                                            if (dataSnapshot.hasChild(uid)) {
                                                // Overwrites the record's "devicetoken" child with
                                                // this device's current instance-ID token before
                                                // leaving.
                                                sref.child(uid).child("devicetoken").setValue(FirebaseInstanceId.getInstance().getToken());
                                                Toast.makeText(SignIn.this, "Welcome ", Toast.LENGTH_LONG).show();
                                                startActivity(new Intent(SignIn.this, HomeBN.class));
                                                // Finishing removes sign-in from the back stack, so
                                                // back from the home screen does not return here.
                                                SignIn.this.finish();
                                                pd.dismiss();
                                            } else {
                                                // Authentication succeeded but there is no
                                                // shopkeeper record. Signing out means the next
                                                // launch takes the sign-in branch again instead of
                                                // the startup lookup.
                                                FirebaseAuth.getInstance().signOut();
                                                Toast.makeText(SignIn.this, "Sorry you cant login from this app", Toast.LENGTH_LONG).show();
                                                pd.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            pd.dismiss();
                                            Toast.makeText(SignIn.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                    // The alert shows the exception's message; appending "" turns
                                    // a null message into the text "null" instead of throwing.
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
                                    builder.setMessage(e.getLocalizedMessage() + "");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(
                                            "OK",
                                            null);

                                    AlertDialog alert11 = builder.create();
                                    alert11.show();
                                }
                            });

                        }
                    } else {
                        // Offline clicks only show a non-cancelable alert, and no dialog or
                        // sign-in is started.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
                        builder.setMessage("No Network Established");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "OK",
                                null);

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                }
            });
            resetPasswordLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOnline()) {
                        // Only an empty address is rejected here. A malformed or unknown address
                        // reaches the reset call, and its failure message is shown as a toast.
                        email = emailField.getText().toString().trim();
                        if (email.length() == 0) {
                            emailField.setError("Kindly enter the mail-id of your account");
                        } else {
                            mAuth.sendPasswordResetEmail(email)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(SignIn.this, "Wait for few seconds a mail will be sent to your mail-id.Click on the Link", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(SignIn.this, task.getException().getLocalizedMessage() + "", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
                        builder.setMessage("No Network Established");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "OK",
                                null);

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                }
            });
            createAccountLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOnline()) {
                        // Opens account creation without finishing, so back returns to this form.
                        startActivity(new Intent(SignIn.this, CreateAccount.class));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
                        builder.setMessage("No Network Established");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "OK",
                                null);

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                }
            });
        } else {
            // A session already exists, so the form is not wired. The email is prefilled and the
            // user's record decides the next screen.
            pd.setMessage("Please Wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

            emailField.setText(email);
            sref.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild("shopLocation")) {


                        // Reads the same record a second time to get the location value that the
                        // outer read has already found.
                        sref.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {


                                curloc = dataSnapshot.child("shopLocation").getValue().toString();
                                // No "Approved" child leads to HomeBN; any "Approved" child,
                                // whatever its value, leads to WaitActivity. Both carry curloc and
                                // finish this activity.
                                if (!dataSnapshot.hasChild("Approved")) {
                                    intent = new Intent(SignIn.this, HomeBN.class);
                                    intent.putExtra("curloc", curloc);
                                    Toast.makeText(SignIn.this, currentUser.getEmail() + "", Toast.LENGTH_LONG).show();
                                    SignIn.this.startActivity(intent);
                                    pd.dismiss();
                                    SignIn.this.finish();

                                } else {
                                    intent = new Intent(SignIn.this, WaitActivity.class);
                                    intent.putExtra("curloc", curloc);
                                    SignIn.this.startActivity(intent);
                                    pd.dismiss();
                                    SignIn.this.finish();


                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                pd.dismiss();
                                Toast.makeText(SignIn.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });


                    } else {
                        // No shop record with a location: signed out as on sign-in, and the
                        // screen starts again with its sign-in form.
                        FirebaseAuth.getInstance().signOut();
                        Toast.makeText(SignIn.this, "Sorry you cant login from this app", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                        // Recreating runs onCreate again; the user is now signed out, so the
                        // sign-in branch wires the form.
                        SignIn.this.recreate();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    pd.dismiss();
                    Toast.makeText(SignIn.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * True only when an active network is connected or connecting, and gates every button action.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, finishAffinity also finishes the activities below this
        // one in the task that share its affinity.
        finishAffinity();
    }
}
