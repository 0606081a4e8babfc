/*
 * An abstract activity base downloads a video with DownloadManager, overlays a watermark image on
 * it with an ffmpeg command run by the inherited transcoding wizard, and then either saves the
 * result or hands it to the Instagram app. Images are instead rendered from a layout to a bitmap
 * and shared at once. onCreate reads the mode, binds the in-app billing service and calls initGui,
 * which builds the Watermark and registers the download-complete receiver. Paid options check the
 * bought SKU through the bound service, show a purchase dialog otherwise, and are completed in
 * onActivityResult. Watermark redraws run on AsyncTasks that call back into subclasses through
 * actionsAfterDrawingNewWatermark.
 */
package com.torrorix.activities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.netcompss.ffmpeg4android_client.BaseWizard;
import com.netcompss.ffmpeg4android_client.Prefs;
import com.torrorix.DownloadUtils;
import com.torrorix.ImageUtils;
import com.torrorix.InAppBillingUtils;
import com.torrorix.R;
import com.torrorix.ReposterAndSaverDialogs;
import com.torrorix.SavedGridActivity;
import com.torrorix.sectionlistview.EntryAdapter;
import com.torrorix.sectionlistview.ExpandableHeightListView;
import com.torrorix.watermark.Watermark;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReposterAndSaver extends BaseWizard implements AdapterView.OnItemClickListener {
	/**
	 * Concat list for the doubled-video mode; getComplexCommand writes it and
	 * actionsOnProcessedVideo deletes it.
	 */
	private static final String filesToConcatTextFile = TorroRix.BASEDIR + "/text.txt";
	private AdView adView;
	private ReposterAndSaverDialogs mDialogs;
	//this variable is used to hold the position of premium watermark so it can be applied if the user 
	//buys it
	private int mPositionOfPremiumWatermark;
	/**
	 * Set in onServiceConnected and cleared on disconnect, so it stays null until the asynchronous
	 * bind completes; each paid-option click handler checks it first.
	 */
	protected IInAppBillingService mService;
	/**
	 * Created in initGui; holds the watermark bitmap, its orientation and position, and the color
	 * list items used by the menu.
	 */
	protected Watermark mWatermark;
	/**
	 * Restored in onCreate from the saved state or the intent, and saved again in
	 * onSaveInstanceState so it survives recreation.
	 */
	protected ActivityMode mode;
	
	/**
	 * Passed to createColorListViewIfNeeded and reset to false once the menu has been built.
	 */
	protected boolean mIsNeedToRecreateMenuBitmaps = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home_grid, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids with no case here.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_account:
			// Opens the signed-in account's own media through FollowProfileActivity, using the id
			// stored in the session.
			ReposterManager session = new ReposterManager(this);

			Intent intent = new Intent(this, FollowProfileActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", "media");
			intent.putExtra("user", session.getId());
			startActivity(intent);
			break;
		case R.id.action_search:
			Constants.pushActivity(SearchTags.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityMode.INSTAGRAM);
			break;
		case R.id.action_saved:

			Constants.pushActivity(SavedGridActivity.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityMode.INSTAGRAM);
			break;
		case R.id.action_instagram_downloader:
			Constants.pushActivity(InstagramUrlDownloader.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityMode.INSTAGRAM);
			break;
		case R.id.action_vine_downloader:
			Constants.pushActivity(VineDownloaderActivity.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityMode.VINE);
			break;
		// Clears the stored account data, returns to MainActivity and finishes this screen.
		case R.id.action_logout:
			ReposterManager manager = new ReposterManager(this);
			manager.resetInstagramData();

			Constants.pushActivity(MainActivity.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityMode.INSTAGRAM);
			finish();
			break;
		}
		return true;
	};

	/**
	 * Called once from onCreate after setContentView, because it looks up the orientation
	 * RadioButton in the inflated layout, and after mode is read, because the watermark width
	 * depends on it.
	 */
	protected void initGui() {
		mDialogs = new ReposterAndSaverDialogs();
		
		// A null width leaves the size choice to Watermark; VINE mode fixes it at 480.
		Integer imageWidth = null;
		if (mode == ActivityMode.VINE) {
			imageWidth = 480;
		}
		mWatermark = new Watermark(imageWidth);
		_prefs = new Prefs();
		_prefs.setContext(this);
		setWorkingFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/torrorix/videokit/");

		// download
		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// Pairs with the unregisterReceiver call in onDestroy; the receiver then handles every
		// finished download, not only this screen's.
		registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		((RadioButton) findViewById(mWatermark.getCurrentOrientation())).setChecked(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("activity_mode", mode);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// It must be set before initGui runs.
		mode = Constants.readActivityMode(savedInstanceState, getIntent());

		setContentView(getLayout());

		// Binding is asynchronous, so clicks that arrive before onServiceConnected find mService
		// null and simply uncheck their box.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

		initGui();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		adView = (AdView) this.findViewById(R.id.adView);
		if (adView != null) {
			// The ad request is built once and kept in a static field shared with BaseActivity, so
			// later screens reuse it.
			if (BaseActivity.request == null) {
				BaseActivity.request = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("9469550AB5455D64FC873C052AE6F826")
						.addTestDevice("E2A578561EE3E42BA09E9D734CE6EB5E").build();
			}
			adView.loadAd(BaseActivity.request);
		}
		copyLicenseAndDemoFilesFromAssetsToSDIfNeeded();
	}

	/**
	 * Does nothing when the layout has no watermark view; a null bitmap clears the preview.
	 */
	protected void setWatermark(Bitmap b) {
		ImageView watermark = (ImageView) findViewById(R.id.watermark);
		if (watermark == null) return;
		watermark.setImageBitmap(b);
	}
	
	protected void setTorroRixLogoEnabled(boolean enabled) {
		mWatermark.setTorroRixLogoEnabled(enabled);
	}

	/**
	 * The checkbox has already toggled when this runs. Unchecking restores the watermark preview;
	 * checking needs the removewatermark SKU, otherwise the box reverts and the buy dialog opens,
	 * with the purchase finished under request 1001.
	 */
	public void onRemoveWatermarkClick(View v) {
		CheckBox checkbox = (CheckBox) v;
		if (mService != null) {
			if (!checkbox.isChecked()) {
				// watermark button release
				setWatermark(mWatermark.getWatermarkBitmap());
			} else { // checked == true
				try {
					if (InAppBillingUtils.isSkuBought(this, mService, "removewatermark")) {
						setWatermark(null);
					} else {
						checkbox.setChecked(false);
						mDialogs.showBuyRemoveWatermark(this, mService);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else { // service was not initialized
			checkbox.setChecked(false);
		}
	}
	
	/**
	 * Like the watermark toggle, but the logo is drawn into the watermark image, so each change
	 * redraws it with DrawWatermarkTask; a purchase is finished under request 1005.
	 */
	public void onRemoveTorrorixLogoClick(View v) {
		CheckBox checkbox = (CheckBox) v;
		if (mService != null) {
			if (!checkbox.isChecked()) {
				// remove_torrorix_logo button release
				setTorroRixLogoEnabled(true);
				new DrawWatermarkTask().execute();
			} else { // checked == true
				try {
					if (InAppBillingUtils.isSkuBought(this, mService, "removerepostwhizlogo")) {
						setTorroRixLogoEnabled(false);
						new DrawWatermarkTask().execute();
					} else {
						checkbox.setChecked(false);
						mDialogs.showBuyRemoveTorrorixLogo(this, mService);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else { // service was not initialized
			checkbox.setChecked(false);
		}
	}
	
	protected abstract int getLayout();
	/**
	 * This method must return the data in this format: userName.
	 */
	protected abstract String getUsername();
	protected abstract String getCaption();
	protected abstract boolean isNeedToAddProfileImageToWatermark();
	protected abstract void actionsAfterDrawingNewWatermark();

	/**
	 * onDestroy unbinds only while mService is non-null, so after a disconnect no unbind is
	 * attempted.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase results carry a JSON string whose productId names the SKU just bought.
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

		try {
			if (resultCode == RESULT_OK) {
				String sku = new JSONObject(purchaseData).getString("productId");
				// Ownership is checked again through the service before anything is unlocked; when
				// the service is unbound the result is dropped.
				if (mService == null || !InAppBillingUtils.isSkuBought(this, mService, sku)) {
					return;
				}

				// Each request code applies only if the returned SKU matches it; other codes, and
				// JSON or remote errors, are ignored.
				switch (requestCode) {
				case 1001: // removewatermark
					if (sku.equals("removewatermark")) {
						((CheckBox) findViewById(R.id.remove_watermark_checkbox)).setChecked(true);
						setWatermark(null);
					}
					break;
				case 1002: // copycaption
					if (sku.equals("copycaption")) {
						((CheckBox) findViewById(R.id.copy_caption_checkbox)).setChecked(true);
						if (getCaption() != null) {
							copyCaptionAndShowNotification();
						}
					}
					break;
				case 1003: // premiumwatermarks
					if (sku.equals("premiumwatermarks")) {
						ImageView colorRect = (ImageView) findViewById(R.id.color_rect);
						// Applies the list position remembered in onItemClick when the buy dialog
						// was shown.
						mWatermark.setColorRect(colorRect, mPositionOfPremiumWatermark);
						new DrawWatermarkTask().execute();
					}
					break;
				case 1005: // removerepostwhizlogo
					if (sku.equals("removerepostwhizlogo")) {
						((CheckBox) findViewById(R.id.remove_torrorix_logo)).setChecked(true);
						setTorroRixLogoEnabled(false);
						new DrawWatermarkTask().execute();
					}
					break;
				}
			}
		} catch (JSONException e) {
		} catch (RemoteException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregister broadcast
		unregisterReceiver(onComplete);
		if (adView != null) {
			adView.destroy();
		}

		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	/**
	 * Runs after transcoding finishes, or directly with a null original when the watermark is
	 * removed, in which case the downloaded file is kept as the final video.
	 */
	private void actionsOnProcessedVideo(File videoWithoutWatermark, String watermarkedVideo) {
		releaseService();

		if (videoWithoutWatermark != null) {
			FileUtils.deleteQuietly(videoWithoutWatermark);
		}
		// The concat list exists only in doubled mode, so it is deleted only then.
		if (needToLoopVideo2X) {
			File textFile = new File(filesToConcatTextFile);
			FileUtils.deleteQuietly(textFile);
		}
		// Scanning the video so it would be visible in gallery
		Uri uri = Uri.parse("file://" + watermarkedVideo);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		// Creates the Instagram app's covers folder on external storage when it is missing.
		File covers = new File(
				Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.instagram.android/files/covers");
		if (!covers.exists()) {
			covers.mkdirs();
		}

		// doShare is set only by actualshare. Sharing sends the video to the Instagram app, adds
		// the caption text when one was built, and finishes this activity; otherwise only a saved
		// toast appears.
		if (doShare) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("video/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			if (!copyCaptionString.isEmpty()) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, copyCaptionString);
			}
			shareIntent.setPackage("com.instagram.android");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(shareIntent);
			finish();
			Toast.makeText(getApplicationContext(), "Add #TorroRix tag to your video to get more likes",
					Toast.LENGTH_LONG).show();
			mDialogs.showAddTag(this);
		} else {
			Toast.makeText(getApplicationContext(), "Video Saved in SD Card Successfully!", Toast.LENGTH_LONG).show();
		}
	}

	// Builds the ffmpeg command that overlays the watermark image on the downloaded video,
	// optionally concatenating the video with itself first
	private String[] getComplexCommand(String resultingVideo, String watermark, int videoWidth, int videoHeight) {
		// The watermark image must exist before its position is computed and its file is named in
		// the filter.
		mWatermark.createNewWatermarkIfNeeded();

		// Dimensions come from getVideoDimension and are 0 when the file could not be opened.
		int xWatermarkPos = mWatermark.getXWatermarkPosition(videoWidth);
		int yWatermarkPos = mWatermark.getYWatermarkPosition(videoHeight);
		String[] complexCommand;
		// Single pass: overlay the watermark at x:y with the movie filter, re-encode video as
		// libx264 and copy the audio, with -y overwriting any existing output.
		if (!needToLoopVideo2X) {
			complexCommand = new String[] { "ffmpeg", "-y", "-i", videoWithoutWatermarkPath, "-qscale", "0", "-vf",
					"movie=" + watermark + " [watermark]; [in][watermark] overlay=" + String.valueOf(xWatermarkPos) + ":"
							+ String.valueOf(yWatermarkPos) + "[out]", "-vcodec", "libx264", "-preset", "slow",
					"-acodec", "copy", resultingVideo };
		} else {

			// The same path is listed twice, so the concat demuxer plays the clip back to back; a
			// 6 second clip becomes a 12 second output.
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(filesToConcatTextFile));
				out.write("file " + videoWithoutWatermarkPath + "\n");
				out.write("file " + videoWithoutWatermarkPath + "\n");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// "-safe 0" lets the concat list name the video by its absolute path.
			complexCommand = new String[] { "ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", filesToConcatTextFile, "-c", "copy",
					"-qscale", "0", "-vf",
					"movie=" + watermark + " [watermark]; [in][watermark] overlay=" + String.valueOf(xWatermarkPos) + ":"
							+ String.valueOf(yWatermarkPos) + "[out]", "-vcodec", "libx264", "-preset", "slow",
					"-acodec", "copy", resultingVideo };
		}
		return complexCommand;
	}

	/**
	 * Get dimension of video.
	 * 
	 * @param path
	 * @return dimension with width and height of video {'height' : 123,
	 *         'width' : 456}
	 */
	private Map<String, Integer> getVideoDimension(String path) {
		// Both values stay 0 if opening or preparing the file throws IOException.
		int height = 0;
		int width = 0;
		try {
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(path);
			mp.prepare();
			width = mp.getVideoWidth();
			height = mp.getVideoHeight();
			mp.release();
		} catch (IOException e) {
		}
		// The keys "height" and "width" are read back by the download receiver.
		Map<String, Integer> ret = new HashMap<String, Integer>();

		ret.put("height", height);
		ret.put("width", width);
		return ret;
	}

	/**
	 * Exactly one source may be given. A layout is rendered, saved and shared immediately; a video
	 * uri sets doShare and starts a download, and sharing happens later in
	 * actionsOnProcessedVideo.
	 */
	protected void actualshare(String username, RelativeLayout copylayout, Uri videoUri) {
		if (copylayout != null && videoUri != null) {
			throw new IllegalArgumentException("Please supply only copylayout or videoUri");
		}
		
		if (copylayout != null) {
			Bitmap bmp = ImageUtils.createBitmapFromCopylayout(copylayout);
			
			String imageFile = ImageUtils.saveBitmapForInstagram(this, bmp, username);
			shareImageToInstagram(imageFile);
		} else {
			doShare = true;
			
			downloadVideo(videoUri, username, true);
		}
	}

	protected void shareImageToInstagram(String imageFile) {
		Uri uri = Uri.parse("file://" + imageFile);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setPackage("com.instagram.android");
		startActivity(shareIntent);
	}

	/**
	 * Does nothing in this class.
	 */
	protected void downloadAndOverlayImage(String url) {
	}
	
	/**
	 * The file is named from the username and the time in milliseconds. For example, user "abc"
	 * gives BASEDIR/abc_<millis>.mp4, and the watermarked copy becomes
	 * torrorix_abc_<millis>.mp4. ellipseInTitle only adds "@" before the name.
	 */
	protected void downloadVideo(Uri uri, String username, boolean ellipseInTitle) {
		// mkdir creates only the last folder, so the parent of BASEDIR must already exist.
		final String BASEDIR = TorroRix.BASEDIR;
		File directory = new File(BASEDIR);
		if (!directory.exists()) {
			directory.mkdir();
		}

		String title;
		if (ellipseInTitle) {
			title = "Downloading video from @" + username;
		} else {
			title = "Downloading video from " + username;
		}
		// Stored in a field because the completion receiver reads it later; a new download
		// overwrites it, so only the latest one is processed.
		videoWithoutWatermarkPath = directory.getAbsolutePath() + "/" + username + "_"
				+ System.currentTimeMillis() + ".mp4";
		// Allowed over Wi-Fi or mobile data but not roaming; the returned id is what the receiver
		// filters on.
		lastDownload = mgr.enqueue(new DownloadManager.Request(uri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle(title).setDescription("Please wait")
				.setMimeType("application/octet-stream")
				.setDestinationUri(Uri.parse("file://" + videoWithoutWatermarkPath)));

		mDialogs.showDownloadingVideo(this);
	}

	private DownloadManager mgr = null;
	private long lastDownload = -1L;
	private String videoWithoutWatermarkPath = "";

	protected boolean doShare = false;
	protected boolean needToLoopVideo2X = false;
	/**
	 * The broadcast fires for any download, so the query keeps only lastDownload, and work starts
	 * only when its status is successful.
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			mDialogs.dismissDownloadingDialogIfNeeded();
			
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(lastDownload);
			Cursor c = mgr.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
					try {
						CheckBox removeWatermark = (CheckBox) findViewById(R.id.remove_watermark_checkbox);

						// A checked box skips the ffmpeg pass, and the raw download becomes the
						// final video.
						if (!removeWatermark.isChecked()) {
							final File videoWithoutWatermark = new File(videoWithoutWatermarkPath);
							final String watermarkedVideo = videoWithoutWatermark.getParentFile()
									.getAbsolutePath() + "/torrorix_" + videoWithoutWatermark.getName();

							setProgressDialogTitle("2 of 2 Processing...");
							setProgressDialogMessage("Preparing video. Can take 5-10 minutes...\n"
									+ "If you receive issues. Please click 'Videos Issues?' button on previous screen.");
							setNotificationIcon(R.drawable.ic_launcher);
							setNotificationMessage("2 of 2 Preparing video");
							setNotificationTitle("TorroRix");

							final Map<String, Integer> videoDimen = getVideoDimension(videoWithoutWatermarkPath);
							String[] complexCommand = getComplexCommand(watermarkedVideo, mWatermark.getWatermarkImg(),
									videoDimen.get("width"), videoDimen.get("height"));

							// To run it in one line
							setCommandComplex(complexCommand);
							setCommand(null);
							// Cleanup and sharing wait for this runnable, which fires when
							// transcoding finishes.
							setOnFinishRunnable(new Runnable() {

								@Override
								public void run() {
									actionsOnProcessedVideo(videoWithoutWatermark, watermarkedVideo);
								}
							});
							runTranscoing();

						} else {
							actionsOnProcessedVideo(null, videoWithoutWatermarkPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			c.close();
		}

	};

	/**
	 * Empty means no caption is attached when sharing; it is filled by
	 * copyCaptionAndShowNotification and cleared when the box is unchecked.
	 */
	private String copyCaptionString = "";

	/**
	 * Saves the profile picture at the fixed profile path first, then redraws so the watermark can
	 * include it.
	 */
	protected class DownloadProfileImageDrawWatermarkTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... url) {
			DownloadUtils.downloadFile(url[0], Constants.PROFILE_IMAGE_PATH);

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			new DrawWatermarkTask().execute();
		}
	}

	/**
	 * Draws the watermark off the main thread; onPostExecute runs on the UI thread, so subclasses
	 * may update views in actionsAfterDrawingNewWatermark.
	 */
	protected class DrawWatermarkTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mWatermark.createWatermark(ReposterAndSaver.this, getUsername(), isNeedToAddProfileImageToWatermark());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			actionsAfterDrawingNewWatermark();
		}
	}

	public void applyNewWatermark(View v) {
		mWatermark.applyNewWatermark(v);
	}
	
	/**
	 * The button's selected state follows the list's state before the toggle; the task then flips
	 * the list's visibility once the adapter is built.
	 */
	public void showWatermarksMenu(View v) {
		ExpandableHeightListView colorListView = (ExpandableHeightListView) findViewById(R.id.color_list_view);
		if (colorListView.getVisibility() == View.GONE) {
			v.setSelected(true);
		} else {
			v.setSelected(false);
		}
		
		new CreateColorListViewTask().execute();
	}

	private class CreateColorListViewTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mWatermark.createColorListViewIfNeeded(ReposterAndSaver.this, mIsNeedToRecreateMenuBitmaps, getUsername(),
					isNeedToAddProfileImageToWatermark());
			// The flag is cleared on the background thread after the rebuild it requested.
			mIsNeedToRecreateMenuBitmaps = false;
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ExpandableHeightListView colorListView = (ExpandableHeightListView) findViewById(R.id.color_list_view);
			EntryAdapter adapter = new EntryAdapter(ReposterAndSaver.this,
					mWatermark.getColorListViewItems());
			colorListView.setAdapter(adapter);
			colorListView.bringToFront();
			colorListView.setExpanded(true);
			colorListView.setOnItemClickListener(ReposterAndSaver.this);
			if (colorListView.getVisibility() == View.GONE) {
				colorListView.setVisibility(View.VISIBLE);
			} else {
				colorListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExpandableHeightListView colorListView = (ExpandableHeightListView) findViewById(R.id.color_list_view);
		colorListView.setVisibility(View.GONE);
		
		ImageView watermarksBtn = (ImageView) findViewById(R.id.watermarks_btn);
		watermarksBtn.setSelected(false);
		
		try {
			if (mWatermark.isWatermarkInPremium(this, position)
					&& !InAppBillingUtils.isSkuBought(this, mService, "premiumwatermarks")) {
				mPositionOfPremiumWatermark = position;
				
				mDialogs.showBuyPremiumWatermarks(this, mService);
			} else {
				ImageView colorRect = (ImageView) findViewById(R.id.color_rect);
				mWatermark.setColorRect(colorRect, position);
				new DrawWatermarkTask().execute();
			}
		} catch (RemoteException e) {
		}
	}

	@SuppressLint("NewApi")
	protected void copyCaptionAndShowNotification() {
		copyCaptionString = "REPOST FROM @" + getUsername() + ":  \n\"" + getCaption()
				+ "\" \n(via #TorroRix @TorroRix app)";
	}
	
	@SuppressLint("NewApi")
	public void onCopyCaptionClick(View v) {
		CheckBox checkbox = (CheckBox) v;
		if (mService != null) {
			if (checkbox.isChecked()) {
				/** BUY COPY CAPTION ********************************************* */
				try {
					if (InAppBillingUtils.isSkuBought(this, mService, "copycaption")) {
						if (getCaption() != null) {
							copyCaptionAndShowNotification();
						}
					} else {
						checkbox.setChecked(false);
						
						mDialogs.showBuyCopyCaption(this, mService);
					}
				} catch (RemoteException e) {
					// On a remote error the box stays checked but no caption text is built.
					Toast.makeText(this, "Cannot check if SKU is bought", Toast.LENGTH_LONG).show();
				}
			} else { // not pressed
				copyCaptionString = "";
			}
		} else { // service was not initialized
			copyCaptionString = "";
			checkbox.setChecked(false);
		}
	}
}
