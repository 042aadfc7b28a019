/*
 * Lists a shopkeeper's orders that have no "pickUpDateCust" entry, newest first, with a text
 * filter over order ids and swipe-to-refresh. setList reads the shop's orders node and checks each
 * order. Once every check has answered, it hands the matching ids, kept in selected, to
 * setNewList. setNewList fetches each order and its customer record and collects rows and dates in
 * the order they answer, then sorts the dates and maps them back to rows to fill lv12, which backs
 * the adapter. The fields are shared by these asynchronous callbacks, so each entry point clears
 * them before a load, and the search filter works on selected from the last full load.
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

public class DeliveryFragment1 extends Fragment {
    /**
     * Scratch values for the row being built; the callbacks overwrite them for each order, so they
     * hold only the last order handled.
     */
    public String tod,cuid,dc, pa,dt,os,os1,phno,addr,cat,ioid,name1;
    public ArrayList<String> search,allorders;
    public Date date,toddate;
    public DatabaseReference sref,caref;
    public TextView no;
    SwipeRefreshLayout srl1;
    public ListView lv;
    /**
     * lv2s1 holds rows in the order their lookups answered, and lv2s1sort holds the same rows in
     * display order.
     */
    public ArrayList<ListViewer2Sub1> lv2s1,lv2s1sort;
    /**
     * dates follows answer order and holds null for an unparsable order so positions stay aligned;
     * datesort holds only parsed dates and is sorted newest first.
     */
    public  ArrayList<Date> dates,datesort;
    /**
     * For each display position, the position in answer order that it came from.
     */
    public ArrayList<Integer> indexsort;
    public ArrayList<ListViewer2> lv12;
    public ListViewAdapter3 alv12;
    /**
     * selected holds the ids that passed setList's check and is what the search filters.
     * selectedsort is a collecting buffer in setList, then the ids in display order after
     * setNewList. answered identifies the latest setNewList call.
     */
    public ArrayList<String> selected,selectedsort,answered;
    private EditText et;
    ProgressDialog pd;
    /**
     * Counts the order checks in setList that have answered; setNewList sets it back to zero when
     * a load ends.
     */
    int count=0;
    /**
     * Date and time text per display row, in the same order as datesort.
     */
    ArrayList<String> pdatesort,ptimesort;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_delivery1, null);
        no=root.findViewById(R.id.sorry4);
        lv= root.findViewById(R.id.lvh4);

        srl1=root.findViewById(R.id.srl44);
        et=root.findViewById(R.id.searchet3);

        // The progress dialog stays up during a load and cannot be dismissed by a touch outside
        // it; the load paths dismiss it.
        pd= new ProgressDialog(getContext());
        pd.setCanceledOnTouchOutside(false);
        lv12 = new ArrayList<>();
        lv2s1 = new ArrayList<>();
        lv2s1sort = new ArrayList<>();
        pdatesort=new ArrayList<>();
        ptimesort=new ArrayList<>();
        search=new ArrayList<>();
        // The adapter reads lv12 directly, so clearing lv12 and calling notifyDataSetChanged
        // empties the visible list.
        alv12= new ListViewAdapter3(getContext(),lv12);
        selected=new ArrayList<>();
        allorders = new ArrayList<>();
        selectedsort=new ArrayList<>();
        dates=new ArrayList<>();
        datesort=new ArrayList<>();
        indexsort=new ArrayList<>();


            // The lists were only just created, so these clears leave them empty; the adapter is
            // attached before setList starts filling lv12.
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
            setList();

            // A pull reloads from scratch only when a network is present; otherwise it stops the
            // spinner and shows a notice.
            srl1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(ifConnected())
                    {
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
                        setList();
                        // The spinner stops as soon as the load starts, and the progress dialog
                        // shown by setList covers the wait.
                        srl1.setRefreshing(false);
                    }
                    else
                    {
                        srl1.setRefreshing(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Please Check your Data Connection");
                        builder.setCancelable(true);
                        builder.setPositiveButton("OK",null);
                        builder.show();
                    }
                }
            });
        // Each edit filters the ids in selected and rebuilds the list from just those ids.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(ifConnected())
                {
                    try{
                        lv12.clear();
                        alv12.notifyDataSetChanged();
                        lv.setAdapter(alv12);
                        search.clear();
                        for(int i=0;i<selected.size();i++)
                        {
                            // The query is trimmed and upper-cased, so letters match only where
                            // the id holds them in upper case; an empty query matches every id.
                            if(selected.get(i).contains(s.toString().toUpperCase().trim()))
                            {
                                search.add(selected.get(i));
                            }
                        }
                        // When no id matches, setNewList finds search empty and shows the "no"
                        // view instead of the list.
                        setNewList(search);
                    }
                    catch (Exception e)
                    {
                        // Any failure reloads everything and clears the box; clearing it fires
                        // this watcher again with an empty query.
                        setList();
                        et.setText(null);
                    }
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Please Check your Data Connection");
                    builder.setCancelable(true);
                    builder.setPositiveButton("OK",null);
                    builder.show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return root;
    }

    /**
     * Looks up each order id in t and its customer record, then rebuilds the list sorted by
     * "DateOrder", newest first. The sort and display run in the callback that answers last. A
     * fragment that has left the screen ends the load here, as an empty t does.
     */
    private void setNewList(ArrayList<String> t) {
        // Resetting count here lets the next setList count its order checks from zero.
        if (t.isEmpty() || !isAdded()) { lv.setVisibility(View.GONE); no.setVisibility(View.VISIBLE); pd.dismiss(); count = 0; return; }

        if(ifConnected()) {
            datesort.clear();
            dates.clear();
            lv2s1.clear();
            lv2s1sort.clear();
            indexsort.clear();
            pdatesort.clear();
               ptimesort.clear();
            lv12.clear();
            alv12.notifyDataSetChanged();
            lv.setAdapter(alv12);
            selectedsort.clear();
            // The ids in the order their lookups answer, in step with lv2s1 and dates. Each call
            // has its own list, so the callbacks of an earlier call see another one and stop.
            final ArrayList<String> ids = answered = new ArrayList<>();

            for (int i = 0; i < t.size(); i++) {
                // Each callback keeps its own order id.
                final String id = t.get(i);

                // Two reads run per id, first the order and then the customer named by its "uid";
                // neither callback blocks the others, so answers can come back in any order.
                caref.child("orders").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot orderSnapshot) {
                        // cuid and sref are shared fields, but they are set and used within this
                        // one callback, and Firebase delivers callbacks on the main thread, so
                        // another order's callback cannot change them in between.
                        cuid = orderSnapshot.child("uid").getValue().toString().trim();
                        sref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://orders-db.example/customers/" + cuid);
                        sref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull final DataSnapshot customerSnapshot) {
                                // A newer call has replaced answered, so this result belongs to an
                                // older load; returning before ids.add means the older load never
                                // reaches its completion step.
                                if (ids != answered) return;
                                                        // Every row is labelled as a home delivery whatever
                                                        // the order holds.
                                                        dt = "Home Delivery";

                                pa = orderSnapshot.child("Items").child("TotalPrice").getValue().toString();
                                os = orderSnapshot.child("orderStatus").getValue().toString();
                                phno = customerSnapshot.child("Phone").getValue().toString();
                                name1 = customerSnapshot.child("Name").getValue().toString();
                                // The address is stored under the customer's "Delivery" node,
                                // keyed by the same order id; it is empty once that entry is gone.
                                Object address = customerSnapshot.child("Delivery").child(id).child("Address").getValue();
                                addr = address == null ? "" : address.toString();
                                lv2s1.add(new ListViewer2Sub1(phno, name1, addr, dt, pa, os));
                                // ids grows in step with lv2s1 and, just below, with dates, so one
                                // position identifies the same order in all three.
                                ids.add(id);
                                try {
                                    dc = orderSnapshot.child("DateOrder").getValue().toString();
                                    // This pattern matches Date.toString() output, for example
                                    // "Mon Jan 6 14:05:00 GMT 2020". Day and month names are
                                    // English whatever the device's language. If an order fails to
                                    // parse, its date is null and it gets no row.
                                    Date date = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", java.util.Locale.US).parse(dc);
                                    dates.add(date);
                                    datesort.add(date);
                                } catch (ParseException e) {
                                    // Adding null keeps dates aligned with ids and lv2s1, while
                                    // datesort gets nothing, so this order takes no display
                                    // position.
                                    dates.add(null);
                                }
                                    // Build the sorted list once every order has answered
                                    if (ids.size() == t.size()) {
                                        lv.setVisibility(View.VISIBLE);
                                        no.setVisibility(View.GONE);
                                        // reverseOrder sorts descending, so the latest date comes
                                        // first.
                                        Collections.sort(datesort, Collections.reverseOrder());
                                        for (int i = 0; i < datesort.size(); i++) {
                                            Date dateObj = datesort.get(i);
                                            // The deprecated getters read the date in the device's
                                            // time zone. getMonth counts from 0 and getYear counts
                                            // from 1900. With no zero padding, 9:07 on 3 March
                                            // 2021 gives "3/3/2021" here and "9:7" below.
                                            String pdate = (dateObj.getDate()) + "/" + (dateObj.getMonth() + 1) + "/" + (dateObj.getYear() + 1900);
                                            pdatesort.add(pdate);
                                            String ptime = (dateObj.getHours()) + ":" + (dateObj.getMinutes());
                                            ptimesort.add(ptime);
                                        }
                                        for(int i=0;i<datesort.size();i++)
                                        {
                                            // This maps each sorted date back to its position in
                                            // dates. lv2s1 and ids were filled in the same order,
                                            // so the same position selects the matching row. The
                                            // position is cleared so that an equal timestamp finds
                                            // the next one.
                                            int index=dates.indexOf(datesort.get(i));
                                            indexsort.add(index);
                                            dates.set(index, null);
                                            selectedsort.add(ids.get(indexsort.get(i)));
                                            lv2s1sort.add(lv2s1.get(indexsort.get(i)));
                                            lv12.add(new ListViewer2(selectedsort.get(i),pdatesort.get(i), ptimesort.get(i), lv2s1sort.get(i)));
                                            // The dialog closes once the last row is built; it is
                                            // also dismissed after the loop ends.
                                            if(i==(datesort.size()-1))
                                                pd.dismiss();
                                        }
                                        alv12.notifyDataSetChanged();
                                        lv.setAdapter(alv12);
                                        // Clicks use selectedsort, which was filled in the same
                                        // order as lv12, so a row's position gives its order id.
                                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                Intent i = new Intent(getActivity(), OrderDetails.class);
                                                i.putExtra("ioid", selectedsort.get(position));
                                                startActivity(i);
                                                getActivity().overridePendingTransition(1, 1);
                                            }
                                        });
                                        // lv12 ends empty when no order's date parsed, since each
                                        // row needs a sorted date.
                                        if(lv12.isEmpty())
                                        {
                                            pd.dismiss();
                                            lv.setVisibility(View.GONE);
                                            no.setVisibility(View.VISIBLE);
                                        }
                                        // The load is finished, so the counter is ready for the
                                        // next setList.
                                        count=0;
                                        pd.dismiss();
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
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Please Check your Data Connection");
            builder.setCancelable(true);
            builder.setPositiveButton("OK",null);
            builder.show();
        }
    }

    /**
     * Starts a full load by showing the progress dialog, clearing the display lists and reading
     * this shop's orders. It needs a signed-in user, because the shop node is found from the
     * current user's uid.
     */
    public void setList()
    {
       if(ifConnected())
       {
           pd.setMessage("Please Wait while we are loading your new orders...");
           pd.show();
           lv12.clear();
           pdatesort.clear();
           ptimesort.clear();
           selected.clear();
           selectedsort.clear();
           dates.clear();
           datesort.clear();
           indexsort.clear();
           alv12.notifyDataSetChanged();
           lv.setAdapter(alv12);
           // caref stays set after this call, and setNewList reads order details through it.
           caref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://orders-db.example/shopkeepers/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());

           caref.addListenerForSingleValueEvent(new ValueEventListener() {
               @Override
               public void onDataChange(@NonNull final DataSnapshot snapshot) {
                   cat = snapshot.child("category").getValue().toString();
               }

               @Override
               public void onCancelled(@NonNull DatabaseError error) {

               }
           });
                       caref.child("orders").addListenerForSingleValueEvent(new ValueEventListener() {
                           @Override
                           public void onDataChange(@NonNull final DataSnapshot snapshot) {
                               // Number of orders, not counting the "orderCount" child
                               final int oc = (int) snapshot.getChildrenCount() - 1;
                               // A node holding only "orderCount" has no orders, so the empty view
                               // shows at once; no per-order read starts and setNewList is not
                               // reached.
                               if (snapshot.getChildrenCount() == 1) {
                                   lv.setVisibility(View.GONE);
                                   no.setVisibility(View.VISIBLE);
                                   pd.dismiss();
                               }
                               // Each order is read again on its own, and the answers can arrive
                               // in any order.
                               for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                   final String oid = dataSnapshot.getKey();
                                   if (!oid.equals("orderCount")) {
                                       caref.child("orders").child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                           @Override
                                           public void onDataChange(@NonNull final DataSnapshot snapshot1) {
                                               // Only orders without a "pickUpDateCust" child are
                                               // kept for the list.
                                               if (!snapshot1.hasChild("pickUpDateCust"))
                                               {
                                                   selectedsort.add(oid);
                                               }
                                               // Counting happens for every order, kept or not, so
                                               // completion does not depend on how many orders pass
                                               // the check.
                                               count++;
                                               // With "orderCount" and three orders, oc is 3, so
                                               // whichever check answers third triggers the build.
                                               if(oc==count)
                                               {
                                                   // The kept ids move into selected before
                                                   // selectedsort is cleared, because setNewList
                                                   // refills selectedsort in display order.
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

                           }
                       });
       }
        else
       {
           AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
           builder.setMessage("Please Check your Data Connection");
           builder.setCancelable(true);
           builder.setPositiveButton("OK",null);
           builder.show();
       }
    }

    /**
     * Reports true while a network is connected or connecting. It needs an attached fragment,
     * because it reaches the system service through getActivity.
     */
    public boolean ifConnected() {
        ConnectivityManager connec = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
