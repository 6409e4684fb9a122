/*
 * Process-wide singleton that checks the server for a newer app version and downloads the new APK.
 * checkVersion fetches and parses the version description in the background and compares its
 * version code with the installed one; if the server's code is higher, it opens
 * LatestVersionActivity. downLoadApk writes the APK to the cache dir, updates a progress
 * notification and posts ProcessEvent steps over EventBus. When the download finishes, it either
 * installs the APK or posts OnDownloadApkOkEvent. checkVersion returns early while
 * isCheckingVersion or isDownloadingApk is set.
 */
package com.talnetec.immc.service.version;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.MathUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.BaseBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.jobs.event.OnDownloadApkNgEvent;
import com.talnetec.immc.model.VersionDescription;
import com.talnetec.immc.ui.my.LatestVersionActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 *
 * 最新版本帮助类
 * 
 */
@SuppressWarnings("deprecation")
public class LatestVersionHelper {
	/**
	 * Created on the first getInstance call with the Context passed then; Context arguments on
	 * later calls are ignored.
	 */
	private static LatestVersionHelper instance;
	private Context context;

	// 是否正在监测最新版本信息
	private boolean isCheckingVersion;
	// 是否处于下载最新apk的状态
	private boolean isDownloadingApk;

	private NotificationManager notificationManager;

