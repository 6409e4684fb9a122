/*
 * Wraps a file path as a selectable image: getRealPath gives the path as stored, and
 * getDisplayPath gives the file-scheme form used for loading.
 */
package cn.ixvaren.android.utils.image.select.impl;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;

/**
 * 本机上的一张图片。两个 LocalImage 路径相同即相等，因此重新查询出的同一张图片能在已选列表中找到。
 */
public class LocalImage implements IImage {

	private static final long serialVersionUID = -3383214829637398437L;

	/** 图片文件的绝对路径 */
	private String realPath;

	public LocalImage(String realPath) {
		this.realPath = realPath;
	}

	@Override
	public String getRealPath() {
		return realPath;
	}

	/**
	 * 带 file:// 前缀的路径，例如 /sdcard/DCIM/Camera/a.jpg 得到 file:///sdcard/DCIM/Camera/a.jpg
	 */
	@Override
	public String getDisplayPath() {
		return LoadImageUtil.PREFIX_FILE + realPath;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LocalImage)) {
			return false;
		}
		LocalImage other = (LocalImage) o;
		// Compares paths null-safely, so two instances with null paths are equal; it agrees with
		// hashCode, which allows use in hash sets and maps.
		return realPath == null ? other.realPath == null : realPath.equals(other.realPath);
	}

	@Override
	public int hashCode() {
		return realPath == null ? 0 : realPath.hashCode();
	}
}
