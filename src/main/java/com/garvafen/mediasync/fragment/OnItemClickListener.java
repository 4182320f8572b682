package com.garvafen.mediasync.fragment;

import android.view.View;

/**
 * RecyclerView item click listener interface
 *
 */
public interface OnItemClickListener {
	/**
	 * position comes from RecyclerView.getChildPosition for the tapped row.
	 */
	public void onItemClick(View view, int position);
}
