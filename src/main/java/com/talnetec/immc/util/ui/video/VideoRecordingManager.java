/*
 * Previews the camera on a SurfaceView and records it to an mp4 with MediaRecorder. It listens for
 * the surface coming and going and hands the holder to its CameraManager. The preview runs only
 * while previewWanted is set. While recording, the camera is unlocked for MediaRecorder;
 * releaseRecorder locks it again on every way out. Call dispose when done to stop everything and
 * detach the surface callback.
 */
package com.talnetec.immc.util.ui.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.ixvaren.livestream.util.CameraHelper;

import java.io.IOException;

/**
 * 在 SurfaceView 上预览摄像头并用 MediaRecorder 录像（mp4）
 */
public class VideoRecordingManager implements SurfaceHolder.Callback {
	private final CameraManager cameraManager = new CameraManager();
	private final SurfaceView surfaceView;
	private final Context context;
	private MediaRecorder recorder;
	private boolean recording;
	/**
	 * Remembers that a preview was asked for, so surfaceCreated can start it when the surface
	 * arrives after startCameraPreview.
	 */
	private boolean previewWanted;

	public VideoRecordingManager(SurfaceView surfaceView, Context context) {
		this.surfaceView = surfaceView;
		this.context = context;
		surfaceView.getHolder().addCallback(this);
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public boolean isRecording() {
		return recording;
	}

	public void startCameraPreview() {
		previewWanted = true;
		cameraManager.open();
	}

	public void stopCameraPreview() {
		previewWanted = false;
		// Recording is stopped first, because the recorder uses the camera that is about to be
		// released.
		if (recording) {
			stopRecording();
		}
		cameraManager.release();
	}

	public void switchCamera() {
		// Switching is ignored while recording, since that would release the camera the recorder
		// holds.
		if (!recording) {
			cameraManager.switchCamera();
		}
	}

	/**
	 * 开始把摄像头画面和麦克风声音录到 path；size 为 null 时用摄像头默认的录像尺寸
	 */
	public void startRecording(String path, CameraHelper.MySize size) {
		Camera camera = cameraManager.getCamera();
		if (camera == null || recording) {
			return;
		}
		// The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks it
		// again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs both sources set before setProfile, which sets the output format,
		// encoders and default video size.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setProfile(CamcorderProfile.get(cameraManager.getCameraId(), CamcorderProfile.QUALITY_HIGH));
		if (size != null) {
			// A size given here overrides the profile's video size.
			recorder.setVideoSize(size.getWidth(), size.getHeight());
		}
		recorder.setOutputFile(path);
		recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
			// The flag is set only after start succeeds, so a failed start leaves the manager not
			// recording.
			recording = true;
		} catch (IOException e) {
			// On any failure the recorder is freed and the camera relocked before the error
			// reaches the caller.
			releaseRecorder();
			throw new RuntimeException(e);
		} catch (RuntimeException e) {
			releaseRecorder();
			throw e;
		}
	}

	public void stopRecording() {
		if (!recording) {
			return;
		}
		// The flag is cleared before stop, so even when stop throws, the state reads not recording
		// and the finally block still frees the recorder.
		recording = false;
		try {
			recorder.stop();
		} finally {
			releaseRecorder();
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		Camera camera = cameraManager.getCamera();
		if (camera != null) {
			camera.lock();
		}
	}

	public void dispose() {
		stopCameraPreview();
		// The callback is removed so later surface events no longer reach this manager.
		surfaceView.getHolder().removeCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraManager.setHolder(holder);
		if (previewWanted) {
			cameraManager.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Without a holder, CameraManager.startPreview returns early until a new surface is
		// created.
		cameraManager.setHolder(null);
	}
}
