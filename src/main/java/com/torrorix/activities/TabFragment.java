/*
 * Base for the fragments inside TabActivity. It starts the first page and later pages of a feed
 * with RestogramNetworkTask, receives the results as the DownloadListener, and opens the repost
 * screen for a chosen post. Each fragment supplies the four URLs, and the mode read from the host
 * activity picks which pair is used.
 */
package com.torrorix.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torrorix.reposter.models.FeedModel;
import com.torrorix.reposter.net.DownloadListener;
import com.torrorix.reposter.net.RestogramNetworkTask;
import com.torrorix.util.AppUtil;

 public abstract class TabFragment extends Fragment implements DownloadListener {
	   
	/**
	 * Set true by loadmore() before the page request is sent.
	 */
	protected boolean loadingMore=false; 
		
	protected void initializerequest()
		{
       RestogramNetworkTask task = new RestogramNetworkTask();
          task.setRequest_code(501);
          task.setListener(this);
          // The cast means these fragments work only inside TabActivity.
          TabActivity act=(TabActivity)this.getActivity(); 
          task.setActivityMode(act.getActivityMode());
          if (act.getActivityMode() == ActivityMode.INSTAGRAM)
          {
        	  task.execute(getInitInstagramRequest());
          }
          else
          {
        	  // In the non-INSTAGRAM mode the stored key goes to the task as a second parameter
        	  // after the URL.
        	  ReposterManager session=new ReposterManager(this.getActivity());
        	  task.execute(getInitVineRequest(),session.getVineKey());
          }
          
	
		}

	protected void loadRepostActivity(
			FeedModel mFeedModel) {
		Intent intent;
        TabActivity act=(TabActivity)this.getActivity(); 
        
		// Newer systems get HighRepostActivity; both targets receive the post and the mode.
		if (AppUtil.isSystemHighVersion()) 
				{
				 intent = new Intent(this.getActivity(), HighRepostActivity.class);
		           
		        } else {
		            intent = new Intent(this.getActivity(), RepostActivity.class);
		        }
		        intent.putExtra("feed_model",
		        		mFeedModel);
		        intent.putExtra("activity_mode", act.getActivityMode());

		        startActivity(intent);
		
	}

	protected void loadmore()
	{
		// Set before the task starts, so the flag is already true when the page arrives.
		loadingMore=true;
		RestogramNetworkTask task = new RestogramNetworkTask();
        task.setListener(this);
        // Uses the same request code as initializerequest().
        task.setRequest_code(501);
        TabActivity act=(TabActivity)this.getActivity(); 
        task.setActivityMode(act.getActivityMode());
        
		  if (act.getActivityMode() == ActivityMode.INSTAGRAM)
	          {
	        	  task.execute(getLoadMoreInstagram());
	          }
	          else
	          {
	        	  ReposterManager session=new ReposterManager(this.getActivity());
	        	  task.execute(getLoadMoreVine(),session.getVineKey());
	          }
		
	}
	
	protected abstract String getLoadMoreVine();
	protected abstract String getLoadMoreInstagram();
	
	protected abstract String getInitVineRequest();

	protected abstract String getInitInstagramRequest();
	
}
