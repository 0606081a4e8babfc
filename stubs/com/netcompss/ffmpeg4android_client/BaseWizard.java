// Stand-in for the ffmpeg4android client's BaseWizard, written for this project. There is no
// remote transcoding service here: runTranscoing runs the command with the machine's own ffmpeg
// program, showing a progress dialog, then runs the finish runnable on the UI thread.
package com.netcompss.ffmpeg4android_client;

import android.app.ProgressDialog;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public abstract class BaseWizard extends SherlockFragmentActivity {
	private static final String TAG = "BaseWizard";

	protected Prefs _prefs;

	private String mWorkingFolder;
	private String mProgressTitle;
	private String mProgressMessage;
	private String[] mCommandComplex;
	private String mCommand;
	private Runnable mOnFinish;

	public void setWorkingFolder(String folder) {
		mWorkingFolder = folder;
	}

	public void setProgressDialogTitle(String title) {
		mProgressTitle = title;
	}

	public void setProgressDialogMessage(String message) {
		mProgressMessage = message;
	}

	// This stand-in shows no notification: the progress dialog is its only display.
	public void setNotificationIcon(int icon) {
	}

	public void setNotificationMessage(String message) {
	}

	public void setNotificationTitle(String title) {
	}

	public void setCommandComplex(String[] command) {
		mCommandComplex = command;
	}

	public void setCommand(String command) {
		mCommand = command;
	}

	public void setOnFinishRunnable(Runnable runnable) {
		mOnFinish = runnable;
	}

	public void runTranscoing() {
		final String[] command;
		if (mCommandComplex != null) {
			command = mCommandComplex;
		} else if (mCommand != null) {
			command = mCommand.split(" ");
		} else {
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, mProgressTitle, mProgressMessage, true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				runCommand(command);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (mOnFinish != null) {
							mOnFinish.run();
						}
					}
				});
			}
		}).start();
	}

	private void runCommand(String[] command) {
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			if (mWorkingFolder != null) {
				File folder = new File(mWorkingFolder);
				folder.mkdirs();
				if (folder.isDirectory()) {
					builder.directory(folder);
				}
			}
			builder.redirectErrorStream(true);
			Process process = builder.start();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[4096];
			while (in.read(buffer) != -1) {
			}
			in.close();
			process.waitFor();
		} catch (Exception e) {
			Log.e(TAG, "ffmpeg failed: " + Arrays.toString(command), e);
		}
	}

	// The remote transcoding service is not part of this stand-in: there is nothing to release.
	public void releaseService() {
	}

	// No licence or demo files exist for this stand-in: there is nothing to copy.
	public void copyLicenseAndDemoFilesFromAssetsToSDIfNeeded() {
	}
}
