/*
 * ArrayAdapter of SampleItem rows; getView inflates sample_list_item only when no recycled row is
 * given, then fills the icon and title from the item at the position.
 */
package com.garvafen.mediasync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of SampleListFragment, each with its icon and title.
 */
final class SampleListAdapter extends ArrayAdapter<SampleItem> {

	SampleListAdapter(SampleListFragment fragment, Context context) {
		// The base class never inflates resource 0 here, because getView supplies every row view.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout root's layout params are not applied.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.sample_list_item, null);
		}
		SampleItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.row_icon)).setImageResource(item.iconRes);
		((TextView) convertView.findViewById(R.id.row_title)).setText(item.title);
		return convertView;
	}
}
