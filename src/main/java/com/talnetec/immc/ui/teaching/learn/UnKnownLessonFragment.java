/*
 * Shows a lesson of a type that no other fragment handles. Its single button builds the lesson's
 * download URL from the configured root and the lesson key, then hands it, with the lesson, to
 * LessonFileUtil to open. It loads no content itself, so the post-prepare step is empty.
 */
package com.talnetec.immc.ui.teaching.learn;

import android.view.View;
import android.widget.ImageView;

import cn.ixvaren.android.view.loadingview.impl.LoadingView;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.util.LessonFileUtil;

/**
 * 未知类型的课件，提供文件下载
 */
public class UnKnownLessonFragment extends BaseLearnLessonFragment {

	private ImageView ivLessonFileDownload;

	@Override
	protected LoadingView getPromptView() {
		return (LoadingView) findViewById(R.id.nf_prompt_view);
	}

	@Override
	protected void initViewAndData() {
		ivLessonFileDownload = (ImageView) findViewById(R.id.iv_lesson_file_download);
		ivLessonFileDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileUrl = AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" + lesson.getKey();
				LessonFileUtil.openLessonFile(getActivity(), fileUrl, lesson);
			}
		});
	}

	@Override
	protected void onPostPrepareLessonData() {

	}


	@Override
	protected int getContentViewID() {
		return R.layout.fragment_learning_unknown;
	}

}
