/*
 * Shows a shopkeeper's new home-delivery orders from Firebase Realtime Database, newest first,
 * with a search box and pull-to-refresh. setList reads the shopkeeper's newOrders ids and drops
 * those whose order record has pickUpDateCust. It then passes the rest to setNewList, which
 * fetches each order and its customer, sorts the rows by DateOrder and fills the adapter. Typing
 * in the search box filters the ids already loaded into selected and runs setNewList again on the
 * matches. Many parallel lists are shared fields matched by index, and caref is set only in
 * setList, so setList must run before setNewList.
 */
package com.services.lugger.shopkeeper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import java.util.Collections;
import java.util.Date;

public class DeliveryFragment extends Fragment{
    private TextView no;
    private ProgressDialog pd;
    private DatabaseReference caref,sref;
    private String phno, name1, addr,dt,ioid;
    private ArrayList<ListViewer2> lv12;
    public ArrayList <ListViewer2Sub1> lv2s1, lv2s1sort;
    private ListViewAdapter3 alv12;
    /**
     * selected holds every loaded id for searching, and search holds the current matches.
     * selectedsort is a staging buffer in setList and holds the sorted ids in setNewList. answered
     * is the id list of the latest setNewList call.
     */
    private ArrayList<String> allorders,selected,search,selectedsort,pdatesort,ptimesort,answered;
    private ListView lv;
    private String os,os1,cuid,pa,dc,cat,tod;
    public Date date, toddate;
    public ArrayList<Date> dates, datesort;
    public ArrayList<Integer> indexsort;
    private EditText et2;
    /**
     * Counts order lookups that have answered in setList. setNewList sets it back to zero when a
     * load ends.
     */
    private int count=0;
    private SwipeRefreshLayout srl1;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        // The layout is inflated with no parent, so the fragment container does not apply its
        // layout params here.
        View rootView=inflater.inflate(R.layout.fragment_delivery,null);
        no=rootView.findViewById(R.id.sorry);
        lv=rootView.findViewById(R.id.lvh);
        srl1=rootView.findViewById(R.id.srl1);
        et2=rootView.findViewById(R.id.searchet2);
        pd=new ProgressDialog(getContext());
        pd.setCanceledOnTouchOutside(false);
        lv12=new ArrayList<>();lv2s1=new ArrayList<>();
        lv2s1sort=new ArrayList<>();pdatesort=new ArrayList<>();ptimesort=new ArrayList<>();
        alv12=new ListViewAdapter3(getContext(),lv12);
        selected=new ArrayList<>();search=new ArrayList<>();allorders=new ArrayList<>();
        selectedsort=new ArrayList<>();
        dates=new ArrayList<>(); datesort=new ArrayList<>();indexsort=new ArrayList<>();
        lv12.clear();lv2s1.clear();lv2s1sort.clear(); pdatesort.clear(); ptimesort.clear(); selected.clear();
        selectedsort.clear(); dates.clear(); datesort.clear(); indexsort.clear();
        alv12.notifyDataSetChanged();lv.setAdapter(alv12);
        // The first load starts as soon as the views and empty lists exist, because setList needs
        // lv, no and pd.
        setList();
        srl1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(ifConnected()){
                // A refresh clears every list before reloading, so rows from the previous load are
                // not kept alongside the new ones.
                lv12.clear();lv2s1.clear();lv2s1sort.clear(); pdatesort.clear(); ptimesort.clear(); selected.clear();
                selectedsort.clear(); dates.clear(); datesort.clear(); indexsort.clear();
                alv12.notifyDataSetChanged();lv.setAdapter(alv12);
                setList();
                // The spinner stops at once, while the data is still loading. From then on, pd
                // shows progress.
                srl1.setRefreshing(false);
            }
            else {
        srl1.setRefreshing(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Please Check your Data Connection");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", null);
        builder.show();
    }}});
        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering always refetches the matching orders through setNewList, so it needs a
                // connection just like a full load.
                if(ifConnected()) {
                    try {
                        lv12.clear();
                        alv12.notifyDataSetChanged();
                        lv.setAdapter(alv12);
                        search.clear();
                        for (int i = 0; i < selected.size(); i++) {
                            // An id matches when it contains the trimmed query in upper case. An
                            // empty query matches every id, so clearing the box reloads all loaded
                            // orders.
                            if (selected.get(i).contains(s.toString().toUpperCase().trim())) {
                                search.add(selected.get(i));
                            }
                        }


                    // If no id matches, search is empty and setNewList shows the empty view.
                    setNewList(search);
                    }catch (Exception e){
                        // Any failure during filtering falls back to a full reload and clears the
                        // query.
                        setList();
                        et2.setText(null);
                    }
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Please Check your Data Connection");
                    builder.setCancelable(true);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




        return rootView;}

    /**
     * Loads each given order and its customer, then sorts them by DateOrder with the newest first.
     * All lists touched here are cleared up front because later steps match them by index. A
     * fragment that has left the screen ends the load here, as an empty list does.
     */
    private void setNewList(ArrayList<String> selected1) {
        if (selected1.isEmpty() || !isAdded()) { lv.setVisibility(View.GONE); no.setVisibility(View.VISIBLE); pd.dismiss(); count = 0; return; }
        if(ifConnected()) {
            datesort.clear(); dates.clear(); indexsort.clear(); pdatesort.clear(); ptimesort.clear();lv2s1.clear();
            lv2s1sort.clear();lv12.clear();alv12.notifyDataSetChanged();lv.setAdapter(alv12);
            selectedsort.clear();
            // The ids in the order their lookups answer, in step with lv2s1 and dates. Each call
            // has its own list, so the callbacks of an earlier call see another one and stop.
            final ArrayList<String> ids = answered = new ArrayList<>();
            for (int i = 0; i < selected1.size(); i++){
                // each callback keeps its own order id
                final String id = selected1.get(i);
                // The order's record under orders stays once it is packed or delivered, unlike its
                // newOrders entry, so a search over the ids listed earlier still finds it.
                caref.child("orders").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot orderSnapshot) {
                // cuid and sref are shared fields that each order's callback overwrites. Each
                // inner listener is attached before the next order's callback can replace them.
                cuid=orderSnapshot.child("uid").getValue().toString().trim();
                sref= FirebaseDatabase.getInstance().getReferenceFromUrl("https://orders-db.example/customers/" + cuid);
                sref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // This checks identity, not contents. Once a newer call has replaced
                        // answered, the callbacks of this call return without touching the shared
                        // lists.
                        if (ids != answered) return;
                        dt="Home Delivery"; pa=orderSnapshot.child("Items").child("TotalPrice").getValue().toString();
                        os=orderSnapshot.child("orderStatus").getValue().toString();
                        phno=dataSnapshot.child("Phone").getValue().toString();
                        name1 = dataSnapshot.child("Name").getValue().toString();
                        // The address is read under the customer's Delivery entry for this order
                        // id, so each order shows its own delivery address.
                        addr = dataSnapshot.child("Delivery").child(id).child("Address").getValue().toString();
                        // The row and its id are added together, so lv2s1 and ids share positions.
                        // dates gains an entry at that same position in either branch below.
                        lv2s1.add(new ListViewer2Sub1(phno, name1, addr, dt, pa, os)); ids.add(id);
                        try {
                            dc=orderSnapshot.child("DateOrder").getValue().toString();
                            // This pattern matches the text produced by Date.toString(). If
                            // DateOrder does not parse, its date is null, so the order gets no
                            // row.
                            Date date=new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", java.util.Locale.US).parse(dc);
                            dates.add(date);datesort.add(date);
                        } catch (ParseException e) {
                            dates.add(null);
                        }
                            // The sorted list is built once every order has answered.
                            if(ids.size() ==selected1.size()){

                                lv.setVisibility(View.VISIBLE);
                                no.setVisibility(View.GONE);
                                // Sorting in reverse natural order puts the latest DateOrder
                                // first.
                                Collections.sort(datesort, Collections.reverseOrder());
                                // Format the sorted dates into display strings
                                for(int k=0;k<datesort.size();k++) {
                                    Date date1 = datesort.get(k);
                                    // The pattern is day/month/year, with the month taken from
                                    // getMonth()+1 and the year from getYear()+1900.
                                    String pdate = date1.getDate() + "/" + (date1.getMonth() + 1) + "/" + (date1.getYear() + 1900);
                                    pdatesort.add(pdate);
                                    // Minutes are not zero-padded, so 9 hours 5 minutes shows as
                                    // 9:5.
                                    String ptime = date1.getHours() + ":" + date1.getMinutes();
                                    ptimesort.add(ptime);
                                }
                                for (int k=0;k<datesort.size();k++){
                                    // indexOf maps each sorted date back to the position at which
                                    // its date was added. That position then picks the matching id
                                    // and row data; it is cleared so that an equal date finds the
                                    // next one.
                                    int index=dates.indexOf(datesort.get(k));indexsort.add(index);dates.set(index, null);
                                    // For example, suppose order A answers first with the earlier
                                    // date and order B second with the later one. Then dates is
                                    // [A, B] and datesort is [B, A]. indexOf(B) gives 1, so row 0
                                    // takes ids.get(1) and lv2s1.get(1).
                                    selectedsort.add(ids.get(indexsort.get(k)));
                                    lv2s1sort.add(lv2s1.get(indexsort.get(k)));
                                    // Each row joins its id, its formatted date and time, and its
                                    // customer data, all at the same sorted position k.
                                    lv12.add(new ListViewer2(selectedsort.get(k),pdatesort.get(k),ptimesort.get(k),lv2s1sort.get(k))); if(k == datesort.size()-1){pd.dismiss();}
                                }alv12.notifyDataSetChanged();lv.setAdapter(alv12);lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent1 = new Intent(getActivity(), OrderDetails.class);
                                        // The clicked position indexes selectedsort because lv12
                                        // was built in that same order.
                                        intent1.putExtra("ioid", selectedsort.get(position));
                                        startActivity(intent1);
                                        getActivity().overridePendingTransition(1,0);
                                    }
                                });if(lv12.isEmpty()){pd.dismiss();lv.setVisibility(View.GONE);no.setVisibility(View.VISIBLE);}count=0;pd.dismiss();
                            }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }); }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Please Check your Data Connection");
            builder.setCancelable(true);
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    public void setList ()

    {
        if(ifConnected()) {
            pd.setMessage("Please Wait while we are loading your new orders...");
            // The progress dialog stays up until setNewList dismisses it, or until newOrders turns
            // out to have a single child.
            pd.show();lv12.clear();pdatesort.clear(); ptimesort.clear(); selected.clear();
            selectedsort.clear();lv2s1.clear();lv2s1sort.clear(); dates.clear(); datesort.clear(); indexsort.clear();
            alv12.notifyDataSetChanged();lv.setAdapter(alv12);
        // caref points at the current user's shopkeeper record, and setNewList later reads orders
        // under it. getCurrentUser must not be null here.
        caref=FirebaseDatabase.getInstance().getReferenceFromUrl("https://orders-db.example/shopkeepers/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());
            caref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                cat=dataSnapshot.child("category").getValue().toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        caref.child("newOrders").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // One child of newOrders is taken to be orderCount. For example, orderCount
                    // plus three order ids gives 4 children, so oc is 3. setNewList then starts
                    // after the third order lookup answers.
                    final int oc = (int) (dataSnapshot.getChildrenCount() - 1);
                    // A single child means there is no order besides orderCount, so the empty view
                    // shows and the dialog closes.
                    if(dataSnapshot.getChildrenCount() == 1){
                        lv.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);pd.dismiss();
                    }
                    for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                        // The orderCount entry is a counter, not an order, so it is skipped.
                        final String oid = ds.getKey();if(oid.equals("orderCount")){}
                        else {
                            caref.child("orders").child(ds.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Orders whose record already has pickUpDateCust are left out
                                    // of the list.
                                    if(dataSnapshot.hasChild("pickUpDateCust")){
                                    }else {selectedsort.add(oid);}
                                    // Every lookup counts, whether or not its order was kept, so
                                    // the last answer triggers setNewList.
                                    count++;
                                    if (oc == count) {
                                        // The kept ids move into selected, which the search box
                                        // later filters. selectedsort is emptied so that
                                        // setNewList can reuse it for the sorted ids.
                                        selected.addAll(selectedsort);selectedsort.clear();
                                        setNewList(selected);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }}
                }@Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                }
        });}
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Please Check your Data Connection");
            builder.setCancelable(true);
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        }

        /**
         * This returns true when the active network is connected or connecting, and false when
         * there is no active network. It needs the fragment to be attached to an activity.
         */
        public boolean ifConnected(){
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting(); }}
