/*
 * Home tab fragment that shows the user's own feed in a pull-to-refresh grid and opens the repost
 * screen for a tapped item. initGui starts the first request. Pulling from the top restarts the
 * feed, and pulling from the bottom pages on through loadmore. Every result arrives in downloaded,
 * which replaces or extends list and rebuilds the adapter. Results that arrive while the fragment
 * is detached are stored in the *Downloaded fields and replayed in onAttach. Paging uses the
 * shared Constants.nextInstagramUrl and Constants.nextVinePage values.
 */
package com.torrorix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torrorix.R;
import com.torrorix.reposter.adapter.ImageAdapter;
import com.torrorix.reposter.models.FeedModel;

import java.util.List;

public class HomeGridFragment extends TabFragment {

	PullToRefreshGridView gridView;
	ImageAdapter adapter;
	View view;
	List<FeedModel> list;
	/**
	 * Set when a pull from the top starts a reload; downloaded clears it when non-null data comes
	 * back.
	 */
	boolean refreshing = false;
	
	/**
	 * Holds the arguments of a downloaded call made with no activity, so onAttach can replay it
	 * exactly once.
	 */
	private boolean isNeedToPerformDownloadedOnAttach = false;
	private int requestCodeDownloaded;
	private boolean statusDownloaded;
	private String messageDownloaded;
    private Object extraDownloaded;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_home_grid, container, false);
		initGui();
		
		return view;
	}
	
	protected void initGui() {
		gridView = (PullToRefreshGridView) view.findViewById(R.id.grid_view);

		// BOTH lets the same widget handle a pull from the top (refresh) and a pull from the
		// bottom (next page).
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | 
				DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_ABBREV_ALL);

				
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					// A load that is already running, or having no next page for either source,
					// just ends the spinner without a request.
					if(loadingMore || (Constants.nextInstagramUrl == null && Constants.nextVinePage == null)){
						gridView.onRefreshComplete();
					} else{
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						loadmore();
					}
				} else{
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refreshing=true;
					initializerequest();	
				}
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				loadRepostActivity(list.get(position));
			}
		});
		initializerequest();
	}
	
	 @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The flag is cleared before the replay, so a replay that finds no activity again can
		// store the call anew.
		if (isNeedToPerformDownloadedOnAttach) {
			isNeedToPerformDownloadedOnAttach = false;
			downloaded(requestCodeDownloaded, statusDownloaded, messageDownloaded, extraDownloaded);
		}
	}
	
	@Override
	public void downloaded(int request_code, boolean status, String message,Object extra) {
		Activity activity = getActivity();
		if (activity == null) {
			isNeedToPerformDownloadedOnAttach = true;
	    	this.requestCodeDownloaded = request_code;
			this.statusDownloaded = status;
			this.messageDownloaded = message;
			this.extraDownloaded = extra;
			return;
		}
		
		view.findViewById(R.id.progressbar).setVisibility(View.GONE);
		view.findViewById(R.id.internet_placeholder).setVisibility(View.GONE);
		
		// The first successful result becomes list itself. Later non-null results replace the
		// contents on a refresh and are appended while loading more.
		if (status) {
			if(list == null){
				list = (List<FeedModel>) extra;
				adapter = new ImageAdapter(getActivity(),list,(TorroRix) getActivity().getApplication());
				gridView.setAdapter(adapter);
			} else{
				if(extra != null){
					if(!loadingMore){
						list.clear();
					}
					
					
					if(refreshing){
						refreshing = false;
					}
					
					list.addAll((List<FeedModel>) extra);

					adapter = new ImageAdapter(getActivity(),list,(TorroRix) getActivity().getApplication());
					gridView.setAdapter(adapter);
					loadingMore = false;
				} else{
					// A successful response with no data ends Instagram paging, so a later pull
					// from the bottom stops early unless nextVinePage is still set.
					Constants.nextInstagramUrl=null;
					loadingMore = false;
				}
			} 
			
			// The placeholder shows only when this response carried no data and nothing is on
			// screen.
			if (extra == null && (list == null || list.size() == 0)) {
				view.findViewById(R.id.internet_placeholder).setVisibility(View.VISIBLE);
			}
		} else{
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
		// Called on every attached path, success or failure, so the pull-to-refresh spinner always
		// stops.
		gridView.onRefreshComplete();
	}

	
	@Override
	protected String getInitInstagramRequest() {
		ReposterManager session = new ReposterManager(getActivity());
		// Builds the feed URL for "self" from the access token stored by ReposterManager.
		return Constants.get_User_Feed_Url(session.getAccessToken(), "self");
	}
	
	@Override
	protected String getInitVineRequest() {
		return Constants.getVineApi() + "/timelines/graph";
	}
	
	@Override
	protected String getLoadMoreInstagram() {
		return Constants.nextInstagramUrl;
	}
	
	@Override
	protected String getLoadMoreVine() {
		// Appends nextVinePage as given, so its value at call time decides which page is fetched.
		return Constants.getVineApi() + "/timelines/graph?page=" + Constants.nextVinePage;
	}
}
