/*
 * Puts a natively decoded video behind the MediaGrabber state and reads single frames and
 * durations through MediaMetadataRetriever. LoadMedia opens the file natively, stores its duration
 * in milliseconds and starts the native thread. After that, UpdateVideo and MediaSeek pass
 * positions in seconds with the native index, and Unload closes it. The thumbnail path works apart
 * from this: it filters by extension, rejects videos over 1920 pixels in either side, and scales
 * one frame into a bitmap the caller supplies.
 */
package com.torrorix.highencoder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import com.torrorix.activities.HighReposterAndSaver;
import com.torrorix.util.AppUtil;
import com.torrorix.util.BitmapWrapper;
import com.torrorix.util.MediaFrame;

public class VideoGrabber extends MediaGrabber {
	public static final long VIDEO_MIN_DURATION = 0;

	public static String[] VIDEO_EXTENTION = {"avi","mp4","3gp","mov"};
	private static final int VIDEO_MAX_WIDTH = 1920;
	
	/**
	 * Path of the file opened by LoadMedia. GetMediaFrame(long, MediaFrame) reads thumbnails from
	 * it, so it stays empty until a load succeeds.
	 */
	private String mFileName = "";

	public VideoGrabber(){

	}

	/************************************************************************/
	/* Load native media                                                    */
	/************************************************************************/
	public int LoadMedia(String szFileName, long nStartTime, int nRotateAngle, boolean blOriginAspect, boolean _bIsCaptureMode){

		int nRet = -1;

		/* 以前に Loadされているかどうか!*/
		if(m_bLoaded){
			// A loaded source is not reopened; only the start time is refreshed and end of stream
			// cleared.
			nRet = super.Load(szFileName, nStartTime);
			return nRet;
		}

		/* Loadされていない!*/
		if(m_bCanLoad == true){
	        
			try {
				// A negative index or an exception from the native open leaves the result at -1.
				m_nMediaIndex = HighReposterAndSaver.nativeOpenVideo(szFileName);
			} catch (Exception e) {
				return nRet;
			}

			if (m_nMediaIndex >= 0) {
				mFileName = szFileName;
				// The native total time is in seconds and is scaled to milliseconds, so 12.5
				// becomes 12500.
				m_nDuration = (long) (1000.0 * HighReposterAndSaver.nativeGetTotalTime(m_nMediaIndex));
				HighReposterAndSaver.nativeThreadStart(m_nMediaIndex);
				//メディアのローディングが終了したら
				//スレッドを起動

				nRet = super.Load(szFileName, nStartTime);
			}
		}

		return nRet;
	}

	public void setVideoInfo(int _drawinstX, int _drawinstY, int _resampleW, int _resampleH,
			int _boxPosX, int _boxPosY, int _startPosX, int _startPosY, int _boxWH)
	{
		if(m_bCanLoad == true){
		HighReposterAndSaver.nativeSetVideoInfo(m_nMediaIndex, _drawinstX, _drawinstY, _resampleW, _resampleH, _boxPosX, _boxPosY, _startPosX, _startPosY, _boxWH);
		}

	}
	public int Unload(){
		int nRet = 0;
		// Native close runs only for a loaded source with a nonzero duration; otherwise 0 is
		// returned untouched.
		if ((m_nDuration != 0) && (m_bLoaded == true)) {
			HighReposterAndSaver.nativeClose(m_nMediaIndex);
			nRet = super.Unload();
		}

		return nRet;
	}

	
	/************************************************************************/
	/* Update Bitmap                                                        */
	/************************************************************************/
	public int UpdateVideo(long nTime, int nLeft, int nTop, int nDisplayHeight){

		if(!m_bCanLoad || !m_bLoaded){
			return -1;
		}

		int nRet;
		
		if(nTime < 0){			
			nTime = 0;
		}
		// Milliseconds become seconds for the native call, so 1500 asks for the frame at 1.5 s.
		double mTime = (double)nTime / 1000;
		nRet = HighReposterAndSaver.nativeUpdateVideo(m_nMediaIndex, mTime);

		return nRet;
	}
	/************************************************************************/
	/* Seek functions.                                                      */
	/************************************************************************/

