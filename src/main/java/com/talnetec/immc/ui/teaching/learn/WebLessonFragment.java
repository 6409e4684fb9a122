/*
 * Loads a web lesson into the inherited WebView, choosing the URL from the lesson's type and file
 * extension once the lesson data is ready.
 */
package com.talnetec.immc.ui.teaching.learn;

import com.talnetec.immc.App;

public class WebLessonFragment extends BaseWebLessonFragment {
    private static final String TAG = "WEB_LESSON";

    @Override
    protected void onPostPrepareLessonData() {
        String targetUrl;
        // 类型为3且扩展名是excel时，增加课程id参数
        if (lesson.getType() == 3 && (lesson.getExtension().equals("xls") || lesson.getExtension().equals("xlsx"))) {
            // The course id is appended with no separator, so a browse URL of "a/" and course id 7
            // give "a/7". Extensions are compared case-sensitively.
            targetUrl = lesson.getBrowseUrl() + course.getId();
        }
        // 否则，加载平时的地址
        else {
            targetUrl = lesson.getBrowseUrl();
        }
        App.Logger.e(TAG, targetUrl);
        webView.loadUrl(targetUrl);
    }
}
