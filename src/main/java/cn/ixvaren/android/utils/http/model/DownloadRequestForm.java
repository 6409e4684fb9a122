/*
 * Mutable record of one download: the constructor fixes the URL and target file, and the size and
 * failure fields are written through setters while the transfer proceeds and read back by the
 * caller.
 */
package cn.ixvaren.android.utils.http.model;

import java.io.File;

/**
 * 一次下载的请求与进度：下载地址、保存文件，以及下载过程中由 HttpUtil 填入的总大小、已下载大小和失败原因。
 */
public class DownloadRequestForm {
	/** 下载地址 */
	private String downloadUrl;
	/** 保存到的文件 */
	private File destFile;
	/** 总字节数，服务器未给出长度时为 -1 */
	private long totalSize;
	/** 已下载的字节数 */
	private long currentDownloadSize;
	/** 下载失败的原因 */
	private Exception downloadFailureException;

	/**
	 * Until the setters run, both sizes are 0 and the failure is null, so a caller cannot tell an
	 * unset total from a total that was set to 0.
	 */
	public DownloadRequestForm(String downloadUrl, File destFile) {
		this.downloadUrl = downloadUrl;
		this.destFile = destFile;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public File getDestFile() {
		return destFile;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCurrentDownloadSize() {
		return currentDownloadSize;
	}

	public void setCurrentDownloadSize(long currentDownloadSize) {
		this.currentDownloadSize = currentDownloadSize;
	}

	public Exception getDownloadFailureException() {
		return downloadFailureException;
	}

	public void setDownloadFailureException(Exception downloadFailureException) {
		this.downloadFailureException = downloadFailureException;
	}
}
