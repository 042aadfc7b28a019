/*
 * Builds an orders screen with two tabs that swap child fragments into one container: the first
 * tab shows self-pickup content, the second delivery content. The first tab's fragment is placed
 * right away, then a listener swaps the content on later tab changes.
 */
package com.services.lugger.shopkeeper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public class AllOrdersFragment extends Fragment {
    View root;

    TabLayout tl;

    @Override
    public View onCreateView(LayoutInflater inflater,

                             ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        root =  inflater.inflate(R.layout.fragment_allorders, container, false);
        tl = root.findViewById(R.id.tal);
        tl.addTab(tl.newTab().setIcon(R.drawable.ic_call_received_red_24dp).setText("SELF PICKUP"));
        tl.addTab(tl.newTab().setIcon(R.drawable.ic_local_shipping_red_24dp).setText("DELIVERY"));
        tl.setSelected(true);

        // TabLayout selects the first tab added, so this shows the self-pickup fragment at start.
        if (tl.getSelectedTabPosition() == 0) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container1,new SelfPickUpFragment1()).commit();
        } else if (tl.getSelectedTabPosition() == 1) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container1,new DeliveryFragment1()).commit();
        }


        tl.setOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tl.getSelectedTabPosition() == 0) {
                    // Replace removes the earlier child, so only one fragment fills the container
                    // at a time.
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container1,new SelfPickUpFragment1()).commit();
                } else if (tl.getSelectedTabPosition() == 1) {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container1,new DeliveryFragment1()).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the current tab keeps the existing child fragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return root;
    }
}
