/*
 * Keeps the shared playback state of a media source: start time, duration in milliseconds, current
 * position, and the end-of-stream, loaded and can-load flags. Subclasses open the media and
 * implement MediaSeek. Load, Unload, StartGrabber, StopGrabber and Seek switch the shared flags
 * around that work.
 */
package com.torrorix.highencoder;

import com.torrorix.util.AM_MEDIA_TYPE;

public abstract class MediaGrabber {

	public int m_nMediaIndex = -1;
	public static final int AUDIO_ID 		= 1;
	public static final int VIDEO_ID 		= 2;
	public static final int VIDEO_AUDIO_ID 	= 0;
	public static final int AUDIO_DATA_ID	= 1;
	public static final int VIDEO_DATA_ID	= 2;
	public static int[] g_nMediaIndexArray = new int[100];
	public static final int WAIT_OBJECT_0	= 0x00000000;
	public static final int WAIT_FAILED		= 0xFFFFFFFF;
	public static final int WAIT_ABANDONED	= 0x00000080;
	public static final int WAIT_TIMEOUT	= 0x00000102;
	public static final int m_nRangeTime = 500; 

	public AM_MEDIA_TYPE	m_mediaType;
	public Object			m_csListFrame = new Object(); 
	public long				m_nStartTime;
	public long				m_nDuration		= 0;
	public long				m_nCurrentTime	= 0;
	public boolean			m_bEOS			= true;
	public boolean			m_bCanLoad		= true;
	public boolean			m_bPlaying		= false;
	protected boolean		m_bLoaded		= false;
	
	/************************************************************************/
	/* Override by each sub class                                           */
	/************************************************************************/	
	public abstract int MediaSeek(long nSeekTime);
	
	/**
	 * Records the start time and marks the source loaded and not at end of stream. It refuses with
	 * -1 only when m_bCanLoad is false, and it does not use the file name.
	 */
	public int Load(String szFileName, long nStartTime){

		int nRet =0;
		if(!m_bCanLoad){
			return -1;
		}

		m_nStartTime = nStartTime;
		m_bEOS = false;
		m_bLoaded = true;
		
		return nRet;
	}
	
	public int Unload(){

		m_bEOS 		= true;
		m_bLoaded 	= false;

		return 0;
	}

	public int StartGrabber(){
		m_bEOS = false;
		return 0;
	}
	
	public int StopGrabber(){

		m_bEOS = true;
		return 0;
	}

	/**
	 * Position and end-of-stream flag change before MediaSeek runs, so they change even when the
	 * seek fails. Success returns the requested time and failure returns -1.
	 */
	public long Seek(long nSeekTime){

		m_nCurrentTime = nSeekTime;
		m_bEOS = false;
		int nRet = MediaSeek(nSeekTime);
		if(nRet<0){
			return -1;
		}
		return nSeekTime;
	}


	/**
	 * A duration below 1 counts as nothing loaded, so every time is unplayable. Otherwise the time
	 * must lie between the start time and the duration, both inclusive.
	 */
	public boolean IsPlayable(long nTime){
		if(m_nDuration < 1){
			return false;
		}

		if( (nTime >= m_nStartTime) && (nTime <= GetDuration()) ){
			return true;
		}else{
			return false;
		}
	}

	/************************************************************************/
	/*                                       Get functions                  */
	/************************************************************************/

	public long GetDuration(){
		return m_nDuration;
	}
    
	public boolean GetCanLoad(){
		return m_bCanLoad;
	}
}
