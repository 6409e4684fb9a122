/*
 * Runs a file transfer in the background behind a spinner progress dialog and turns the outcome
 * into UI-thread callbacks. doInBackground calls the subclass's doExecute and stores the result or
 * the caught ZYException or BizFailure in fields. onPostExecute then calls onExecuteSucceeded or a
 * network, timeout, general-exception or business-failure handler, unless the user cancelled the
 * dialog. The non-success handlers show a Toast by default and can be overridden. When the task
 * starts, the dialog's message text is restyled by reflection.
 */
package com.talnetec.immc.api.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.ReflectUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

public abstract class FileTransferProgressTask<Result> extends
		ProgressTask<Void, Void, Boolean> {

	private static final String LOG_TAG = "FileTransferProgressTask";
	/**
	 * These three fields carry the background outcome to onPostExecute; one run sets at most one
	 * of them.
	 */
	private Result mResult;
	private ZYException mException;
	private BizFailure mFailure;

	public FileTransferProgressTask(Context context, String progressMessage) {
		// A title of 0 leaves the dialog untitled, because ProgressTask sets the title only when
		// it is positive.
		this(context, progressMessage, 0);
	}

	public FileTransferProgressTask(Context context, String progressMessage,
			int progressTitle) {
		super(context, ProgressDialog.STYLE_SPINNER, progressMessage,
				progressTitle, true);
	}

	public FileTransferProgressTask(Context context, int messageId,
			int titleId) {
		super(context, ProgressDialog.STYLE_SPINNER, messageId,
				titleId, true);
	}
	
	public FileTransferProgressTask(Context context, String progressMessage,
			int progressTitle, boolean cancelable) {
		super(context, ProgressDialog.STYLE_SPINNER, progressMessage,
				progressTitle, cancelable);
	}

	public FileTransferProgressTask(Context context, int messageId,
			int titleId, boolean cancelable) {
		super(context, ProgressDialog.STYLE_SPINNER, messageId,
				titleId, cancelable);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs after super.onPreExecute has shown the dialog, so its message view can be found.
		setProgressStyle();
	}

	/**
	 * Looks up the platform's internal message view id by reflection and makes the dialog text
	 * gray at size 20. If the class or field is missing, the error is only logged and the default
	 * style stays.
	 */
	protected void setProgressStyle() {
		try {
			Class<?> androidInternalRIdClass = ReflectUtil.getInnerClass(
					Class.forName("com.android.internal.R"), "id");

			if (androidInternalRIdClass != null) {
				View view = progressDialog.getWindow().getDecorView();

				// 进度文本
				Integer messageId = (Integer) ReflectUtil.getFieldValue(
						androidInternalRIdClass, "message");
				TextView progressNumber = (TextView) view
						.findViewById(messageId);
				progressNumber.setTextColor(Color.GRAY);
				progressNumber.setTextSize(20);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Reflect progress number format resource failed", e);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Exceptions other than ZYException or BizFailure are not caught here and escape
			// doInBackground.
			mResult = doExecute();
			return true;
		} catch (ZYException e) {
			mException = e;
		} catch (BizFailure e) {
			mFailure = e;
		}

		return false;
	}

	protected abstract Result doExecute() throws ZYException, BizFailure;

	@Override
	protected void onPostExecute(Boolean result) {
		// The parent dismisses the dialog first; after a user cancel, no outcome handler runs.
		super.onPostExecute(result);

		if (!mTaskCancelled) {
			if (result) // 执行成功
				onExecuteSucceeded(mResult);
			else {
				// 不同类型的异常对应不同的通知消息
				if (mException instanceof NetWorkNotAvailableException) {
					onNetworkNotAvailable();
				} else if (mException instanceof OperationTimeOutException) {
					onOperationTimeout();
				} else if (mException != null) {
					onExecuteException(mException);
				}

				if (mFailure != null)
					onExecuteFailure(mFailure);
			}
		}
	}

	/**
	 * 处理执行成功
	 * 
	 * @param result
	 */
	protected abstract void onExecuteSucceeded(Result result);

	/**
	 * 处理网络不可用
	 */
	protected void onNetworkNotAvailable() {
		Toast.makeText(App.getAppContext(),
				R.string.network_not_available, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 处理一般异常
	 * 
	 * @param exception
	 */
	protected void onExecuteException(ZYException exception) {
		Toast.makeText(App.getAppContext(),
				R.string.msg_file_transfer_exception,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理操作超时
	 */
	protected void onOperationTimeout() {
		Toast.makeText(App.getAppContext(),
				R.string.msg_opreation_timeout, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 处理业务失败
	 * 
	 * @param failure
	 */
	protected void onExecuteFailure(BizFailure failure) {
		// A failure without a message falls back to a fixed resource text.
		if (failure.getMessage() != null)
			Toast.makeText(App.getAppContext(), failure.getMessage(),
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(App.getAppContext(),
					R.string.msg_file_may_be_deleted,
					Toast.LENGTH_SHORT).show();
	}
}
