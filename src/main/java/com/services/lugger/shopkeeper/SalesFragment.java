/*
 * Lists a shopkeeper's orders for one chosen day from the Firebase Realtime Database, newest
 * first, with a running total of their prices. onCreateView wires three controls: the filter icon
 * picks the kind of order, the date button sets the day key, and the search button clears the
 * shared lists and totals and then calls setSales, which also backs swipe-to-refresh. setSales
 * reads the user's orders once and keeps orders whose date field matches and whose status is at
 * most 2. It then parses each kept order's DateOrder and rebuilds the adapter's list in date
 * order. All state lives in fields shared by these callbacks, so a kind and a date must be chosen
 * before a search runs.
 */
package com.services.lugger.shopkeeper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class SalesFragment extends Fragment{
    private String cds="";
    private String oid="";
    private String dc="";
    private String cds1="";
    /**
     * selec is the field-mode string that setSales switches on, either "Order Date" or "Picked
     * Date". selec1 holds the label of the radio button checked in the filter dialog.
     */
    private String selec="";
    private String selec1="";
    /**
     * totalprice1 sums the received-orders search and totalprice2 sums the delivered-orders
     * search. Both are reset before each search because setSales only adds to them.
     */
    private double totalPrice;
    private double totalprice1;
    private double totalprice2;
    public boolean b=false;
    int os;
    View root;
    ImageView filter;
    Button seldate;
    Button btd1;
    SwipeRefreshLayout srl;
    ListView lv;
    TextView tvhead;
    RadioButton rb1,rb2,rb3,rbs;
    RadioGroup rbg;
    public DatabaseReference mref;
    /**
     * selint holds the ids of matching orders in snapshot order. selected holds their display
     * entries in that same order. dates holds their parsed DateOrder values in that order, so
     * index k of all three refers to the same order.
     */
    private ArrayList<String> selected;
    private ArrayList<String> selectedsort;
    public ArrayList<Date> dates;
    /**
     * datesort is a copy of dates sorted newest first. indexsort maps each sorted position back to
     * an index in dates, and selintsort holds the ids in sorted order.
     */
    public ArrayList<Date> datesort;
    public ArrayList<Integer> indexsort;
    private ArrayList<String> selint;
    private ArrayList<String> selintsort;
    private ArrayList<String> oidlist;
    ArrayAdapter<String> aa;
    public ProgressDialog pd;
    private TextView tvam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        root=inflater.inflate(R.layout.fragment_sales,null);
        tvhead=root.findViewById(R.id.tvhead);
        filter=root.findViewById(R.id.iv1);
        seldate=root.findViewById(R.id.btg1);
        btd1=root.findViewById(R.id.btd1);
        srl=root.findViewById(R.id.srl4);
        lv=root.findViewById(R.id.lvsl);
        tvam=root.findViewById(R.id.tvam);

        pd=new ProgressDialog(getContext());
        pd.setCanceledOnTouchOutside(false);

        selected=new ArrayList<>();
        oidlist=new ArrayList<>();
        selectedsort=new ArrayList<>();
        selint=new ArrayList<>();
        selintsort=new ArrayList<>();
        dates=new ArrayList<>();
        datesort=new ArrayList<>();
        indexsort=new ArrayList<>();
        // The adapter is backed by selectedsort, so any change to that list appears only after
        // notifyDataSetChanged.
        aa=new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1,selectedsort);
        // Connectivity is checked once, when the view is created. When offline, no click listeners
        // are attached, so the filter, date and search controls do nothing until the view is built
        // again.
        if(ifConnected()){
            filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View v=getLayoutInflater().inflate(R.layout.salesfilterview,null);
                    rb1=v.findViewById(R.id.ro);
                    rb2=v.findViewById(R.id.dod);
                    rbg=v.findViewById(R.id.rbg);
                    final AlertDialog ab = new AlertDialog.Builder(getContext()).create();
                    ab.setView(v);
                    // This listener fires on every change of the checked button. Each pick stores
                    // the label, closes the dialog and updates the heading.
                    rbg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // The button is looked up from the checked id inside the inflated
                            // dialog view, because the group holds only the id.
                            rbs=v.findViewById(rbg.getCheckedRadioButtonId());
                            selec1 = rbs.getText().toString();
                            ab.dismiss();
                            tvhead.setText("My Sales as per: "+selec1);
                        }
                    });
                    ab.show();
                }
            });
            btd1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on today. getYear counts from 1900, so 123 becomes 2023,
                    // and getMonth is zero-based, which is what the picker expects.
                    Date cd = new Date();
                    int year = cd.getYear()+1900;
                    int month = cd.getMonth();
                    int date = cd.getDate();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                            Calendar selectedDate= Calendar.getInstance();
                            selectedDate.set(Calendar.YEAR,year);
                            selectedDate.set(Calendar.MONTH,month);
                            selectedDate.set(Calendar.DAY_OF_MONTH,date);
                            // The picker's month is zero-based. For 7 April 2023 (month 3), cds1
                            // is "7/4/2023" for display and cds is "4/7/23", the key compared
                            // against stored dates.
                            cds1=date+"/"+(month+1)+"/"+year;
                            String y=Integer.toString(year);
                            y=y.substring(2);
                            cds=(month+1)+"/"+date+"/"+y;
                            btd1.setText(cds1);
                        }
                    },year,month,date);
                    datePickerDialog.show();
                }
            });
            seldate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only one toast shows per tap. When neither a kind nor a date is set, the
                    // user is asked for the kind first.
                    if(selec1.length()==0||cds.length()==0){
                        if(selec1.length()==0)
                        {
                            Toast.makeText(getContext(),"Select the type of orders",Toast.LENGTH_LONG).show();
                        }
                        else if(cds.length()==0){
                            Toast.makeText(getContext(),"Select the date",Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        tvam.setText("");
                        pd.setMessage("Loading...");
                        pd.setCanceledOnTouchOutside(false);
                        pd.show();
                        // setSales appends to these lists and totals, so they are emptied before
                        // each search. Otherwise a second search would list orders twice.
                        selint.clear();
                        selected.clear();
                        selectedsort.clear();
                        dates.clear();
                        datesort.clear();
                        indexsort.clear();
                        selintsort.clear();
                        aa.notifyDataSetChanged();
                        totalprice1=0;
                        totalprice2=0;
                        // The two radio labels map to the field mode. Any other label leaves selec
                        // as it was.
                        if(selec1.equals("Received Orders")){
                            selec="Order Date";}
                        else if(selec1.equals("Delivered Orders")){
                            selec="Picked Date";}

                        setSales(selec);
                        srl.setRefreshing(false);
                        // A new refresh listener replaces the previous one on each search. It
                        // reads selec1 and cds when the pull happens, so a date picked later is
                        // used by the next refresh.
                        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                if(selec1.equals("Received Orders")){
                                    selec="Order Date";}
                                else if(selec1.equals("Delivered Orders")){
                                    selec="Picked Date";}
                                selint.clear();
                                selected.clear();
                                selectedsort.clear();
                                dates.clear();
                                datesort.clear();
                                indexsort.clear();
                                selintsort.clear();
                                totalprice1=0;
                                totalprice2=0;
                                aa.notifyDataSetChanged();
                                lv.setAdapter(aa);
                                setSales(selec);
                                srl.setRefreshing(false);
                            }
                        });
                    }
                }
            });
        }

        else{
            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            builder.setMessage("Please Check your Data Connection");
            builder.setCancelable(true);
            builder.setPositiveButton("OK",null);
            builder.show();
        }
        return root;
    }
    /**
     * Runs one search for the given mode against the current cds key. It fills selint, selected
     * and dates in one pass over the snapshot, then reorders them by DateOrder into selintsort and
     * selectedsort. The caller must show pd and clear the lists first.
     */
    public void setSales(final String selec){
        // With no mode or no date there is nothing to match, so no query is made.
        if(selec.length()==0||cds.length()==0){}
        else{
           if(selec.equals("Order Date")){
                // The query path is the signed-in user's uid, so getCurrentUser() must not be null
                // here. Each call reads the orders once; a refresh calls setSales again.
                mref= FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/shopkeepers/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/orders");
                mref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            final String oid = ds.getKey();
                            // "orderCount" sits beside the orders under the same node and is not
                            // an order, so it is skipped.
                            if (oid.equals("orderCount")) {}
                            else {
                                // orderStatus must be present and hold integer text, or parseInt
                                // throws. Only orders with status 2 or lower are listed.
                                final int os = Integer.parseInt(dataSnapshot.child(oid).child("orderStatus").getValue().toString());
                            // The orders snapshot already holds every order's fields, so each
                            // handler below runs at once on its part of it, in order, and selint,
                            // selected and dates are complete and in step when this loop ends.
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // orderedDate is compared as text, so it must use the same
                                    // month-first form as cds. For example, "4/7/23" matches 7
                                    // April 2023.
                                    if(dataSnapshot.getValue().toString().equals(cds)&&os<=2){
                                        selint.add(oid);
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                // selectedsort is the adapter's backing list. Each
                                                // entry looks like "id: Rs.250/-".
                                                selectedsort.add(oid + ": Rs." + dataSnapshot.getValue().toString() + "/-");
                                                aa.notifyDataSetChanged();
                                                // TotalPrice must parse as a double. With prices 250
                                                // and 100.5 the label reads "Total: 350.5".
                                                totalprice1=totalprice1+Double.parseDouble(dataSnapshot.getValue().toString());
                                                tvam.setText("Date: "+cds1+" Total: "+totalprice1);
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        }.onDataChange(ds.child("Items").child("TotalPrice"));
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            }.onDataChange(ds.child("orderedDate"));
                            }
                        }
                        // selint holds every matching id by this point. If none matched, the
                        // dialog is closed here and the sort pass never starts.
                        if(selint.size()==0){
                            pd.dismiss();
                        }
                        // The entries move into selected, in selint's order, and selectedsort is
                        // emptied so the sorted pass can refill the adapter's list in date order.
                        selected.addAll(selectedsort);
                        selectedsort.clear();
                        aa.notifyDataSetChanged();
                        // The second pass walks selint by index. y copies i into a one-element
                        // final array so the anonymous handler can read it.
                        for(int i=0;i<selint.size();i++) {
                            final int[] y = {i};
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        // Only the DateOrder child adds a date. An order without
                                        // one adds nothing to dates, and dates then has fewer
                                        // entries than selint.
                                        if (ds.getKey().equals("DateOrder")) {
                                            dc = ds.getValue().toString();
                                            // The pattern matches Date.toString() output, for
                                            // example "Mon Apr 7 14:05:00 GMT+05:30 2023". It
                                            // parses with English names. A value that fails
                                            // to parse adds the oldest date, so the order is
                                            // listed last and the lists stay in step.
                                            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", java.util.Locale.US);
                                            try {
                                                Date da = sdf.parse(dc);
                                                dates.add(da);
                                                datesort.add(da);
                                            } catch (ParseException e) {
                                                dates.add(new Date(0));
                                                datesort.add(new Date(0));
                                            }
                                        }
                                    }
                                    // After the last order's details arrive, list the orders newest first
                                    if (y[0] == selint.size()-1) {
                                        // Example: ids [A,B,C] with DateOrder 10:00, 09:00 and
                                        // 12:00 on one day. datesort becomes [12:00, 10:00,
                                        // 09:00], indexOf gives 2, 0 and 1, and the list shows C,
                                        // A, B.
                                        Collections.sort(datesort, Collections.reverseOrder());
                                        for (int i = 0; i < datesort.size(); i++) {
                                            // indexOf returns the first equal Date; that position
                                            // is then cleared, so a second order with the same
                                            // DateOrder resolves to its own position.
                                            int d = dates.indexOf(datesort.get(i));
                                            dates.set(d, null);
                                            indexsort.add(d);
                                            // The index from dates picks the matching id from
                                            // selint and the matching entry from selected, because
                                            // the three lists share positions.
                                            selintsort.add(selint.get(indexsort.get(i)));
                                            selectedsort.add(selected.get(indexsort.get(i)));
                                            aa.notifyDataSetChanged();
                                            lv.setAdapter(aa);
                                        }
                                        // The toast shows how many orders were placed in sorted
                                        // order.
                                        Toast.makeText(getContext(), " " + datesort.size(), Toast.LENGTH_SHORT).show();
                                        pd.dismiss();
                                    }
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            }.onDataChange(dataSnapshot.child(selint.get(y[0])));
                        }
                        // The adapter is attached again after both passes so the list shows the
                        // final contents of selectedsort.
                        lv.setAdapter(aa);
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        pd.dismiss();
                        Toast.makeText(getContext(), "Could not load the orders", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // A separate check rather than an else. Only one mode matches, because selec holds a
            // single value.
            if(selec.equals("Picked Date")){
                mref= FirebaseDatabase.getInstance().getReferenceFromUrl("https://YOUR_PROJECT_ID.firebaseio.com/shopkeepers/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/orders");
                mref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            final String oid = ds.getKey();
                            if (oid.equals("orderCount")) {}
                            else {
                                final int os=Integer.parseInt(dataSnapshot.child(oid).child("orderStatus").getValue().toString());
                                // The "Picked Date" mode filters on pickUpDateCust, with the same
                                // status limit and its own total, totalprice2. As above, the
                                // handlers run at once on the order's part of the snapshot.
                                new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // Comparing cds against the raw value means a missing or
                                        // non-text pickUpDateCust simply fails to match.
                                        if(cds.equals(dataSnapshot.getValue())&&os<=2){
                                            selint.add(oid);
                                            new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    selectedsort.add(oid+": Rs."+dataSnapshot.getValue().toString()+"/-");
                                                    aa.notifyDataSetChanged();
                                                    totalprice2=totalprice2+Double.parseDouble(dataSnapshot.getValue().toString());
                                                    // This label shows cds, the month-first key, where
                                                    // the received-orders branch shows cds1.
                                                    tvam.setText("Date: "+cds+" Total: "+totalprice2);
                                                }
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                }
                                            }.onDataChange(ds.child("Items").child("TotalPrice"));
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                }.onDataChange(ds.child("pickUpDateCust"));
                            }
                        }
                        selected.addAll(selectedsort);
                        selectedsort.clear();
                        aa.notifyDataSetChanged();
                        // With no match the dialog is closed and the user is told. The loop below
                        // then does not run.
                        if(selint.size()==0){
                            pd.dismiss();
                            Toast.makeText(getContext(), "No orders on " + cds, Toast.LENGTH_SHORT).show();
                        }
                        for(int i=0;i<selint.size();i++) {
                            final int[] y = {i};
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        if (ds.getKey().equals("DateOrder")) {
                                            dc = ds.getValue().toString();
                                            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", java.util.Locale.US);
                                            try {
                                                Date da = sdf.parse(dc);
                                                dates.add(da);
                                                datesort.add(da);
                                            } catch (ParseException e) {
                                                dates.add(new Date(0));
                                                datesort.add(new Date(0));
                                            }
                                        }
                                    }
                                    // After the last order's details arrive, list the orders newest first
                                    if (y[0] == selint.size()-1) {
                                        Collections.sort(datesort, Collections.reverseOrder());
                                        for (int i = 0; i < datesort.size(); i++) {
                                            int d = dates.indexOf(datesort.get(i));
                                            dates.set(d, null);
                                            indexsort.add(d);
                                            selintsort.add(selint.get(indexsort.get(i)));
                                            selectedsort.add(selected.get(indexsort.get(i)));
                                            aa.notifyDataSetChanged();
                                            lv.setAdapter(aa);
                                        }
                                        Toast.makeText(getContext(), " " + datesort.size(), Toast.LENGTH_SHORT).show();
                                        // This check runs only when selint has ids. selectedsort
                                        // is empty here only when none of the matching orders had
                                        // a DateOrder child.
                                        if (selectedsort.isEmpty() == true) {
                                            Toast.makeText(getContext(), "No orders on " + cds, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            }.onDataChange(dataSnapshot.child(selint.get(y[0])));
                        }
                        lv.setAdapter(aa);
                        // In this mode the dialog is dismissed here, after the sorted list is
                        // built.
                        pd.dismiss();
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        pd.dismiss();
                        Toast.makeText(getContext(), "Could not load the orders", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
    /**
     * Reports whether a default network exists and is connected or connecting. getActivity must be
     * non-null, so it may be called only while the fragment is attached, as it is during
     * onCreateView.
     */
    public boolean ifConnected(){
        ConnectivityManager cm=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork=cm.getActiveNetworkInfo();
        boolean co=activeNetwork!=null&&activeNetwork.isConnectedOrConnecting();
        return co;
    }
}
