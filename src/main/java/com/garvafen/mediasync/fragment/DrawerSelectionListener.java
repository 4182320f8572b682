/*
 * Receives the position of the row the user tapped in the navigation drawer.
 */
package com.garvafen.mediasync.fragment;

public interface DrawerSelectionListener {
	
	public void selectItem(int position);
}
