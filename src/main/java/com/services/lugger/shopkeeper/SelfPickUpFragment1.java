/*
 * Lists a shopkeeper's self pick-up orders from Firebase Realtime Database, newest first, and lets
 * the user filter them by order id and open one. setList reads every order under the signed-in
 * shopkeeper's node and keeps in selected the ids whose order has a pickUpDateCust child. Once
 * every order has answered, it hands those ids to setNewList. setNewList fetches each order and
 * its customer, parses the order date, sorts by it and fills lv12, the list behind the adapter
 * alv12. The field lists are shared by both steps and cleared by each call, and the loads and
 * builds counters make callbacks of a superseded call return early.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SelfPickUpFragment1 extends Fragment {
    SwipeRefreshLayout refreshLayout;
    private EditText searchEditText;
    public ListView lv;
    public TextView no;
    ProgressDialog progressDialog;
    /**
     * selected holds the pick-up order ids found by setList and is the pool the search box
     * filters; search holds the ids that match the current query.
     */
    public ArrayList<String> allorders,search;
    /**
     * lv2s1 holds customer and price rows in answer order; lv2s1sort holds the same rows reordered
     * by date.
     */
    public ArrayList<ListViewer2Sub1> lv2s1,lv2s1sort;
    /**
     * Backing list of alv12, so the screen changes only after this list is edited and
     * notifyDataSetChanged is called.
     */
    public ArrayList<ListViewer2> lv12;
    public ListViewAdapter3 alv12;
    ArrayList<String> date2;
    ArrayList<String> time2;
    public String dt, pa,cat,os1;
    public String phno,name1,addr,ioid,os;
    /**
     * selectedsort serves two roles: a buffer of pick-up ids while setList collects them, then the
     * date-sorted ids that the row click reads by position.
     */
    public ArrayList<String> selected,selectedsort;
    public DatabaseReference caref,sref;
    /**
     * Answers counted by setList's per-order callbacks, compared against the number of orders to
     * know when all have arrived.
     */
    int count=0;
    // Numbers of the latest load (setList) and build (setNewList); late answers of an older one are dropped.
    int loads, builds;
    public String cuid;
    /**
     * dates keeps parse order, aligned by index with lv2s1 and allorders; datesort is the same
     * dates sorted newest first.
     */
    public ArrayList<Date> dates,datesort;
    /**
     * For each sorted position, the index of that entry in dates, lv2s1 and allorders.
     */
    public ArrayList<Integer> indexsort;
    public String dc;
    public Date toddate;
    public String tod;
    public Date date;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_selfpickup1, null);
        no =view.findViewById(R.id.sorry3);
        lv = view.findViewById(R.id.lvh3);
        refreshLayout= view. findViewById(R.id.srl33);
        searchEditText=view.findViewById(R.id.searchet1);
        // Shown by setList while orders load and dismissed by setNewList or on errors; touching
        // outside it does not close it.
        progressDialog= new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        lv12= new ArrayList<>();
        date2 = new ArrayList<>();
        time2 = new ArrayList<>();

        lv2s1= new ArrayList<>();
        lv2s1sort= new ArrayList<>();
        search= new ArrayList<>();
        // The adapter keeps a reference to lv12, so the lists must exist before it is built.
        alv12=new ListViewAdapter3(getContext(),lv12);
        selected= new ArrayList<>();
        allorders= new ArrayList<>();
        search= new ArrayList<>();
        selectedsort=new ArrayList<>();
        dates=new ArrayList<>();
        datesort= new ArrayList<>();
        indexsort=new ArrayList<>();

        lv12.clear();
        date2.clear();
        time2.clear();
        lv2s1.clear();
        lv2s1sort.clear();
        selected.clear();
        selectedsort.clear();
        dates.clear();
        datesort.clear();
        indexsort.clear();

        alv12.notifyDataSetChanged();
        lv.setAdapter(alv12);

        // With no network only the alert is shown, so no load runs and neither refresh nor search
        // gets a listener.
        if(ifConnected()) {
            setList();
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    lv12.clear();
                    date2.clear();
                    time2.clear();
                    lv2s1.clear();
                    lv2s1sort.clear();
                    selected.clear();
                    selectedsort.clear();
                    dates.clear();
                    datesort.clear();
                    indexsort.clear();
                    alv12.notifyDataSetChanged();
                    lv.setAdapter(alv12);
                    setList();
                    // setList runs asynchronously, so the swipe spinner stops at once while the
                    // progress dialog covers the loading.
                    refreshLayout.setRefreshing(false);
                }
            });

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        lv12.clear();
                        alv12.notifyDataSetChanged();
                        lv.setAdapter(alv12);
                        search.clear();
                        for (int i = 0; i < selected.size(); i++) {
                            String arr = selected.get(i);
                            if (arr.contains(s.toString().toUpperCase().trim())) {
                                search.add(selected.get(i));
                            }
                        }

                        setNewList(search);
                    } catch (Exception e) {
                        // if something wrong happened, reset the list to default
                        setList();
                        searchEditText.setText(null);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Please Check your Data Connection");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "OK",
                    null);
            AlertDialog alert11 = builder.create();
            alert11.show();
        }

        return view;
    }
    private void setNewList(ArrayList<String> select) {
        // Taking a new build number makes customer answers still pending from an earlier build
        // return early instead of adding rows.
        final int thisBuild = ++builds;
        // A one-element array because the anonymous listeners can only capture final locals; it
        // counts customer answers for this build.
        final int[] answers = {0};
        // Nothing to show: hide the list, show the "sorry" text and close the dialog without any
        // database reads.
        if (select.isEmpty()) { lv.setVisibility(View.GONE); no.setVisibility(View.VISIBLE); progressDialog.dismiss(); return; }
        dates.clear();
        datesort.clear();
        indexsort.clear();
        date2.clear();
        time2.clear();
        lv2s1.clear();
        lv2s1sort.clear();
        lv12.clear();

        alv12.notifyDataSetChanged();
        lv.setAdapter(alv12);
        selectedsort.clear();
        allorders.clear();
        for(int i=0;i<select.size();i+=1){
            // The final local carries this iteration's order id into the callbacks.
            final String oid = select.get(i);
            // Each order is read once, then its customer, so the answers for different ids may
            // come back in any order; the date sort below fixes the final order.
            caref.child("orders").child(oid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot snapshot) {
                    // The order's uid names the customer whose node is read next for phone, name
                    // and address.
                    cuid=snapshot.child("uid").getValue().toString().trim();
                    sref= FirebaseDatabase.getInstance().getReferenceFromUrl("https://orders-db.example/customers/"+cuid);
                    sref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot2) {
                            // Answers from a build that a later search or load replaced are
                            // ignored here, before they touch the shared lists.
                            if (thisBuild != builds) return;
                            dt="Self PickUp";
                            // These fields are overwritten by every answer and used at once to
                            // build this order's row.
                            pa = snapshot.child("Items").child("TotalPrice").getValue().toString();
                            os1=snapshot.child("orderStatus").getValue().toString();
                            phno = snapshot2.child("Phone").getValue().toString();
                            name1 = snapshot2.child("Name").getValue().toString();
                            addr = snapshot2.child("Address").getValue().toString();

                            try {
                                dc = snapshot.child("DateOrder").getValue().toString();
                                // The pattern reads text in the layout that Date.toString writes,
                                // with US day and month names.
                                DateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", java.util.Locale.US);
                                Date date = formatter.parse(dc);
                                // If DateOrder fails to parse, neither its row nor its date is
                                // added, so that order does not appear in the sorted list.
                                lv2s1.add(new ListViewer2Sub1(phno,name1,addr, dt, pa,os1));
                                dates.add(date);
                                datesort.add(date);
                                allorders.add(oid);
                            } catch (ParseException e) {
                            } finally {
                                // when every order has answered, whether or not its date parsed, sort by
                                // date (newest first) and build the list
                                if(++answers[0] == select.size()){
                                    lv.setVisibility(View.VISIBLE);
                                    no.setVisibility(View.GONE);
                                    // Reverse natural order puts the most recent date first.
                                    Collections.sort(datesort, Collections.reverseOrder());
                                    for(int i=0;i<datesort.size();i++){
                                        Date data=datesort.get(i);
                                        // getMonth counts from 0 and getYear from 1900, hence the
                                        // offsets; no zero padding is added, so 9 hours 5 minutes
                                        // shows as "9:5".
                                        String sub=data.getDate()+"/"+(data.getMonth()+1)+"/"+(1900+data.getYear());
                                        date2.add(sub);
                                        sub= data.getHours()+":"+data.getMinutes();
                                        time2.add(sub);
                                    }
                                    for(int i=0;i<datesort.size();i++){
                                        // indexOf maps each sorted date back to its position in
                                        // dates. That position is used to pick the matching id and
                                        // customer entry, then blanked so an equal date maps to the
                                        // next one.
                                        int si=dates.indexOf(datesort.get(i));
                                        dates.set(si, null);
                                        indexsort.add(si);
                                        selectedsort.add(allorders.get(indexsort.get(i)));
                                        lv2s1sort.add(lv2s1.get(indexsort.get(i)));
                                        // Row i pairs the sorted id with the date and time strings
                                        // built at the same sorted index.
                                        lv12.add(new ListViewer2(selectedsort.get(i), date2.get(i), time2.get(i), lv2s1sort.get(i)));
                                        if(i==datesort.size()-1){
                                            progressDialog.dismiss();
                                        }
                                    }
                                    alv12.notifyDataSetChanged();
                                    lv.setAdapter(alv12);
                                    progressDialog.dismiss();
                                    // Row positions match selectedsort because both were filled in
                                    // the same sorted loop.
                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent more = new Intent(getActivity(), OrderDetails.class);
                                            more.putExtra("ioid", selectedsort.get(position));
                                            startActivity(more);
                                            getActivity().overridePendingTransition(1,0);
                                        }


                                    });
                                    // Reached when every order of the build failed to parse its
                                    // date, so nothing was added.
                                    if (lv12.isEmpty()) {
                                            progressDialog.dismiss();
                                        lv.setVisibility(View.GONE);
                                        no.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

    }

    public void setList(){
        progressDialog.setMessage("Please Wait while we are loading your new orders...");
        progressDialog.show();
        // Every list is emptied first so a reload does not append to rows from the previous one.
        lv12.clear();
        lv2s1.clear();
        lv2s1sort.clear();
        date2.clear();
        time2.clear();
        selected.clear();
        selectedsort.clear();
        dates.clear();
        datesort.clear();
        indexsort.clear();
        // The response counter starts from zero, and a load or build still answering is dropped.
        count=0;
        final int thisLoad = ++loads;
        // Raising builds as well stops setNewList answers from the previous load from adding to
        // the lists cleared here.
        builds++;

alv12.notifyDataSetChanged();
        lv.setAdapter(alv12);
        // The shopkeeper node is keyed by the signed-in user's uid, so this needs a logged-in
        // user.
        caref= FirebaseDatabase.getInstance().getReferenceFromUrl("https://orders-db.example/shopkeepers/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());
        caref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Stores the shopkeeper's category in cat.
                cat=snapshot.child("category").getValue().toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        caref.child("orders").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot snapshot) {
                // one child is the "orderCount" entry, not an order
                final int orderTotal = (int)snapshot.getChildrenCount()-1;

                    // A single child can only be orderCount, meaning there are no orders.
                    if (snapshot.getChildrenCount() == 1) {
                        lv.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                    for (DataSnapshot ds : snapshot.getChildren()) {

                        // A one-element array so the inner listener can read this child's key.
                        final String[] oid = {ds.getKey()};
                        if (!oid[0].equals("orderCount")) {
                            // Each order is read on its own to test for pickUpDateCust; only ids
                            // with that child go on to setNewList.
                            caref.child("orders").child(oid[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    // A refresh may start a newer load while these answers are
                                    // pending; stale answers are dropped before they touch count.
                                    if (thisLoad != loads) return;
                                    if(snapshot.hasChild("pickUpDateCust")){
                                        selectedsort.add(oid[0]);
                                    }
                                    count += 1;
                                    // Example: with four children, one of them orderCount,
                                    // orderTotal is 3, so the third answer moves the buffered ids
                                    // into selected and starts the build.
                                    if (count == orderTotal) {
                                        selected.addAll(selectedsort);
                                        selectedsort.clear();
                                    setNewList(selected);
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                        }
                    }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a failed read the dialog is closed and the database error message is shown as
                // a toast.
                progressDialog.dismiss();
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Returns false when there is no active network, or when the active one is neither connected
     * nor connecting.
     */
    public boolean ifConnected(){
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

}
