/*
 * Shows one post passed in as a FeedModel extra so the user can repost it, save it to storage, or
 * keep it for later, with a watermark laid over the image. initGui reads the post, starts the
 * watermark task, adapts the buttons to a picture or a video, and loads the high-resolution image
 * into restogramImageView. The watermark can only be placed once the layout pass has measured the
 * views and the watermark task has finished. Two flags record these events, and whichever happens
 * second calls setWatermarkPositionAndScale. A broadcast receiver reopens this screen when a
 * download notification is clicked.
 */
package com.torrorix.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.logicbuilder.imgutil.HttpImageManager;
import com.torrorix.ImageUtils;
import com.torrorix.R;
import com.torrorix.TorroRixImageView;
import com.torrorix.dbhelper.DataProvider;
import com.torrorix.reposter.activityhelper.ActivityHelper;
import com.torrorix.reposter.models.FeedModel;

import java.io.Serializable;

/**
 * Touches reach onTouch, which consumes every one; the drag logic in onToucha is a separate
 * method.
 */
public class HighRepostActivity extends HighReposterAndSaver implements View.OnTouchListener{
	
		/**
		 * The app-wide instance taken from the TorroRix application object, not one created per
		 * screen.
		 */
		private HttpImageManager mHttpImageManager;
		
		/**
		 * Downloaded selected image high resolution
		 */
		private Bitmap imageBitmap;

		/**
		 * Null when the intent has no FeedModel under "feed_model"; initGui then runs
		 * DrawWatermarkTask instead of the profile-image task.
		 */
		private FeedModel mFeedModel;
		
		/**
		 * Set by the first global layout pass and by actionsAfterDrawingNewWatermark. Because the
		 * two can happen in either order, each side checks the other flag before positioning the
		 * watermark.
		 */
		private boolean isViewSizesMeasured = false;
		private boolean isWatermarkDrawn = false;

		TorroRixImageView restogramImageView;
		RelativeLayout copylayout;

		/**
		 * Touch position at the last ACTION_DOWN in onToucha, in view-local coordinates.
		 */
		float oldXvalue;
		float oldYvalue;
		// Initial x,y deltas
		int _xDelta;
		int _yDelta;
		RelativeLayout.LayoutParams bottom_def;
		RelativeLayout.LayoutParams right_def;
		RelativeLayout.LayoutParams top_def;
		RelativeLayout.LayoutParams left_def;
		
		@Override
		protected int getLayout() {
			return R.layout.activity_repost;
		}
		
	    /**
	     * Reads the post before anything that needs it. The base initGui is called only after the
	     * views, extras and layout listener are set up here.
	     */
	    @SuppressLint("NewApi")
		@Override
		protected void initGui() {
			restogramImageView = (TorroRixImageView) findViewById(R.id.shared_image);
			copylayout = (RelativeLayout) findViewById(R.id.copylayout);
			
			mHttpImageManager = ((TorroRix) getApplication()).getHttpImageManager();
	        Bundle extras = getIntent().getExtras();
	        // Both a missing extras bundle and a "feed_model" value of another type leave
	        // mFeedModel null.
	        if (extras != null) {
	        	Serializable feedModel = extras.getSerializable("feed_model");
	        	if (feedModel instanceof FeedModel) {
					mFeedModel = (FeedModel) feedModel;
				}
	        }
	        
	        if (mFeedModel != null) {
				new DownloadProfileImageDrawWatermarkTask().execute(mFeedModel.getProfile_image_url());
				
				// Only the exact type "picture" is treated as an image; any other value, including
				// null, takes the video branch.
				if ("picture".equals(mFeedModel.getType())) {
					findViewById(R.id.ar_video).setVisibility(View.GONE);
					findViewById(R.id.fix_sound_checkbox).setVisibility(View.GONE);
					((Button) findViewById(R.id.ar_save)).setText("Save Image");
					setTitle("Repost Image");
					Button videoissues = (Button) findViewById(R.id.videoissues_btn);
			    	videoissues.setVisibility(View.GONE);
				} else {
					findViewById(R.id.ar_video).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.ar_save)).setText("Save Video");
					setTitle("Repost Video");
				}
				
