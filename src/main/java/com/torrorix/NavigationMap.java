/*
 * Starts two screens: a profile's media posts and the tab screen. Each intent carries the activity
 * mode and FLAG_ACTIVITY_CLEAR_TOP, which reuses a running instance and clears the activities
 * above it.
 */
package com.torrorix;

import android.content.Context;
import android.content.Intent;

import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.PostsProfileActivity;
import com.torrorix.activities.ReposterManager;
import com.torrorix.activities.TabActivity;

public class NavigationMap {
	
	public static void navigateToUserAccount(ActivityMode mode,Context context){
		ReposterManager reposterManager = new ReposterManager(context);
		Intent intent = new Intent(context, PostsProfileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", "media");
		// INSTAGRAM mode sends the id from getId; any other mode sends the Vine user id instead.
		if(mode == ActivityMode.INSTAGRAM){
			intent.putExtra("user", reposterManager.getId() );
		}else{
			intent.putExtra("user", reposterManager.getVineUserId() );
		}
		intent.putExtra("activity_mode",mode);
		context.startActivity(intent);
	}
	
	public static void navigateToTab(Context context,String tabToLaunch,ActivityMode mode) {
		Intent nextActivityIntent=new Intent(context,TabActivity.class);
		nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivityIntent.putExtra("tab", tabToLaunch);
		nextActivityIntent.putExtra("activity_mode",mode);
		context.startActivity(nextActivityIntent);
	}
}
