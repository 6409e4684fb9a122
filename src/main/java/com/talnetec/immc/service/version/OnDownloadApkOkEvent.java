/*
 * Event carrying the downloaded APK file, posted by LatestVersionHelper.downLoadApk when a
 * forcible install is requested.
 */
package com.talnetec.immc.service.version;

import java.io.File;

/**
 * 
 * 
 * 安装最新apk事件
 * 
 */
public class OnDownloadApkOkEvent {
	private File apkFile;
	public OnDownloadApkOkEvent(File apkFile) {
		super();
		this.apkFile = apkFile;
	}
	public File getApkFile() {
		return apkFile;
	}
	public void setApkFile(File apkFile) {
		this.apkFile = apkFile;
	}
}
