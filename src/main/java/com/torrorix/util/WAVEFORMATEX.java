package com.torrorix.util;

/**
 * PCM audio format, with the fields and widths of the Windows structure of the same name.
 */
public class WAVEFORMATEX {
	public short nChannels;
	public int nSamplesPerSec;
	public int nAvgBytesPerSec;
	public short nBlockAlign;
	public short wBitsPerSample;
}
