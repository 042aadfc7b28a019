/*
 * Main screen for a signed-in shopkeeper. A custom action bar shows the shop's name, address and
 * an open or closed switch, read once from the shop's database node. Turning the switch writes "1"
 * or "0" to that node's "ss" field and updates the label. A sign-out button asks for confirmation,
 * signs out and opens SignIn. The bottom navigation puts a new fragment into the container for
 * each tab, and new orders are shown first.
 */
package com.services.lugger.shopkeeper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class HomeBN extends AppCompatActivity {
    ImageView so;
    TextView tvsn,tvsa,tvss;
    /**
     * Points at the current user's shop node; the first read and every switch write go through it.
     */
    DatabaseReference mref;
    FirebaseUser muser;
    Switch oc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_bn);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // The default title is replaced by the inflated toolbar layout, and its views are looked
        // up before it is set as the custom view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view= getLayoutInflater().inflate(R.layout.toolbar,null);
        tvsn = view.findViewById(R.id.tvsn);
        tvsa = view.findViewById(R.id.tvsa);
        tvss = view.findViewById(R.id.tvss);
        oc= view.findViewById(R.id.oc);
        so= view.findViewById(R.id.so);
        getSupportActionBar().setCustomView(view);
        // Building this path needs a signed-in user, because it uses the current user's uid.
        mref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://orders-db.example/shopkeepers/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());
        mref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                tvsn.setText(snapshot.child("Shopname").getValue().toString());
                // The stored address "default" stands for an address not yet entered, so a
                // placeholder text is shown instead.
                if(snapshot.child("Address").getValue().toString().equals("default"))
                {
                    tvsa.setText("Address Not Set");
                }
                else
                {
                    tvsa.setText(snapshot.child("Address").getValue().toString());
                }
                // "ss" holds "1" for an open shop, and any other value shows it as closed. The
                // switch listener is attached in onCreate before this callback runs, so a change
                // of state here fires it and writes the same value back to "ss".
                if(snapshot.child("ss").getValue().toString().equals("1"))
                {
                    oc.setChecked(true);
                    tvss.setText("Opened");
                }
                else
                {
                    oc.setChecked(false);
                    tvss.setText("Closed");
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(HomeBN.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        oc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The status is stored as the text "1" or "0", the same form the read above
                // compares against.
                if(isChecked)
                {
                    mref.child("ss").setValue("1");
                    tvss.setText("Opened");
                }
                else
                {
                    mref.child("ss").setValue("0");
                    tvss.setText("Closed");
                }

            }
        });
        so.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeBN.this);
                builder.setTitle("Sign Out?");
                builder.setMessage("Are you sure ? You want to Sign Out. ");
                // The dialog can't be dismissed by tapping outside or pressing back, so one of the
                // two buttons has to be chosen.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sign-out happens before SignIn opens, and finish removes this
                                // screen, so back does not return to it.
                                FirebaseAuth.getInstance().signOut();
                                muser = FirebaseAuth.getInstance().getCurrentUser();
                                muser=null;
                                startActivity(new Intent(HomeBN.this, SignIn.class));
                                finish();

                            }
                        })
                        .setNegativeButton("No", null);
                builder.show();
            }
        });
        // New orders show first, before any tab is pressed.
        loadFragment(new NewOrdersFragment());

        navView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Fragment fragment;
                        // A new fragment instance is made on each selection, so a tab reloads its
                        // content even when it is selected again.
                        switch (item.getItemId()) {
                            case R.id.nav_new_orders:
                                fragment = new NewOrdersFragment();
                                loadFragment(fragment);
                                break;
                            case R.id.nav_all_orders:
                                fragment = new AllOrdersFragment();
                                loadFragment(fragment);
                                break;
                            case R.id.nav_items:
                                fragment = new ItemsFragment();
                                loadFragment(fragment);
                                break;
                            case R.id.nav_sales:
                                fragment = new SalesFragment();
                                loadFragment(fragment);
                                break;
                            case R.id.nav_settings:
                                fragment = new SettingsFragment();
                                loadFragment(fragment);
                                break;
                        }
                        // Returning true shows the pressed item as selected, including for ids not
                        // handled above.
                        return true;
                    }
                }
        );
    }

    /**
     * Replaces whatever fragment is in the container, and a null fragment is ignored.
     */
    public void loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
