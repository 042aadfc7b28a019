/*
 * Shows the signed-in shopkeeper's self-pickup orders as a list, newest order date first, with
 * pull-to-refresh and a search box over order ids. setList reads the newOrders entries and keeps
 * each id whose record under orders has pickUpDateCust. It then hands those ids to setNewList,
 * which reads each order and its customer, parses DateOrder, sorts and fills the adapter. Both
 * stages share the field lists (selected, selectedsort, lv2s1, dates and the sorted lists), which
 * are cleared before new replies are gathered. The loads and builds counters make replies from a
 * superseded run return early. Searching filters selected and reruns setNewList on the matches,
 * and tapping a row opens OrderDetails for that order id.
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
import android.widget.Toast;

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

public class SelfPickupFragment extends Fragment {
    public TextView no;
    public ListView lv;
    public DatabaseReference caref, sref;
    public String cat, tod, dt, phno, addr, name1, cuid, pa, dc, os, os1, ioid;
    public Date date, toddate, df;
    public ArrayList<ListViewer2> lv12;
    /**
     * selected holds the ids kept by the last load, and search is filtered from it. selectedsort
     * first stages ids during a load, then holds the date-sorted ids that the click listener reads
     * by row position.
     */
    public ArrayList<String> allorders,selected, selectedsort;
    /**
     * lv2s1 holds rows in the order replies arrive, aligned with dates and allorders. lv2s1sort
     * holds the same rows after sorting by date.
     */
    public ArrayList<ListViewer2Sub1> lv2s1, lv2s1sort;
    public ArrayList<Date> dates, datesort;
    public ArrayList<Integer> indexsort;
    private EditText et;
    /**
     * These hold the formatted date and time strings for each sorted position, aligned with
     * datesort.
     */
    ArrayList<String> pdatesort, ptimesort;
    public ArrayList<String> search;
    public ListViewAdapter3 alv12;
    SwipeRefreshLayout srl1;
    /**
     * count is the number of order lookups answered in the current setList run, and it is compared
     * against the expected total there.
     */
    int count=0,tc,bc;
    // Numbers of the latest load (setList) and build (setNewList); late answers of an older one are dropped.
    int loads, builds;
    ProgressDialog pd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selfpickup,null);
        no = v.findViewById(R.id.sorry1);
        lv = v.findViewById(R.id.lvh1);
        srl1 = v.findViewById(R.id.srl11);
        et = v.findViewById(R.id.searchet);
        // Touching outside does not close the dialog, so it stays up until a load or build
        // dismisses it.
        pd = new ProgressDialog(getContext());
        pd.setCanceledOnTouchOutside(false);
        lv12 = new ArrayList<>();
        lv2s1 = new ArrayList<>();
        lv2s1sort = new ArrayList<>();
        pdatesort = new ArrayList<>();
        ptimesort = new ArrayList<>();
        alv12 = new ListViewAdapter3(getContext(),lv12);
        selected = new ArrayList<>();
        allorders = new ArrayList<>();
        selectedsort = new ArrayList<>();
        dates = new ArrayList<>();
        datesort = new ArrayList<>();
        search = new ArrayList<>();
        indexsort= new ArrayList<>();
        lv12.clear();
        lv2s1.clear();
        lv2s1sort.clear();
        pdatesort.clear();
        ptimesort.clear();
        selected.clear();
        selectedsort.clear();
        dates.clear();
        datesort.clear();
        indexsort.clear();
        alv12.notifyDataSetChanged();
        lv.setAdapter(alv12);
        // The refresh and search listeners are only installed when a network is available.
        // Offline, only the alert below is shown and the list stays empty.
        if(ifConnected()) {
            setList();
            srl1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    lv12.clear();
                    lv2s1.clear();
                    lv2s1sort.clear();
                    allorders.clear();
                    pdatesort.clear();
                    ptimesort.clear();
                    selected.clear();
                    selectedsort.clear();
                    dates.clear();
                    datesort.clear();
                    indexsort.clear();
                    // Setting the text fires the search watcher below, which runs setNewList over
                    // whatever in selected matches at that moment.
                    et.setText(null);
                    alv12.notifyDataSetChanged();
                    lv.setAdapter(alv12);
                    // setList answers asynchronously, so the spinner is stopped right away rather
                    // than when the data arrives.
                    setList();
                    srl1.setRefreshing(false);
                    et.setText(null);
                }
            });
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        lv2s1.clear();
                        lv2s1sort.clear();
                        lv12.clear();
                        alv12.notifyDataSetChanged();
                        lv.setAdapter(alv12);
                        search.clear();
                        // The query is upper-cased and trimmed, but ids are compared as stored.
                        // For example, typing " ab1" keeps only ids that contain "AB1". An empty
                        // query keeps every id.
                        for (int p = 0; p < selected.size(); p++)
                            if (selected.get(p).contains(s.toString().toUpperCase().trim()))
                                search.add(selected.get(p));
                        setNewList(search);
                    }
                    catch (Exception e)
                    {
                        setList();
                        et.setText(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        else
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setMessage("Please Check your Data Connection");
            adb.setCancelable(true);
            adb.setPositiveButton("OK",null);
            adb.show();
        }
        return v;
    }
    public void setList()
    {
        pd.setMessage("Please Wait while we are loading your new orders...");
        // The dialog is dismissed in one of three places: when there are no new orders, when the
        // newOrders read is cancelled, or at the end of a build.
        pd.show();
        lv12.clear();
        lv2s1.clear();
        lv2s1sort.clear();
        allorders.clear();
        pdatesort.clear();
        ptimesort.clear();
        selected.clear();
        selectedsort.clear();
        dates.clear();
        datesort.clear();
        indexsort.clear();
        // The lookup counter starts from zero, and a load or build still answering is dropped.
        count = 0;
        final int thisLoad = ++loads;
        builds++;
        alv12.notifyDataSetChanged();
        lv.setAdapter(alv12);
        // caref points at the signed-in shopkeeper's node, and every later orders and newOrders
        // read hangs off it. A user must be signed in for getCurrentUser to return one.
        caref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-app.example/shopkeepers/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());
        caref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // cat is filled asynchronously, independently of the order reads below.
                cat = dataSnapshot.child("category").getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        try {
            caref.child("newOrders").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // one child is the "orderCount" entry, not an order
                    final int oc = ((int)dataSnapshot.getChildrenCount() - 1);
                    // A single child means only the orderCount entry exists, so the empty-state
                    // view replaces the list.
                    if (dataSnapshot.getChildrenCount() == 1) {
                        lv.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);
                        pd.dismiss();
                    }
                    for (DataSnapshot d0 : dataSnapshot.getChildren()) {
                        final String oid = d0.getKey();
                        if (!oid.equals("orderCount")) {
                            // Each new order is looked up separately, and the replies may arrive
                            // in any order.
                            caref.child("orders").child(oid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // A reply belonging to an earlier setList call returns before
                                    // touching count, so it cannot complete the current run.
                                    if (thisLoad != loads) return;
                                    if (dataSnapshot.hasChild("pickUpDateCust"))
                                        selectedsort.add(oid);
                                    count++;
                                    // Completion is detected by count rather than by loop order.
                                    // For example, with three children including orderCount, oc is
                                    // 2, and setNewList runs when the second lookup answers. The
                                    // ids in selected then follow answer order, not key order.
                                    if (count == oc) {
                                        selected.addAll(selectedsort);
                                        selectedsort.clear();
                                        setNewList(selected);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    pd.dismiss();
                    Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Fetches each order and its customer, then sorts the orders by DateOrder, newest first, and
     * fills the adapter. Lookups run in parallel, and sorting happens once every lookup has
     * answered.
     */
    private void setNewList(final ArrayList<String> selected1) {
        // Raising builds makes every customer callback from an earlier build, including one
        // started by setList, return at its thisBuild check.
        final int thisBuild = ++builds;
        // A one-element array gives the nested callbacks a counter they can increment, since
        // captured locals must be final.
        final int[] answers = {0};
        // With no ids, the empty-state view is shown and the dialog closed. The row lists are left
        // as they are; in the search path they were already cleared.
        if (selected1.isEmpty()) { lv.setVisibility(View.GONE); no.setVisibility(View.VISIBLE); pd.dismiss(); return; }
        datesort.clear();
        dates.clear();
        indexsort.clear();
        pdatesort.clear();
        ptimesort.clear();
        lv12.clear();
        lv2s1.clear();
        lv2s1sort.clear();
        alv12.notifyDataSetChanged();
        lv.setAdapter(alv12);
        selectedsort.clear();
        allorders.clear();
        for (int ou=0;ou<selected1.size(); ou++) {
            // The order id is copied into a final local for the callbacks to read.
            final String oid = selected1.get(ou);
            // The order's record under orders stays once it is packed or picked up, unlike its
            // newOrders entry, so a search over the ids listed earlier still finds it.
            caref.child("orders").child(oid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot0) {
                    // cuid and sref are shared fields, but each callback reads the customer
                    // reference it creates right away.
                    cuid = dataSnapshot0.child("uid").getValue().toString().trim();
                    sref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shop-app.example/customers/" + cuid);
                    sref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (thisBuild != builds) return;
                            dt = "Self PickUp";
                            pa = dataSnapshot0.child("Items").child("TotalPrice").getValue().toString();
                            os = dataSnapshot0.child("orderStatus").getValue().toString();
                            phno = dataSnapshot.child("Phone").getValue().toString();
                            name1 = dataSnapshot.child("Name").getValue().toString();
                            addr = dataSnapshot.child("Address").getValue().toString();
                            try
                            {
                                dc = dataSnapshot0.child("DateOrder").getValue().toString();
                                // This pattern matches the text form of java.util.Date, which
                                // DateOrder is parsed from; day and month names are English whatever
                                // the device's language.
                                Date df2 = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", java.util.Locale.US).parse(dc);
                                // The row, its date and its id are kept together, once the date has parsed.
                                lv2s1.add(new ListViewer2Sub1(phno, name1, addr, dt, pa, os));
                                dates.add(df2);
                                datesort.add(df2);
                                allorders.add(oid);
                            }
                            catch (ParseException e)
                            {
                                // An unparsable date leaves the order out of every aligned list,
                                // so it is never shown, but it still counts toward answers in the
                                // finally block.
                                Toast.makeText(getContext(),"4",Toast.LENGTH_SHORT).show();
                            }
                            finally
                            {
                                // build the sorted list once every order has answered, whether or not its
                                // date parsed
                                if(++answers[0] == selected1.size()) {
                                    lv.setVisibility(View.VISIBLE);
                                    no.setVisibility(View.GONE);
                                    // Sorting uses reverse natural order, so the newest DateOrder
                                    // comes first. dates keeps the arrival order for the mapping
                                    // below.
                                    Collections.sort(datesort, Collections.reverseOrder());
                                    for (int b = 0; b < datesort.size(); b++) {
                                        Date d = datesort.get(b);
                                        // The Date getters used here are zero-based for the month
                                        // and count years from 1900, hence the +1 and +1900. The
                                        // day and month are not zero-padded.
                                        String pdate = d.getDate() + "/" + (d.getMonth() + 1) + "/" + (d.getYear() + 1900);
                                        pdatesort.add(pdate);
                                        // Minutes are not padded either, so 9 hours and 5 minutes
                                        // shows as "9:5".
                                        String ptime = d.getHours() + ":" + d.getMinutes();
                                        ptimesort.add(ptime);
                                    }
                                    for (int b = 0; b < datesort.size(); b++) {
                                        // dates, lv2s1 and allorders are filled together in the
                                        // order callbacks arrive, so indexOf maps each sorted date
                                        // back to its position in those lists; the position is then
                                        // blanked, so an equal date maps to the next one.
                                        int c = dates.indexOf(datesort.get(b));
                                        dates.set(c, null);
                                        indexsort.add(c);
                                        // Taking the id and the row at the same index c keeps
                                        // selectedsort, lv2s1sort and lv12 aligned by position,
                                        // which the click listener relies on.
                                        selectedsort.add(allorders.get(indexsort.get(b)));
                                        lv2s1sort.add(lv2s1.get(indexsort.get(b)));
                                        lv12.add(new ListViewer2(selectedsort.get(b), pdatesort.get(b), ptimesort.get(b), lv2s1sort.get(b)));
                                    }
                                    alv12.notifyDataSetChanged();
                                    lv.setAdapter(alv12);
                                    pd.dismiss();
                                    // The listener is set again after every build. It reads
                                    // selectedsort at click time, so it always uses the latest
                                    // sorted ids.
                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent i = new Intent(getActivity(), OrderDetails.class);
                                            // The chosen order id is passed under the key "ioid"
                                            // for OrderDetails to load.
                                            i.putExtra("ioid", selectedsort.get(position));
                                            startActivity(i);
                                            getActivity().overridePendingTransition(1, 0);
                                        }
                                    });
                                    // This covers the case where every order answered but no
                                    // DateOrder parsed: the list is empty, so the empty-state view
                                    // is shown instead.
                                    if(lv12.isEmpty()){
                                        pd.dismiss();
                                        lv.setVisibility(View.GONE);
                                        no.setVisibility(View.VISIBLE);
                                    }
                                }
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
            });
        }
    }
    /**
     * Returns true only when an active network exists and is connected or connecting. A missing
     * network counts as offline.
     */
    public boolean ifConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnectedOrConnecting())
            return true;
        else
            return false;
    }
}
