package com.torrorix.reposter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.logicbuilder.imgutil.HttpImageManager;
import com.torrorix.R;
import com.torrorix.TorroRixImageView;
import com.torrorix.activities.TorroRix;
import com.torrorix.reposter.models.FeedModel;

import java.util.List;

/**
 * Grid of square post thumbnails. Videos carry a mark in the top right corner.
 */
public class ImageAdapter extends BaseAdapter {
	List<FeedModel> data;
	Context context;
	TorroRix app;

	public ImageAdapter(Context context, List<FeedModel> data, TorroRix app) {
		this.context = context;
		this.data = data;
		this.app = app;
	}

	/**
	 * This only swaps the reference. The grid refreshes only after notifyDataSetChanged.
	 */
	public void setData(List<FeedModel> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		Holder holder = null;
		if (row == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = mInflater.inflate(R.layout.grid_item, parent, false);

			holder = new Holder(row);
			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		FeedModel feedModel = data.get(position);
		holder.video_mark.setVisibility(FeedModel.TYPE_PICTURE.equals(feedModel.getType())
				? View.GONE : View.VISIBLE);

		// Resets to the placeholder first, so a recycled cell does not keep the previous post's
		// image. A bitmap returned at once is shown straight away.
		holder.image.setImageResource(R.drawable.main);
		if (feedModel.getThumbnail() != null) {
			Bitmap bitmap = app.getHttpImageManager().loadImage(new HttpImageManager.LoadRequest(
					Uri.parse(feedModel.getThumbnail()), holder.image));
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			}
		}
		return row;
	}

	/**
	 * The views are looked up once per inflated cell and reused when the cell is recycled.
	 */
	static final class Holder {
		TorroRixImageView image;
		ImageView video_mark;
		public Holder(View root) {
			image = (TorroRixImageView) root.findViewById(R.id.grid_image);
			video_mark = (ImageView) root.findViewById(R.id.grid_video_mark);
		}
	}
}
