/*
 * Shows the signed-in shopkeeper's items from the Firebase Realtime Database and lets the user add
 * items, remove checked items and change an item's minimum quantity and price. All data sits under
 * one reference, mref1, which points at the user's Items node, with one child per item keyed by
 * the item's name. setPage rereads that node and rebuilds the list, and each write path calls it
 * afterwards. The two floating buttons act as a small state machine whose state is their content
 * description: Edit/Add is the resting pair, Delete/Cancel is remove mode and Change/Cancel is
 * price mode. Each user action first checks connectivity through ifConnected and shows an alert
 * when the device is offline.
 */
package com.services.lugger.shopkeeper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/**
 * Needs a signed-in Firebase user before its view is created, because onCreateView reads the
 * user's UID without a null check.
 */
public class ItemsFragment extends Fragment {


    /**
     * et1 to et4 bind to the add dialog and et5 to et8 to the change price dialog. They are
     * rebound each time a dialog is inflated, so they always point at the most recently opened
     * one.
     */
    public EditText et1, et2, et3, et4, et5, et6, et7, et8;
    ImageView iva;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, so all
     * setup happens in onCreateView.
     */
    public ItemsFragment() {
        // Required empty public constructor
    }

    /**
     * suid is the user ID that roots mref1. setPage overwrites sitem for each child key it walks,
     * so after a load it holds only the last key seen.
     */
    private String suid,sitem;
    private FirebaseUser currentuser;
    /**
     * mref1 is this user's item node. Every read and write in the class goes through it or one of
     * its children.
     */
    private DatabaseReference mref1;
    private FloatingActionButton fab1, fab2;
    Spinner sp1, spc1;
    /**
     * Spinner data for the change price dialog: displayitems holds item keys and itemadap shows
     * them. Both are recreated each time that dialog opens, so keys from an earlier opening are
     * not carried over.
     */
    ArrayList<String> displayitems;
    ArrayAdapter<String> itemadap;

    private SwipeRefreshLayout srl3;
    ListView lv;
    private ItemAdapter ia;
    private RadioGroup cbg;
    /**
     * items is the row list that setPage rebuilds and ia renders in lv. The Delete branch walks it
     * to find the checked rows.
     */
    public ArrayList<Items> items;
    /**
     * drresid, together with sta and col, carries the stock icon, label and colour from an item's
     * stock child to the row being built for it.
     */
    int drresid;

    private View root, row;
    /**
     * pd is shown while setPage waits for the item keys and is dismissed once they arrive or the
     * read is cancelled.
     */
    ProgressDialog pd;

    /**
     * Scratch values that database callbacks fill before a row or a dialog field uses them.
     * Because they are fields and not locals, a value missing from one item stays from the item
     * read before it: if item B has no units child, B's row reuses the previous item's unit.
     */
    private String sppqp, sppqq, selec, smq, uni, stc,sta,col;

