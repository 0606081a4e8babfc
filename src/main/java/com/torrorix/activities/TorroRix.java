/*
 * Application object that builds the shared HttpImageManager, with a memory cache and on-disk
 * persistence under CACHEDIR, and installs the DataProvider singleton when the process starts.
 * Activities reach the image manager by casting getApplication().
 */
package com.torrorix.activities;

import android.app.Application;
import android.os.Environment;

import com.logicbuilder.imgutil.FileSystemPersistence;
import com.logicbuilder.imgutil.HttpImageManager;
import com.torrorix.dbhelper.DataProvider;

public class TorroRix extends Application {

	 /**
	  * Computed once, when the class loads, from the external storage path; CACHEDIR and the video
	  * files under it build on this path.
	  */
	 public static final String BASEDIR = Environment.getExternalStorageDirectory().getPath() +"/TorroRix"; 
	
	public static final String CACHEDIR = BASEDIR + "/.repostwhizcache";
	private HttpImageManager mHttpImageManager;

	public HttpImageManager getHttpImageManager(){
		return mHttpImageManager;
	}
	
	@Override
	public void onCreate(){
		mHttpImageManager = new HttpImageManager( HttpImageManager.createDefaultMemoryCache(), new FileSystemPersistence( CACHEDIR ));
		DataProvider._sharedInstance = new DataProvider(getApplicationContext());
	}
	
}
