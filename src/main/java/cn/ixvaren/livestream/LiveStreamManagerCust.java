/*
 * Builds a ready-to-use manager: init creates a camera capturer bound to the surface, sizes an AVC
 * encoder from that camera's preview size, pairs an AAC encoder with a mic capturer, and hands
 * both pairs to the base setCamera and setMicrophone. Call init before start. resetVideoEncoder is
 * the hook the camera switch and rotate paths call to resize the encoder.
 */
package cn.ixvaren.livestream;

import android.view.SurfaceView;

import cn.ixvaren.livestream.capture.impl.AudioCapturer;
import cn.ixvaren.livestream.capture.impl.VideoCapturer;
import cn.ixvaren.livestream.encode.IAudioFrameEncoder;
import cn.ixvaren.livestream.encode.IVideoFrameEncoder;
import cn.ixvaren.livestream.encode.impl.AudioFrameAacRtmpEncoder;
import cn.ixvaren.livestream.encode.impl.VideoFrameAvcRtmpEncoder;

import com.smaxe.uv.client.IMicrophone;

/**
 * Sample of customize LiveStreamManager.
 */
public class LiveStreamManagerCust extends LiveStreamManager {
	
	public static final int VIDEO_FRAME_RATE = 20;
	/**
	 * 1000 ms / 20 fps = 50 ms between captured frames.
	 */
	public static final int VIDEO_MS_BETWEEN_FRAMES = 50;  // 1000 / VIDEO_FRAME_RATE
	public static final float VIDEO_BIT_RATE_MULTI = (float) 1.0;
	public static final int AUDIO_SAMPLE_RATE = 44100;
	public static final int AUDIO_BIT_RATE = 65536;
	
	public void init(SurfaceView surfaceView, int initCameraId, int initRotation) {
		
		int cameraId = initCameraId;
		int angle = initRotation;
		VideoCapturer videoCapturer = new VideoCapturer(surfaceView)
				.setCameraId(cameraId)
				.setScreenRotation(angle)
				.setCaptureInterval(VIDEO_MS_BETWEEN_FRAMES);
		int[] size = videoCapturer.determinePreviewSize();
		// Bit rate is width times height times the multiplier, so a 640x480 preview gives 307200.
		// The encoder is rotated when the rotation value is even.
		IVideoFrameEncoder videoEncoder = new VideoFrameAvcRtmpEncoder()
				.setVideoSize(size[0], size[1])
				.setFrameRate(VIDEO_FRAME_RATE)
				.setBitRate((int) (size[0] * size[1] * VIDEO_BIT_RATE_MULTI))
				.setRotateEncoder(angle % 2 == 0);
		
		IMicrophone micCapture = new AudioCapturer()
				.setSampleRate(AUDIO_SAMPLE_RATE);
		IAudioFrameEncoder audioEncoder = new AudioFrameAacRtmpEncoder()
				.setSampleRate(AUDIO_SAMPLE_RATE)
				.setBitRate(AUDIO_BIT_RATE);
		
		setCamera(videoCapturer, videoEncoder);
		setMicrophone(micCapture, audioEncoder);
	}

	@Override
	protected void resetVideoEncoder() {
		// The cast holds because init installs this encoder type.
		VideoFrameAvcRtmpEncoder videoEncoder = (VideoFrameAvcRtmpEncoder) getVideoEncoder();
		if (videoEncoder != null) {
			int[] size = getVideoCapturer().getPreviewSize();
			// The encoder is closed and reopened only if it was already open; a closed encoder
			// just takes the new settings for its next open.
			boolean isOpen = videoEncoder.isOpen();
			if (isOpen) {
				videoEncoder.close();
			}
			videoEncoder.setVideoSize(size[0], size[1]);
			// Here the bit rate is width times height times 2, so a 640x480 preview gives 614400.
			videoEncoder.setBitRate(size[0] * size[1] * 2);
			videoEncoder.setRotateEncoder(getVideoCapturer().getScreenRotation() % 2 == 0);
			if (isOpen) {
				videoEncoder.open();
			}
		}
	}
	
}
