/*
 * Checks storage state, opens local files through ACTION_VIEW intents with file URIs, and maps
 * file extensions to MIME types. browseFile calls mimeType(File), which takes the extension and
 * passes it to mimeType(String), so unknown types fall back to the wildcard.
 */
package com.talnetec.immc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;

import java.io.File;
import java.util.Locale;

public class NetworkFileUtil {
	/**
	 * 判断外部存储卡是否正确挂载了
	 * 
	 * @return
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 安装一个APK应用
	 * 
	 * @param context
	 * @param file
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a Context that is not an Activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 打开一个文件
	 * 
	 * @param context
	 * @param file
	 */
	public static void browseFile(Context context, File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		// 获取文件file的MIME类型
		String type = mimeType(file);
		// 设置intent的data和Type属性。
		intent.setDataAndType( /* uri */Uri.fromFile(file), type);

		try {
			context.startActivity(intent); // 没有能打开该类型文件的应用时会报错
		} catch (Exception e) {
			// startActivity throws when no app handles the type, and the user sees a prompt
			// instead of a crash.
			new PromptOk(context).show(R.string.prompt,
					R.string.no_app_to_open_file, R.string.i_see);
		}
	}

	/**
	 * 根据文件的最后扩展名获取mime类型
	 * 
	 * @param ext
	 *            不带点的扩展名，小写，如png、txt等，若ext为空或没有对应类型，将返回通配类型
	 */
	public static String mimeType(String ext) {
		// Matching is exact and case-sensitive, so "TXT" or an unknown extension such as "pdf"
		// returns this wildcard.
		String type = "*/*";// 定义一个类型字符串

		if (StringUtil.isEmpty(ext))
			return type;

		if (ext.equals("txt"))
			type = "text/plain";
		else if (ext.equals("zip"))
			type = "application/x-zip-compressed";
		else if (ext.equals("ppt"))
			type = "application/vnd.ms-powerpoint";
		else if (ext.equals("pptx"))
			type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		else if (ext.equals("jar"))
			type = "application/java-archive";
		else if (ext.equals("html"))
			type = "text/html";

		else if (ext.equals("xls"))
			type = "application/vnd.ms-excel";
		else if (ext.equals("xlsx"))
			type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		else if (ext.equals("doc"))
			type = "application/msword";
		else if (ext.equals("docx"))
			type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

		return type;
	}

	/** 获取文件mime类型 */
	public static String mimeType(File f) {
		String type;
		String fileName = f.getName();// 文件名
		String ext;// 扩展名

		// 获取后缀名前的分隔符"."在fileName中的位置。
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex == -1) {
			type = mimeType("");
		} else {
			/* 获取文件的后缀名 */
			ext = fileName.substring(dotIndex + 1).toLowerCase(Locale.US);
			type = mimeType(ext);
		}

		return type;
	}

}
