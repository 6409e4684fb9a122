/*
 * Encodes 16-bit PCM with the Speex library at a chosen quality level and prefixes each encoded
 * packet with a one-byte header. open must run before encode, which converts the bytes to samples,
 * encodes them into a reusable 1024-byte buffer and copies the result behind the header.
 */
package cn.ixvaren.livestream.encode.impl;

import cn.ixvaren.livestream.encode.IAudioFrameEncoder;

import com.gauss.speex.encode.Speex;

/****
 * speex音频编码类,需要用外部的队列在多线程的情况下使用。 
 */
@SuppressWarnings("unused")
public class AudioFrameSpeexEncoder implements IAudioFrameEncoder {
	/**
	 * Each constant carries the value handed to Speex.open in open.
	 */
	public enum AudioCompression {
		BAD_4Kbps(1),
		LOW_6Kbps(2),
		NORMAL_8Kbps(4),
		HIGH_11Kbps(6),
		GOOD_15Kbps(8);
		public final int compression;
		AudioCompression(int compression) {
			this.compression = compression;
		}
	}
	private Speex mSpeex = new Speex();

	private AudioCompression mCompression;

	private byte[] packageBuffer = new byte[1024];

	private byte[] SpeexRtmpHead = { (byte) 0xb2 };

	public AudioFrameSpeexEncoder(AudioCompression compression) {
		mCompression = compression;
	}

	@Override
	public byte[] encode(byte[] frame) {
		short[] audioData = convertToShortArray(frame);
		// The returned count is taken as the number of bytes written to packageBuffer.
		int encodedSize = mSpeex.encode(audioData, 0, packageBuffer, audioData.length);
		byte[] endData = new byte[encodedSize + SpeexRtmpHead.length];
		System.arraycopy(SpeexRtmpHead, 0, endData, 0, SpeexRtmpHead.length);
		System.arraycopy(packageBuffer, 0, endData, SpeexRtmpHead.length, encodedSize);
		return endData;
	}

	public static short[] convertToShortArray(byte[] rawBuffer) {
		// Reads little-endian byte pairs: bytes 0x34 0x12 give 0x1234, and 0xFF 0xFF give -1
		// because the high byte keeps its sign; a trailing odd byte is ignored.
		short[] data = new short[rawBuffer.length / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (short) (((int) rawBuffer[i * 2] & 0x000000FF) | (int) rawBuffer[i * 2 + 1] << 8);
		}
		return data;
	}

	@Override
	public void open() {
		mSpeex.open(mCompression.compression);
	}

	@Override
	public void close() {
		// Both buffers are dropped here, so encode can only be used between open and close.
		mSpeex.close();
		packageBuffer = null;
		SpeexRtmpHead = null;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean isPause() {
		return false;
	}
}
