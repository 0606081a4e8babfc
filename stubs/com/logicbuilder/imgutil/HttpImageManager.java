// Stand-in for the logicbuilder image utility's image loader, written for this project. It
// returns a cached bitmap at once, else fetches it off the UI thread, keeps it in memory and in
// the cache folder, and sets it on the request's ImageView on the main thread.
package com.logicbuilder.imgutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpImageManager {
	private final LruCache<String, Bitmap> mCache;
	private final FileSystemPersistence mPersistence;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The uri each view was last asked to show (view tags belong to the app).
	private final Map<ImageView, Uri> mRequested = new WeakHashMap<ImageView, Uri>();

	public static class LoadRequest {
		private final Uri mUri;
		private final ImageView mImageView;

		public LoadRequest(Uri uri, ImageView imageView) {
			mUri = uri;
			mImageView = imageView;
		}
	}

	public HttpImageManager(LruCache<String, Bitmap> cache, FileSystemPersistence persistence) {
		mCache = cache;
		mPersistence = persistence;
	}

	public static LruCache<String, Bitmap> createDefaultMemoryCache() {
		return new LruCache<String, Bitmap>(64);
	}

	/** Returns the bitmap when it is cached, else null, and then fetches it in the background. */
	public Bitmap loadImage(final LoadRequest request) {
		final String key = request.mUri.toString();
		if (request.mImageView != null) {
			synchronized (mRequested) {
				mRequested.put(request.mImageView, request.mUri);
			}
		}
		Bitmap bitmap = mCache.get(key);
		if (bitmap == null) {
			bitmap = decode(mPersistence.loadData(fileName(key)));
			if (bitmap != null) {
				mCache.put(key, bitmap);
			}
		}
		if (bitmap != null) {
			return bitmap;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				fetch(request, key);
			}
		});
		return null;
	}

	private void fetch(final LoadRequest request, String key) {
		final Bitmap bitmap;
		try {
			InputStream in = new URL(key).openStream();
			byte[] data;
			try {
				data = readAll(in);
			} finally {
				in.close();
			}
			bitmap = decode(data);
			if (bitmap == null) {
				return;
			}
			mCache.put(key, bitmap);
			mPersistence.storeData(fileName(key), data);
		} catch (Exception e) {
			// The view keeps its placeholder.
			return;
		}
		if (request.mImageView == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Uri wanted;
				synchronized (mRequested) {
					wanted = mRequested.get(request.mImageView);
				}
				if (request.mUri.equals(wanted)) {
					request.mImageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	private static String fileName(String key) {
		return Integer.toHexString(key.hashCode());
	}

	private static Bitmap decode(byte[] data) {
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
