/*
 * Adapts a list of Item rows to a ListView with two layouts: section rows show a title and entry
 * rows show a bitmap. The Item's isSection flag decides the view type, whether the row is enabled
 * and which layout is inflated. Because of this, a recycled row handed back always has the layout
 * of its own type.
 */
package com.torrorix.sectionlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorix.R;

import java.util.ArrayList;

/**
 * Shows header rows as their title and entry rows as their preview bitmap. Headers cannot be
 * clicked, but they keep their positions, so a click position indexes the same list.
 */
public class EntryAdapter extends ArrayAdapter<Item> {
	/**
	 * View type ids must fall in the range 0 to getViewTypeCount() - 1, which here means 0 and 1.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ENTRY = 1;
	private final ArrayList<Item> items;
	private final LayoutInflater inflater;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).isSection() ? TYPE_SECTION : TYPE_ENTRY;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position, which is how section
		// rows become unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !items.get(position).isSection();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		Item item = items.get(position);
		if (item.isSection()) {
			// A layout is inflated only when no row is passed in. A row that is passed in already
			// matches this type, because the list recycles by getItemViewType.
			if (row == null) {
				row = inflater.inflate(R.layout.list_item_section, parent, false);
			}
			((TextView) row.findViewById(R.id.list_item_section_text))
					.setText(((SectionItem) item).getTitle());
		} else {
			if (row == null) {
				row = inflater.inflate(R.layout.list_item_entry, parent, false);
			}
			((ImageView) row.findViewById(R.id.list_item_entry_image))
					.setImageBitmap(((EntryItem) item).getBitmap());
		}
		return row;
	}
}
