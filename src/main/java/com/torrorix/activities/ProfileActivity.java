/*
 * Shared base for profile screens: a header with picture, name and post, follower and following
 * counts, plus a list loaded in pages. initGui must run before requestHeader, because it reads the
 * "user" extra and binds the header views that the 505 answer writes into. It also resets the
 * static next-page data, so paging from an earlier screen does not carry over. The three click
 * handlers open sibling screens for the same user and mode with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.torrorix.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.logicbuilder.imgutil.HttpImageManager;
import com.torrorix.R;
import com.torrorix.reposter.models.UserModel;
import com.torrorix.reposter.net.RestogramNetworkTask;

public abstract class ProfileActivity extends OnScrollNextPageLoader {

	protected ImageView imageview_a;
	protected TextView text1, tv_posts, tv_followers, tv_following;
	protected String user = null;

	public void following_click(View view){
		Intent nextactivity = new Intent(this,FollowProfileActivity.class);
		nextactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The "type" extra tells FollowProfileActivity which list to show; followers_click sends
		// "followers" to the same screen.
		nextactivity.putExtra("type", "following");
		nextactivity.putExtra("user", user);
		nextactivity.putExtra("activity_mode", mode);
		startActivity(nextactivity);
	}

	public void followers_click(View view){
		Intent nextactivity = new Intent(this,FollowProfileActivity.class);
		nextactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextactivity.putExtra("type", "followers");
		nextactivity.putExtra("user", user);
		nextactivity.putExtra("activity_mode", mode);
		startActivity(nextactivity);
	}

	public void posts_click(View view){
		Intent nextactivity = new Intent(this,PostsProfileActivity.class);
		nextactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextactivity.putExtra("type", "media");
		nextactivity.putExtra("user", user);
		nextactivity.putExtra("activity_mode", mode);
		startActivity(nextactivity);
	}

	/**
	 * Asks for the profiled user (request 505); downloadedSelfAboutHandler fills the header from
	 * the answer.
	 */
	protected void requestHeader() {
		ReposterManager session = new ReposterManager(this);
		RestogramNetworkTask atask =  new RestogramNetworkTask();
		atask.setRequest_code(505);
		atask.setListener(this);
		atask.setActivityMode(mode);
		// Instagram puts the access token in the URL, while Vine passes the session's Vine key as
		// a second argument to the task.
		if(mode == ActivityMode.INSTAGRAM) {
			atask.execute(Constants.getInstagramUserProfileUrl(session.getAccessToken(), user));
		} else {
			atask.execute(Constants.getVineUserProfileUrl(user), session.getVineKey());
		}
	}

	/**
	 * Loads the first page only. Later pages come from onScroll through getLoadUrl and
	 * getRequestCode. Like them, it carries the Vine key, which Instagram mode ignores.
	 */
	protected void requestFirstPage() {
		RestogramNetworkTask task = new RestogramNetworkTask();
		task.setRequest_code(getRequestCode());
		task.setListener(this);
		task.setActivityMode(mode);
		task.execute(getLoadUrl(), new ReposterManager(this).getVineKey());
	}

	protected void downloadedSelfAboutHandler(boolean status, Object extra) {
		// A failed request or a null model leaves the header as it was.
		if(status) {

			UserModel selfmodel = (UserModel) extra;

			if(selfmodel != null) {
				text1.setText(selfmodel.getUsername());
				// Appending "" turns the numeric counts into text, for example 120 becomes "120".
				tv_following.setText(selfmodel.getFollows()+"");
				tv_followers.setText(selfmodel.getFollowed_by()+"");
				tv_posts.setText(selfmodel.getMedia()+"");
				Uri profilePicture = Uri.parse(selfmodel.getProfile_picture());
				// The launcher icon is shown as a placeholder first. A bitmap returned at once by
				// the image manager replaces it right away.
				imageview_a.setImageResource(R.drawable.ic_launcher);
				if(profilePicture != null) {
					Bitmap bmp =((TorroRix)getApplication()).getHttpImageManager().loadImage( new HttpImageManager.LoadRequest( profilePicture,  imageview_a) );
					if(bmp != null){
						imageview_a.setImageBitmap(bmp);
					}
				}
			}
		}
	}

	@Override
	protected void initGui() {
		// Clearing first keeps OnScrollNextPageLoader from following a cursor left by another
		// list.
		Constants.cleanNextPageData();

		user = getIntent().getStringExtra("user");
		imageview_a = (ImageView) findViewById(R.id.imageview_a);
		text1 = (TextView) findViewById(R.id.text1);
		tv_following = (TextView) findViewById(R.id.tv_following);
		tv_followers = (TextView) findViewById(R.id.tv_followers);
		tv_posts = (TextView) findViewById(R.id.tv_posts);

	}

	protected abstract String getLoadUrl();

	protected abstract int getRequestCode();

}
