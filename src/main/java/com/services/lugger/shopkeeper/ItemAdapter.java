/*
 * Binds each Items entry to a listitem row showing its name, minimum and price, an optional
 * selection checkbox and a stock icon. getView reuses rows through a ViewHolder kept in the row's
 * tag. Listeners are attached once per inflated row and find their item through a position tag
 * that every bind refreshes. Ticking the checkbox changes the item's selected flag in memory only.
 * Tapping the icon switches the item between two stock drawables and writes 0 or 1 to that item's
 * stock child under the signed-in shopkeeper's Items node in Firebase Realtime Database.
 */
package com.services.lugger.shopkeeper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<Items> {
    CheckBox cb1;
    View listview;
    /**
     * This is the same list handed to super, so items.get(position) and getItem(position) read the
     * same entries.
     */
    ArrayList<Items> items;
    /**
     * Reassigned on every bind; the icon listeners read this field when clicked, so they write
     * through the reference the latest getView built.
     */
    DatabaseReference mref;
    AnimationDrawable ad;
    /////////////////////////////////////////////  View Holder Pattern  ////////////////////////////////////////////
    ItemAdapter.ViewHolder viewHolder = null;
    static class ViewHolder {
        protected TextView tv1;
        protected TextView tv2;
        protected TextView tv3;
        protected CheckBox cb;
        protected ImageView iva;
    }

    /////////////////////////////////////////////  Constructor  ////////////////////////////////////////////
    public ItemAdapter(Context context, ArrayList<Items> items) {
        super(context, 0, items);
        this.items = items;
    }

    /////////////////////////////////////////////  Show Checkboxex & Check Saved Values  ////////////////////////////////////////////
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Items item = getItem(position);

        listview = convertView;

        // Rebuilt on each bind from the signed-in user's uid, so every row writes under that
        // shopkeeper's Items node.
        mref = FirebaseDatabase.getInstance().getReferenceFromUrl("https://shopdb.example/shopkeepers/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/Items/");

        // Only a fresh inflate builds the holder and wires the listeners; a recycled row takes its
        // holder from the row's tag, and the listeners find their item by the position tags set
        // on every bind below.
        if(listview==null) {
            listview = LayoutInflater.from(getContext()).inflate(R.layout.listitem, parent, false);

            viewHolder= new ViewHolder();

            viewHolder.tv1 = listview.findViewById(R.id.tv1);
            viewHolder.tv2 = listview.findViewById(R.id.tv2);
            viewHolder.tv3 = listview.findViewById(R.id.tv3);
            viewHolder.cb = listview.findViewById(R.id.cbitems);
            viewHolder.iva =  listview.findViewById(R.id.ivanim);

            if(item.isShow()) {
                viewHolder.cb.setVisibility(View.VISIBLE);
                viewHolder.cb.setChecked(item.isSelected());
            }
            else {
                viewHolder.cb.setVisibility(View.GONE);
            }

            viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Looks up the item by the row's current position tag rather than a position
                    // captured at inflate time, so a recycled row updates the entry it now shows.
                    getItem((Integer) compoundButton.getTag()).setSelected(b);
                }
            });

            viewHolder.iva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Items clickedItem = getItem((Integer) view.getTag());
                    // The stored drawable id doubles as the stock state: sa goes with stock 1 and
                    // ns with stock 0. A click on sa switches to ns and writes 0; any other value
                    // switches to sa and writes 1.
                    if(clickedItem.getDrstc()==R.drawable.sa)
                    {
                        view.setBackgroundResource(R.drawable.ns);
                        // The database key is the item name with its first six characters dropped
                        // and then trimmed, so "abcdefRice " maps to "Rice"; a name shorter than
                        // six characters makes substring throw. The item is updated last so later
                        // binds redraw the new icon.
                        mref.child(clickedItem.getItem().substring(6).trim()).child("stock").setValue(0);
                        clickedItem.changeStc(R.drawable.ns);
                    }
                    else {
                        view.setBackgroundResource(R.drawable.sa);
                        mref.child(clickedItem.getItem().substring(6).trim()).child("stock").setValue(1);
                        clickedItem.changeStc(R.drawable.sa);
                    }
                }
            });

            listview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) listview.getTag();
        }
        // Tags must be set before setChecked below, because a change of checked state fires the
        // listener, which finds its item by this tag; a stale tag would copy this row's state into
        // the previous item.
        viewHolder.cb.setTag(position);
        viewHolder.iva.setTag(position);

        viewHolder.tv1.setText(item.getItem());
        viewHolder.tv2.setText(item.getMinimum());
        viewHolder.tv3.setText(item.getPriceperquantity());
        // Checked state and visibility are reapplied on every bind so a recycled row shows this
        // position's selection and show flag.
        viewHolder.cb.setChecked(items.get(position).isSelected());
        viewHolder.cb.setVisibility(item.isShow() ? View.VISIBLE : View.GONE);
        // Restores the icon from the item so a recycled row shows this item's stock state and not
        // the one last tapped in that row.
        viewHolder.iva.setBackgroundResource(item.getDrstc());

        return listview;
    }
}