	private static final int NOTIFICATION_DOWNLOAD_PROGRESS = 0x88;
	/**
	 * Last progress step posted as a ProcessEvent, from 0 to 20; -1 means none has been posted, so
	 * the first step always differs and gets posted.
	 */
	private int index = -1;
	private LatestVersionHelper(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static LatestVersionHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LatestVersionHelper(context);
		}
		return instance;
	}

	/**
	 * 获取最新版本信息
	 */
	public void checkVersion(final boolean isAutoCheck) {
		// 如果正在监测版本信息或者正在下载最新apk，直接结束该方法，避免重复操作
		if (isCheckingVersion || isDownloadingApk) {
			return;
		}

		new BizDataAsyncTask<VersionDescription>() {

			@Override
			protected VersionDescription doExecute() throws ZYException,
					BizFailure {
				// Set at the start of the background work; onPostExecute clears it whether or not
				// the task succeeded.
				isCheckingVersion = true;

				String description = BaseBiz.getVersionDescription();
				System.out.print("CHECK_VERSION=" + description);
				try {
					return parseVersionDescriptionString(description);
				} catch (Exception e) {
					// Parse errors are rethrown as ZYException, the checked type that doExecute
					// declares.
					throw new ZYException(e);
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				isCheckingVersion = false;
				// The failure toast appears only for a manual check; automatic checks fail
				// silently.
				if (result == false && !isAutoCheck) {
					App.Logger.t(context, R.string.check_new_version_failure);
				}
			}

			@Override
			protected void onExecuteSucceeded(VersionDescription result) {
				if (result != null) {
					// Example: with installed code 12, a server code of 12 or lower counts as up
					// to date, while 13 opens LatestVersionActivity with the description under the
					// "versition_description" extra.
					if (DeviceUtil.getVersionCode(context) >= result
							.getVersionCode()) {
						if (!isAutoCheck) {
							App.Logger.t(context,
									R.string.already_new_version);
						}
					} else {
						Intent intent = new Intent(context,
								LatestVersionActivity.class);
						intent.putExtra("versition_description", result);
						// FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be
						// an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		}.execute();

	}

	/**
	 * 为了防止通知栏通知的刷屏问题，使通知progress的刷新间隔为5%，即总共20次
	 */
	public void downLoadApk(final String downloadUrl, final boolean isForcibleInstall) {
		// The notification starts indeterminate, with a chronometer, before the download begins.
		final NotificationCompat.Builder nBuilder =
			new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notify)
				.setContentTitle(context.getString(R.string.nvdn_title))
				.setContentText(context.getString(R.string.nvdn_ing_text))
				.setTicker(context.getString(R.string.nvdn_ing_ticker))
				.setUsesChronometer(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 32))
				.setProgress(100, 0, true);
		notificationManager.notify(NOTIFICATION_DOWNLOAD_PROGRESS, nBuilder.build());

		new BizDataAsyncTask<File>(true) {
			@Override
			protected File doExecute() throws ZYException, BizFailure {
				File apkFile = new File(StorageUtil.getAppRootCacheDir(),
						AppConfig.APK_NAME_FOR_SAVE);
				try {
					HttpUtil.downloadSync(new DownloadRequestForm(downloadUrl,
							apkFile), new IDownloadCallback() {
						@Override
						public void onProgress(DownloadRequestForm model) {
							int progress = MathUtil.getPercent(model
								.getCurrentDownloadSize(), model
									.getTotalSize());
							// Only multiples of 5 update the notification. For example, 37% is
							// skipped, while 40% updates it and posts ProcessEvent(8) if step 8
							// has not been posted yet.
							if (progress % 5 == 0) {
								nBuilder.setProgress(100, progress, false)
										.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 32))
										.setContentInfo(progress + " %");
								// Several callbacks can report the same percentage; comparing with
								// index posts each step only once, although the notification is
								// re-sent each time.
								if(index != progress/5 ) {
									index = progress/5;
									EventBus.getDefault().post(new ProcessEvent(index));
								}
								notificationManager.notify(
										NOTIFICATION_DOWNLOAD_PROGRESS,
										nBuilder.build());
							}
						}

						@Override
						public void onPreDownload(DownloadRequestForm model) {

						}

						@Override
						public void onDownloadSuccess(DownloadRequestForm model) {
							nBuilder.setTicker(
									context.getString(R.string.nvdn_ok_ticker))
									.setContentText(
											context.getString(R.string.nvdn_ok_text))
									.setProgress(100, 100, false)
									.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 32))
									.setContentInfo("100 %");
							// Shows the finished state, then posts ProcessEvent(20), the last
							// step, which matches 100/5.
							notificationManager.notify(
									NOTIFICATION_DOWNLOAD_PROGRESS,
									nBuilder.build());
							//发送事件
							EventBus.getDefault().post(new ProcessEvent(20));
							// Removes the notification 2.5 seconds later, on the main thread.
							new Handler(Looper.getMainLooper())
									.postDelayed(new Runnable() {

										@Override
										public void run() {
											notificationManager
													.cancel(NOTIFICATION_DOWNLOAD_PROGRESS);
										}

									}, 2500);
						}

						@Override
						public void onDownloadFailure(DownloadRequestForm model) {

						}
					});
					// Success is judged from the file on disk: it must exist, be a regular file
					// and be non-empty, otherwise the task fails with ZYException.
					if (apkFile != null && apkFile.exists() && apkFile.isFile()
							&& apkFile.length() > 0) {
						return apkFile;
					} else {
						throw new ZYException("APK_DOWNLOAD_FAILURE!!!");
					}
				} catch (IOException e) {
					// IOException is rethrown as ZYException carrying only its message.
					throw new ZYException(e.getMessage());
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The progress notification is cancelled on every outcome; on failure,
				// OnDownloadApkNgEvent lets listeners react.
				notificationManager.cancel(NOTIFICATION_DOWNLOAD_PROGRESS);
				if (!result) {
					EventBus.getDefault().post(new OnDownloadApkNgEvent());
				}
			}

			@Override
			protected void onExecuteSucceeded(File result) {
				// For a forcible install, the file goes out on EventBus for a listener to handle;
				// otherwise installation starts directly.
				if (isForcibleInstall) {
					EventBus.getDefault().post(new OnDownloadApkOkEvent(result));
				} else {
					ActivityUtil.installApk(context, result);
				}
			}
		}.execute();

	}

	/**
	 * 解析版本描述信息
	 */
	public static VersionDescription parseVersionDescriptionString(String versionDescriptionString)
			throws Exception {
		try {
			Gson gson = new GsonBuilder().create();
			// Any Gson failure is replaced by a generic Exception whose message holds the raw
			// input, and the original cause is dropped.
			return gson.fromJson(versionDescriptionString, VersionDescription.class);
		} catch (Exception e) {
			throw new Exception(
					"versionDescription parse error!!!  The versionString is : " + versionDescriptionString);
		}
	}
}
