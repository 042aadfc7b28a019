/*
 * Shows a tab bar with SELF PICKUP and DELIVERY tabs and swaps the matching child fragment into
 * fragment_container2. TabLayout selects the first tab added to it while it is empty, so the
 * startup check loads SelfPickupFragment. The listener is attached after that check, so the
 * startup replace is not repeated. Each later tab change replaces the container's content with a
 * new fragment instance.
 */
package com.services.lugger.shopkeeper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public class NewOrdersFragment extends Fragment {
    TabLayout tl;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_neworders, container, false);

        tl = view.findViewById(R.id.tal);

        tl.addTab(tl.newTab(), 0);
        tl.addTab(tl.newTab(), 1);

        tl.getTabAt(0).setIcon(R.drawable.ic_call_received_red_24dp).setText("SELF PICKUP");
        tl.getTabAt(1).setIcon(R.drawable.ic_local_shipping_red_24dp).setText("DELIVERY");

        tl.setSelected(true);

        if(tl.getSelectedTabPosition()==0)
        {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container2, new SelfPickupFragment()).commit();
        }
        if(tl.getSelectedTabPosition()==1)
        {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container2, new DeliveryFragment()).commit();
        }

        // Each selection builds a new fragment, so whatever state the previous tab's fragment held
        // is dropped.
        tl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition()==0)
                {
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container2, new SelfPickupFragment()).commit();
                }
                if(tab.getPosition()==1)
                {
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container2, new DeliveryFragment()).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so its fragment is not reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }
}
