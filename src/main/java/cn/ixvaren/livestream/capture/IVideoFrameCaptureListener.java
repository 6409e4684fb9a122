/*
 * Receives each raw camera frame with its rotation as it is captured.
 */
package cn.ixvaren.livestream.capture;

public interface IVideoFrameCaptureListener {

	/**
	 * A raw preview frame (NV21) and the screen rotation it was taken in.
	 */
	void onFrameCaptured(byte[] frame, int rotation);
}
