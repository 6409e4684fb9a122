/*
 * Video capture control that adds camera choice, rotation by screen orientation, and preview start
 * and stop.
 */
package cn.ixvaren.livestream.capture;

public interface IVideoController extends ICapturerController {

	boolean hasMoreCamera();

	boolean switchCamera(int cameraId);

	/**
	 * @param cameraRotation the screen rotation (Surface.ROTATION_*)
	 */
	void rotateCamera(int cameraRotation);

	void startPreview();

	void stopPreview();
}
