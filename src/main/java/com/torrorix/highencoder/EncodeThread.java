/*
 * Encodes raw frames to H.264 with a MediaCodec on a separate thread and hands the output to
 * native writers. The expected order is createEncoder, then start() so run sets mRunning, then
 * pushBuffer for each frame, then closeEncoder. pushBuffer has the native getScreenBuff fill
 * m_buffExport and queues it with a timestamp. run drains the encoded output: the first buffer
 * goes to writeEncodedVideoHeader and the rest to writeEncodedVideoBuff, with the key-frame flag
 * and the time in seconds. The threads share mAbort and mRunning: pushBuffer does nothing until
 * run is running, and AbortThread waits until run has exited.
 */
package com.torrorix.highencoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class EncodeThread extends Thread {
	private final String TAG = "EncodeThread";
	public static native void getScreenBuff(byte[] buffer,int dwSize);

	private static native int writeEncodedVideoHeader(byte[] buffer, int dwSize);
	private static native int writeEncodedVideoBuff(byte[] buffer, int dwSize, double dTimeInSecond, int bKeyFrame);

	private MediaCodec mEncoder;
	// Written and polled from both threads, so each write is seen at once.
	private volatile boolean mAbort = false;
	private boolean mCreated = false;
	private volatile boolean mRunning = false;

	private int m_nExportWidth = 0;
	private int m_nExportHeight = 0;
	//create buff for encode
	byte[] m_buffExport;
	private long m_lastTime = 0;
	private ByteBuffer[] encoderInputBuffers;
	private ByteBuffer[] encoderOutputBuffers;

	public static class EncodeException extends Exception {
	}

	public EncodeThread() {
		mCreated = false;
		mRunning = false;
	}

	/**
	 * Returns at once if run never started. Otherwise it polls every 10 ms until run's loop exits
	 * and clears mRunning.
	 */
	public void AbortThread() {
		mAbort = true;
		while (mRunning) {
			try {
				sleep(10);
			} catch (Exception e) {
			}
		}
	}

	public boolean createEncoder(int width, int height, int bitrate,
			int frameRate, int colorFormat, String codecName) {
		Log.d(TAG, "createEncoder s");
		if (colorFormat < 0) {
			Log.e(TAG, "No color format for encode");
			return false;
        }
        m_nExportWidth = width;
        m_nExportHeight = height;

		Log.d(TAG,"width="+width+",height="+height+",bitrate="+bitrate+",framerate="+frameRate);
        // creation may fail with a checked exception; pass it through unchanged
        try {
            mEncoder = MediaCodec.createByCodecName(codecName);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // A key frame is requested every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
        
        encoderInputBuffers = mEncoder.getInputBuffers();
        encoderOutputBuffers = mEncoder.getOutputBuffers();
		// 1.5 bytes per pixel, so 640×480 gives 460800 bytes. pushBuffer queues this whole array
		// each time.
		int nBufSize = (int)(width*height*1.5);
		m_buffExport = new byte[nBufSize];
        mCreated = true;
        mRunning = false;
        m_lastTime = 0;
		Log.d(TAG, "createEncoder e");
        return true;
	}

	public void closeEncoder() {
		Log.d(TAG, "closeEncoder s");
		try {
			// The end-of-stream buffer is stamped 30 after the last frame time. The true flag
			// skips getScreenBuff, so the previous buffer contents are sent again.
			pushBuffer(m_lastTime + 30, true);// let encodethread know stream end
		} catch (EncodeException e1) {
			Log.e(TAG, "pushBuffer EncodeException e=" + e1.toString());
		}
		try {
			// Gives run time to drain the end-of-stream buffer before the abort.
			Thread.sleep(100);
		} catch (Exception e) {
		}
		AbortThread();
		if (mCreated) {
			try {
				mEncoder.stop();
				mEncoder.release();
			} catch (Exception e) {
				e.printStackTrace();
				// release is still called when stop fails.
				mEncoder.release();
			}
			mEncoder = null;
			m_buffExport = null;
			mCreated = false;
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			Log.d(TAG, "closeEncoder e");
		}
	}

	//push buffer to encoder, and if bLast is false, call getScreenBuff to fill the export buffer first
	public boolean pushBuffer(long nowTime, boolean bLast)
			throws EncodeException {

		// Returns false until run has started and after it ends, so frames pushed outside that
		// window are dropped.
		if (!mRunning) {
			return false;
		}

		m_lastTime = nowTime;

		int inputBufIndex = -1;
		int flag = 0;

		if (!bLast) {
			getScreenBuff(m_buffExport, m_buffExport.length);
		}

		// Shifting by 10 multiplies by 1024. A time of 1000 gives a pts of 1024000, which run
		// later turns into 1.024 seconds.
		long pts = nowTime << 10;

		try {
			if (m_buffExport.length > 0) {
				// A timeout of -1 waits for a free input buffer with no limit.
				inputBufIndex = mEncoder.dequeueInputBuffer(-1);
				if (inputBufIndex >= 0) {
					ByteBuffer inputBuffer = encoderInputBuffers[inputBufIndex];
					inputBuffer.clear();
					inputBuffer.put(m_buffExport, 0, m_buffExport.length);
					mEncoder.queueInputBuffer(inputBufIndex, 0,
							m_buffExport.length, pts, bLast ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : flag);
				}
			}
		} catch (Exception e) {
			// Any codec error is reported as EncodeException, without the cause.
			throw new EncodeException();
		}

		return true;
	}

	@Override
	public void run() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int outputBufIndex = -1;

		int ncnt = 0;
		mAbort = false;
		mRunning = true;
		// Two bytes per pixel for encoded output, so 640×480 gives 614400 bytes.
		int nExportBuffSize = m_nExportWidth * m_nExportHeight * 2;
        byte[] encodOutBuff = new byte[nExportBuffSize];
        byte[] tmpEncodOutBuff = new byte[nExportBuffSize];
		Log.d(TAG, "EncodeThread begin.");

		boolean bGetSPS = false;
		while (true) {
			try {
				// Each pass waits up to 50 ms, 50000 µs, for output.
				outputBufIndex = mEncoder.dequeueOutputBuffer(info, 50000);
			} catch (Exception e) {
				outputBufIndex = -1;
				Log.e(TAG, "EncodeThread error " + e.toString());
			}
			
			if (mAbort){
				// After an abort, 11 more passes drain output, and the loop breaks on the 12th.
				// That is at most about 12 × 52 ms.
				if ( ncnt > 10){
					Log.e(TAG, "encoder ncnt over 10");
					break;
				}
				ncnt++;
			}

			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				Log.e(TAG, "encoder info.flags = BUFFER_FLAG_END_OF_STREAM");
				if (outputBufIndex >= 0) {
					mEncoder.releaseOutputBuffer(outputBufIndex, false);
				}
				break;
			}

			if (outputBufIndex >= 0) {
				ByteBuffer buf = encoderOutputBuffers[outputBufIndex];
				buf.get(encodOutBuff, 0, info.size);
				buf.clear();
				
				// The first output buffer is treated as the stream header and written only once.
				if(!bGetSPS)
				{
					bGetSPS = true;
					writeEncodedVideoHeader(encodOutBuff, info.size);
					System.arraycopy(encodOutBuff, 0, tmpEncodOutBuff, 0, info.size);
				}
				else
				{
					int bKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0;
					double dTimeSend = (double)info.presentationTimeUs/(double)1000000;
					writeEncodedVideoBuff(encodOutBuff, info.size, dTimeSend, bKeyFrame);
				}

				mEncoder.releaseOutputBuffer(outputBufIndex, false);
			} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// The output buffer array must be fetched again, or later indexes would point into
				// the old array.
				encoderOutputBuffers = mEncoder.getOutputBuffers();
				Log.d(TAG, "encoder output buffers have changed.");
			}
			try {
				sleep(2);
			} catch (Exception e) {
			}
		}

		// Cleared only here, which releases AbortThread's wait.
		mRunning = false;
		Log.d(TAG, "EncodeThread end.");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
