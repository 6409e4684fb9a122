/*
 * Adds no behaviour to AsyncTask; subclasses supply doInBackground and the callbacks, and the
 * constructor only calls super.
 */
package cn.ixvaren.android.task;

import android.os.AsyncTask;

/**
 * 库与应用中所有异步任务的基类：在 {@link AsyncTask} 之上，onPreExecute 在调用 execute 的线程执行，
 * doInBackground 在后台线程执行，onPostExecute / onCancelled 回到主线程。
 */
public abstract class HackyAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public HackyAsyncTask() {
		super();
	}
}
