/*
 * Start and stop control shared by the audio and video capturers.
 */
package cn.ixvaren.livestream.capture;

public interface ICapturerController {

	void startCapture();

	void stopCapture();
}
