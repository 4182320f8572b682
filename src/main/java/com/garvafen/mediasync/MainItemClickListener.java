/*
 * Drawer list listener that passes the tapped row's position to selectItem on the main activity
 * and then closes the drawer, so the drawer shuts after each selection.
 */
package com.garvafen.mediasync;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class MainItemClickListener implements AdapterView.OnItemClickListener {
	private final ActivityFragmentMain main;

	MainItemClickListener(ActivityFragmentMain main) {
		this.main=main;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Log.d("ActivityFragmentMain", "onItemClick position" + position);
		main.selectItem(position);
		main.drawer.close();
	}
}