    /**
     * Wires up the list, the pull to refresh and both buttons, then starts the first load. Every
     * dialog and mode switch is handled inside the listeners set up here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
//        Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_items, null);
        row = inflater.inflate(R.layout.listitem, null);

        fab1 = root.findViewById(R.id.fab1);
        fab2 = root.findViewById(R.id.fab2);
        lv = root.findViewById(R.id.lvitems);
        srl3 = root.findViewById(R.id.srl3);
        cb1 = root.findViewById(R.id.cbitems);
        iva = root.findViewById(R.id.ivanim);

        // The UID is read from currentuser without a null check, so a signed-in user is a
        // precondition.
        currentuser = FirebaseAuth.getInstance().getCurrentUser();
        pd = new ProgressDialog(getContext());
        items = new ArrayList<>();
        ia = new ItemAdapter(getContext(), items);
        pd.setMessage("Please Wait while we are looking into your shop for Items...");
        pd.setCanceledOnTouchOutside(false);

        suid = currentuser.getUid();
        // The UID is a path segment, so every read and write below stays under this user's Items
        // node.
        mref1 = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shopdb.example/shopkeepers/" + suid + "/Items/");
        // Starts from an empty list with the adapter attached, then loads. show false builds rows
        // without the selectable form.
        items.clear();
        ia.notifyDataSetChanged();
        lv.setAdapter(ia);
        setPage(false);

        // Pull to refresh reloads the list. The refresh indicator is stopped at once because
        // setPage loads asynchronously and shows its own progress dialog.
        srl3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ifConnected()) {
                    items.clear();
                    ia.notifyDataSetChanged();
                    lv.setAdapter(ia);
                    setPage(false);
                    srl3.setRefreshing(false);
                } else {
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(getContext());
                    ad1.setMessage("Please Check your Data Connection");
                    ad1.setCancelable(true);
                    ad1.setPositiveButton("OK", null);
                    ad1.show();
                    srl3.setRefreshing(false);
                }
            }
        });

        // fab1 dispatches on its content description: Edit opens the mode chooser, Delete removes
        // the checked rows and Change reopens the price dialog.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifConnected()) {
                    if (fab1.getContentDescription().toString().equals("Edit")) {
                        // Mode chooser: picking a radio button closes this dialog and switches the
                        // buttons into remove mode or price mode.
                        final View v1 = getLayoutInflater().inflate(R.layout.editview, null);

                        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                        final AlertDialog ab1 = ab.create();

                        ab1.setView(v1);

                        cbg = v1.findViewById(R.id.cbg);
                        cbs = v1.findViewById(cbg.getCheckedRadioButtonId());
                        // The listener fires only when the checked button changes, so tapping the
                        // option that is already checked does nothing.
                        cbg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                ab1.dismiss();
                                cbs = v1.findViewById(cbg.getCheckedRadioButtonId());

                                // The modes are told apart by the button's label. A label other
                                // than these two only closes the dialog.
                                if (cbs.getText().toString().equals("Remove Item")) {
                                    fab1.setImageResource(R.drawable.ic_delete_white_24dp);
                                    fab1.setContentDescription("Delete");

                                    fab2.setImageResource(R.drawable.ic_cancel_white_24dp);
                                    fab2.setContentDescription("Cancel");

                                    // Reloads with show true so each row is built in selectable
                                    // form for the Delete pass.
                                    setPage(true);

                                } else if (cbs.getText().toString().equals("Change Price")) {
                                    fab1.setImageResource(R.drawable.ic_show_chart_white_24dp);
                                    fab1.setContentDescription("Change");

                                    fab2.setImageResource(R.drawable.ic_cancel_white_24dp);
                                    fab2.setContentDescription("Cancel");

                                    // Price mode opens the change price dialog at once. Its
                                    // content mirrors the Change branch further down.
                                    final View v = getLayoutInflater().inflate(R.layout.changepriceview, null);

                                    et5 = v.findViewById(R.id.etc1);
                                    et6 = v.findViewById(R.id.etc2);
                                    et7 = v.findViewById(R.id.etc3);
                                    et8 = v.findViewById(R.id.etc4);

                                    spc1 = v.findViewById(R.id.spc1);
                                    displayitems = new ArrayList<>();
                                    itemadap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, displayitems);

                                    // Fills the spinner with the item keys. The adapter is set
                                    // only after filling, so the spinner selects the first key,
                                    // which fires onItemSelected and fills the fields.
                                    mref1.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            for (DataSnapshot obj : dataSnapshot.getChildren()) {
                                                String check = obj.getKey();
                                                displayitems.add(check);
                                            }
                                            itemadap.notifyDataSetChanged();
                                            spc1.setAdapter(itemadap);
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                    spc1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Reads the chosen item's children and copies minimum,
                                            // units, price and quantity into the four fields. A
                                            // missing child leaves its field unchanged.
                                            String selitem = spc1.getSelectedItem().toString();

                                            mref1.child(selitem).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                                                    for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren()) {
                                                        if (Objects.equals(dataSnapshot3.getKey(), "minimunquantity")) {
                                                            smq = Objects.requireNonNull(dataSnapshot3.getValue()).toString();
                                                            et5.setText(smq);
                                                        }
                                                        if (Objects.equals(dataSnapshot3.getKey(), "units")) {
                                                            uni = Objects.requireNonNull(dataSnapshot3.getValue()).toString();
                                                            et8.setText(uni);
                                                        }
                                                        if (Objects.equals(dataSnapshot3.getKey(), "priceperquantity")) {
                                                            // priceperquantity is a nested node that comes back
                                                            // as a Map with price and quantity keys.
                                                            Map map = (Map) dataSnapshot3.getValue();
                                                            sppqp = map.get("price").toString();
                                                            sppqq = map.get("quantity").toString();
                                                            et6.setText(sppqp);
                                                            et7.setText(sppqq);
                                                        }

                                                    }


                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                    AlertDialog.Builder badd = new AlertDialog.Builder(getContext());
                                    badd.setView(v);
                                    // Writes minimum, price and quantity back under the chosen
                                    // key. The unit in et8 is shown but not written. The buttons
                                    // stay in Change/Cancel, so the next fab1 press goes to the
                                    // Change branch.
                                    badd.setPositiveButton("CHANGE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // getSelectedItem is null while the spinner has no
                                            // entries, either because the shop has no items or
                                            // because the key list has not arrived yet; nothing
                                            // is written then.
                                            if (spc1.getSelectedItem() == null) {
                                                Toast.makeText(getContext(), "No item to change", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            String scat = spc1.getSelectedItem().toString();
                                            String satem = et5.getText().toString();
                                            String satq = et6.getText().toString();
                                            String satp = et7.getText().toString();

                                            // et6 goes to price and et7 to quantity, matching how
                                            // onItemSelected filled them, so fields the user
                                            // leaves alone are written back unchanged. All three
                                            // values are stored as strings.
                                            mref1.child(scat).child("minimunquantity").setValue(satem);
                                            mref1.child(scat).child("priceperquantity").child("price").setValue(satq);
                                            mref1.child(scat).child("priceperquantity").child("quantity").setValue(satp);

                                            // Rereads the whole node to rebuild the rows with show
                                            // false.
                                            setPage(false);
                                            Toast.makeText(getContext(), "Successfully Changed", Toast.LENGTH_SHORT).show();

                                        }
                                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                        // CANCEL returns both buttons to the resting Edit/Add pair
                                        // without writing.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            fab1.setImageResource(R.drawable.ic_edit_black_24dp);
                                            fab1.setContentDescription("Edit");
                                            fab2.setImageResource(R.drawable.ic_add_white_24dp);
                                            fab2.setContentDescription("Add");


                                        }
                                    });
                                    badd.show();
                                }
                            }
                        });
                        ab1.show();
                    } else if (fab1.getContentDescription().equals("Delete")) {
                        // Removes the checked rows. Each row's text is " Item: " plus the key:
                        // substring(6) drops " Item:" and trim drops the leading space, so " Item:
                        // Rice" becomes " Rice" and then "Rice". Setting that key to null deletes
                        // the whole item node.
                        for (int j = 0; j < items.size(); j++) {
                            Items item = items.get(j);
                            if (item.isSelected()) {
                                mref1.child(item.getItem().substring(6).trim()).setValue(null);
                            }

                            // The reload runs once, on the last index, whether or not that row was
                            // checked. With an empty list the loop body never runs and no reload
                            // happens.
                            if (j == items.size() - 1) {
                                setPage(false);
                            }
                        }
                        // Leaves remove mode for the resting Edit/Add pair.
                        fab1.setImageResource(R.drawable.ic_edit_black_24dp);
                        fab1.setContentDescription("Edit");
                        fab2.setImageResource(R.drawable.ic_add_white_24dp);
                        fab2.setContentDescription("Add");


                    } else if (fab1.getContentDescription().equals("Change")) {
                        // Reached when a price change was confirmed earlier and the buttons stayed
                        // in Change/Cancel. Builds the same dialog as the radio path.
                        final View priceView = getLayoutInflater().inflate(R.layout.changepriceview, null);

                        et5 = priceView.findViewById(R.id.etc1);
                        et6 = priceView.findViewById(R.id.etc2);
                        et7 = priceView.findViewById(R.id.etc3);
                        et8 = priceView.findViewById(R.id.etc4);

                        spc1 = priceView.findViewById(R.id.spc1);
                        displayitems = new ArrayList<>();
                        itemadap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, displayitems);

                        mref1.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot obj : dataSnapshot.getChildren()) {
                                    String check = obj.getKey();
                                    displayitems.add(check);
                                }
                                itemadap.notifyDataSetChanged();
                                spc1.setAdapter(itemadap);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                        spc1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String selitem = spc1.getSelectedItem().toString();
                                // Same field fill as in the radio path: one read of the selected
                                // key's children.
                                mref1.child(selitem).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                                        for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren()) {
                                            if (Objects.equals(dataSnapshot3.getKey(), "minimunquantity")) {
                                                smq = Objects.requireNonNull(dataSnapshot3.getValue()).toString();
                                                et5.setText(smq);
                                            }
                                            if (Objects.equals(dataSnapshot3.getKey(), "units")) {
                                                uni = Objects.requireNonNull(dataSnapshot3.getValue()).toString();
                                                et8.setText(uni);
                                            }
                                            if (Objects.equals(dataSnapshot3.getKey(), "priceperquantity")) {
                                                Map map = (Map) dataSnapshot3.getValue();
                                                sppqp = map.get("price").toString();
                                                sppqq = map.get("quantity").toString();
                                                et6.setText(sppqp);
                                                et7.setText(sppqq);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        AlertDialog.Builder badd = new AlertDialog.Builder(getContext());
                        badd.setView(priceView);
                        // Same write-back as the radio path: minimum, price and quantity as
                        // strings under the selected key, then a reload.
                        badd.setPositiveButton("CHANGE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getSelectedItem is null while the spinner has no entries, either
                                // because the shop has no items or because the key list has not
                                // arrived yet; nothing is written then.
                                if (spc1.getSelectedItem() == null) {
                                    Toast.makeText(getContext(), "No item to change", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String scat = spc1.getSelectedItem().toString();
                                String satem = et5.getText().toString();
                                String satq = et6.getText().toString();
                                String satp = et7.getText().toString();

                                mref1.child(scat).child("minimunquantity").setValue(satem);
                                mref1.child(scat).child("priceperquantity").child("price").setValue(satq);
                                mref1.child(scat).child("priceperquantity").child("quantity").setValue(satp);

                                setPage(false);
                                Toast.makeText(getContext(), "Successfully Changed", Toast.LENGTH_SHORT).show();

                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fab1.setImageResource(R.drawable.ic_edit_black_24dp);
                                fab1.setContentDescription("Edit");
                                fab2.setImageResource(R.drawable.ic_add_white_24dp);
                                fab2.setContentDescription("Add");

                            }
                        });
                        badd.show();
                    }
                } else {
                    // Offline: only an alert is shown and the button mode is left as it was.
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(getContext());
                    ad1.setMessage("Please Check your Data Connection");
                    ad1.setCancelable(true);
                    ad1.setPositiveButton("OK", null);
                    ad1.show();
                }
            }
        });
        // fab2 dispatches on its content description: Cancel leaves remove or price mode, and Add
        // opens the new item dialog.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (ifConnected()) {
                    if (fab2.getContentDescription().equals("Cancel")) {


                        // Reloads with show false, so rows built selectable in remove mode are
                        // replaced by plain ones.
                        setPage(false);
                        fab1.setImageResource(R.drawable.ic_edit_black_24dp);
                        fab1.setContentDescription("Edit");
                        fab2.setImageResource(R.drawable.ic_add_white_24dp);
                        fab2.setContentDescription("Add");
                    } else if (fab2.getContentDescription().equals("Add")) {
                        final View v1 = getLayoutInflater().inflate(R.layout.additemview, null);

                        et1 = v1.findViewById(R.id.id1);
                        et2 = v1.findViewById(R.id.id2);
                        et3 = v1.findViewById(R.id.idqty);
                        et4 = v1.findViewById(R.id.id3);
                        sp1 = v1.findViewById(R.id.units);

                        // The unit choices offered for a new item. The chosen label is stored as
                        // the units child.
                        String[] spa = new String[]{"Kg", "Piece", "Litre", "Packet", "Bottle", "Plate"};
                        ArrayAdapter<String> aap = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, spa);
                        sp1.setAdapter(aap);

                        AlertDialog.Builder aad = new AlertDialog.Builder(getContext());
                        aad.setView(v1);
                        aad.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This local sitem hides the field of the same name, so adding an
                                // item does not disturb the field that setPage uses.
                                String sitem = et1.getText().toString();
                                String satem = et2.getText().toString();
                                String satq = et3.getText().toString();
                                String satp = et4.getText().toString();
                                // read the unit the user picked in the dialog
                                selec = sp1.getSelectedItem().toString();


                                // The item name becomes the database key. An existing item with
                                // the same name is overwritten field by field. Firebase rejects
                                // keys that contain '.', '#', '$', '[' or ']', so such a name is
                                // refused here.
                                if (sitem.matches("(?s).*[.#$\\[\\]].*")) {
                                    Toast.makeText(getContext(), "Item name can't contain . # $ [ or ]", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Five separate writes build the item node. stock 1 makes the new
                                // item show as STOCK AVAILABLE when setPage reads it back.
                                mref1.child(sitem).child("minimunquantity").setValue(satem);
                                mref1.child(sitem).child("priceperquantity").child("price").setValue(satq);
                                mref1.child(sitem).child("priceperquantity").child("quantity").setValue(satp);
                                mref1.child(sitem).child("units").setValue(selec);
                                mref1.child(sitem).child("stock").setValue(1);
                                setPage(false);

                            }
                        }).setNegativeButton("CANCEL", null);
                        aad.show();
                    }
                } else {
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(getContext());
                    ad1.setMessage("Please Check your Data Connection");
                    ad1.setCancelable(true);
                    ad1.setPositiveButton("OK", null);
                    ad1.show();
                }
            }
        });
        return root;
    }

    /**
     * cbs is the radio button last read from the mode chooser. Its label decides which mode is
     * entered.
     */
    private RadioButton cbs;




