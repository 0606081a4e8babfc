/*
 * Hosts four icon-only fragment tabs, tagged feed, network, lan and promo in that order. An
 * optional tab extra picks which one opens first.
 */
package com.torrorix.activities;

import android.support.v4.app.FragmentTabHost;

import com.torrorix.R;

public class TabActivity extends BaseActivity{

	
	/**
	 * The value constants must equal tag strings passed to newTabSpec, because the extra is
	 * matched by tag.
	 */
	public static final String TAB_TO_LAUNCH_INTENT_KEY="tab";
	public static final String TAB_FEED_INTENT_VALUE="feed";
	public static final String TAB_LIKED_POST_INTENT_VALUE="lan"; 
	
	FragmentTabHost mTabHost;
	
	@Override
	protected int getLayout()
	{
		return R.layout.tablayout;
	}

	@Override
	protected void initGui() {
		
		String tabToLaunch=getIntent().getStringExtra(TAB_TO_LAUNCH_INTENT_KEY);
		
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
	    // setup must run before any addTab; realtabcontent is the container the tab fragments are
	    // placed in.
	    mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

	    mTabHost.addTab(mTabHost.newTabSpec("feed").setIndicator("",
	                      getResources().getDrawable(R.drawable.grid_list)),
	    		HomeListFragment.class, null);
	    mTabHost.addTab(mTabHost.newTabSpec("network").setIndicator("",
	                      getResources().getDrawable(R.drawable.grid_simple)),
				HomeGridFragment.class, null);
	    mTabHost.addTab(mTabHost.newTabSpec("lan").setIndicator("",
	            getResources().getDrawable(R.drawable.handicon)),
				LikedGrid.class, null);	    
	    mTabHost.addTab(mTabHost.newTabSpec("promo").setIndicator("",
	                getResources().getDrawable(R.drawable.promoicon)),
	            PromoFragment.class, null);	    
	    
	    // Without the extra, the tab host keeps its default current tab.
	    if (tabToLaunch!=null)
	    	mTabHost.setCurrentTabByTag(tabToLaunch);
		
	}
		
	
}
