package cn.ixvaren.livestream;

import android.os.Handler;
import android.util.Log;

import cn.ixvaren.livestream.capture.IAudioCapturer;
import cn.ixvaren.livestream.capture.IAudioController;
import cn.ixvaren.livestream.capture.IAudioFrameCaptureListener;
import cn.ixvaren.livestream.capture.ICapturerController;
import cn.ixvaren.livestream.capture.IVideoCapturer;
import cn.ixvaren.livestream.capture.IVideoController;
import cn.ixvaren.livestream.capture.IVideoFrameCaptureListener;
import cn.ixvaren.livestream.encode.FrameEncodeCallback;
import cn.ixvaren.livestream.encode.FrameEncodeProcess;
import cn.ixvaren.livestream.encode.FrameType;
import cn.ixvaren.livestream.encode.IAudioFrameEncoder;
import cn.ixvaren.livestream.encode.IVideoFrameEncoder;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpHandler;
import cn.ixvaren.livestream.remote.RtmpListener;
import cn.ixvaren.livestream.remote.RtmpStatus;

import com.smaxe.uv.client.ICamera;
import com.smaxe.uv.client.IMicrophone;

/**
 * This class is used to let business parts access live stream together.
 */
public class LiveStreamManager implements IVideoFrameCaptureListener, IAudioFrameCaptureListener, 
		FrameEncodeCallback, LiveStreamListener {
	
	/**
	 * Subclasses log under their own class name; tag2 stays fixed for per-frame logs.
	 */
	protected String tag = this.getClass().getSimpleName();
	
	private static final String tag2 = "LiveStreamManager";
	
	private RtmpHandler mRtmpHandler;
	private FrameEncodeProcess mEncodeProcess;
	private ICamera mCamera;
	private IMicrophone mMicrophone;
	private LiveStreamListener mLiveStreamListener;
	protected Handler handler = new Handler();
	
	public LiveStreamManager() {
		mRtmpHandler = new RtmpHandler();
		mEncodeProcess = new FrameEncodeProcess();
		mEncodeProcess.setEncodeCallback(this);
	}
	
	private void configRtmp(RtmpConfig config) {
		// The config and listener are only applied while the handler is in Init, so calling
		// setConfig or start(config) after connecting leaves the old config in place.
		if (mRtmpHandler.getStatus() == RtmpStatus.Init) {
			mRtmpHandler.setConfig(config);
			mRtmpHandler.setListener(new RtmpListener() {

				@Override
				public void onStarting(final RtmpStatus statusInt, int timesInt) {
					onLiveStreamConnecting(statusInt, timesInt);
				}

				@Override
				public void onStarted() {
					onLiveStreamStart();
				}

				@Override
				public void onStopped(final RtmpStatus statusInt, String code, String description) {
					onLiveStreamStop(statusInt);
				}
				
			});
		}
	}
	
	/**
	 * Start streaming of current camera and microphone.
	 * Called by business parts.
	 * @param rtmpConfig
	 */
	public void start(RtmpConfig rtmpConfig) {
		// Clear the receive pause before connecting.
		mEncodeProcess.resumeReceive();
		configRtmp(rtmpConfig);
		mRtmpHandler.connect();
	}
	
	/**
	 * Start streaming with the config already set.
	 * Called by business parts.
	 */
	public void start() {
		// Clear the receive pause before connecting.
		mEncodeProcess.resumeReceive();
		mRtmpHandler.connect();
	}
	
	public void setConfig(RtmpConfig rtmpConfig) {
		configRtmp(rtmpConfig);
	}
	
	/**
	 * Stop streaming.
	 */
	public void stop() {
		if (mRtmpHandler != null) {
			mRtmpHandler.disconnect();
		}
	}
	
	/**
	 * Stop capturing and streaming immediately.
	 * Called by business parts.
	 */
	public void shutdown() {
		// Capture stops before the disconnect, so no new frames are submitted after the connection
		// goes away.
		getCapturerController().stopCapture();
		stop();
	}
	
	/**
	 * Pause streaming immediately. It is mainly called when application is paused.
	 * Called by business parts.
	 */
	public void pause() {
		mEncodeProcess.pauseReceive();
	}
	
	/**
	 * Resume streaming immediately. It is mainly called when application is resumed.
	 * Called by business parts.
	 */
	public void resume() {
		mEncodeProcess.resumeReceive();
	}
	
	/**
	 * Intercept LiveStreamListener callbacks, do some work, and call out.
	 */
	@Override
	public void onLiveStreamConnecting(RtmpStatus statusInt, int timesInt) {
		if (mLiveStreamListener != null) {
			mLiveStreamListener.onLiveStreamConnecting(statusInt, timesInt);
		}
	}

	@Override
	public void onLiveStreamStart() {
		Log.i(tag, "Starting streaming");
		if (mCamera != null) {
			mRtmpHandler.getNetStream().attachCamera(mCamera, -1);
		}
		if (mMicrophone != null) {
			mRtmpHandler.getNetStream().attachAudio(mMicrophone);
		}
		mEncodeProcess.startProcess();
		if (mLiveStreamListener != null) {
			mLiveStreamListener.onLiveStreamStart();
		}
	}

	@Override
	public void onLiveStreamStop(RtmpStatus statusInt) {
		Log.i(tag, "Stopping streaming, status = " + statusInt.name());
		// Encoding stops on every stop status, including failures, so captured frames are not
		// encoded with no connection.
		mEncodeProcess.stopProcess();
		if (mLiveStreamListener != null) {
			mLiveStreamListener.onLiveStreamStop(statusInt);
		}
	}

	/**
	 * Intercept IVideoFrameCaptureListener callbacks, do some work, and call out.
	 */
	@Override
	public void onFrameCaptured(byte[] frame, int rotation) {
		if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
			Log.v(tag2, "onFrameCaptured: type = Video, length = " + frame.length + ", rotation = " + rotation);
		}
		// Rotation is passed through so the encoder can handle frames captured in any screen
		// orientation.
		mEncodeProcess.submit(frame, FrameType.Video, rotation);
	}
	
	/**
	 * Intercept IAudioFrameCaptureListener callbacks, do some work, and call out.
	 */
	@Override
	public void onFrameCaptured(byte[] frame) {
		if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
			Log.v(tag2, "onFrameCaptured: type = Audio, length = " + frame.length);
		}
		// Audio frames carry no rotation, so 0 is passed.
		mEncodeProcess.submit(frame, FrameType.Audio, 0);
	}

	/**
	 * Intercept FrameEncodeCallback callbacks, do some work, and call out.
	 */
	@Override
	public void onFrameEncoded(byte[] frame, boolean config, FrameType frameType) {
		// getConfig is read without a null check, so a config must be set before frames are
		// encoded. With a virtual connection, encoded frames are discarded.
		if (mRtmpHandler.getConfig().isUseVirtualConnection()) {
			if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
				Log.w(tag, "publishFrame ignored because of virtual connection");
			}
		} else {
			if (frameType == FrameType.Video) {
				if (getVideoCapturer() != null) {
					if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
						Log.v(tag2, "Video publishFrame: length = " + frame.length + ", config = " + config);
					}
					// The camera itself publishes the video frame, so this only works when the
					// camera set in setCamera also implements IVideoCapturer.
					getVideoCapturer().publishFrame(frame, config);
				}
			} else if (frameType == FrameType.Audio) {
				if (getAudioCapturer() != null) {
					if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON) {
						Log.v(tag2, "Audio publishFrame: length = " + frame.length + ", config = " + config);
					}
					getAudioCapturer().publishFrame(frame, config);
				}
			}
		}
	}
	
	/**
	 * Need to be called BEFORE start().
	 */
	public void setCamera(ICamera camera, IVideoFrameEncoder videoEncoder) {
		mCamera = camera;
		if (getVideoCapturer() != null) {
			getVideoCapturer().setFrameCaptureListener(this);
		}
		mEncodeProcess.setVideoEncoder(videoEncoder);
	}
	
	/**
	 * Need to be called BEFORE start().
	 */
	public void setMicrophone(IMicrophone microphone, IAudioFrameEncoder audioEncoder) {
		mMicrophone = microphone;
		if (getAudioCapturer() != null) {
			getAudioCapturer().setFrameCaptureListener(this);
		}
		mEncodeProcess.setAudioEncoder(audioEncoder);
	}

	public void setLiveStreamListener(LiveStreamListener liveStreamListener) {
		mLiveStreamListener = liveStreamListener;
	}
	
	public ICapturerController getCapturerController() {
		return new LiveStreamManagerInnerProxy.CapturerControllerProxy(
				getVideoController(), getAudioController());
	}

	/**
	 * Casting null gives null, so callers can null-check the result; a non-null camera of the
	 * wrong type throws ClassCastException.
	 */
	protected IVideoCapturer getVideoCapturer() {
		return (IVideoCapturer) mCamera;
	}
	
	protected IAudioCapturer getAudioCapturer() {
		return (IAudioCapturer) mMicrophone;
	}
	
	public IVideoController getVideoController() {
		// A new proxy is built on every call, so it reflects the current camera. The cast throws
		// if the camera is not an IVideoController.
		return  new LiveStreamManagerInnerProxy.VideoControllerProxy(this,
				getVideoCapturer(), (IVideoController) mCamera
				);
	}
	
	public IAudioController getAudioController() {
		return (IAudioController) mMicrophone;
	}

	public ILiveStreamController getSteamController() {
		// Wraps the encoders current at call time; the method name is kept as spelled.
		return new LiveStreamManagerInnerProxy.LiveStreamControllerProxy(
				getVideoEncoder(), getAudioEncoder());
	}

	/**
	 * Used to reinit encoder when camera preview size changed (exchange between front and back camera).
	 */
	protected void resetVideoEncoder() {

	}
	
	public IVideoFrameEncoder getVideoEncoder() {
		return mEncodeProcess.getVideoEncoder();
	}
	
	public IAudioFrameEncoder getAudioEncoder() {
		return mEncodeProcess.getAudioEncoder();
	}
	
	public RtmpStatus getStatus () {
		return mRtmpHandler.getStatus();
	}
	
}
