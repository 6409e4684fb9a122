/*
 * Probes the device once and returns a snapshot of what live streaming can use: the active network
 * type, a camera id and preview size for each facing, and whether the microphone can record. Each
 * camera is opened in turn to measure its preview size, its facing is read afterwards, and it is
 * released before the next one is tried. The mic test starts a short recording and releases the
 * recorder whatever happens. Setters are public, so the snapshot can be changed after the check.
 */
package cn.ixvaren.livestream;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.ixvaren.livestream.capture.impl.AudioCapturer;
import cn.ixvaren.livestream.capture.impl.VideoCapturer;

/**
 * Detect all the resources and conditions of current devices.
 * such as network connection, camera availability, mic availability, and so on.
 */
public class LiveStreamEnv {

	private static final String tag = "LiveStreamEnv";
	
	public interface CheckEnvironmentCallback {
		void onCheckEnvironment(LiveStreamEnv env);
	}
	
	public enum NetworkType {
		Wifi,
		Phone,
		None;
	}
	
	/**
	 * Defaults stand for "not found": None when there is no active network or it is neither wifi
	 * nor mobile, and -1 when no camera of that facing opened.
	 */
	private NetworkType mNetworkType = NetworkType.None;
	private int mFrontCameraId = -1;
	private int mBackCameraId = -1;
	private int[] mFrontPreviewSize;
	private int[] mBackPreviewSize;
	private boolean mMicAvailable;

	public static LiveStreamEnv checkEnvironment(Context context) {
		
		LiveStreamEnv env = new LiveStreamEnv();
		
		// Test network
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();  
		if (netInfo != null) {  
		    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
		        env.setNetworkType(NetworkType.Wifi);  
		    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		    	env.setNetworkType(NetworkType.Phone);
		    }
		}
		
		// Detecting camera
		int camerasCnt = Camera.getNumberOfCameras();
		// One CameraInfo is reused for every camera, because getCameraInfo overwrites all of its
		// fields.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < camerasCnt; i++) {
			try {
				// A camera that is busy or broken throws here; the outer catch logs it and moves
				// on. If two cameras share a facing, the later index overwrites the earlier one.
				Camera camera = Camera.open(i);  // attempt to get a Camera instance
				int[] previewSize;
				try {
					previewSize = VideoCapturer.determinePreviewSize(camera);
				} finally {
					// The release sits in finally so the camera is freed even when measuring
					// fails; the exception still reaches the outer catch, so that camera is not
					// recorded.
					camera.release();
				}
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					env.setBackCameraId(i);
					env.setBackPreviewSize(previewSize);
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					env.setFrontCameraId(i);
					env.setFrontPreviewSize(previewSize);
				}
			} catch (Throwable e) {
				Log.e(tag, "Test camera failed, cameraId = " + i, e);
			}
		}
		
		// Detecting mic
		int bufferSize = AudioRecord.getMinBufferSize(44100, AudioCapturer.CHANNEL_CONFIG, AudioCapturer.AUDIO_FORMAT);
		// The mic counts as available only if the recorder really reaches the RECORDING state
		// after startRecording, not merely if construction succeeds.
		AudioRecord audioRecord = new AudioRecord(AudioCapturer.AUDIO_SOURCE, 44100,
				AudioCapturer.CHANNEL_CONFIG, AudioCapturer.AUDIO_FORMAT, bufferSize);
		try {
			audioRecord.startRecording();
		    if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
			    env.setMicAvailable(true);
		    }
		} catch (Throwable e) {
			Log.e(tag, "Test mic failed", e);
		} finally {
			// stop() throws on an AudioRecord that failed to initialize
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
			audioRecord.release();
		}
		
		return env;
	}
	
	public NetworkType getNetworkType() {
		return mNetworkType;
	}
	
	public boolean isNetworkAvailable() {
		// The null check is needed because setNetworkType accepts null.
		return mNetworkType != null && mNetworkType != NetworkType.None;
	}
	
	public int getFrontCameraId() {
		return mFrontCameraId;
	}

	public int getBackCameraId() {
		return mBackCameraId;
	}
	
	public int[] getFrontPreviewSize() {
		return mFrontPreviewSize;
	}

	public int[] getBackPreviewSize() {
		return mBackPreviewSize;
	}
	
	public boolean isCameraAvailable() {
		return isFrontCameraAvailable() || isBackCameraAvailable();
	}
	
	public boolean isFrontCameraAvailable() {
		// Any id of 0 or more is a real camera index, so -1 marks a missing camera.
		return mFrontCameraId > -1;
	}
	
	public boolean isBackCameraAvailable() {
		return mBackCameraId > -1;
	}
	
	public boolean isMicAvailable() {
		return mMicAvailable;
	}

	public void setNetworkType(NetworkType networkType) {
		this.mNetworkType = networkType;
	}
	
	public void setFrontCameraId(int frontCameraId) {
		this.mFrontCameraId = frontCameraId;
	}

	public void setBackCameraId(int backCameraId) {
		this.mBackCameraId = backCameraId;
	}
	
	public void setFrontPreviewSize(int[] frontPreviewSize) {
		this.mFrontPreviewSize = frontPreviewSize;
	}

	public void setBackPreviewSize(int[] backPreviewSize) {
		this.mBackPreviewSize = backPreviewSize;
	}
	
	public void setMicAvailable(boolean micAvailable) {
		this.mMicAvailable = micAvailable;
	}
	
}