	public int MediaSeek(long nSeekTime){
		int nRet;
		if(!m_bCanLoad || !m_bLoaded){
			nRet = -1;
			return nRet;
		}
		if(nSeekTime < 0){
			nSeekTime = 0;
		}

		// Same conversion as UpdateVideo; Seek treats a negative native result as failure.
		double mTime = (double)nSeekTime / 1000;
		nRet = HighReposterAndSaver.nativeSeek(m_nMediaIndex, mTime);


		return nRet;
	}
	public long GetMediaFrame(long nFrameTime, MediaFrame pMediaFrame){

		if(!m_bCanLoad){
			return -1;
		}

		if(pMediaFrame == null){
			return 0;
		}

		// Times below one second are raised to 1000 ms, so a request for 0 reads from the
		// one-second mark.
		if(nFrameTime < 1000) nFrameTime = 1000;
	 	// Frames are drawn only on API level 17 or later; older systems leave the bitmap
	 	// untouched. Either way the method returns 0, and a failed read paints the bitmap
	 	// mid-gray.
	 	if(AppUtil.getSystemVer() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			long _ret = getThumb(mFileName, pMediaFrame.bmpData, nFrameTime);
			if(_ret < 0){
				//background
				Canvas _cvs = new Canvas(pMediaFrame.bmpData);
				_cvs.drawRGB(128,128,128);
			}
		}

		return 0;
	}

	/**
	 * Reads from any path rather than the loaded file and passes getThumb's result through, the
	 * duration in milliseconds on success, or -1 below API level 17.
	 */
	public long GetMediaFrame(String path, long timeMs, MediaFrame pMediaFrame)
	{
		if(AppUtil.getSystemVer() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	 		return getThumb(path, pMediaFrame.bmpData, timeMs);
	 	}
		return -1;
	}


	/**
	 * Draws the frame at timeMs into bmpData and returns the duration in milliseconds. A null
	 * bitmap or an unsupported extension gives -1 or -4. Oversized dimensions, an unparsable
	 * duration or a missing frame give -1, and a negative duration gives -2.
	 */
	private long getThumb(String path, Bitmap bmpData, long timeMs)
	{
		int rotation = 0;
		MediaMetadataRetriever retriever = null;
		long _duration = -1;
		if(bmpData == null)
			return _duration;
		long _ret = CheckVideoType(path);
		if(_ret < 0){
			Log.e("CVideoGrabber", "GetMediaFrame CheckVideoType err, path="+path);
			return -4;
		}
		try{
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);

		String videoW = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		if(videoW != null && Integer.parseInt(videoW) > VIDEO_MAX_WIDTH){
			retriever.release();
			Log.e("CVideoGrabber", "GetMediaFrame path="+path+",videoW small="+videoW);
			return -1;
		}
		String videoH = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		if(videoH != null && Integer.parseInt(videoH) > VIDEO_MAX_WIDTH){
			retriever.release();
			Log.e("CVideoGrabber", "GetMediaFrame path="+path+",videoH small="+videoH);
			return -1;
		}
		String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// rotation metadata is not read, so frames are drawn unrotated
		String rotationStr = null;
			try{
			_duration = Long.parseLong(duration);
			if(rotationStr != null){
				rotation = Integer.parseInt(rotationStr);
			}
			}catch(Exception e){
				retriever.release();
				return -1;
			}

			// The retriever takes microseconds, hence the factor 1000. OPTION_PREVIOUS_SYNC picks
			// the sync frame at or before that time, so the drawn frame can come earlier than
			// asked.
			Bitmap frame = retriever.getFrameAtTime(timeMs*1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
			retriever.release();
			retriever = null;
			if(_duration < 0){
				Log.e("CVideoGrabber", "GetMediaFrame path="+path+", video duration small="+_duration);
				return -2;
			}
			// A duration of 0 also lands in the failure branch, although it passed the negative
			// check.
			if(_duration >= 1 && frame != null){
				Canvas _cvs = new Canvas(bmpData);
				Paint _paint = new Paint();
				_paint.setFilterBitmap(true);
				if(rotation != 0){
					Matrix matrix = new Matrix();
					matrix.setRotate(-rotation, frame.getWidth()/2, frame.getHeight()/2);
					Bitmap bmp = BitmapWrapper.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);

					_cvs.drawBitmap(bmp, new Rect(0,0,bmp.getWidth(),bmp.getHeight()), new Rect(0,0,bmpData.getWidth(),bmpData.getHeight()), _paint);
				}else{
					// A null source rectangle takes the whole frame, scaled with filtering to fill
					// bmpData exactly, without keeping the aspect ratio.
					_cvs.drawBitmap(frame, null, new Rect(0,0,bmpData.getWidth(),bmpData.getHeight()), _paint);
				}
				Log.d("CVideoGrabber", "GetMediaFrame path="+path+", rotation="+rotationStr+",frame="+((frame == null)? "null":"not null"));
			}else{
				Log.e("CVideoGrabber", "GetMediaFrame getFrameAtTime err, path="+path);
				return -1;
			}
		}catch(Exception e){
			// Released above unless the failure came first.
			try{ if(retriever != null) retriever.release(); }catch(Exception e2){ }
		}

