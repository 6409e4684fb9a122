/*
 * Adds nothing to HackyAsyncTask but fixing its middle type parameter to Void for such local
 * tasks.
 */
package com.talnetec.immc.api.biz.task;

import cn.ixvaren.android.task.HackyAsyncTask;

/**
 * 本地的简单异步任务：不涉及网络与业务异常，只需实现 doInBackground，必要时覆盖 onPreExecute / onPostExecute。
 */
public abstract class EasyLocalTask<Params, Result> extends
		HackyAsyncTask<Params, Void, Result> {

	public EasyLocalTask() {
		super();
	}
}
