/*
 * Async task base that owns a progress dialog for the task's lifetime: the constructor builds and
 * configures it, onPreExecute shows it and onPostExecute dismisses it. Cancelling the dialog
 * cancels the task, sets mTaskCancelled for subclasses to check and calls the onTaskCancelled
 * hook.
 */
package com.talnetec.immc.api.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ixvaren.android.task.HackyAsyncTask;

public abstract class ProgressTask<Params, Progress, Result> extends
		HackyAsyncTask<Params, Integer, Result> {

	protected Context context;
	protected String progressMessage;
	protected int progressTitle;
	protected ProgressDialog progressDialog;
	protected boolean mTaskCancelled = false;
	protected boolean cancelable = true;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param progressStyle
	 *            进度对话框风格
	 * @param progressMessage
	 *            进度对话框消息文本
	 * @param progressTitle
	 *            进度对话框标题文本
	 * @param cancelable
	 *            用户是否可以取消任务
	 */
	public ProgressTask(Context context, int progressStyle,
			String progressMessage, int progressTitle, boolean cancelable) {
		this.context = context;
		this.progressMessage = progressMessage;
		this.progressTitle = progressTitle;
		this.cancelable = cancelable;

		// The dialog is built during construction with the given context, so the constructor must
		// run where a dialog can be created.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(this.cancelable);
		progressDialog.setProgressStyle(progressStyle);
		progressDialog.setMessage(progressMessage);
		// Zero or negative title ids leave the dialog untitled.
		if (progressTitle > 0)
			progressDialog.setTitle(progressTitle);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) requests interruption of the background work. The flag then lets
				// subclass callbacks tell that the user cancelled.
				cancel(true);
				mTaskCancelled = true;
				onTaskCancelled();
			}
		});
	}

	public ProgressTask(Context context, int progressStyle, int messageId,
			int titleId, boolean cancelable) {
		// Resolves the message resource at once through the context, then delegates to the string
		// constructor.
		this(context, progressStyle, context.getString(messageId),
				titleId, cancelable);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		
		if(mTaskCancelled){
			
		}
		
		
	}

	/**
	 * Empty hook invoked from the dialog's cancel listener right after the user cancels; override
	 * it to react.
	 */
	protected void onTaskCancelled() {
	}
}
