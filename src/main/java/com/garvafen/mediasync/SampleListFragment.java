/*
 * List fragment that shows a single "Edit Feed" row with an edit icon and opens the expandable
 * feed-editing activity when a row is tapped. The view is inflated first, the adapter is filled
 * once the host activity exists, and the click handler logs the tapped item's title before
 * starting that activity.
 */
package com.garvafen.mediasync;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SampleListFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, null); 
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built here rather than in onCreateView because it needs getActivity(),
        // which is set by this point.
        SampleListAdapter adapter = new SampleListAdapter(this, getActivity());
		adapter.add(new SampleItem(this, "Edit Feed", android.R.drawable.ic_menu_edit));
		
        setListAdapter(adapter);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// get selected items
    	SampleItem item = (SampleItem) l.getItemAtPosition(position);
		Log.d("SampleListFragment", "onOptionsItemSelected item:" + item.title);

    	// Every tap starts the same activity; the position only picks the item whose title is
    	// logged.
    	Intent intent = new Intent(getActivity(),
				EditFeedExpandActivity.class);
		startActivity(intent);
    }
}
