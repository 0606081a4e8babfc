/*
 * Repost screen for one post passed in as the "feed_model" extra. It shows the post's
 * high-resolution image, draws a watermark that can include the poster's profile picture, and
 * offers reposting to Instagram, saving to storage, or bookmarking in the local database. The
 * watermark can only be placed once two things have happened in either order: the first layout
 * pass has measured the views, and the watermark bitmap has been drawn. Each path sets its own
 * flag and checks the other's, so whichever finishes second places it. Two broadcast receivers
 * registered in initGui bring this screen back when a download notification is clicked; they are
 * unregistered in onDestroy.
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

public class RepostActivity extends ReposterAndSaver implements View.OnTouchListener {

	RelativeLayout copylayout;
	private FeedModel mFeedModel;
	private HttpImageManager mHttpImageManager;
	private Bitmap imageBitmap;
	/**
	 * Set by the first global layout pass. Until then the image view's width and height are not
	 * yet usable for placing the watermark.
	 */
	private boolean isViewSizesMeasured = false;
	/**
	 * Set when a new watermark bitmap is ready; read by the layout listener.
	 */
	private boolean isWatermarkDrawn = false;
	TorroRixImageView restogramImageView;
	float oldXvalue, oldYvalue;
	int _xDelta, _yDelta;
	RelativeLayout.LayoutParams bottom_def, left_def, right_def, top_def;

	@Override
	protected int getLayout() {
		return R.layout.activity_repost;
	}

	@Override
	@SuppressLint("NewApi")
	protected void initGui() {

		restogramImageView = (TorroRixImageView) findViewById(R.id.shared_image);
		copylayout = (RelativeLayout) findViewById(R.id.copylayout);
		mHttpImageManager = ((TorroRix)getApplication()).getHttpImageManager();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Serializable s = extras.getSerializable("feed_model");
			// A missing extra or an object of another type leaves mFeedModel null, so the screen
			// falls back to a watermark drawn without a profile image.
			if(s instanceof FeedModel){
				mFeedModel = (FeedModel) s;
			}
		}

		if(mFeedModel != null){
			new DownloadProfileImageDrawWatermarkTask().execute(mFeedModel.getProfile_image_url());

			// Pictures hide the video view, the sound checkbox and the video-issues button. Any
			// other type is treated as video.
			if("picture".equals(mFeedModel.getType())){
				findViewById(R.id.ar_video).setVisibility(View.GONE);

				findViewById(R.id.fix_sound_checkbox).setVisibility(View.GONE);
				Button save = (Button) findViewById(R.id.ar_save);
				save.setText("Save Image");
				setTitle("Repost Image");

				Button videoIssues = (Button) findViewById(R.id.videoissues_btn);
				videoIssues.setVisibility(View.GONE);
			}else{
				findViewById(R.id.ar_video).setVisibility(View.VISIBLE);
				Button save = (Button) findViewById(R.id.ar_save);
				save.setText("Save Video");
				setTitle("Repost Video");
			}

			Uri imageUrlHigh = Uri.parse(mFeedModel.getImageUrlHigh());

			if(imageUrlHigh != null) {
				imageBitmap = mHttpImageManager.loadImage( new HttpImageManager.LoadRequest( imageUrlHigh, restogramImageView) );
				if(imageBitmap != null){
					restogramImageView.setImageBitmap(imageBitmap);
				}
			}

		}else{
			// Without a post there is no profile image URL, so the watermark is drawn from nulls.
			new DrawWatermarkTask().execute(null, null);
		}

		//recording size of imageview
		findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself after this first run, so this happens once per
				// initGui.
				isViewSizesMeasured = true;
				if(isWatermarkDrawn){
					setWatermarkPositionAndScale();
				}
				// API 16 and above have removeOnGlobalLayoutListener; older levels only offer the
				// deprecated removeGlobalOnLayoutListener.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					restogramImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					restogramImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		super.initGui();

		// The same receiver answers both the system download-notification click and the custom
		// notification action.
		registerReceiver(onNotificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		registerReceiver(onNotificationClick, new IntentFilter("com.ffmpeg4android.notification_click"));
	}

	public void subshare(View view) {
		if(!ActivityHelper.isInstagramAvailable(this)){
			ActivityHelper.showDownloadDialog(this);
		}else{
			// A picture is shared as the composed copylayout, image plus watermark. A video is
			// shared by its URL instead.
			if("picture".equals(mFeedModel.getType())){
				actualshare(mFeedModel.getUsername(), copylayout, null);
			}else{
				Uri video = Uri.parse(mFeedModel.getVideoUrl());
				actualshare(mFeedModel.getUsername(), null, video);
			}
		}
	}

	BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			bringToFront();
		}
	};

	private void bringToFront() {
		Log.e("TorroRix","bringToFront()");
		Intent i = new Intent(getBaseContext(), RepostActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
		// context. The new intent carries the mode and the same "feed_model".
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("activity_mode", mode);
		i.putExtra("feed_model", mFeedModel);
		getBaseContext().startActivity(i);
	}

	public void applyNewWatermark(View v) {
		super.applyNewWatermark(v);
		// Re-applies and re-positions at once, on the assumption that layout has already been
		// measured by the time the user can pick a new watermark.
		setWatermark();
		setWatermarkPositionAndScale();
	}

	public void general_share(View view) {
		// Saved posts are keyed by their low-resolution image URL, so a second save of the same
		// post only shows a toast.
		if(DataProvider.getSharedInstance().ispresent(mFeedModel.getImageUrlLow())){
				Toast.makeText(getApplicationContext(), "Already saved!", Toast.LENGTH_SHORT).show();
			}else{
			DataProvider.getSharedInstance().insertOrIgnore("RE", mFeedModel.getValues());
			Toast.makeText(getApplicationContext(), "Saved for reposting later", Toast.LENGTH_SHORT).show();
		}
	}

	public void save(View view) {
		if("picture".equals(mFeedModel.getType())){
			// The bitmap is rendered from copylayout, so a watermark shown on screen is included
			// in the saved image.
			Bitmap bmp = ImageUtils.createBitmapFromCopylayout(copylayout);
			ImageUtils.saveBitmapForInstagram(this, bmp, mFeedModel.getUsername());
			Toast.makeText(getApplicationContext(),"Image Saved in SD Card Successfully!", Toast.LENGTH_SHORT).show();
		}else{
			// doShare is cleared before the download, marking this as a plain save rather than a
			// share.
			doShare = false;
			Uri video = Uri.parse(mFeedModel.getVideoUrl());
			downloadVideo(video, mFeedModel.getUsername(), false);
		}
	}

	public void videoIssues(View view) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.videoissues_dialog_layout,(ViewGroup) findViewById(R.id.videoissues_dialog_layout));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// Empty handler: the OK button only dismisses the dialog.
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setTitle("Video Issues?");
		builder.setView(layout);
		TextView alertText = (TextView) layout.findViewById(R.id.videoissues_message);
		alertText.setText("APP NOT REPOSTING:\nIf your app no longer reposts videos properly, open up your File Manager app (My Files, File Manager, etc). Then open up your internal storage folder. Find the folder named 'TorroRix' & DELETE it. After this TorroRix folder is deleted, restart your phone & try to repost video again.\n\nSOUND SLOW OR TOO FAST:\nInstagram's app currently has a bug messing up video repost sound on certain devices. There is NOTHING we can do about this. Instagram must fix this issue.\nPlay your videos from your Photo/Video Gallery. If sound works properly, but will not upload to instagram correctly, then this is a result of the Instagram app bug. Instagram will need to fix this. Please contact Instagram & request a fix for this. This is the best way to get this issue resolved.");

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is reported as handled and nothing moves.
		return true;
	}

	public boolean onToucha(View v, MotionEvent me){
		boolean success = false;

		if(me.getAction() == MotionEvent.ACTION_DOWN){
			oldXvalue = me.getX();
			oldYvalue = me.getY();
			Log.i("Omid", "Action Down "+oldXvalue+","+oldYvalue);
			success = true;
		} else if(me.getAction() == MotionEvent.ACTION_MOVE){
			final float X = me.getRawX(); 
			final float Y = me.getRawY();
			// The dragged view gets new params that centre it horizontally on the finger, with its
			// bottom edge at the finger. Example: raw X 300 and width 100 give leftMargin 250; raw
			// Y 500 and height 80 give topMargin 420.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
			lParams.leftMargin = (int) (X - (v.getWidth()/2)); 
			lParams.topMargin = (int) (Y - v.getHeight()); 
			v.setLayoutParams(lParams);
			success = true;
		}

		return success;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in initGui.
		unregisterReceiver(onNotificationClick);
	}

	@Override
	protected void actionsAfterDrawingNewWatermark() {
		isWatermarkDrawn = true;
		// Each new watermark starts anchored at the bottom before it is set and placed.
		mWatermark.setWatermarkOrientation(R.id.watermark_bottom);
		setWatermark();
		if(isViewSizesMeasured){
			setWatermarkPositionAndScale();
		}
	}

	private void setWatermark() {
		CheckBox cb = ((CheckBox) findViewById(R.id.remove_watermark_checkbox));
		// A checked remove-watermark box keeps the bitmap from being applied, so the previous
		// watermark image stays as it was.
		if (!cb.isChecked()) {
			setWatermark(mWatermark.getWatermarkBitmap());
		}
	}

	private void setWatermarkPositionAndScale() {
		ImageView vw = (ImageView) findViewById(R.id.watermark);

		int restogramImageViewHeight = restogramImageView.getHeight();
		int restogramImageViewWidth = restogramImageView.getWidth();

		// measure(0, 0) passes UNSPECIFIED for both dimensions, which yields the watermark's
		// natural size before scaling.
		vw.measure(0, 0);
		int watermarkHeight = vw.getMeasuredHeight();
		int watermarkWidth = vw.getMeasuredWidth();

		vw.setLayoutParams(mWatermark.getLayoutParams(restogramImageViewHeight, restogramImageViewWidth, watermarkHeight, watermarkWidth));
	}

	@Override
	protected String getUsername() {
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
