/*
 * Service that fetches the latest version description once, when it is created, and then stops
 * itself. onCreate starts a background BizDataAsyncTask that calls BaseBiz.getVersionDescription
 * and parses the text through LatestVersionHelper. The task also caches the raw text as
 * version_immu.txt in the app cache dir. The service cannot be bound, and onStartCommand only
 * returns START_NOT_STICKY, so later start requests do not trigger another check.
 */
package com.talnetec.immc.service.version;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.BaseBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.VersionDescription;

import java.io.File;

/**
 *
 * 进行 版本更新检测
 *
 *
 */
public class CheckVersionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("CHECK_VERSION _IN_SERVICE", "ONCREATE");
		getVesrionDescription();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	/**
	 * 获取最新版本信息
	 */
	private void getVesrionDescription() {
		new BizDataAsyncTask<VersionDescription>(true) {

			@Override
			protected VersionDescription doExecute() throws ZYException,
					BizFailure
			{
				VersionDescription versionDescription = null;
				String description = BaseBiz.getVersionDescription();
				System.out.println("CHECK_VERSION _IN_SERVICE=" + description);
				try {
					versionDescription = LatestVersionHelper
							.parseVersionDescriptionString(description);
					// The file is written only after parsing succeeds; a parse failure skips the
					// save and the task returns null.
					FileUtil.saveToFile(StorageUtil.getAppRootCacheDir().getAbsolutePath()+ File.separator+"version_immu.txt", description);
				} catch (Exception e) {
					System.out.println("CHECK_VERSION _IN_SERVICE_ERROR=" + description);
				}
				return versionDescription;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Runs after the task ends whatever its outcome, so the service never outlives one
				// check.
				CheckVersionService.this.stopSelf();
			}

			@Override
			protected void onExecuteSucceeded(VersionDescription result) {
			}
		}.execute();
	}
}