		return _duration;
	}
	
	/**
	 * Repeats getThumb's checks without reading a frame. The millisecond duration is multiplied by
	 * 1000 at the end, so 2500 becomes 2500000. Early failures return -4, -2 or -1 unscaled.
	 */
	public static long getDuration(String path)
	{
		long _duration = -1;
		int rotation = 0;
		String rotationStr = null;
		MediaMetadataRetriever retriever = null;
		long _ret = CheckVideoType(path);
		if(_ret < 0){
			Log.e("CVideoGrabber", "GetDuration CheckVideoType err, path="+path);
			return -4;
		}
		try{
			retriever =new MediaMetadataRetriever();
			retriever.setDataSource(path);

			String videoW = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			if(videoW != null && Integer.parseInt(videoW) > VIDEO_MAX_WIDTH){
				retriever.release();
				Log.e("CVideoGrabber", "GetDuration BIG SIZE path="+path+",videoW small="+videoW);
				return -1;
			}
			String videoH = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if(videoH != null && Integer.parseInt(videoH) > VIDEO_MAX_WIDTH){
				retriever.release();
				Log.e("CVideoGrabber", "GetDuration BIGSIZE path="+path+",videoH small="+videoH);
				return -1;
			}
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try{
				_duration = Long.parseLong(duration);
				if(rotationStr != null){
					rotation = Integer.parseInt(rotationStr);
				}
			}catch(Exception e){
				retriever.release();
				return -1;
			}

			retriever.release();
			retriever = null;
			if(_duration < 0){
				Log.e("CVideoGrabber", "GetDuration SHORTTIME path="+path+", video duration small="+_duration);
				return -2;
			}
			Log.d("CVideoGrabber", "GetDuration path="+path+", duration="+_duration);
		}catch(Exception e){
			// Released above unless the failure came first.
			try{ if(retriever != null) retriever.release(); }catch(Exception e2){ }
		}

		return _duration*1000;
	}

	@SuppressLint("DefaultLocale")
	public static long CheckVideoType(String szFileName){
		// Names shorter than four characters cannot hold a dot and a three-letter extension.
		if(szFileName.length() < 4) return -1;

		int nCompareLen 		= 3;
		String strFileName		= szFileName.toLowerCase();
		String[] strFileExtArray= VIDEO_EXTENTION;

		for(int n = 0; n < strFileExtArray.length; n++){
			// Only the last three characters of the lowercased name are compared, so "clip.MP4"
			// matches "mp4" and returns index 1, and "clipmp4" with no dot matches too.
			if(strFileName.substring(strFileName.length() - nCompareLen, strFileName.length()).contentEquals(strFileExtArray[n])){
				return n;
			}
		}
		return -1;
	}
}
