/*
 * Static helpers for bitmaps: fetch one over HTTP, write one to disk as PNG, draw a second bitmap
 * over a base one at a chosen side, save to the app's base folder with a media scan, and snapshot
 * a layout into a bitmap. saveBitmapForInstagram builds its file name and folder, then hands the
 * writing to saveBitmap. None of them keep state between calls.
 */
package com.torrorix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.torrorix.activities.TorroRix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class ImageUtils {
		
	
	/**
	 * Blocking network I/O, so on Android it must run off the main thread; decodeStream returns
	 * null when the bytes are not an image.
	 */
	public static Bitmap getBitmapFromURL(String src)
			throws MalformedURLException, IOException {
		URL url = new URL(src);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		connection.setDoInput(true);
		connection.connect();
		InputStream input = connection.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		input.close();
		connection.disconnect();
		return bitmap;
	}

	/**
	 * Any existing file at path is deleted first; errors while writing or closing are swallowed,
	 * so the caller cannot tell whether the file was written.
	 */
	public static void saveBitmap(Bitmap b, String path) {
		FileOutputStream out = null;
		File f = new File(path);
		if(f.exists()){
		    FileUtils.deleteQuietly(f);
		}
		try {
		    out = new FileOutputStream(path);
		    b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
		} finally {
		  try {
		         out.close();
		     } catch (Exception e) {
		     }
		}
	}
	
	
	
	/**
	 * The result has bmp1's size and config, with bmp1 drawn at the origin; position is an R.id
	 * value. Offsets are fixed, not scaled to the bitmap: watermark_bottom puts bmp2 at (0, 582),
	 * watermark_right at (582, 0), and both up and left at (0, 0).
	 */
	public static Bitmap overlayInstagram(Bitmap bmp1,Bitmap bmp2,int position){
		 Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	     Canvas canvas = new Canvas(bmOverlay);
	     canvas.drawBitmap(bmp1, new Matrix(), null);
	     float x = 0,y = 0;
	     switch (position) {
		case R.id.watermark_up:
			x = 0;
			y = 0;
			break;
		case R.id.watermark_bottom:
			x = 0;
			y = 582;
			break;
		case R.id.watermark_left:
			x = 0;
			y = 0;
			break;
		case R.id.watermark_right:
			x = 582;
			y = 0;
			break;
		default:
			// unknown position: no watermark
			return bmOverlay;
		}
	     canvas.drawBitmap(bmp2, x, y, null);
	     return bmOverlay;
	}
	

	
	
   /**
    * The folder is created if missing, and the millisecond time in the name, e.g.
    * name_<millis>.png, keeps repeated saves under one name apart. The media scan broadcast makes
    * the file visible to other apps. The path is returned even if the write failed.
    */
   public static String saveBitmapForInstagram(Context context,Bitmap b,String name) {
	   
	File sdCard = new File(TorroRix.BASEDIR);
	if (!sdCard.exists()) {
		sdCard.mkdirs();
	}
	
   String path = sdCard.getAbsolutePath() + "/" + name + "_" + System.currentTimeMillis() +".png";
   
   ImageUtils.saveBitmap(b, path);
   context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
   
   return path;
}
   
   
   public static Bitmap createBitmapFromCopylayout(RelativeLayout copylayout){
	   // The drawing cache is turned off again once read, so the layout does not keep caching
	   // after the snapshot.
	   copylayout.setDrawingCacheEnabled(true);
	   copylayout.buildDrawingCache(true);
	   Bitmap bitmapToUse = Bitmap.createBitmap(copylayout.getDrawingCache());
	   copylayout.setDrawingCacheEnabled(false);
	   return bitmapToUse;
   }
}
