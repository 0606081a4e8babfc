/*
 * Grid of a user's posts, filled first by requestFirstPage and then page by page through the
 * inherited scroll loader. A single downloaded callback sorts the answers by request code. 505
 * fills the profile header, and every other code is treated as a page of FeedModel items. The
 * first page creates the list and the adapter, and later pages are appended to that same list.
 */
package com.torrorix.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torrorix.R;
import com.torrorix.reposter.adapter.ImageAdapter;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.util.AppUtil;

import java.util.List;

public class PostsProfileActivity extends ProfileActivity {

	GridView gridView;
	List<FeedModel> list;
	ImageAdapter adapter;

	protected int getLayout() {
		return R.layout.activity_user_grid;
	}

	@Override
	protected void initGui() {
		super.initGui();

		gridView = (GridView) findViewById(R.id.grid_view);


		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent;
				// Newer systems get HighRepostActivity, older ones RepostActivity. Both receive
				// the tapped FeedModel and the mode.
				if(AppUtil.isSystemHighVersion()) {
					intent = new Intent(PostsProfileActivity.this, HighRepostActivity.class);
				} else {
					intent = new Intent(PostsProfileActivity.this, RepostActivity.class);
				}

				// arg2 is the tapped position, which indexes list directly because the adapter was
				// built on that list.
				intent.putExtra("feed_model", list.get(arg2));
				intent.putExtra("activity_mode", mode);
				startActivity(intent);

			}
		});

		gridView.setOnScrollListener(this);
		requestHeader();
		requestFirstPage();
	}

	@Override
	public void downloaded(int request_code, boolean status, String message, Object extra) {
		if(request_code == 505) {
			downloadedSelfAboutHandler(status, extra);
		} else {
			findViewById(R.id.progressbar).setVisibility(View.GONE);

			if(status) {
				// A null list means this is the first page. Its list object is kept and later
				// pages are added into it.
				if(list == null) {
					list = (List<FeedModel>) extra;
					adapter = new ImageAdapter(PostsProfileActivity.this, list, (TorroRix)getApplication());
					gridView.setAdapter(adapter);
				}  else {
					if(extra != null) {
						list.addAll((List<FeedModel>) extra);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						loadingMore = false;
					} else {
						// A successful answer with no items ends Instagram paging by clearing the
						// next URL. loadingMore is released so the guard does not stay set.
						Constants.nextInstagramUrl = null;
						loadingMore = false;
					}

				}
			} else {
				Constants.nextInstagramUrl = null;
				loadingMore = false;
			}
		}

	}

	/**
	 * Page answers arrive under 501, kept apart from the header's 505 in downloaded.
	 */
	@Override
	protected int getRequestCode() {
		return 501;
	}

	@Override
	protected String getLoadUrl() {
		ReposterManager session = new ReposterManager(this);
		return mode == ActivityMode.INSTAGRAM ? Constants.getInstagramUserMediaUrl(session.getAccessToken(), user) : Constants.getVineUserFeed(user);
	}

}
