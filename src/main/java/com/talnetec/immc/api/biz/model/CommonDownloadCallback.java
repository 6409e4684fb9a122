/*
 * Turns download events into UI feedback. Each IDownloadCallback method wraps its
 * DownloadRequestForm in a Message for a Handler on the main looper, so the handleOn* hooks run on
 * the main thread where the ProgressDialog is shown and dismissed. Cancelling the dialog cancels
 * the inherited okHttpCall and sets hasCanceled; after that, success, failure and progress
 * messages are dropped. Subclasses customize the behavior by overriding the protected hooks or
 * init.
 */
package com.talnetec.immc.api.biz.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.io.File;

public class CommonDownloadCallback extends IDownloadCallback {
	protected final static int WHAT_ON_PRE = 1;
	protected final static int WHAT_ON_SUCCESS = 2;
	protected final static int WHAT_ON_FAILURE = 3;
	protected final static int WHAT_ON_PROGRESS = 4;

	protected Context context;
	protected ProgressDialog pd;
	protected Handler handler;
	/**
	 * Passed to the dialog's setCancelable; with false the user cannot trigger the cancel
	 * listener, the only place in this class that sets hasCanceled.
	 */
	protected boolean cancelable;
	protected boolean hasCanceled;

	public CommonDownloadCallback(Context context) {
		this(context, false);
	}

	public CommonDownloadCallback(Context context, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
		// init runs inside the constructor, so an overriding init sees subclass fields still at
		// their defaults.
		init();
	}

	protected void init() {
		pd = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(cancelable);
		pd.setMessage(context.getString(R.string.file_downloading));
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (okHttpCall != null) {
					okHttpCall.cancel();
				}

				hasCanceled = true;
			}
		});

		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				DownloadRequestForm form = (DownloadRequestForm) msg.obj;

				switch (msg.what) {
				case WHAT_ON_PRE:
					handleOnPreDownload(form.getDownloadUrl(),
							form.getDestFile());
					break;
				case WHAT_ON_SUCCESS:
					// Results that arrive after a cancel are logged and dropped, so the dismissed
					// dialog is left alone and no toast appears; the pre-download message has no
					// such check.
					if (hasCanceled) {
						App.Logger.e("DOWNLOAD_CALLBACK",
								"Download call has been canceled!");
						return;
					}
					handleOnDownloadSuccess(form.getDownloadUrl(),
							form.getDestFile());
					break;
				case WHAT_ON_FAILURE:
					if (hasCanceled) {
						App.Logger.e("DOWNLOAD_CALLBACK",
								"Download call has been canceled!");
						return;
					}
					handleOnDownloadFailure(form.getDownloadUrl(),
							form.getDestFile(),
							form.getDownloadFailureException());
					break;
				case WHAT_ON_PROGRESS:
					if (hasCanceled) {
						App.Logger.e("DOWNLOAD_CALLBACK",
								"Download call has been canceled!");
						return;
					}
					handleOnProgress(form.getCurrentDownloadSize(),
							form.getTotalSize());
					break;
				}
			}
		};
	}

	@Override
	public void onPreDownload(DownloadRequestForm form) {
		// obtainMessage takes a pooled Message already targeted at this handler; the form travels
		// as obj and the event kind as what.
		Message msg = handler.obtainMessage();
		msg.obj = form;
		msg.what = WHAT_ON_PRE;
		handler.sendMessage(msg);
	}

	@Override
	public void onDownloadSuccess(DownloadRequestForm form) {
		Message msg = handler.obtainMessage();
		msg.obj = form;
		msg.what = WHAT_ON_SUCCESS;
		handler.sendMessage(msg);
	}

	@Override
	public void onDownloadFailure(DownloadRequestForm form) {
		Message msg = handler.obtainMessage();
		msg.obj = form;
		msg.what = WHAT_ON_FAILURE;
		handler.sendMessage(msg);
	}

	@Override
	public void onProgress(DownloadRequestForm form) {
		Message msg = handler.obtainMessage();
		msg.obj = form;
		msg.what = WHAT_ON_PROGRESS;
		handler.sendMessage(msg);
	}

	protected void handleOnPreDownload(String url, File destFile) {
		pd.show();
	}

	protected void handleOnDownloadSuccess(String url, File destFile) {
		// Checked again here so that a call from a subclass after a cancel also stays silent.
		if (!hasCanceled) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			App.Logger.t(context, R.string.file_download_success);
		}
	}

	protected void handleOnDownloadFailure(String url, File destFile,
			Exception e) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		App.Logger.t(context, R.string.file_download_failure);
	}

	/**
	 * Left empty because the spinner dialog shows no numbers; subclasses override it to report
	 * currentSize against totalSize.
	 */
	protected void handleOnProgress(long currentSize, long totalSize) {

	}
}
