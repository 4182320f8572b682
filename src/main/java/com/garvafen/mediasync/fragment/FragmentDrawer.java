/*
 * Navigation drawer fragment that lists one row per label from the nav_drawer_labels resource
 * array. onCreate loads the labels, onCreateView builds one DrawerItem per label into a vertical
 * RecyclerView, and a RecyclerTouchListener sends single taps through DrawerItemTouchAdapter. The
 * host must call setUp to supply the DrawerLayout, the drawer view and the selection listener,
 * because row taps and close() read those package-visible fields.
 */
package com.garvafen.mediasync.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvafen.mediasync.R;
import com.garvafen.mediasync.adapter.DrawerAdapter;
import com.garvafen.mediasync.adapter.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {
	
	/**
	 * Static, so every instance shares it and each onCreate overwrites it; it must be set by
	 * onCreate before buildNavItems reads its length.
	 */
	private static String[] navLabels = null;
	
	private static String TAG = FragmentDrawer.class.getSimpleName();
	
	private RecyclerView recyclerView;
	
	private DrawerAdapter adapter;
	
	View drawerView;
	
	DrawerLayout drawerLayout;
	
    /**
     * listener, drawerLayout and drawerView are set by setUp, which must run before a row is
     * tapped, because DrawerItemTouchAdapter reads them.
     */
    DrawerSelectionListener listener;
	
	/**
	 * Returns items in label order with only the title set, so with three labels the rows are at
	 * positions 0, 1 and 2, which are the positions later passed to selectItem.
	 */
	private static List buildNavItems() {
		
		List navItems = new ArrayList();
		DrawerItem item = null;
		
		for (int i=0; i<navLabels.length; i++) {
			
			item = new DrawerItem();
			item.setTitle(navLabels[i]);
			navItems.add(item);
		}
		
		return navItems;
	}
	
	/**
	 * Joins the drawer to its layout and to the listener told of each tapped row.
	 */
	public void setUp(DrawerLayout layout, View view, DrawerSelectionListener selectionListener) {
		drawerLayout = layout;
		drawerView = view;
		listener = selectionListener;
	}

	/**
	 * Requires setUp to have run first, otherwise drawerLayout is null.
	 */
	public void close() {
		drawerLayout.closeDrawer(drawerView);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        navLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        
        recyclerView = (RecyclerView) view.findViewById(R.id.drawerList);
 
        adapter = new DrawerAdapter(getActivity(), buildNavItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
 
        // The touch listener is given this fragment through DrawerItemTouchAdapter, so a tap reads
        // listener, drawerLayout and drawerView at tap time rather than at creation.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new DrawerItemTouchAdapter(this)));
        
        return view;
    }
}
