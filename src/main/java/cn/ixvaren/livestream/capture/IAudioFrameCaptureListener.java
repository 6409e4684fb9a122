/*
 * Receives each raw audio frame as the microphone captures it.
 */
package cn.ixvaren.livestream.capture;

public interface IAudioFrameCaptureListener {

	/**
	 * A raw PCM frame.
	 */
	void onFrameCaptured(byte[] frame);
}
