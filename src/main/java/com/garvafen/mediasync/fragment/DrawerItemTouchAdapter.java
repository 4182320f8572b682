/*
 * Forwards the position of a tapped drawer row to the drawer's selection listener and then closes
 * the drawer, using fields that FragmentDrawer.setUp fills in.
 */
package com.garvafen.mediasync.fragment;

import android.view.View;

/**
 * RecyclerView item click listener
 */
final class DrawerItemTouchAdapter implements OnItemClickListener {
	
	final FragmentDrawer drawer;
	
	DrawerItemTouchAdapter(FragmentDrawer drawer) {
		this.drawer = drawer;
    }

	@Override
	public final void onItemClick(View view, int position) {
	   
		drawer.listener.selectItem(position);
		drawer.drawerLayout.closeDrawer(drawer.drawerView);
	}
}
