/*
 * Builds a watermark bar bitmap. A coloured bar drawable is decoded and made mutable, then the
 * logo, an "@username" label and an optional round-cornered profile photo are drawn onto it, and
 * it may be scaled to a target width. The result is kept in mWatermarkBitmap. Changing the edge
 * rotates it by the angle between the old and new placement and saves it to watermarkImg, from
 * which createNewWatermarkIfNeeded reloads it. The same drawing path renders a preview of each
 * usual and premium colour into a sectioned list. Picking an entry sets the bar that the next
 * createWatermark uses.
 */
package com.torrorix.watermark;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorix.ImageUtils;
import com.torrorix.R;
import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.Constants;
import com.torrorix.activities.TorroRix;
import com.torrorix.sectionlistview.EntryItem;
import com.torrorix.sectionlistview.Item;
import com.torrorix.sectionlistview.SectionItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Watermark {
	protected static final int WHITE_WATERMARK = R.drawable.white_watermark_bar;
	protected static final int BLACK_WATERMARK = R.drawable.black_watermark_bar;
	protected static final int BLUE_WATERMARK = R.drawable.blue_watermark_bar;
	protected static final int BLUE2_WATERMARK = R.drawable.blue2_watermark_bar;
	
	protected static final int GREEN_WATERMARK = R.drawable.green_watermark_bar;
	protected static final int VERY_DARK_WATERMARK = R.drawable.very_dark_watermark_bar;
	protected static final int LIGHT_RED_WATERMARK = R.drawable.light_red_watermark_bar;
	
	protected static final int RED_WATERMARK = R.drawable.red_watermark_bar;
	protected static final int ORANGE_WATERMARK = R.drawable.orange_watermark_bar;
	protected static final int LIGHT_BLACK_WATERMARK = R.drawable.light_black_watermark_bar;
	protected static final int PURPLE_WATERMARK = R.drawable.purple_watermark_bar;
	
	protected static final int YELLOW_WATERMARK = R.drawable.yellow_watermark_bar;
	protected static final int CLEAR_WATERMARK = R.drawable.clear_watermark_bar;
	/**
	 * Drawable resource id of the bar that createWatermark decodes; setColorRect replaces it and
	 * createMenuBitmap swaps it only for the duration of one preview.
	 */
	protected int mCurrentWatermark = Watermark.CLEAR_WATERMARK;
	
	protected final static String watermarkImg = TorroRix.BASEDIR + "/watermark.png";
	
	/**
	 * View id of the chosen edge, one of the ORIENTATION_ constants; applyNewWatermark takes it
	 * from the clicked view, and rotation, position and layout all switch on it.
	 */
	protected int currentOrientation = R.id.watermark_bottom;
	
	public final static int ORIENTATION_HORIZONTAL_BOTTOM = R.id.watermark_bottom;
	public final static int ORIENTATION_HORIZONTAL_TOP = R.id.watermark_up;
	public final static int ORIENTATION_VERTICAL_LEFT = R.id.watermark_left;
	public final static int ORIENTATION_VERTICAL_RIGHT = R.id.watermark_right;
	
	/**
	 * Shared result of createWatermark, rotation and scaling; null until one of them or
	 * createNewWatermarkIfNeeded fills it.
	 */
	protected Bitmap mWatermarkBitmap = null;
	
	/**
	 * Target width for the finished bar; null leaves the bar at its decoded size.
	 */
	private Integer mWidthToWhichWatermarkShouldBeScaled;
	private boolean isTorroRixLogo = true;
	
	/**
	 * Sectioned list model: SectionItem headers interleaved with EntryItems whose id is a bar
	 * drawable id.
	 */
	private ArrayList<Item> mColorListViewItems = new ArrayList<Item>();
	
	public Watermark(Integer widthToWhichWatermarkShouldBeScaled) {
		mWidthToWhichWatermarkShouldBeScaled = widthToWhichWatermarkShouldBeScaled;
	}
	
	public Bitmap getWatermarkBitmap() {
		return mWatermarkBitmap;
	}
	
	public void setTorroRixLogoEnabled(boolean b) {
		isTorroRixLogo = b;
	}
	
	public String getWatermarkImg() {
		return watermarkImg;
	}
	
	/**
	 * Inits new bitmap options everytime it is called 
	 */
	private BitmapFactory.Options getLoadingOptions() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inScaled false stops density scaling, so the fixed pixel coordinates used for drawing
		// refer to the bar's own pixels.
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inDither = false;
		
		return opts;
	}
	
	/**
	 * Loads the current watermark into bitmap, convert it to mutable and 
	 * set the mWatermarkBitmap to it
	 */
	private void createMutableWatermarkBitmap(Context context, BitmapFactory.Options opts) {
		try {
			mWatermarkBitmap = BitmapFactory.decodeResource(
					context.getResources(), mCurrentWatermark, opts);
			// Decoded resources are generally immutable and a Canvas can only draw into a mutable
			// bitmap, hence the conversion before drawing.
			mWatermarkBitmap = convertBitmapToMutable(mWatermarkBitmap);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e.getMessage());
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Loads TorroRix logo into bitmap and converts it to mutable.
	 * @return Logo bitmap
	 */
	private Bitmap createMutableLogo(Context context, BitmapFactory.Options opts) {
		Bitmap logo;
		
		try {
			logo = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.watermark_logo, opts);
			logo = convertBitmapToMutable(logo);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e.getMessage());
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
		
		return logo;
	}
	
	/**
	 * Draws the profile photo at 47x47 just left of the username. The text's right edge is at 630,
	 * so for textWidth 200 the photo starts at x=375 and the text at 430. Without a readable photo
	 * file nothing is drawn.
	 */
	private void drawProfileImage(
			BitmapFactory.Options opts, int textWidth, Canvas canv) 
	{
		Bitmap profileBmp = BitmapFactory.decodeFile(Constants.PROFILE_IMAGE_PATH, opts);
		if(profileBmp == null) return;
		
		// scale image
		profileBmp = Bitmap.createScaledBitmap(
				profileBmp, 
				47, 47, 
				true);
		
		// round corners
		try {
			profileBmp = convertBitmapToMutable(profileBmp);
		} catch (Exception e) {
		}
		// A 1-pixel radius only slightly softens the corners of the 47x47 photo.
		profileBmp = getRoundedCornerBitmap(profileBmp, 1);
		
		// draw
		canv.drawBitmap(profileBmp, 
				575 - textWidth, 
				7, 
				null);
		
		// The rounded copy has already been drawn onto the bar, so its memory can be freed here.
		profileBmp.recycle();
	}
	
	/**
	 * The canvas wraps mWatermarkBitmap, so its size is the bar's size. For a 640x60 bar and a
	 * target of 320 the factor is 0.5, giving 320x30 with the aspect ratio kept. The caller must
	 * ensure the target is non-null.
	 */
	private void scaleWatermarkBitmap(Canvas canv) {
		int currWidth = canv.getWidth();
		int currHeight = canv.getHeight();
		float scaleFactor = 
				(float) mWidthToWhichWatermarkShouldBeScaled / currWidth;
		
		mWatermarkBitmap = Bitmap.createScaledBitmap(
				mWatermarkBitmap, 
				(int) (currWidth * scaleFactor), 
				(int) (currHeight * scaleFactor), true);
	}
	
	public void createWatermark(Context context, String username, boolean isNeedToAddProfileImage) {
		Bitmap logo = null;	
		BitmapFactory.Options opts = getLoadingOptions();
		
		try {
			// The bar is decoded first because every later drawing step targets the canvas built
			// on it.
			createMutableWatermarkBitmap(context, opts);
			if(isTorroRixLogo) {
				logo = createMutableLogo(context, opts);
			}
		} catch(Exception e) {
			// Without a mutable bar, or without the logo, there is nothing to draw on or with, so
			// the bar stays as decoded.
			return;
		}
		
		// create new canvas with watermark as a bitmap
		Canvas canv = new Canvas(mWatermarkBitmap);
		
		if(isTorroRixLogo) {
			// The logo sits at the fixed left offset (10,6), while the username is right-aligned
			// near x=630, so the two meet in the middle only for long names.
			canv.drawBitmap(logo, 10, 6, null);
		}

		/**
		 * Add username to the watermark
		 */
		int textWidth = 0;
		// With a null username no label is drawn and textWidth stays 0, so a profile photo lands
		// at x=575.
		if(username != null) {
			WatermarkUsernameText usernameText = 
					new WatermarkUsernameText(
							username, mCurrentWatermark == WHITE_WATERMARK);
			
			textWidth = usernameText.getTextWidth();
			
			// draw "shadow"
			usernameText.drawShadow(canv);
			
			// draw username text itself
			usernameText.drawActualUsername(canv);
		}

		if(isNeedToAddProfileImage) {
			// The half-resolution sampling is set only after the bar and logo are decoded, so it
			// affects just the profile photo, which is scaled to 47x47 anyway.
			opts.inSampleSize = 2;
			drawProfileImage(opts, textWidth, canv);
		}
		
		canv.save();
		
		/**
		 * Scaling final watermark if it is necessary
		 */
		if(mWidthToWhichWatermarkShouldBeScaled != null) {
			scaleWatermarkBitmap(canv);
		}
	}
	
	private Bitmap convertBitmapToMutable(Bitmap bitmap) 
			throws IOException, FileNotFoundException {
		// A bitmap that is already mutable is returned as is.
		if(!bitmap.isMutable()) {
	        File file = new File(TorroRix.BASEDIR + "/temp.txt");
	        file.getParentFile().mkdirs();
	        RandomAccessFile randomAccessFile = 
	        		new RandomAccessFile(file, "rw");
	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        FileChannel channel = randomAccessFile.getChannel();
	        MappedByteBuffer map = channel.map(
	        		FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
	        bitmap.copyPixelsToBuffer(map);
	        // The input is recycled here, so callers must continue only with the returned bitmap.
	        bitmap.recycle();
	        
	        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        // copyPixelsToBuffer advanced the buffer's position, so it is rewound before the
	        // pixels are read back.
	        map.position(0);
	        bitmap.copyPixelsFromBuffer(map);
	        
	        channel.close();
	        randomAccessFile.close();
	        // The temporary file only carries the pixels across and is removed once the copy
	        // exists.
	        file.delete();
		}
        return bitmap;
	}

	/**
	 * Returns a new bitmap of the same size in which the input is clipped to a rounded rectangle
	 * of radius pixels; the input itself is left untouched.
	 */
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
	    Bitmap output = Bitmap.createBitmap(
	    		bitmap.getWidth(), 
	    		bitmap.getHeight(), 
	    		Bitmap.Config.ARGB_8888);
	    
	    Canvas canvas = new Canvas(output);
	
	    int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = 
	    		new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    
	    final RectF rectF = new RectF(rect);
	    final float roundPx = pixels;
	
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
	    // SRC_IN keeps the photo's pixels only where the rounded rectangle was painted, so the
	    // area outside the corner radius stays transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	
	    return output;
	  }
	
	/**
	 * Rotates the current bar by the angle between previousOrientation and currentOrientation and
	 * persists it, so that createNewWatermarkIfNeeded can reload the rotated version.
	 */
	public void setWatermarkOrientation(int previousOrientation) {
		int rotationAngle = getRotationAngle(previousOrientation);
		rotateWatermark(rotationAngle);
		
		ImageUtils.saveBitmap(mWatermarkBitmap, watermarkImg);
	}
	
	private void rotateWatermark(int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		
		mWatermarkBitmap = Bitmap.createBitmap(mWatermarkBitmap, 
				0, 
				0, 
				mWatermarkBitmap.getWidth(),
				mWatermarkBitmap.getHeight(), 
				matrix, 
				true);
	}
	
	/**
	 * Both horizontal edges map to 0, left to 90 and right to 270; any other id yields -1.
	 */
	private int convertOrientationToAngle(int orientation) {
		int angle = 0;
		
		switch(orientation) {
		
		case ORIENTATION_HORIZONTAL_BOTTOM:
		case ORIENTATION_HORIZONTAL_TOP:
			angle = 0;
			break;
			
		case ORIENTATION_VERTICAL_LEFT:
			angle = 90;
			break;
			
		case ORIENTATION_VERTICAL_RIGHT:
			angle = 270;
			break;
			
		default:
			angle = -1;
		}
		
		return angle;
	}
	
	private int getRotationAngle(int previousOrientation) {
		int previousAngle = convertOrientationToAngle(previousOrientation);
		int currentAngle = convertOrientationToAngle(currentOrientation);
		
		// A relative angle, because the bar may already be rotated: bottom to left gives 90, left
		// to right gives 180, and right to bottom gives -270.
		return (currentAngle - previousAngle);
	}
	
	public int getCurrentOrientation() {
		return currentOrientation;
	}
	
	public int getXWatermarkPosition(int videoWidth) {
		int x = 0;
		
		switch(currentOrientation) {
		case ORIENTATION_HORIZONTAL_BOTTOM:
		case ORIENTATION_HORIZONTAL_TOP:
			x = 0;
			break;
			
		case ORIENTATION_VERTICAL_RIGHT:
			// A right-edge bar touches the right border, so a 60-pixel-wide bar on a 640-wide
			// video starts at x=580; a left-edge bar keeps 0 through the default case.
			x = videoWidth - mWatermarkBitmap.getWidth();
			break;
			
		default: // case ORIENTATION_VERTICAL_LEFT
		}
		
		return x;
	}
	
	public int getYWatermarkPosition(int videoHeight) {
		int y = 0;
		
		switch(currentOrientation) {
		case ORIENTATION_HORIZONTAL_BOTTOM:
			// Only the bottom edge moves down, so a 60-high bar on a 480-high video sits at y=420;
			// the top and side placements start at 0.
			y = videoHeight - mWatermarkBitmap.getHeight();
			break;
			
		default:
			y = 0;
		}
		
		return y;
	}
	
	public void createNewWatermarkIfNeeded() {
		// if anything went wrong and mWatermarkBitmapt is null
		if(mWatermarkBitmap == null) {
			// Falls back to the file written by createAndSaveWatermark or setWatermarkOrientation;
			// it stays null if that file cannot be decoded.
			mWatermarkBitmap = 
					BitmapFactory.decodeFile(watermarkImg);
		}
	}
	
	public void applyNewWatermark(View v) {
		// The old edge is captured before it is overwritten so that the rotation is computed from
		// it.
		int previousOrientation = currentOrientation;
		
		currentOrientation = v.getId();
		
		setWatermarkOrientation(previousOrientation);
	}
	
	/**
	 * Renders a preview for watermarkColor through the full createWatermark path, including
	 * scaling when a target width is set, without disturbing the current bar or colour.
	 */
	public Bitmap createMenuBitmap(
			Context context, 
			int watermarkColor, 
			String username, 
			boolean isNeedToAddProfileImageToWatermark) 
	{
		int prevCurrentWatermark = mCurrentWatermark;
		mCurrentWatermark = watermarkColor;
		
		Bitmap prevWatermarkBitmap = mWatermarkBitmap;
		createWatermark(context, username, isNeedToAddProfileImageToWatermark);
		Bitmap menuBitmap = mWatermarkBitmap;
		// The previous bitmap and colour are restored, so the preview never replaces the user's
		// watermark.
		mWatermarkBitmap = prevWatermarkBitmap;
		mCurrentWatermark = prevCurrentWatermark;
		
		// Only the left half is returned; a 640-wide bar yields a 320-wide preview.
		return Bitmap.createBitmap(
				menuBitmap, 0, 0, menuBitmap.getWidth() / 2, menuBitmap.getHeight());
	}
	
	@SuppressWarnings("deprecation")
	public void setColorRect(ImageView colorRect, int position) {
		// The position must point at an EntryItem; the section headers at their positions would
		// fail this cast.
		EntryItem item = (EntryItem) mColorListViewItems.get(position);
		// The selection also changes which bar the next createWatermark decodes.
		mCurrentWatermark = item.getId();
		
		switch(mCurrentWatermark) {
		case BLACK_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.black_color_rect);
			break;
		}
		
		case BLUE_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.lightblue_color_rect);
			break;
		}
		
		case BLUE2_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.blue2_color_rect);
			break;
		}
		
		case GREEN_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.green_color_rect);
			break;
		}
		
		case VERY_DARK_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.verydark_color_rect);
			break;
		}
		
		case LIGHT_BLACK_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.lightblack_color_rect);
			break;
		}
		
		case LIGHT_RED_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.lightred_color_rect);
			break;
		}
		
		case RED_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.red_color_rect);
			break;
		}
		
		case ORANGE_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.orange_color_rect);
			break;
		}
		
		case PURPLE_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.purple_color_rect);
			break;
		}
		
		case YELLOW_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.yellow_color_rect);
			break;
		}
		
		case CLEAR_WATERMARK: {
			// The clear bar has no swatch, so the background is removed.
			colorRect.setBackgroundDrawable(null);
			break;
		}
		
		case WHITE_WATERMARK: {
			colorRect.setBackgroundResource(R.drawable.white_color_rect);
			break;
		}
		
		}
	}
	
	/**
	 * Appends one EntryItem per resource in the array, each rendering a full preview bar; the same
	 * resource id serves as both the bar to draw and the item id.
	 */
	private void addArrayToColorListViewItems(
			Context context, int arrayId, String username, boolean isNeedToAddProfileImageToWatermark) {
		Resources res = context.getResources();
		TypedArray watermarks = res.obtainTypedArray(arrayId);
		
		for(int i = 0; i < watermarks.length(); i++) {
			mColorListViewItems.add(new EntryItem(
					createMenuBitmap(
							context, 
							watermarks.getResourceId(i, 0),
							username, 
							isNeedToAddProfileImageToWatermark
					), 
					watermarks.getResourceId(i, 0)
			));
		}
		
		watermarks.recycle();
	}
	
	public void createColorListViewIfNeeded(
			Context context, 
			boolean isRecreate, 
			String username, 
			boolean isNeedToAddProfileImageToWatermark) 
	{
		// Previews are rebuilt only on request or when the list is empty, because each one decodes
		// and draws a whole bar.
		if(isRecreate || mColorListViewItems.size() == 0) {
			mColorListViewItems.clear();
			
			// Resulting layout: header at 0, usual colours at 1..n, second header at n+1, premium
			// colours from n+2 onward.
			mColorListViewItems.add(new SectionItem("Watermark Background Colors"));
			addArrayToColorListViewItems(
					context, 
					R.array.watermarks_usual, 
					username, 
					isNeedToAddProfileImageToWatermark);
			mColorListViewItems.add(new SectionItem("Premium Background Colors - $1"));
			addArrayToColorListViewItems(
					context, 
					R.array.watermarks_premium, 
					username, 
					isNeedToAddProfileImageToWatermark);
		}
	}
	
	public boolean isWatermarkInPremium(Context context, int position) {
		boolean inPremium = false;
		
		// As with setColorRect, the position must belong to an entry and not to a header.
		EntryItem item = (EntryItem)mColorListViewItems.get(position);
		int resId = item.getId();
		
		TypedArray watermarks = 
				context.getResources().obtainTypedArray(R.array.watermarks_premium);
		for(int i = 0; i < watermarks.length(); i++) {
			// Premium membership is decided by matching the entry's drawable id against the
			// premium array, and the array is recycled on both the early-return and the
			// fall-through paths.
			if(watermarks.getResourceId(i, 0) == resId) {
				watermarks.recycle();
				inPremium = true;
				return inPremium;
			}
		}
		watermarks.recycle();
		
		return inPremium;
	}
	
	public ArrayList<Item> getColorListViewItems() {
		return mColorListViewItems;
	}
	
	public Bitmap overlay(ActivityMode mode, Bitmap b)
	{
		// every mode uses the same overlay
		switch(mode) {
	
		case INSTAGRAM:
		case VINE:
			
		default:
			// Every mode, including INSTAGRAM and VINE, falls through to the same overlay with the
			// current bar and edge.
			return ImageUtils.overlayInstagram(b, mWatermarkBitmap, currentOrientation);
		}
	}
	
	public RelativeLayout.LayoutParams getLayoutParams(
			int restogramImageViewHeight, int restogramImageViewWidth, 
			int watermarkHeight, int watermarkWidth) {
		RelativeLayout.LayoutParams layParams;
		
		// The scale factor comes from the bar bitmap's own size but is applied to the
		// watermarkHeight or watermarkWidth passed in.
		double initialImageWidth = mWatermarkBitmap.getWidth();
		double initialImageHeight = mWatermarkBitmap.getHeight();
		
		int width;
		int height;
		double scaleFactor;
		int leftMargin;
		int topMargin;
		
		switch(currentOrientation) {
		
		case ORIENTATION_HORIZONTAL_BOTTOM: {
			layParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Horizontal bars scale by width: for a 1080-wide view, a 640-wide bitmap and
			// watermarkHeight 60, the factor is 1.6875 and the height becomes 101.
			scaleFactor = (double) restogramImageViewWidth / initialImageWidth;
			height = (int) (scaleFactor * watermarkHeight);
			leftMargin = 0;
			// Bottom placement pushes the bar down by its scaled height, for example 1080 - 101 =
			// 979 in a 1080-high view.
			topMargin = restogramImageViewHeight - height;
			
			layParams.leftMargin = leftMargin;
			layParams.topMargin = topMargin;
			layParams.height = height;
			break;
		}
		
		case ORIENTATION_HORIZONTAL_TOP: {
			layParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			scaleFactor = (double) restogramImageViewWidth / initialImageWidth;
			height = (int) (scaleFactor * watermarkHeight);
			leftMargin = 0;
			topMargin = 0;
			
			layParams.leftMargin = leftMargin;
			layParams.topMargin = topMargin;
			layParams.height = height;
			break;
		}
		
		case ORIENTATION_VERTICAL_LEFT: {
			layParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// Vertical bars scale by height and fill the view's height, with only their width
			// computed.
			scaleFactor = (double) restogramImageViewHeight / initialImageHeight;
			width = (int) (scaleFactor * watermarkWidth);
			leftMargin = 0;
			topMargin = 0;
			
			layParams.leftMargin = leftMargin;
			layParams.topMargin = topMargin;
			layParams.width = width;
			break;
		}
		
		case ORIENTATION_VERTICAL_RIGHT: {
			layParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			scaleFactor = (double) restogramImageViewHeight / initialImageHeight;
			width = (int) (scaleFactor * watermarkWidth);
			// The right-edge bar is shifted by the view width minus its scaled width.
			leftMargin = (int) (restogramImageViewWidth - width);
			topMargin = 0;
			
			layParams.leftMargin = leftMargin;
			layParams.topMargin = topMargin;
			layParams.width = width;
			break;
		}
		
		// Unknown orientation ids get wrap-content params with no margins.
		default: {
			layParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		
		}
		
		return layParams;
	}

	public void createAndSaveWatermark(
			Context context, String username, boolean isNeedToAddProfileImage) 
	{
		// The bar is saved right after being built so that createNewWatermarkIfNeeded can restore
		// it from watermarkImg.
		createWatermark(context, username, isNeedToAddProfileImage);
		
		ImageUtils.saveBitmap(mWatermarkBitmap, watermarkImg);
	}
}
