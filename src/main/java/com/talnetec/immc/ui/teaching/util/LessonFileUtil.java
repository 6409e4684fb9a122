/*
 * Opens a lesson's attached file in another app, first downloading it into the "teaching" folder
 * of the app cache when no non-empty local copy exists. The cached name joins the MD5 of the
 * lesson id with the cleaned title and extension, so repeat calls for one lesson reuse one file. A
 * download starts only after the user confirms the prompt, and the success callback then opens the
 * file.
 */
package com.talnetec.immc.ui.teaching.util;

import android.content.Context;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.java.utils.MD5Util;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.model.CommonDownloadCallback;
import com.talnetec.immc.ui.teaching.model.TLesson1;

import java.io.File;

public class LessonFileUtil {

	public static void openLessonFile(final Context context,
			final String fileUrl, TLesson1 lesson) {
		if (fileUrl == null) {
			App.Logger.t(context, R.string.open_document_error);
			return;
		}

		// Example: a title of "a/b" with extension "pdf" gives "<md5>_a_b.pdf". A null title or
		// extension becomes the text "null" through string concatenation.
		String fileName = MD5Util.MD5(lesson.getId()) + "_"
				+ toFileNamePart(lesson.getTitle()) + "."
				+ toFileNamePart(lesson.getExtension());
		final File file = new File(StorageUtil.getChildDirOfAppRootCache("teaching"),
				fileName);
		// A zero-length file counts as missing, so an empty file left by an earlier download is
		// fetched again.
		if (!file.exists() || !file.isFile() || file.length() == 0) {
			new PromptOkCancel(context) {
				@Override
				protected void onOk() {
					try {
						HttpUtil.downloadAsync(
								new DownloadRequestForm(fileUrl, file),
								new CommonDownloadCallback(context, true) {
									@Override
									protected void handleOnDownloadSuccess(
											String url, File destFile) {
										super.handleOnDownloadSuccess(fileUrl, destFile);
										FileUtil.openFileByOtherApps(context, file);
									}
								});
					} catch (Exception e) {
						App.Logger.t(context, R.string.file_download_failure);
					}
				}
			}.show(R.string.download, lesson.getTitle() + "."
					+ lesson.getExtension());
		} else {
			FileUtil.openFileByOtherApps(context, file); // 调用系统其他应用打开该文件
		}
	}

	/**
	 * Separators are replaced so the title cannot add directory levels under the cache folder.
	 */
	private static String toFileNamePart(String part) {
		if (part == null) {
			return null;
		}
		return part.replace('/', '_').replace('\\', '_')
				.replace(File.separatorChar, '_');
	}
}