    /**
     * Rebuilds the list in two levels: one read for the keys under mref1, then one read per key
     * for its children, and each of these adds a row when it returns. So rows arrive in callback
     * order, often after pd has been dismissed, which happens as soon as the key read ends. show
     * is passed to every row, and true gives the selectable form used by remove mode. Offline, it
     * shows the connection alert and leaves the list untouched.
     */
    private void setPage(final boolean show) {
        if (ifConnected()){
        items.clear();
        ia.notifyDataSetChanged();
        lv.setAdapter(ia);
        // With no current user nothing is loaded, though the list has already been cleared above.
        if (currentuser != null) {
            pd.show();

            mref1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                    for (DataSnapshot edr : dataSnapshot1.getChildren()) {
                        // The key is copied into a final one-element array because the inner
                        // callback runs later, after the loop has moved sitem on to later keys.
                        final String[] itemname = {""};
                        sitem = edr.getKey();
                        itemname[0] = sitem;


                        // One read per item, returning its minimumquantity, units, stock and
                        // priceperquantity children.
                        mref1.child(sitem).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {

                                for (DataSnapshot dataSnapshot3: dataSnapshot2.getChildren()){
                                    if (Objects.equals(dataSnapshot3.getKey(), "minimunquantity")) {
                                        smq = Objects.requireNonNull(dataSnapshot3.getValue()).toString();
                                    }
                                    if (Objects.equals(dataSnapshot3.getKey(), "units")) {
                                        uni = Objects.requireNonNull(dataSnapshot3.getValue()).toString();
                                    }

                                    // A stock of 0 or 1 picks the icon, label and colour. Any
                                    // other value, or no stock child, keeps the previous item's
                                    // choice: drresid is 0 and sta and col are null before the
                                    // first match.
                                    if (Objects.equals(dataSnapshot3.getKey(), "stock")) {
                                        stc = Objects.requireNonNull(dataSnapshot3.getValue()).toString();
                                        if (stc.equals("0")){
                                            drresid = R.drawable.ns;
                                            sta = "NO STOCK";
                                            col = "#FF0000";
                                        }else if (stc.equals("1")){
                                            drresid = R.drawable.sa;
                                            sta = "STOCK AVAILABLE";
                                            col= "#2ECC71";
                                        }
                                    }
                                    // A priceperquantity that is not a map, or that lacks price or
                                    // quantity, throws inside the try and is skipped, leaving the
                                    // previous item's price values.
                                    if (Objects.equals(dataSnapshot3.getKey(), "priceperquantity")) {
                                        try {
                                            Map map = (Map) dataSnapshot3.getValue();
                                            sppqp = map.get("price").toString();
                                            sppqq = map.get("quantity").toString();
                                        }catch (Exception e){
                                        }
                                    }
                                }

                                // For key Rice with minimum 2, units Kg, price 40 and quantity 1,
                                // the row texts are " Item: Rice", " Minimum: 2 Kg" and " Price:
                                // 40 per 1 Kg". The Delete branch depends on the " Item: " prefix.
                                items.add(new Items(" Item: " + itemname[0], " Minimum: " + smq + " " + uni, " Price: " + sppqp + " per " + sppqq + " " + uni, show,drresid,sta,col));

                                ia.notifyDataSetChanged();
                            }


                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                        // The adapter is reattached once per key, each time with the same list.
                        lv.setAdapter(ia);
                    }
                    // Dismissed once the keys are walked, not when the per-item reads finish.
                    pd.dismiss();
                }

                // A cancelled key read stops the progress dialog and leaves the list empty.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    pd.dismiss();
                    Toast.makeText(getContext(), "Could not load the items", Toast.LENGTH_SHORT).show();
                }
            });
        }
        }else {
            AlertDialog.Builder ad1 = new AlertDialog.Builder(getContext());
            ad1.setMessage("Please Check your Data Connection");
            ad1.setCancelable(true);
            ad1.setPositiveButton("OK", null);
            ad1.show();
        }
    }

    private CheckBox cb1;

    /**
     * Reports whether an active network exists and is connected or connecting; no active network
     * gives false. It checks the device network only, not whether the database can be reached. The
     * fragment must be attached, because the result of getActivity is dereferenced.
     */
    public boolean ifConnected() {
        boolean connected;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        connected = active != null && active.isConnectedOrConnecting();
        return connected;
    }
}
