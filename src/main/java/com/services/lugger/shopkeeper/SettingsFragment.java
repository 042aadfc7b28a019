/*
 * Shows the signed-in shopkeeper's own database record, lets them edit it, and can send a password
 * reset mail. When a network is present, onCreateView shows a progress dialog and reads the record
 * once into the fields, then locks every field. The floating button switches between an edit mode
 * and a save mode, which writes each field back as its own child value. The home-delivery checkbox
 * enables or disables the distance and rate fields and is stored as 1 or 0. Without a network only
 * an alert appears, and no handlers are attached.
 */
package com.services.lugger.shopkeeper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SettingsFragment extends Fragment {
    FloatingActionButton fab;
    EditText email, sname, name, phno, addr;
    ProgressDialog pd;
    EditText dis, rs;
    TextView rp;
    FirebaseAuth mAuth;
    DatabaseReference mref;
    CheckBox rbds;
    /**
     * Distance and rate strings written on save; both become "0" when home delivery is unchecked.
     */
    String sdis, srs;
    /**
     * Set to 1 or 0 from the checkbox at save time and stored as a number under "hd".
     */
    int homeDeliveryEnabled;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, null);
        email = v.findViewById(R.id.mail);
        sname = v.findViewById(R.id.sn);
        name = v.findViewById(R.id.name);
        phno = v.findViewById(R.id.ph);
        addr = v.findViewById(R.id.addr);
        fab = v.findViewById(R.id.fab);
        dis = v.findViewById(R.id.dis);
        rs = v.findViewById(R.id.rs);
        rbds = v.findViewById(R.id.rbds);
        rp = v.findViewById(R.id.lrp);
        // All loading and listener wiring happens only in this branch, so offline the button,
        // checkbox and reset label stay inert.
        if(ifConnected()) {


        pd = new ProgressDialog(getContext());
        pd.setMessage("Loading...");
        pd.show();

        mAuth = FirebaseAuth.getInstance();
        // The path is keyed by the current user's uid, so this needs a signed-in user when the
        // fragment is created.
        mref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shopdb.example/shopkeepers/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Also fires when onDataChange sets the checked state, but the lock-down right after
        // disables both fields again.
        rbds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    dis.setEnabled(true);
                    rs.setEnabled(true);
                } else {
                    dis.setEnabled(false);
                    rs.setEnabled(false);
                }
            }
        });
        mref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                email.setText(dataSnapshot.child("email").getValue().toString());
                name.setText(dataSnapshot.child("Name").getValue().toString());
                phno.setText(dataSnapshot.child("Phone").getValue().toString());
                sname.setText(dataSnapshot.child("Shopname").getValue().toString());
                addr.setText(dataSnapshot.child("Address").getValue().toString());
                // Any stored "hd" other than the exact string "0" checks the box, so 1 and any
                // other value both count as enabled.
                if (dataSnapshot.child("hd").getValue().toString().equals("0")) {
                    rbds.setChecked(false);
                } else if (!dataSnapshot.child("hd").getValue().toString().equals("0")) {
                    rbds.setChecked(true);
                }
                rs.setText(dataSnapshot.child("rs").getValue().toString());
                dis.setText(dataSnapshot.child("deldis").getValue().toString());
                // The dialog closes only after every field is filled, and then all inputs are
                // disabled so the screen opens read-only.
                pd.dismiss();
                email.setEnabled(false);
                name.setEnabled(false);
                addr.setEnabled(false);
                sname.setEnabled(false);
                phno.setEnabled(false);
                dis.setEnabled(false);
                rs.setEnabled(false);
                rbds.setEnabled(false);
                dis.setEnabled(false);
                rs.setEnabled(false);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                pd.dismiss();
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        rp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address comes from the email field, which is filled from the record and is
                // never enabled for editing.
                mAuth.sendPasswordResetEmail(email.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(getContext(), "Wait for few seconds a mail will be sent to your mail-id.Click on the Link", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(), task.getException().getLocalizedMessage() + "", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's content description doubles as its mode: "Edit" unlocks fields and
                // switches to "Save", and "Save" writes them and switches back. Any other
                // description does nothing.
                if (fab.getContentDescription().equals("Edit")) {
                    // Email is left out here and is not written on save, so it stays as loaded.
                    name.setEnabled(true);
                    addr.setEnabled(true);
                    sname.setEnabled(true);
                    phno.setEnabled(true);
                    rbds.setEnabled(true);
                    dis.setEnabled(true);
                    rs.setEnabled(true);
                    fab.setImageResource(R.drawable.ic_keyboard_arrow_right_white_24dp);
                    fab.setContentDescription("Save");
                } else if (fab.getContentDescription().equals("Save")) {
                    String snam = sname.getText().toString();
                    String nam = name.getText().toString();
                    String adr = addr.getText().toString();
                    String ph = phno.getText().toString();
                    // When unchecked, distance and rate are saved as "0" whatever the fields
                    // contain.
                    if (rbds.isChecked()) {
                        homeDeliveryEnabled = 1;
                        sdis = dis.getText().toString();
                        srs = rs.getText().toString();
                    } else if (!rbds.isChecked()) {
                        homeDeliveryEnabled = 0;
                        sdis = "0";
                        srs = "0";
                    }
                    // Each child is written by a separate call, and the toast below appears at
                    // once without waiting for any write to finish. Distance and rate are stored
                    // as strings, "hd" as an int.
                    mref.child("Shopname").setValue(snam);
                    mref.child("Name").setValue(nam);
                    mref.child("Address").setValue(adr);
                    mref.child("Phone").setValue(ph);
                    mref.child("deldis").setValue(sdis);
                    mref.child("rs").setValue(srs);
                    mref.child("hd").setValue(homeDeliveryEnabled);
                    Toast.makeText(getContext(), "Saved the Changes", Toast.LENGTH_SHORT).show();
                    // Restores the edit icon and "Edit" mode, then locks the same fields as after
                    // loading.
                    fab.setImageResource(R.drawable.ic_edit_black_24dp);
                    fab.setContentDescription("Edit");
                    email.setEnabled(false);
                    name.setEnabled(false);
                    addr.setEnabled(false);
                    sname.setEnabled(false);
                    phno.setEnabled(false);
                    dis.setEnabled(false);
                    rs.setEnabled(false);
                    rbds.setEnabled(false);
                    dis.setEnabled(false);
                    rs.setEnabled(false);
                }


            }
        });
            }
            else
        {

            // Offline path: a cancelable alert with no action; the view is still returned with
            // empty fields.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Please Check your Data Connection");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "OK",
                    null);

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        return v;

    }

    /**
     * True only when there is an active network that is connected or connecting. It uses
     * getActivity, so the fragment must be attached.
     */
    public boolean ifConnected() {
        final ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            return true;
        } else {
            return false;
        }
    }
}
