/*
 * Loads and shows in a grid the posts that carry one tag, on top of the SearchActivity base.
 * initGui reads the tag from the intent, titles the screen with it and starts a
 * RestogramNetworkTask whose request code, 501, matches getRequestCode. The task reports back
 * through downloaded, which hides the progress bar and passes the result on to the parent. The
 * parent reaches the shared list and ImageAdapter through the getter, setter and constructAdapter
 * hooks. A tapped cell opens a repost screen with that post and the current mode.
 */
package com.torrorix;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.Constants;
import com.torrorix.activities.HighRepostActivity;
import com.torrorix.activities.RepostActivity;
import com.torrorix.activities.TorroRix;
import com.torrorix.activities.ReposterManager;
import com.torrorix.activities.SearchActivity;
import com.torrorix.reposter.adapter.ImageAdapter;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.reposter.net.RestogramNetworkTask;
import com.torrorix.util.AppUtil;

import java.util.Collection;
import java.util.List;

public class GetPostsWithTagActivity extends SearchActivity {
    ImageAdapter adapter;
	String tag;
	List<FeedModel> list;
	
	
	 @Override
	protected int getLayout() {
		return R.layout.activity_posts_with_tag;
	}
	 
	  @Override
	protected void initGui() {
		super.initGui();
		 // Null when the starting intent carries no "tag" extra; the value is used for both the
		 // title and the load URL.
		 tag = getIntent().getStringExtra("tag");
		 setTitle(tag);
		 
		// The activity registers itself as listener, so the result arrives in downloaded below
		// under request code 501.
		RestogramNetworkTask task = new RestogramNetworkTask();
		task.setRequest_code(501);
		task.setListener(this);
		task.setActivityMode(mode);
		task.execute(getLoadUrl());
	}
	  
	  
		@Override
		public void downloaded(int request_code, boolean status, String error,
				Object obj) {
			// Hidden before the parent runs and whatever the status, so a failed load does not
			// leave the spinner showing.
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			super.downloaded(request_code, status, error, obj);
		}
		@Override
		protected int getRequestCode() {
			return 501;
		}
		
		
		/**
		 * Left empty: this screen stores no last search, and getLastSearchData returns null to
		 * match.
		 */
		@Override
		protected void setLastSearchData(ReposterManager manager, String lastSearch) {
		}
		
		@Override
		protected String getLastSearchData(ReposterManager manager) {
			return null;
		}
		
		/**
		 * INSTAGRAM mode needs the stored access token from ReposterManager to build the URL; any
		 * other mode builds a tag URL from the tag alone.
		 */
		protected String getLoadUrl(){	
			String url = "";
			if(mode == ActivityMode.INSTAGRAM){
				ReposterManager manager = new ReposterManager(this);
				url = Constants.getInstagramMediaByTag(manager.getAccessToken(),tag);
			}else{
				url = Constants.getVineMediaByTag(tag);
			}
			return url;
		}
		
		
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent nextActivityIntent;
		if(AppUtil.isSystemHighVersion()){
			nextActivityIntent=new Intent(this,HighRepostActivity.class);
		}else{
			nextActivityIntent=new Intent(this,RepostActivity.class);
		}
		// The position indexes list directly, so list must hold the same items, in the same order,
		// as the adapter shows.
		nextActivityIntent.putExtra("feed_model", list.get(position));
		nextActivityIntent.putExtra("activity_mode", mode);
		startActivity(nextActivityIntent);
	}
	@Override
	protected List<?> getModelList() {
		return list;
	}
	
	/**
	 * results must be a collection of FeedModel; the cast is unchecked, and the adapter gets the
	 * grown list after the append.
	 */
	@Override
	protected void addAllToListAndSetDataForAdapter(Object results) {
		list.addAll((Collection<? extends FeedModel>) results);
		adapter.setData(list);
	}
	@Override
	protected void setModelList(List<?> objects) {
		list = (List<FeedModel>) objects;
	}
	
	@Override
	protected void setAdapter(BaseAdapter adapter) {
		this.adapter = (ImageAdapter) adapter;
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}
	
	 /**
	  * Wraps the current list; getApplication() must return a TorroRix or the cast throws.
	  */
	 protected BaseAdapter constructAdapter(){
	    return new ImageAdapter(this, list,(TorroRix) getApplication());
	 }
}
