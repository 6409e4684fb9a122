/*
 * Control of a live stream: pause and resume it as a whole or per track, and query each track's
 * paused state.
 */
package cn.ixvaren.livestream;

/**
 * Pauses and resumes the streaming of video and audio, each alone or both together.
 */
public interface ILiveStreamController {

	void pauseStreaming();

	void resumeStreaming();

	void pauseVideoStreaming();

	void resumeVideoStreaming();

	void pauseAudioStreaming();

	void resumeAudioStreaming();

	boolean isVideoStreamingPause();

	boolean isAudioStreamingPause();
}
