package com.talnetec.immc.util.ui.video;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 摄像头参数工具
 */
public class CameraHelper {

	/** 一个尺寸（宽、高，像素） */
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
	 * 摄像头支持的录像尺寸，按宽从小到大排列；摄像头不单独给出录像尺寸时用预览尺寸；camera 为 null 时返回 null
	 */
	public static List<MySize> getCameraSupportedVideoSizes(Camera camera) {
		if (camera == null) {
			return null;
		}
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedVideoSizes();
		if (sizes == null) {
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
				return a.width != b.width ? a.width - b.width : a.height - b.height;
			}
		});
		return result;
	}
}
