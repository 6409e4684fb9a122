/*
 * Drives an Android camera whose preview is drawn on a SurfaceView. Preview frames, thinned to a
 * minimum interval, go to the frame listener along with the encoding rotation. Encoded data
 * returns through publishFrame, which timestamps it and sends it through the camera base class.
 * The camera opens only once startCapture has been called and the surface exists, whichever
 * happens second. The start, stop, rotate and switch paths share the open camera, the preview size
 * and the rotation.
 */
package cn.ixvaren.livestream.capture.impl;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.capture.FramePackager;
import cn.ixvaren.livestream.capture.IVideoCapturer;
import cn.ixvaren.livestream.capture.IVideoFrameCaptureListener;
import cn.ixvaren.livestream.util.DumpUtil;

import com.smaxe.uv.client.camera.AbstractCamera;

import java.util.List;

public class VideoCapturer extends AbstractCamera implements SurfaceHolder.Callback, Camera.PreviewCallback, IVideoCapturer {

	protected String tag = getClass().getSimpleName();
	
	/**
	 * Ids are flipped between 0 and 1 with 1 - id by switchCameraId and switchCamera.
	 */
	private int mCameraId = 1;
	
	/**
	 * mCameraRotation is the encoding rotation in degrees, sent with every frame. mScreenRotation
	 * is the value matched against the Surface.ROTATION_ constants.
	 */
	private int mScreenRotation, mCameraRotation;
	
	/** 同时用于预览和获取视频帧 */
	private Camera mCamera;
	
	/** 用于展示视频预览 */
	private SurfaceView mSurfaceView;
	
	/** 需要跟随 mSurfaceView */
	private SurfaceHolder mSurfaceHolder;
	
	/** 用于将摄像机获取的帧转为RTMP可处理的类型 */
	private FramePackager mPackager = new FramePackager();
	
	/** 调用了 startCapture() 方法 */
	private boolean mCaptureCalled;
	
	/** 已调用 surfaceCreated() 方法 */
	private boolean mSurfaceCreated;
	
	private IVideoFrameCaptureListener mFrameCaptureListener;
	
	private int mCaptureInterval, // 用于控制丢帧
				mPreviewWidth,
				mPreviewHeight;
	
	private long mLastPreviewTime; // 上次返回的预览帧的时间戳

	@Override
	public VideoCapturer setPreviewSize(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		return this;
	}
	
	@Override
	public int[] getPreviewSize() {
		return new int[] { mPreviewWidth, mPreviewHeight };
	}
	
	/** 捕获帧的间隔时间 (毫秒) */
	public VideoCapturer setCaptureInterval(int captureInterval) {
		mCaptureInterval = captureInterval;
		return this;
	}
	
	@Override
	public void setFrameCaptureListener(IVideoFrameCaptureListener listener) {
		mFrameCaptureListener = listener;
	}
	
	@Override
	public void startCapture() {
		// The flag records the request so surfaceCreated can start the camera later if the surface
		// is not ready yet.
		mCaptureCalled = true;
		if (mSurfaceCreated) {
			doStartCapture();
		}
	}
	
	@Override
	public void stopCapture() {
		// Clearing the flag keeps a later surfaceCreated from reopening the camera.
		mCaptureCalled = false;
		doStopCapture();
	}
	
	@Override
	public void startPreview() {
		doStartPreview();
	}
	
	@Override
	public void stopPreview() {
		doStopPreview();
	}
	
	@Override
	public VideoCapturer setCameraId(int cameraId) {
		mCameraId = cameraId;
		return this;
	}
	
	@Override
	public void switchCameraId() {
		// Only the id changes; an open camera stays as it is until the next capture start.
		setCameraId(1 - mCameraId);
	}

	@Override
	public VideoCapturer setScreenRotation(int rotation) {
		mScreenRotation = rotation;
		return this;
	}

