package com.torrorix.highencoder;

import com.torrorix.util.WAVEFORMATEX;

/**
 * Volume scaling for little-endian 16-bit PCM.
 */
public class mmaudio {

	/**
	 * Scales the first length bytes of in by volume/100 into out, clamping to the 16-bit range.
	 * Volume 100 leaves the samples as they are. in and out may be the same array.
	 */
	public static void ProcessVolume(WAVEFORMATEX format, byte[] in, byte[] out, int length, int volume) {
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = (short) ((in[i] & 0xFF) | (in[i + 1] << 8));
			int scaled = sample * volume / 100;
			if (scaled > Short.MAX_VALUE) {
				scaled = Short.MAX_VALUE;
			} else if (scaled < Short.MIN_VALUE) {
				scaled = Short.MIN_VALUE;
			}
			out[i] = (byte) scaled;
			out[i + 1] = (byte) (scaled >> 8);
		}
	}
}
