/*
 * File helpers built around getExtension. The type checks and icon choice compare its lowercase,
 * dot-free result against fixed extension lists, and openFileByOtherApps passes it to MimeTypeMap.
 * readBytes is the shared byte reader used by readFileContentAsString and by Compress. The read
 * and write helpers close their stream in finally blocks and let IOException reach the caller.
 */
package cn.ixvaren.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.ixvaren.R;
import cn.ixvaren.java.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具类：按扩展名判断文件类型、读写文本文件、删除目录、用其他应用打开文件。
 */
public class FileUtil {

	private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO_EXTS = Arrays.asList("avi", "rmvb", "rm", "asf", "divx", "mpg",
			"mpeg", "mpe", "wmv", "mp4", "mkv", "vob", "m4v", "mov", "flv", "3gp");
	private static final List<String> AUDIO_EXTS = Arrays.asList("mp3", "amr", "wav", "ogg", "aac", "m4a",
			"wma", "flac");
	/** 可以在线浏览的文档 */
	private static final List<String> ONLINE_EXTS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx",
			"pdf");

	/**
	 * 文件名的扩展名（不带点，小写）；没有扩展名时为空字符串
	 */
	private static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		// lastIndexOf means only the final suffix counts, so "a.tar.gz" gives "gz"; a trailing
		// dot, as in "name.", yields no extension.
		int dotIndex = fileName.lastIndexOf('.');
		if (dotIndex == -1 || dotIndex == fileName.length() - 1) {
			return "";
		}
		// Locale.US keeps lowercasing independent of the device language, so "PHOTO.JPG" still
		// matches "jpg".
		return fileName.substring(dotIndex + 1).toLowerCase(Locale.US);
	}

	/**
	 * 是否是可在线浏览的文档（Office 文档与 pdf）
	 */
	public static boolean isSupportOpenOnline(String fileName) {
		return ONLINE_EXTS.contains(getExtension(fileName));
	}

	/**
	 * 是否是可以播放的视频
	 */
	public static boolean isSupportPlay(String fileName) {
		return VIDEO_EXTS.contains(getExtension(fileName));
	}

	/**
	 * 是否是可以浏览的图片
	 */
	public static boolean isSupportImage(String fileName) {
		return IMAGE_EXTS.contains(getExtension(fileName));
	}

	/**
	 * 按文件名的扩展名取文件类型图标
	 */
	public static int getFileTypeIcon(String fileName) {
		// The list checks come first; the later branches also cover types such as wps, csv, txt
		// and archives that appear in no list, so they get an icon but fail every isSupport check.
		String ext = getExtension(fileName);
		if (IMAGE_EXTS.contains(ext)) {
			return R.drawable.zylib_file_type_image;
		} else if (VIDEO_EXTS.contains(ext)) {
			return R.drawable.zylib_file_type_video;
		} else if (AUDIO_EXTS.contains(ext)) {
			return R.drawable.zylib_file_type_audio;
		} else if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
			return R.drawable.zylib_file_type_doc;
		} else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("csv")) {
			return R.drawable.zylib_file_type_xls;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			return R.drawable.zylib_file_type_ppt;
		} else if (ext.equals("pdf")) {
			return R.drawable.zylib_file_type_pdf;
		} else if (ext.equals("txt")) {
			return R.drawable.zylib_file_type_txt;
		} else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("tar")
				|| ext.equals("gz")) {
			return R.drawable.zylib_file_type_zip;
		}
		return R.drawable.zylib_file_type_default;
	}

	/**
	 * 文件大小的显示文本，例如 1536 得到 "1.5KB"
	 */
	public static String getFileSizeString(long size) {
		return StringUtil.getFileSize(size);
	}

	/**
	 * 文件存在且是普通文件
	 */
	public static boolean isFileExists(File file) {
		return file != null && file.exists() && file.isFile();
	}

	/**
	 * 删除目录下的所有文件和子目录
	 *
	 * @param deleteSelf 是否连目录本身一起删除
	 */
	public static void deleteDir(File dir, boolean deleteSelf) {
		// listFiles returns null when dir is not a directory or cannot be read, and nothing inside
		// it is deleted then.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Subdirectories are emptied first because File.delete removes only empty
					// directories; the results of delete are not checked.
					deleteDir(child, true);
				} else {
					child.delete();
				}
			}
		}
		if (deleteSelf) {
			dir.delete();
		}
	}

	/**
	 * 以 UTF-8 读出文本文件的全部内容；文件不存在时返回 null
	 */
	public static String readFileContentAsString(String filePath) throws IOException {
		File file = new File(filePath);
		// isFile is false for directories too, so a directory path also returns null instead of
		// throwing.
		if (!file.isFile()) {
			return null;
		}
		return new String(readBytes(file), "UTF-8");
	}

	/**
	 * 读出文件的全部字节
	 */
	static byte[] readBytes(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * 以 UTF-8 把文本写入文件（覆盖原有内容），需要时创建上级目录
	 */
	public static void saveToFile(String filePath, String content) throws IOException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		// mkdirs creates every missing ancestor; its result is not checked, so a failure shows up
		// as the FileOutputStream exception.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(content.getBytes("UTF-8"));
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * 用系统中能打开该类型文件的应用打开文件；没有这样的应用时提示
	 */
	public static void openFileByOtherApps(Context context, File file) {
		// An empty or unknown extension gives a null MIME type, which is replaced by the wildcard
		// so that any viewer may offer itself.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertUtil.t(context, R.string.not_install_about_app);
		}
	}
}
