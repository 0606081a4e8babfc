/*
 * Opens, reads, seeks and closes audio through native routines on HighReposterAndSaver, identified
 * by an index from nativeOpenAudio. The target format is fixed at 16-bit stereo 44100 Hz.
 * LoadMedia picks the source type, opens the file, records its duration in milliseconds and starts
 * the native thread. GetFrame then fills MediaFrame buffers through GetMediaFrame, and Unload
 * closes the source. Callers give times in milliseconds, and they are converted to seconds before
 * the native calls. A source of unknown type clears m_bCanLoad, which blocks later loads and
 * reads.
 */
package com.torrorix.highencoder;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.torrorix.activities.HighReposterAndSaver;
import com.torrorix.util.MediaFrame;
import com.torrorix.util.WAVEFORMATEX;

public class AudioGrabber extends MediaGrabber {

    // Audio source types
    public static final byte ATYPE_PCM = 0;
    public static final byte ATYPE_VIDEO = 1;
    public static final byte ATYPE_UNKNOWN = -1;
    /**
     * The position in this array is the value GetAudioType returns for a matching extension.
     */
    public static final String[] AUDIO_EXTENTION = { "mp3", "wma", "wav", "aac"};

    public WAVEFORMATEX m_audioInfo = new WAVEFORMATEX(); // audio format of the source file
    public WAVEFORMATEX m_wfxDest = new WAVEFORMATEX(); // audio format of the dest
    public long m_nAudioType = ATYPE_UNKNOWN;

    public static final int EXPORTED_AUDIO_BITS = 16;
    public static final int EXPORTED_AUDIO_CHANNELS = 2;
    public static final int EXPORTED_AUDIO_RATE = 44100;


    public AudioGrabber() {
        m_wfxDest.nSamplesPerSec = EXPORTED_AUDIO_RATE;
        m_wfxDest.wBitsPerSample = EXPORTED_AUDIO_BITS;
        m_wfxDest.nChannels = EXPORTED_AUDIO_CHANNELS;
        // 16 × 2 / 8 gives 4 bytes per sample frame, and 4 × 44100 gives 176400 bytes per second.
        m_wfxDest.nBlockAlign = (short) (m_wfxDest.wBitsPerSample * m_wfxDest.nChannels / 8);
        m_wfxDest.nAvgBytesPerSec = m_wfxDest.nBlockAlign * m_wfxDest.nSamplesPerSec;
    }

    public int LoadMedia(String szFileName, long nStartTime) {
        return LoadMedia(szFileName, nStartTime, false);
    }

    public int LoadMedia(String szFileName, long nStartTime, boolean bVideoFile) {
        int result = -1;
        if (m_bLoaded) {
            // If the grabber is already loaded, the file is not reopened and only the base Load
            // runs.
            result = super.Load(szFileName, nStartTime);
        } else if (m_bCanLoad) {
            if (bVideoFile) {
                m_nAudioType = ATYPE_VIDEO;
            } else {
                m_nAudioType = GetAudioType(szFileName);
                if (m_nAudioType == -1) {
                    m_bCanLoad = false;
                    return result;
                }

            }

            try {
                m_nMediaIndex = HighReposterAndSaver.nativeOpenAudio(szFileName);
            } catch (Exception e) {
                return result;
            }

            if (m_nMediaIndex >= 0) {
                // The native total time is in seconds. For example, 12.5 becomes 12500 ms.
                m_nDuration =  (long)(HighReposterAndSaver.nativeGetTotalTime(m_nMediaIndex) * 1000);
                HighReposterAndSaver.nativeThreadStart(m_nMediaIndex);
                result = super.Load(szFileName, nStartTime);
            }
        }
        return result;
    }

    @Override
    public int Unload() {
        int result = 0;
        // A zero duration means nothing was opened, so nativeClose is not called.
        if (m_nDuration != 0 && m_bLoaded) {
            Log.e("AudioGrabber","AudioGrabber::nativeClose");
            result = super.Unload();
            HighReposterAndSaver.nativeClose(m_nMediaIndex);
        }

        return result;

    }

