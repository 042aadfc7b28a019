/*
 * Draws OrderSelectedItemDetails rows in a ListView, one selecteditems layout per row with item,
 * quantity and amount text. The resource id 0 passed to ArrayAdapter is ignored because getView
 * inflates its own layout. A recycled view is reused when one is given, and each call rewrites all
 * three fields, so no stale text carries over.
 */
package com.services.lugger.shopkeeper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class OrderSelectedItemDetailsAdapter extends ArrayAdapter<OrderSelectedItemDetails> {
    public OrderSelectedItemDetailsAdapter(@NonNull OrderDetails context, ArrayList<OrderSelectedItemDetails> ispinner) {
        super(context,0,ispinner);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        OrderSelectedItemDetails item = getItem(position);
        if(convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.selecteditems,parent,false);
        }
        TextView i =convertView.findViewById(R.id.item);
        TextView q = convertView.findViewById(R.id.qty);
        TextView a = convertView.findViewById(R.id.amt);
        i.setText(item.getItem());
        q.setText(item.getQty());
        a.setText(item.getAmt());
        return convertView;
    }
}
