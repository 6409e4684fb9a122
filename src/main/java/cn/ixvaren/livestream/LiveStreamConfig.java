package cn.ixvaren.livestream;

/**
 * Configurations for live stream. The default config is no debug mode. But the
 * whole class is accessed public, so that the debug mode can be set at runtime.
 */
public class LiveStreamConfig {

	/**
	 * Debug logs for live stream manager
	 */
	public static boolean LIVE_STREAM_DEBUG_ON = false;

	/**
	 * Debug logs for rtmp remote connection
	 */
	public static boolean RTMP_REMOTE_DEBUG_ON = false;

	/**
	 * Debug logs for video capture
	 */
	public static boolean VIDEO_CAPTURE_DEBUG_ON = false;

	/**
	 * Debug logs for video encode
	 */
	public static boolean VIDEO_ENCODE_DEBUG_ON = false;

	/**
	 * Debug logs for audio capture
	 */
	public static boolean AUDIO_CAPTURE_DEBUG_ON = false;

	/**
	 * Debug logs for audio encode
	 */
	public static boolean AUDIO_ENCODE_DEBUG_ON = false;

}
