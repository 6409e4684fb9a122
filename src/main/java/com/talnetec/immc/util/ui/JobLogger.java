/*
 * Sends the job queue's CustomLogger calls to App.Logger, tagging every message with the tag given
 * to the constructor.
 */
package com.talnetec.immc.util.ui;

import com.path.android.jobqueue.log.CustomLogger;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;

/**
 * 任务队列的日志，以队列的标签输出到App.Logger（仅调试模式）
 */
public class JobLogger implements CustomLogger {
	private String tag;

	public JobLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public boolean isDebugEnabled() {
		// Debug output is reported as enabled exactly when AppConfig.DEBUG_MODE is true.
		return AppConfig.DEBUG_MODE;
	}

	@Override
	public void d(String text, Object... args) {
		// text is a String.format pattern, filled with args before it is logged.
		App.Logger.d(tag, String.format(text, args));
	}

	@Override
	public void e(Throwable t, String text, Object... args) {
		App.Logger.e(tag, String.format(text, args), t);
	}

	@Override
	public void e(String text, Object... args) {
		App.Logger.e(tag, String.format(text, args));
	}
}