    /**
     * Reads the duration in milliseconds from the file metadata without opening the native source.
     * Any failure, such as a missing file or absent metadata that makes parseInt fail, returns -1
     * and leaves m_nDuration unchanged.
     */
    public int GetPromptDuration(String szFileName, boolean bVideoFile) {
        if (bVideoFile) {
            m_nAudioType = ATYPE_VIDEO;
        } else {
            m_nAudioType = GetAudioType(szFileName);
            if (m_nAudioType == -1) {
                m_bCanLoad = false;
                return -1;
            }
        }

        int duration =  -1;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(szFileName);
            String val = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(val);
        }catch (Exception e) {
            try {
                if (retriever != null) retriever.release();
            } catch (Exception e2) {
            }
            return duration; //Prompt audio file may not exists
        }

        // release() declares a checked exception on newer platforms; pass it through unchanged
        try {
            retriever.release();
        } catch (Exception e) {
            // sneakyThrow passes the checked exception through without declaring it.
            throw sneakyThrow(e);
        }
        m_nDuration = duration;
        return duration;
    }

    public long GetMediaFrame(long nFrameTime, MediaFrame pMediaFrame, Object hAbortEvent, boolean bWaitLong) {
        long ret = 0;
        if (m_bCanLoad && m_bLoaded) {

            if (nFrameTime < 0)
                nFrameTime = 0;
            double sec = (double)nFrameTime / 1000;

            if (pMediaFrame == null) {
                Log.d("AudioGrabber","GetMediaFrame End");
                ret = 0;
            } else {
                 Log.d("AudioGrabber","GetMediaFrame 1");
                 // Passes the frame's capacity in cbData and gets back the number of bytes filled,
                 // or a negative code.
                 ret = HighReposterAndSaver.nativeUpdateAudio(m_nMediaIndex, sec, (int)pMediaFrame.cbData, pMediaFrame.pbData);
                  Log.d("AudioGrabber","GetMediaFrame 2");
                // -2 seeks to the requested time, marks the frame empty and is returned unchanged.
                // A non-negative count is stored in cbData and 0 is returned. Other negative codes
                // pass through as they are.
                if (ret == -2) {
                    HighReposterAndSaver.nativeSeek(m_nMediaIndex,sec);
                    pMediaFrame.cbData = 0;
                    Log.d("AudioGrabber","GetMediaFrame 3");
                } else if (ret >= 0) {
                    pMediaFrame.cbData = ret;
                    ret = 0;
                }
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    public long GetFrame(MediaFrame pFrame, long nTime, int hAbortEvent,  boolean bWaitLong) {
        long nResult = 0;
        // Any non-zero result from GetMediaFrame, including -2, is turned into 0. The -2 case
        // still leaves cbData at 0.
        if (m_bLoaded && GetCanLoad()) {

            Log.d("AudioGrabber", "Get Frame Step 1");
            nResult = GetMediaFrame(nTime, pFrame, hAbortEvent, bWaitLong);
            Log.d("AudioGrabber", "Get Frame Step 2");

            // scale the volume
            if (nResult == 0) {
                // The buffer is processed in place, using the target format built in the
                // constructor.
                mmaudio.ProcessVolume(m_wfxDest, pFrame.pbData, pFrame.pbData,(int)pFrame.cbData,100);
            } else {
                nResult = 0;
            }
            Log.d("AudioGrabber", "Get Frame Step End");
        }
        return nResult;
    }

    @Override
    public int MediaSeek(long nSeekTime) {
        int result;
        if (m_bCanLoad && m_bLoaded) {
            double dSeekTime = nSeekTime;
            if (dSeekTime < 0)
                dSeekTime = 0;
            // Milliseconds become seconds: 1500 becomes 1.5, and a negative time seeks to 0.
            dSeekTime /= 1000;
            result = HighReposterAndSaver.nativeSeek(m_nMediaIndex, dSeekTime);
        } else {
            result = -1;
        }
        return result;
    }

    long GetAudioType(String szFileName) {

        long nType = ATYPE_UNKNOWN;

        // A type already set, for example ATYPE_VIDEO from a video load, is kept whatever the file
        // name.
        if (m_nAudioType != ATYPE_UNKNOWN)
            nType = m_nAudioType;
        else
        {
            if (szFileName.length() < 4)
                return nType;

            String strFileName = szFileName.toLowerCase();

            String [] strFileExtArray = AUDIO_EXTENTION;
            for (int i = 0; i < strFileExtArray.length; i++)
            if (strFileName.substring(strFileName.length() - 3, strFileName.length()).contentEquals(strFileExtArray[i]))
                return i;

        }

        return nType;

    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
