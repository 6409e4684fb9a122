/*
 * Audio capture: start and stop come from ICapturerController, raw PCM goes to the frame listener,
 * encoded frames go back through publishFrame.
 */
package cn.ixvaren.livestream.capture;

/**
 * A microphone that captures frames and publishes the encoded ones on the stream it is attached
 * to.
 */
public interface IAudioCapturer extends IAudioController {

	void setFrameCaptureListener(IAudioFrameCaptureListener listener);

	/**
	 * @param notMediaData true for a header (configuration) frame
	 */
	void publishFrame(byte[] data, boolean notMediaData);
}
