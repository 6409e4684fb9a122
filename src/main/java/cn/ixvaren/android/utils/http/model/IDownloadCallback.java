/*
 * Gives a download's caller one DownloadRequestForm at every stage, so progress, result and
 * failure are all read from the same object; a subclass implements the four stage methods.
 */
package cn.ixvaren.android.utils.http.model;

import okhttp3.Call;

/**
 * 下载回调。HttpUtil 在发起请求前把 OkHttp 的 {@link Call} 交给回调（可用于取消下载），
 * 然后依次回调开始、进度、成功或失败；异步下载时回调在 OkHttp 的线程上执行。
 */
public abstract class IDownloadCallback {

	/** 本次下载的请求，可调用 cancel() 取消 */
	protected Call okHttpCall;

	/**
	 * Replaces any earlier call; okHttpCall stays null until this has been called.
	 */
	public void setOkHttpCall(Call okHttpCall) {
		this.okHttpCall = okHttpCall;
	}

	/** 开始下载前 */
	public abstract void onPreDownload(DownloadRequestForm form);

	/** 下载进度更新，form 中带有总大小和已下载大小 */
	public abstract void onProgress(DownloadRequestForm form);

	/** 下载成功，文件已写入 form 的保存文件 */
	public abstract void onDownloadSuccess(DownloadRequestForm form);

	/** 下载失败，原因在 form 的 getDownloadFailureException() 中 */
	public abstract void onDownloadFailure(DownloadRequestForm form);
}
