/*
 * RecyclerView adapter over a raw list of DrawerItem. onCreateViewHolder inflates drawer_row and
 * keeps its title view in a RowHolder, and onBindViewHolder writes the item's title into it. The
 * list is kept by reference, so a change to it shows only after the adapter is notified.
 */
package com.garvafen.mediasync.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvafen.mediasync.R;

import java.util.List;

/**
 * Shows the title of each DrawerItem.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.RowHolder> {

	private final LayoutInflater inflater;
	private final List items;

	public DrawerAdapter(Context context, List items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RowHolder(inflater.inflate(R.layout.drawer_row, parent, false));
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position) {
		// Each element must be a DrawerItem; any other type fails the cast.
		holder.title.setText(((DrawerItem) items.get(position)).getTitle());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static final class RowHolder extends RecyclerView.ViewHolder {
		final TextView title;

		RowHolder(View view) {
			super(view);
			// Looked up once per holder, so each bind skips findViewById.
			title = (TextView) view.findViewById(R.id.drawer_title);
		}
	}
}
