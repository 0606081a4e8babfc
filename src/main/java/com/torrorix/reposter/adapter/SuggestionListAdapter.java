/*
 * Shows SuggestionModel entries, one suggestion_row per item with the name as title, and adds a
 * post count only in INSTAGRAM mode.
 */
package com.torrorix.reposter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrorix.R;
import com.torrorix.activities.ActivityMode;
import com.torrorix.reposter.models.SuggestionModel;

import java.util.List;

public class SuggestionListAdapter extends ArrayAdapter {
	List<SuggestionModel> data;
	Context context;
	ActivityMode mode;
	public SuggestionListAdapter(Context context, int resource,List<SuggestionModel> data, ActivityMode mode) {
		// The superclass gets no items; getCount and getView read the data field directly instead.
		super(context, resource);
		this.context = context;
		this.mode = mode;
		this.data = data;
	}
	
	public void setData(List<SuggestionModel> data){
		this.data = data;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, so setData(null) empties the list once the view refreshes.
		return data != null ? data.size() : 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup arg2) {
		Holder holder = null;
		// Only a fresh row is inflated and given a Holder; recycled rows reuse the Holder in their
		// tag, skipping repeated view lookups.
		if (row == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = mInflater.inflate(R.layout.suggestion_row, arg2, false);

			holder = new Holder(row);
			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}
		
		holder.tv_main_title.setText(data.get(position).getName());
		if(mode == ActivityMode.INSTAGRAM){
			// For example, a media count of 42 shows "42 posts".
			holder.tv_extra_text.setText(data.get(position).getMedia_count() + " posts");
		}
		
		return row;
	}
	
	static final class Holder{
		TextView tv_main_title;
		TextView tv_extra_text;
		public Holder (View root){
			tv_main_title = (TextView) root.findViewById(R.id.main_text);
			tv_extra_text = (TextView) root.findViewById(R.id.extra_text);
			
		}
	}
}
