/*
 * Owns one android.hardware.Camera at a time. open chooses a camera id if none is chosen yet,
 * opens it and starts the preview once a SurfaceHolder has been given. switchCamera releases the
 * current camera and reopens with the other facing. The holder is set from this package as the
 * surface appears and disappears.
 */
package com.talnetec.immc.util.ui.video;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 管理录像用的摄像头：打开、预览、前后切换、释放
 */
public class CameraManager {
	private Camera camera;
	/**
	 * -1 means no camera has been chosen yet; the chosen id is kept across release, so open
	 * reopens the same camera.
	 */
	private int cameraId = -1;
	private SurfaceHolder holder;

	public boolean hasMultipleCameras() {
		return Camera.getNumberOfCameras() > 1;
	}

	public Camera getCamera() {
		return camera;
	}

	public int getCameraId() {
		return cameraId;
	}

	void setHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	/** 打开摄像头（默认后置），有预览界面时开始预览 */
	public void open() {
		// Calling open again while a camera is open does nothing.
		if (camera != null) {
			return;
		}
		if (cameraId < 0) {
			cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		}
		if (cameraId < 0) {
			return;
		}
		camera = Camera.open(cameraId);
		startPreview();
	}

	void startPreview() {
		// Without a holder this returns quietly; the holder's owner calls it again once the
		// surface exists.
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public void release() {
		if (camera != null) {
			// The preview is stopped before the camera is released.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 切换到另一个朝向的摄像头 */
	public void switchCamera() {
		if (!hasMultipleCameras()) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int facing = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int id = findCamera(facing);
		if (id < 0) {
			return;
		}
		// The old camera is released before the new id is opened.
		release();
		cameraId = id;
		open();
	}

	private static int findCamera(int facing) {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		// If no camera has the wanted facing, camera 0 is used whenever any camera exists, so
		// switching on a device with two back cameras reopens camera 0.
		return count > 0 ? 0 : -1;
	}
}