	public VideoCapturer(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;
		mSurfaceView.setVisibility(SurfaceView.VISIBLE);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Registers for surface events, which decide when doStartCapture runs.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public boolean hasMoreCamera() {
		return getCameraCount() > 1;
	}

	@Override
	public boolean switchCamera(int cameraId) {
		if (!hasMoreCamera()) {
			return false;
		}
		if (cameraId != mCameraId) {
			// A negative id means toggle, so id 0 becomes 1. The stop and start close the old
			// camera and open the new one if the surface exists.
			mCameraId = ((cameraId < 0) ? ( 1 - mCameraId ) : cameraId);
			stopCapture();
			startCapture();
		}
		return true;
	}
	
	@Override
	public void rotateCamera(int degree) {
		if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
			Log.i(tag, "rotateCamera " + degree);
		}
		if (mCamera != null) {
			// Preview is stopped around the orientation change. With no open camera, only the
			// stored rotation changes, for the next start.
			doStopPreview();
			mCameraRotation = setCameraDisplayOrientation(mCameraId, mCamera, degree);
			doStartPreview();
		}
		mScreenRotation = degree;
	}

	@Override
	public int[] determinePreviewSize() {
		int[] result;
		Camera c = mCamera;
		// With no open camera, one is opened only to read its sizes and is released in finally
		// even if the query throws. Only this branch stores the chosen size.
		if (mCamera == null) {
			c = Camera.open(mCameraId);
			try {
				result = determinePreviewSize(c);
				if (result != null)
					setPreviewSize(result[0], result[1]);
			} finally {
				c.release();
			}
		} else {
			result = determinePreviewSize(c);
		}

		return result;
	}
	
	@Override
	public int getCameraId() {
		return mCameraId;
	}
	
	@Override
	public int getScreenRotation() {
		return mScreenRotation;
	}
	
	@Override
	public void publishFrame(byte[] data, boolean notMediaData) {
		fireOnVideoData(mPackager.packageRtmpFrame(data, notMediaData));
	}
	
	// =====================================================
	// Begin - implementation Camera.PreviewCallback
	// =====================================================
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if ((data == null) || (data.length == 0)) {
			return;
		}
		
		long curTime = System.currentTimeMillis();
		// Frames arriving under mCaptureInterval ms after the last accepted one are dropped. With
		// 66 ms, frames at t, t+33 and t+66 keep t and t+66.
		if (mLastPreviewTime > 0 && (curTime - mLastPreviewTime) < mCaptureInterval) {
			return; // 若不满足用于控制丢帧
		} else {
			mLastPreviewTime = curTime;
		}
		