				Uri urlHigh = Uri.parse(mFeedModel.getImageUrlHigh());
		        if (urlHigh != null) {
		        	// When loadImage returns a bitmap, it is shown at once and kept in
		        	// imageBitmap; a null result leaves both untouched here.
		        	imageBitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(urlHigh, restogramImageView));
		        	if (imageBitmap != null) {
		        		restogramImageView.setImageBitmap(imageBitmap);
					}
				}
			} else {
				new DrawWatermarkTask().execute(null, null);
			}
			
			// Runs once after the first layout, when restogramImageView has real width and height.
			// The listener removes itself, using the API 16 method name on Jelly Bean and later
			// and the older deprecated name before that.
			findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							isViewSizesMeasured = true;
							if (isWatermarkDrawn) {
								setWatermarkPositionAndScale();
							}
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								restogramImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								restogramImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					}
					);
	        super.initGui();
	        
	        // The same receiver is registered for two actions; the single unregisterReceiver in
	        // onDestroy drops both registrations.
	        registerReceiver(onNotificationClick,new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
	        registerReceiver(onNotificationClick,new IntentFilter("com.ffmpeg4android.notification_click"));
		}
		
		/**
		 * Without Instagram installed, a download prompt is shown instead. A picture is shared as
		 * the composed copylayout view with the watermark, and a video by its URL.
		 */
		public void subshare(View view){
			if (!ActivityHelper.isInstagramAvailable(HighRepostActivity.this)) {
				ActivityHelper.showDownloadDialog(HighRepostActivity.this);
				
			} else if ("picture".equals(mFeedModel.getType())) {
				actualshare(mFeedModel.getUsername(),this.copylayout,null);
			} else {
				Uri video_uri = Uri.parse(mFeedModel.getVideoUrl());
				actualshare(mFeedModel.getUsername(),null,video_uri);
			}
		}

		/**
		 * Either kind of notification click brings the user back to this post through
		 * bringToFront.
		 */
		BroadcastReceiver onNotificationClick=new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context ctxt, Intent intent) {
		    	bringToFront();
		    }
		};
		
		
		/**
		 * Starts a fresh instance of this activity for the same post.
		 */
		private void bringToFront() {
			Log.e("TorroRix", "bringToFront()");
			Intent i = new Intent(getBaseContext(), HighRepostActivity.class);
			// NEW_TASK is needed because the activity is started from the base context, not from
			// an Activity. The extras keep the same post and mode in the reopened screen.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("activity_mode", mode);
			i.putExtra("feed_model", mFeedModel);
			getBaseContext().startActivity(i);
		}
		
		/**
		 * After the base class applies the new watermark, the bitmap is set again (unless removal
		 * is checked) and re-positioned. This path does not check isViewSizesMeasured.
		 */
		@Override
		public void applyNewWatermark(View v) {
			super.applyNewWatermark(v);
			setWatermark();
			setWatermarkPositionAndScale();
		}
		
		/**
		 * Duplicates are detected by the low-resolution image URL; a new post is stored in the
		 * "RE" table via insertOrIgnore.
		 */
		public void general_share(View view) {
			if(DataProvider.getSharedInstance().ispresent(mFeedModel.getImageUrlLow())){
				Toast.makeText(getApplicationContext(), "Already saved!", Toast.LENGTH_SHORT).show();	
			} else {
				DataProvider.getSharedInstance().insertOrIgnore("RE", mFeedModel.getValues());
				Toast.makeText(getApplicationContext(), "Saved for reposting later", Toast.LENGTH_SHORT).show();	
			}
		}

		/**
		 * A picture is saved as rendered from copylayout, so the watermark is part of the saved
		 * image. A video is downloaded from its URL with doShare cleared first.
		 */
		public void save(View view) {
			if ("picture".equals(mFeedModel.getType())) {
				
				Bitmap bmp = ImageUtils.createBitmapFromCopylayout(copylayout);

				ImageUtils.saveBitmapForInstagram(HighRepostActivity.this, bmp,mFeedModel.getUsername());
				Toast.makeText(getApplicationContext(), "Image Saved in SD Card Successfully!", Toast.LENGTH_SHORT).show();
				
			} else {
				doShare = false;
				Uri video_uri = Uri.parse(mFeedModel.getVideoUrl());
				downloadVideo(video_uri, mFeedModel.getUsername(), false);
			}
		}
		
		/**
		 * The OK button's listener is empty; pressing it only closes the dialog.
		 */
		public void videoIssues(View view) {
		        LayoutInflater inflater = getLayoutInflater();
		        View layout = inflater.inflate(R.layout.videoissues_dialog_layout, (ViewGroup) findViewById(R.id.videoissues_dialog_layout));	 
		        AlertDialog.Builder builder=new AlertDialog.Builder(HighRepostActivity.this);
		        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {

		            }
		          });
		        builder.setTitle("Video Issues?");	 
		        builder.setView(layout);
		        TextView messageText = (TextView)layout.findViewById(R.id.videoissues_message);
		        messageText.setText("APP NOT REPOSTING:\nIf your app no longer reposts videos properly, open up your File Manager app (My Files, File Manager, etc). Then open up your internal storage folder. Find the folder named 'TorroRix' & DELETE it. After this TorroRix folder is deleted, restart your phone & try to repost video again.\n\nSOUND SLOW OR TOO FAST:\nInstagram's app currently has a bug messing up video repost sound on certain devices. There is NOTHING we can do about this. Instagram must fix this issue.\nPlay your videos from your Photo/Video Gallery. If sound works properly, but will not upload to instagram correctly, then this is a result of the Instagram app bug. Instagram will need to fix this. Please contact Instagram & request a fix for this. This is the best way to get this issue resolved.");
		        AlertDialog dialog =builder.create();
		        dialog.show();
		        
		       
		}

		   @Override

		   public boolean onTouch(View v, MotionEvent event) {
		      return true;
		   }

		   /**
		    * On ACTION_MOVE the view gets new LayoutParams that centre it horizontally under the
		    * finger, with its bottom edge at the finger, in raw screen coordinates. For example, a
		    * 100×40 view with the finger at raw (300, 500) gets leftMargin 250 and topMargin 460.
		    * Other actions return false.
		    */
		   public boolean onToucha(View v, MotionEvent me) { //move
		   if (me.getAction() == MotionEvent.ACTION_DOWN) {

		       oldXvalue = me.getX();

		       oldYvalue = me.getY();

		       Log.i("Omid", "Action Down " + oldXvalue + "," + oldYvalue);

		        return true;

		   } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
		       RelativeLayout.LayoutParams layoutParams = new 
		       RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());

		       layoutParams.leftMargin = (int) (me.getRawX() 
		       - (v.getWidth() / 2));

		       layoutParams.topMargin =(int) (me.getRawY() - v.getHeight()); 

		       v.setLayoutParams(layoutParams);

		       return true;
		   }

		   return false; 

		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Unregistering after super.onDestroy pairs with the two registerReceiver calls in
			// initGui.
			unregisterReceiver(onNotificationClick);
		}

		/**
		 * Called when a new watermark bitmap is ready. It pins the watermark to the bottom, shows
		 * it, and positions it now only if layout has already measured the views; otherwise the
		 * layout listener does it.
		 */
		@Override
		protected void actionsAfterDrawingNewWatermark() {
			isWatermarkDrawn = true;
			mWatermark.setWatermarkOrientation(R.id.watermark_bottom);
			
			setWatermark();
			
			if (isViewSizesMeasured) {
				setWatermarkPositionAndScale();
			}
		}
		
		private void setWatermark() {
			CheckBox remove_watermark_Checkbox = (CheckBox) findViewById(R.id.remove_watermark_checkbox);
			// When the remove-watermark box is checked, no bitmap is set here, so whatever the
			// watermark view already shows stays.
			if (!remove_watermark_Checkbox.isChecked()) {
				setWatermark(mWatermark.getWatermarkBitmap());
			}
		}
		
		private void setWatermarkPositionAndScale() {
			ImageView mImageView = (ImageView) findViewById(R.id.watermark);
			int imageViewHeight = restogramImageView.getHeight();
			int restogramImageViewWidth = restogramImageView.getWidth();
			
			// measure(0, 0) passes UNSPECIFIED specs, so the watermark reports its natural size.
			// mWatermark then uses that size and the image view's size to compute the layout
			// params.
			mImageView.measure(0, 0);
			int watermarkHeight = mImageView.getMeasuredHeight();
			int watermarkWidth = mImageView.getMeasuredWidth();
			
			mImageView.setLayoutParams(
					mWatermark.getLayoutParams(imageViewHeight, restogramImageViewWidth, watermarkHeight, watermarkWidth)
					);
		}

		@Override
		protected String getUsername() {
			// Null-safe because the base class may ask for these values when no post was passed
			// in.
			return mFeedModel != null ? mFeedModel.getUsername() : null;
		}

		@Override
		protected boolean isNeedToAddProfileImageToWatermark() {
			return true;
		}

		@Override
		protected String getCaption() {
			return mFeedModel != null ? mFeedModel.getCaption() : null;
		}
}
