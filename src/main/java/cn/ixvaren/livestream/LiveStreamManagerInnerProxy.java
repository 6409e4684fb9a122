/*
 * Holds three adapters that LiveStreamManager returns from its controller getters. Each adapter
 * keeps the references it was given at construction, so one fetched before setCamera or
 * setMicrophone keeps nulls or old objects. CapturerControllerProxy starts and stops video, then
 * audio. VideoControllerProxy forwards to the camera and adds switch and rotate sequences that
 * rebuild the encoder through the manager. LiveStreamControllerProxy forwards pause and resume to
 * the encoders.
 */
package cn.ixvaren.livestream;

import cn.ixvaren.livestream.capture.ICapturerController;
import cn.ixvaren.livestream.capture.IVideoCapturer;
import cn.ixvaren.livestream.capture.IVideoController;
import cn.ixvaren.livestream.encode.IAudioFrameEncoder;
import cn.ixvaren.livestream.encode.IVideoFrameEncoder;

public class LiveStreamManagerInnerProxy {

	static class CapturerControllerProxy implements ICapturerController {
		/**
		 * Either controller may be null when that device was never set; each call skips a null
		 * one.
		 */
		ICapturerController vidioController;
		ICapturerController audioController;

		CapturerControllerProxy(ICapturerController vidioController,
				ICapturerController audioController) {
			super();
			this.vidioController = vidioController;
			this.audioController = audioController;
		}

		@Override
		public void stopCapture() {
			if (vidioController != null) {
				vidioController.stopCapture();
			}
			if (audioController != null) {
				audioController.stopCapture();
			}
		}

		@Override
		public void startCapture() {
			if (vidioController != null) {
				vidioController.startCapture();
			}
			if (audioController != null) {
				audioController.startCapture();
			}
		}

	};

	static class VideoControllerProxy implements IVideoController {

		LiveStreamManager manager;
		IVideoCapturer capturer;
		/**
		 * The manager passes the same camera object as both capturer and controller, cast to the
		 * two interfaces.
		 */
		IVideoController controller;
		VideoControllerProxy(
				LiveStreamManager manager,
				IVideoCapturer capturer,
				IVideoController controller) {
			super();
			this.manager = manager;
			this.capturer = capturer;
			this.controller = controller;
		}

		@Override
		public boolean hasMoreCamera() {
			return this.controller.hasMoreCamera();
		}

		@Override
		public boolean switchCamera(int cameraId) {
			// With no other camera, nothing is stopped and false is returned. Otherwise the steps
			// run in a fixed order: stop capture, change the id, measure the new preview size,
			// then reset the encoder so it reads that size, and start again.
			boolean isSwitched = false;
			if (!hasMoreCamera()) {
				isSwitched = false;
			} else {

				controller.stopCapture();

				capturer.switchCameraId();

				capturer.determinePreviewSize();

				this.manager.resetVideoEncoder();
				controller.startCapture();
				isSwitched = true;
			}
			return isSwitched;
		}

		@Override
		public void rotateCamera(int cameraRotation) {
			// The new rotation is applied first, so resetVideoEncoder reads it when choosing
			// whether to rotate the encoder. The preview stays stopped until the encoder is
			// rebuilt.
			this.controller.rotateCamera(cameraRotation);
			stopPreview();

			// Reset the video encoder for the new orientation while video streaming is paused.
			this.manager.getSteamController().pauseVideoStreaming();
			this.manager.resetVideoEncoder();
			this.manager.getSteamController().resumeVideoStreaming();

			startPreview();
		}

		@Override
		public void stopCapture() {
			if (controller != null) {
				controller.stopCapture();
			}
		}

		@Override
		public void startCapture() {
			controller.startCapture();
		}

		@Override
		public void stopPreview() {
			controller.stopPreview();
		}

		@Override
		public void startPreview() {
			controller.startPreview();
		}

	};

	static class LiveStreamControllerProxy implements ILiveStreamController {

		private IVideoFrameEncoder mVideoFrameEncoder;
		private IAudioFrameEncoder mAudioFrameEncoder;

		public LiveStreamControllerProxy(IVideoFrameEncoder videoEncoder,
				IAudioFrameEncoder audioEncoder) {
			super();
			this.mVideoFrameEncoder = videoEncoder;
			this.mAudioFrameEncoder = audioEncoder;
		}

		@Override
		public void pauseStreaming() {
			pauseVideoStreaming();
			pauseAudioStreaming();
		}

		@Override
		public void resumeStreaming() {
			resumeVideoStreaming();
			resumeAudioStreaming();
		}

		@Override
		public void pauseVideoStreaming() {
			if (this.mVideoFrameEncoder != null) {
				this.mVideoFrameEncoder.pause();
			}
		}

		@Override
		public void resumeVideoStreaming() {
			if (this.mVideoFrameEncoder != null) {
				this.mVideoFrameEncoder.resume();
			}
		}

		@Override
		public void pauseAudioStreaming() {
			if (this.mAudioFrameEncoder != null) {
				this.mAudioFrameEncoder.pause();
			}
		}

		@Override
		public void resumeAudioStreaming() {
			if (this.mAudioFrameEncoder != null) {
				this.mAudioFrameEncoder.resume();
			}
		}

		@Override
		public boolean isVideoStreamingPause() {
			// A missing encoder is reported as paused, since nothing of that type can be streamed.
			boolean isPause = true;
			if (this.mVideoFrameEncoder != null) {
				isPause = this.mVideoFrameEncoder.isPause();
			}
			return isPause;
		}

		@Override
		public boolean isAudioStreamingPause() {
			// Same rule for audio: with no audio encoder the stream counts as paused.
			boolean isPause = true;
			if (this.mAudioFrameEncoder != null) {
				isPause = this.mAudioFrameEncoder.isPause();
			}
			return isPause;
		}

	};
}
