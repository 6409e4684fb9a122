/*
 * Video capture: the setters return the capturer so preview size, camera id and screen rotation
 * can be chained, raw frames go to the frame listener and encoded frames go back through
 * publishFrame. determinePreviewSize fixes the size that getPreviewSize then reports.
 */
package cn.ixvaren.livestream.capture;

/**
 * A camera that captures frames and publishes the encoded ones on the stream it is attached to.
 */
public interface IVideoCapturer extends IVideoController {

	void setFrameCaptureListener(IVideoFrameCaptureListener listener);

	/**
	 * @param notMediaData true for a header (configuration) frame
	 */
	void publishFrame(byte[] data, boolean notMediaData);

	IVideoCapturer setPreviewSize(int width, int height);

	IVideoCapturer setCameraId(int cameraId);

	int getCameraId();

	/** Toggles between the front and the back camera. */
	void switchCameraId();

	IVideoCapturer setScreenRotation(int rotation);

	/**
	 * Measures the preview size of the current camera and keeps it; returns {width, height}.
	 */
	int[] determinePreviewSize();

	int[] getPreviewSize();

	int getScreenRotation();
}
