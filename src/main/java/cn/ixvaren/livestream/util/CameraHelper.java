/*
 * Camera lookups on the legacy android.hardware.Camera API: picking the default camera id, and
 * listing a camera's sizes as MySize values sorted by area so a caller can choose from the
 * smallest upward.
 */
package cn.ixvaren.livestream.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraHelper {

	/**
	 * A width x height pair, not tied to an open camera as Camera.Size is.
	 */
	public static class MySize {
		private final int width;
		private final int height;

		public MySize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * The back camera if there is one, else the first camera.
	 */
	public static int getDefaultCameraID() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		// One CameraInfo is refilled for each id; the first back-facing camera wins, and 0 is
		// returned even when the device reports no cameras at all.
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The video sizes the camera supports (its preview sizes when it names none), smallest first;
	 * null without a camera.
	 */
	public static List<MySize> getCameraSupportedVideoSizes(Camera camera) {
		if (camera == null) {
			return null;
		}
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedVideoSizes();
		if (sizes == null) {
			// A camera that keeps no separate video sizes reports null here, so its preview sizes
			// stand in.
			sizes = params.getSupportedPreviewSizes();
		}
		if (sizes == null) {
			return null;
		}
		List<MySize> result = new ArrayList<MySize>();
		for (Camera.Size s : sizes) {
			result.add(new MySize(s.width, s.height));
		}
		Collections.sort(result, new Comparator<MySize>() {
			@Override
			public int compare(MySize a, MySize b) {
				// Orders by pixel area, e.g. 640x480 (307200) comes before 1280x720 (921600); the
				// sort is stable, so sizes of equal area keep the camera's order.
				return a.getWidth() * a.getHeight() - b.getWidth() * b.getHeight();
			}
		});
		return result;
	}
}
