/*
 * Shows the posts saved for the current mode in a grid, loaded from the DataProvider singleton. A
 * tap opens a repost screen for that post. A long press asks for confirmation, deletes the post,
 * then reloads the whole list and builds a new adapter. It reuses the tag-search layout, and the
 * progress bar is hidden at once because the load is synchronous.
 */
package com.torrorix;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torrorix.activities.BaseActivity;
import com.torrorix.activities.HighRepostActivity;
import com.torrorix.activities.RepostActivity;
import com.torrorix.activities.TorroRix;
import com.torrorix.dbhelper.DataProvider;
import com.torrorix.reposter.adapter.ImageAdapter;
import com.torrorix.reposter.dialog.DialogDelegate;
import com.torrorix.reposter.dialog.YesNoDialogFragment;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.util.AppUtil;

import java.util.List;

public class SavedGridActivity extends BaseActivity {

	ImageAdapter adapter;
	GridView gridView;
	List<FeedModel> list;
	


	@Override
	protected int getLayout() {
		return R.layout.activity_posts_with_tag;
	}

	@Override
	protected void initGui() {
		gridView = (GridView) findViewById(R.id.search_items_view);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent nextActivityIntent;
				// AppUtil.isSystemHighVersion chooses between the two repost screens; both receive
				// the same extras.
				if (AppUtil.isSystemHighVersion()) {
					nextActivityIntent = new Intent(SavedGridActivity.this,
							HighRepostActivity.class);
				} else {
					
					nextActivityIntent = new Intent(SavedGridActivity.this,
							RepostActivity.class);
				}
				// arg2 is the grid position, which indexes list directly.
				nextActivityIntent.putExtra("feed_model", list.get(arg2));
				nextActivityIntent.putExtra("activity_mode",mode);
				startActivity(nextActivityIntent);
			}

		});
		
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				YesNoDialogFragment dialog = new YesNoDialogFragment();
				dialog.setTitle(getString(R.string.app_name));
				dialog.setMessage("Are you sure you want to remove this post?");
				dialog.setPositveindicator("Yes");
				dialog.setNegativeindicator("No");
				dialog.setListener(new DialogDelegate() {
					
					@Override
					public void onDone() {
						// The post is deleted by its stored id and then the list is queried again,
						// not edited in place. Because list is replaced, later taps index the
						// fresh list.
						DataProvider.getSharedInstance().delete(list.get(arg2).get_id());
						list = DataProvider.getSharedInstance().getSavedModelsOfAppMode(mode);
						adapter = new ImageAdapter(SavedGridActivity.this, list,(TorroRix) getApplication());
						gridView.setAdapter(adapter);
					}
					
					@Override
					public void onCancel() {
					}
				});
				dialog.show(getSupportFragmentManager(), "dialog");
				// Returning true consumes the long press, so the tap listener does not fire as
				// well.
				return true;
			}
		});

		// The listeners above only read list when the user acts, so they can be set before the
		// data loads here.
		list = DataProvider.getSharedInstance().getSavedModelsOfAppMode(mode);
		adapter = new ImageAdapter(this, list,(TorroRix) getApplication());
		gridView.setAdapter(adapter);
		findViewById(R.id.progressbar).setVisibility(View.GONE);
	}
}