		if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
			DumpUtil.echoHex(tag, "onPreviewFrame.data", data);
		}
		// The listener gets the preview buffer in the NV21 format set in doStartPreview, with the
		// encoding rotation.
		mFrameCaptureListener.onFrameCaptured(data, mCameraRotation);
	}

	// =====================================================
	// End - implementation Camera.PreviewCallback
	// =====================================================
	
	// =====================================================
	// Begin - implementation Callback
	// =====================================================
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
			Log.d(tag, "surfaceCreated()");
		}
		mSurfaceCreated = true;
		if (mCaptureCalled) {
			doStartCapture();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera stays open until stopCapture.
		doStopPreview();
	}

	// =====================================================
	// End - implementation Callback
	// =====================================================
	
	private void doStartCapture() {
		// Opening first lets the display orientation be applied to the camera before preview
		// starts.
		doOpenCamera();
		mCameraRotation = setCameraDisplayOrientation(mCameraId, mCamera, mScreenRotation);
		doStartPreview();
	}
	
	private void doStopCapture() {
		doStopPreview();
		doCloseCamera();
	}
	
	private void doOpenCamera() {
		if (mCamera == null) {
			mCamera = Camera.open(mCameraId);
		}
	}
	
	private void doCloseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	private void doStartPreview() {
		if (mCamera != null) {
			// If attaching the surface, setting the parameters or starting the preview throws, the
			// camera is released and mCamera is set to null, so later calls treat it as closed.
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.setPreviewCallback(this); // 此处设置帧预览回调接口
	
				Camera.Parameters m = mCamera.getParameters();
				// The size comes from setPreviewSize or determinePreviewSize. A size the camera
				// rejects makes setParameters throw into the catch below.
				m.setPreviewSize(mPreviewWidth, mPreviewHeight);
				m.setPreviewFormat(ImageFormat.NV21);
				mCamera.setParameters(m);
				
				mCamera.startPreview();
			} catch (Exception e) {
				mCamera.release();
				mCamera = null;
			}
		}
	}
	
	private void doStopPreview() {
		if (mCamera != null) {
			// The callback is removed first so no frame reaches the listener after stopping.
			// stopPreview errors are swallowed so stopping always completes.
			mCamera.setPreviewCallback(null);
			try {
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				// ignore
			}
		}
	}
	
	public int setCameraDisplayOrientation(int cameraId, Camera camera, int displayRotation) {
		if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
			Log.i(tag, "setCameraDisplayOrientation displayRotation = " + displayRotation);
		}
		
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		// Any value other than the four Surface.ROTATION_ constants leaves degrees at 0.
		switch (displayRotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
			Log.v(tag, "setCameraDisplayOrientation degrees = " + degrees);
			Log.v("CameraHelper", "setCameraDisplayOrientation info.orientation = " + info.orientation);
		}

		int camRotationDegree;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera example: sensor 270 and display 90 give (270+90)%360 = 0, then
			// (360-0)%360 = 0.
			camRotationDegree = (info.orientation  + degrees) % 360;
			camRotationDegree = (360 - camRotationDegree) % 360;  // compensate the mirror
		} else { // back-facing
			// Back camera example: sensor 90 and display 90 give (90-90+360)%360 = 0.
			camRotationDegree = (info.orientation - degrees + 360) % 360;
		}
		if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
			Log.v(tag, "setCameraDisplayOrientation camRotationDegree = " + camRotationDegree);
		}
		// A null camera still yields the computed rotation.
		if (camera != null) {
			camera.setDisplayOrientation(camRotationDegree);
		}
		
		// 前置摄像头在屏幕方向为0或180时，编码角度再旋转180度
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && (displayRotation % 2 == 0)) {
			// The parity test works on the Surface constant, since ROTATION_0 and ROTATION_180 are
			// 0 and 2. For example, 90 becomes 270.
			camRotationDegree = (camRotationDegree + 180) % 360;
		}
		if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
			Log.v(tag, "setCameraDisplayOrientation encodeRotation = " + camRotationDegree);
		}
		
		// Only the display orientation receives the value before this adjustment; the caller gets
		// the encoding rotation.
		return camRotationDegree;
	}
	
	public static int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	/** 选取摄像头支持的第一个高度不小于480的预览尺寸（同高度时取最宽的） */
	public static int[] determinePreviewSize(Camera camera) {
		// For a list of 640x480, 1280x720 and 720x480, 640x480 is taken first and then replaced by
		// 720x480. 1280x720 is ignored because its height differs.
		int minWidth = 0, minHeight = 0;

		if (camera != null) {
			final int TARGET_SIZE = 480;

			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> supPreviewList = parameters.getSupportedPreviewSizes();

			Camera.Size size0 = null;
			for (Camera.Size size : supPreviewList) {
				if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
					Log.d(VideoCapturer.class.getSimpleName(), "Size " + size.width + " x " + size.height);
				}

				if (size.height < TARGET_SIZE) {
					continue;
				}

				if (size0 == null
						|| (size.height == size0.height && size.width > size0.width)) {
					minWidth = size.width;
					minHeight = size.height;
					size0 = size;
				}
			}
			if (LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
				Log.i(VideoCapturer.class.getSimpleName(), "Selected size " + minWidth + " x " + minHeight);
			}
		}

		int[] result;
		// Zero width and height mean no camera or no size at least 480 tall, so null is returned
		// and determinePreviewSize() keeps the stored size.
		if (minWidth == 0 && minHeight == 0) {
			result = null;
		} else {
			result = new int[] { minWidth, minHeight };
		}

		return result;
	}
}
