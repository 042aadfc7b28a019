/*
 * Fills listviewer2 rows with the order id, date and time of each ListViewer2, inflating a new row
 * only when no row is offered for reuse. Views are looked up on every bind instead of being held.
 * Only these three fields are set, so other views in the layout keep their layout defaults or
 * earlier text.
 */
package com.services.lugger.shopkeeper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewAdapter2 extends ArrayAdapter<ListViewer2>{
    public ListViewAdapter2(Context c, ArrayList<ListViewer2> listViewer2) {
        super(c, 0, listViewer2);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewer2 al2 = getItem(position);
        if(convertView==null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listviewer2, parent, false);

        TextView oid= convertView.findViewById(R.id.tvo2);
        TextView pdate= convertView.findViewById(R.id.tvd2);
        TextView ptime= convertView.findViewById(R.id.tvt2);

        oid.setText(al2.getOid());
        pdate.setText(al2.getPdate());
        ptime.setText(al2.getPtime());

        return convertView;
    }
}
