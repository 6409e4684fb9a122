/*
 * Audio capture control that adds nothing to starting and stopping.
 */
package cn.ixvaren.livestream.capture;

public interface IAudioController extends ICapturerController {
}
