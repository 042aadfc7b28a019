/*
 * Binds each ListViewer2 to a full order card in the listviewer2 layout, taking customer name,
 * phone, address, amount and status from its ListViewer2Sub1. Rows are reused when offered, and
 * every field, including the address visibility, is rewritten on each bind, so nothing from an
 * earlier order remains. getOs1 turns the stored numeric status into a label, and that label then
 * chooses the background and text colors.
 */
package com.services.lugger.shopkeeper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewAdapter3 extends ArrayAdapter<ListViewer2>{
    public ListViewAdapter3(Context c, ArrayList<ListViewer2> listViewer2) {
        super(c, 0, listViewer2);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewer2 al2 = getItem(position);
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listviewer2, parent, false);

        TextView oid= convertView.findViewById(R.id.tvo2);
        TextView name = convertView.findViewById(R.id.tvn2);
        TextView phno = convertView.findViewById(R.id.tvph2);
        TextView add = convertView.findViewById(R.id.tvadd2);
        TextView pam = convertView.findViewById(R.id.tvpa2);
        TextView pdate = convertView.findViewById(R.id.tvd2);
        TextView ptime = convertView.findViewById(R.id.tvt2);
        TextView os = convertView.findViewById(R.id.tvos2);
        // Self-pickup orders hide the address line and other orders show it, also in a reused row.
        // dt must be non-null or this line throws.
        if(al2.getLv2s1().getDt().equals("Self PickUp"))
        {
            add.setVisibility(View.GONE);
        }
        else
        {
            add.setVisibility(View.VISIBLE);
        }

        oid.setText("OID: "+al2.getOid());
        name.setText("Customer: "+al2.getLv2s1().getName1());
        phno.setText("Phone: "+al2.getLv2s1().getPhno());
        add.setText(al2.getLv2s1().getAddr());
        // A pay amount of "250" shows as "Pay Amount: Rs250./-".
        pam.setText("Pay Amount: Rs"+al2.getLv2s1().getPa()+"./-");
        pdate.setText("Date: "+al2.getPdate());
        ptime.setText("Time: "+al2.getPtime());
        os.setText(al2.getLv2s1().getOs1());
        os.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // setBc and setTc match on labels, so they are given getOs1's result and not the raw code.
        // Calling getOs1 also rewrites the stored code into its label.
        os.setBackgroundColor(al2.getLv2s1().setBc(al2.getLv2s1().getOs1()));
        os.setTextColor(al2.getLv2s1().setTc(al2.getLv2s1().getOs1()));

        return convertView;
    }
}
