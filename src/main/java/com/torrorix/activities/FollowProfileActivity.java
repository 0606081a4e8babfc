package com.torrorix.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrorix.R;
import com.torrorix.reposter.adapter.ListAdapter;
import com.torrorix.reposter.models.UserModel;

import java.util.List;

/**
 * List of the users a user follows ("type" extra "following", or any other value) or is
 * followed by ("followers"). Request 505 fills the profile header, request 504 loads the list
 * pages, and later pages from the scroll loader use the same code.
 */
public class FollowProfileActivity extends ProfileActivity {

	ListView listView;
	List<UserModel> list;
	ListAdapter adapter;
	String type;

	@Override
	protected int getLayout() {
		return R.layout.activity_follow_list;
	}

	@Override
	protected void initGui() {
		super.initGui();

		type = getIntent().getStringExtra("type");
		listView = (ListView) findViewById(R.id.follow_list_view);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(FollowProfileActivity.this, PostsProfileActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "media");
				intent.putExtra("user", list.get(arg2).getId());
				intent.putExtra("activity_mode", mode);
				startActivity(intent);
			}
		});

		listView.setOnScrollListener(this);
		requestHeader();
		requestFirstPage();
	}

	@Override
	public void downloaded(int request_code, boolean status, String message, Object extra) {
		if (request_code == 505) {
			downloadedSelfAboutHandler(status, extra);
		} else {
			findViewById(R.id.progressbar).setVisibility(View.GONE);

			if (status) {
				// The first successful result creates the adapter. Later results are appended to
				// the same list; a null page ends paging.
				if (list == null) {
					list = (List<UserModel>) extra;
					adapter = new ListAdapter(this, android.R.layout.simple_list_item_1,
							((TorroRix) getApplication()).getHttpImageManager(), list);
					listView.setAdapter(adapter);
				} else {
					if (extra != null) {
						list.addAll((List<UserModel>) extra);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} else {
						Constants.nextInstagramUrl = null;
					}
					loadingMore = false;
				}
			} else {
				Constants.nextInstagramUrl = null;
				loadingMore = false;
			}
		}
	}

	@Override
	protected int getRequestCode() {
		return 504;
	}

	@Override
	protected String getLoadUrl() {
		ReposterManager session = new ReposterManager(this);
		if (mode == ActivityMode.INSTAGRAM) {
			return "followers".equals(type) ? Constants.get_User_Followed_By_Url(session.getAccessToken(), user)
					: Constants.get_User_Follows_Url(session.getAccessToken(), user);
		}
		return "followers".equals(type) ? Constants.getVineFollowersUrl(user) : Constants.getVineFollowingUrl(user);
	}

}
