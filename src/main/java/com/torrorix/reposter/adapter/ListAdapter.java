/*
 * Fills each user_row cell from the held UserModel list, reusing one Holder per inflated view.
 * Pictures load through the HttpImageManager given to the constructor. When paging, callers such
 * as FollowProfileActivity append to the list, call setData, then notifyDataSetChanged.
 */
package com.torrorix.reposter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.logicbuilder.imgutil.HttpImageManager;
import com.torrorix.R;
import com.torrorix.reposter.models.UserModel;

import java.util.List;

/**
 * User rows with picture and username. As in SuggestionListAdapter, the list is held outside
 * ArrayAdapter's own storage, so getCount and getView read data directly.
 */
public class ListAdapter extends ArrayAdapter<UserModel> {
	List<UserModel> data;
	Context context;
	HttpImageManager imageManager;
	public ListAdapter(Context context, int resource, HttpImageManager imageManager, List<UserModel> data) {
		super(context, resource);
		this.context = context;
		this.imageManager = imageManager;
		this.data = data;
	}

	/**
	 * Only the reference changes, so the list refreshes only after notifyDataSetChanged.
	 */
	public void setData(List<UserModel> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getView is never asked for a row.
		return data != null ? data.size() : 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		Holder holder = null;
		if (row == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = mInflater.inflate(R.layout.user_row, parent, false);

			holder = new Holder(row);
			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		// position is below data.size() because getCount reports that size.
		UserModel user = data.get(position);
		holder.tv_username.setText(user.getUsername());
		// The launcher icon is the placeholder. A bitmap returned at once replaces it.
		holder.iv_picture.setImageResource(R.drawable.ic_launcher);
		if (user.getProfile_picture() != null) {
			Bitmap bitmap = imageManager.loadImage(new HttpImageManager.LoadRequest(
					Uri.parse(user.getProfile_picture()), holder.iv_picture));
			// A null result leaves the launcher placeholder set above.
			if (bitmap != null) {
				holder.iv_picture.setImageBitmap(bitmap);
			}
		}
		return row;
	}

	/**
	 * Looked up once per inflated row and kept in its tag, so recycled rows skip findViewById.
	 */
	static final class Holder {
		ImageView iv_picture;
		TextView tv_username;
		public Holder(View root) {
			iv_picture = (ImageView) root.findViewById(R.id.user_row_picture);
			tv_username = (TextView) root.findViewById(R.id.user_row_username);
		}
	}
}
