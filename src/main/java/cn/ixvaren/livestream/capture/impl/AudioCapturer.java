/*
 * Records mono 16-bit PCM from the microphone on a background thread and hands each chunk it reads
 * to the frame listener. Encoded data comes back through publishFrame, which timestamps it and
 * hands it to the microphone base class. setSampleRate and setFrameCaptureListener must be called
 * before startCapture. stopCapture only clears a flag that the reader thread polls.
 */
package cn.ixvaren.livestream.capture.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import cn.ixvaren.livestream.capture.FramePackager;
import cn.ixvaren.livestream.capture.IAudioCapturer;
import cn.ixvaren.livestream.capture.IAudioFrameCaptureListener;

import com.smaxe.uv.client.microphone.AbstractMicrophone;

public class AudioCapturer extends AbstractMicrophone implements IAudioCapturer {

	public static int AUDIO_SOURCE = AudioSource.MIC,
			CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO,
			AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	
	private IAudioFrameCaptureListener mFrameCaptureListener;
	
	private int mSampleRate,
				mMinBufSize; // 下面 startCapture 的线程必须知道
	
	private volatile AudioRecord mAudioRecord;
	
	private volatile boolean mIsRecording = false;
	
	private FramePackager mPackager = new FramePackager();
	
	public AudioCapturer setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
		return this;
	}
	
	@Override
	public void setFrameCaptureListener(IAudioFrameCaptureListener listener) {
		mFrameCaptureListener = listener; 
	}

	@Override
	public void startCapture() {
		mMinBufSize = AudioRecord.getMinBufferSize(mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT);
		mAudioRecord = new AudioRecord(AUDIO_SOURCE, mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT, mMinBufSize);
		mAudioRecord.startRecording();
		// The flag is set before the thread starts, so a stopCapture() called right away is kept.
		mIsRecording = true;
		// The thread keeps this local reference and exits once mAudioRecord points at a newer
		// recorder, so a restart leaves one loop per recorder.
		final AudioRecord record = mAudioRecord;
		
		new Thread() {
			@Override
			public void run() {
				super.run();
				int bufferRead;
				byte[] recordBuff = new byte[mMinBufSize];
				while (mIsRecording && mAudioRecord == record) {
					bufferRead = record.read(recordBuff, 0, recordBuff.length);
					if (bufferRead > 0) {
						// read may fill only part of the buffer, so just the bytes read are copied
						// into a fresh array for the listener.
						byte[] realData = new byte[bufferRead];
						System.arraycopy(recordBuff, 0, realData, 0, bufferRead);
						mFrameCaptureListener.onFrameCaptured(realData);
					}
				}
				// Stop and release run on the reader thread after the loop ends, so stopCapture
				// returns before the recorder is freed.
				record.stop();
				record.release();
			}
		}.start();
	}

	@Override
	public void stopCapture() {
		mIsRecording = false;
	}
	
	@Override
	public void publishFrame(byte[] data, boolean notMediaData) {
		fireOnAudioData(mPackager.packageRtmpFrame(data, notMediaData));
	}

	/** 返回手机上的录音机支持的最小采样率，都不支持时返回0 */
	public static int getMinSupportedSampleRates() {
		int rt = 0;
		int[] sampleRates = {4000, 8000, 11025, 16000, 22050, 44100};
		for (int i : sampleRates) {
			// Rates are tried from low to high. An unsupported rate yields a non-positive size, so
			// the first positive size picks the rate.
			int bufferSize = AudioRecord.getMinBufferSize(i, CHANNEL_CONFIG, AUDIO_FORMAT);
			if (bufferSize > 0) {
				rt = i;
				break;
			}
		}
		return rt;
	}
}
