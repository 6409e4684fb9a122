package cn.ixvaren.android.utils.image.select;

import java.io.Serializable;

/**
 * 一张可选择的图片。可序列化，以便已选图片列表通过 Intent 传递或以 JSON 保存。
 */
public interface IImage extends Serializable {

	/**
	 * 图片文件的真实路径（用于上传、读取文件）
	 */
	String getRealPath();

	/**
	 * 用于显示（交给 LoadImageUtil）的路径
	 */
	String getDisplayPath();
}
