/*
 * Shows an update prompt for the VersionDescription passed in the intent, taking a blocking path
 * when the installed version code is below the description's minimum supported version and an
 * optional path otherwise. On the blocking path it starts a download, shows a progress dialog and
 * listens on the default EventBus for progress, success and failure events. Success leads to an
 * install prompt that is shown again on every resume, while declining or a failed download posts
 * ForcibleCloseAppEvent. On the optional path the download is started with a false flag and the
 * activity finishes at once. Since pd is only created on the blocking path, event handlers use it
 * as the marker of that path.
 */
package com.talnetec.immc.ui.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;

import com.talnetec.immc.R;
import com.talnetec.immc.jobs.event.OnDownloadApkNgEvent;
import com.talnetec.immc.model.VersionDescription;
import com.talnetec.immc.service.version.ForcibleCloseAppEvent;
import com.talnetec.immc.service.version.LatestVersionHelper;
import com.talnetec.immc.service.version.OnDownloadApkOkEvent;
import com.talnetec.immc.service.version.ProcessEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;

public class LatestVersionActivity extends Activity {

	private ProgressDialog pd;
	private boolean needPromptInstallApk;
	private File apkFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any dialog can start a download, so no download event can arrive
		// unseen; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		final VersionDescription description = (VersionDescription) getIntent()
				.getSerializableExtra("versition_description");
		// Example: installed code 5 with minimum 7 takes this blocking branch, while 7 against 7
		// falls to the optional branch.
		if (DeviceUtil.getVersionCode(this) < description
				.getSupportMinVersion()) {
			new PromptOkCancel(this, false) {

				@Override
				protected void onOk() {
					LatestVersionHelper.getInstance(LatestVersionActivity.this)
							.downLoadApk(description.getDownloadUrl(), true);
					// The dialog cannot be cancelled, so while the download runs the user can only
					// wait for the success or failure event.
					pd = new ProgressDialog(LatestVersionActivity.this, 0);
					pd.setTitle(R.string.prompt);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.setMessage(getString(R.string.downloading));
					pd.setMax(100);
					pd.setCancelable(false);
					pd.show();
				}

				@Override
				protected void onCancel() {
					EventBus.getDefault().post(new ForcibleCloseAppEvent());
					// Declining a required update ends the app: the close event is posted first,
					// then this screen finishes.
					finish();
				}

			}.show(getString(R.string.app_name),
					description.getVersionDescription(), R.string.update_now,
					R.string.logout_app);
		} else {
			// 提供一个选择，是现在升级还是暂不升级
			new PromptOkCancel(this) {

				@Override
				protected void onDismiss() {
					finish();
				}

				@Override
				protected void onOk() {
					// Optional path: the download is handed off with a false flag and the screen
					// closes at once, so pd stays null here.
					LatestVersionHelper.getInstance(LatestVersionActivity.this)
							.downLoadApk(description.getDownloadUrl(), false);
					finish();
				}

				@Override
				protected void onCancel() {
					finish();
				}

			}.show(getString(R.string.app_name),
					description.getVersionDescription(),
					R.string.download_background, R.string.remind_me_later);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onProcessEvent(ProcessEvent e) {
		// The bar moves a fixed 5 per event rather than to the reported value, and only for events
		// whose progress is below 20.
		if (e.getProgress() < 20) {
			pd.incrementProgressBy(5);
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDownloadApkOkEvent(OnDownloadApkOkEvent e) {
		// A null pd means the optional path started this download, so there is nothing to prompt
		// and the screen just finishes.
		if (pd != null) {
			pd.dismiss();
			// Setting this flag makes onResume show the install prompt again, for example after
			// the user returns from the installer without installing.
			needPromptInstallApk = true;
			apkFile = e.getApkFile();
			showInstallApkDialog();
		} else {
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onDownloadApkNgEvent(OnDownloadApkNgEvent e) {
		// Failures on the optional path are ignored here because no progress dialog exists.
		if (pd != null) {
			pd.dismiss();
			new PromptOk(this) {
				@Override
				protected void onOk() {
					EventBus.getDefault().post(new ForcibleCloseAppEvent());
					finish();
				}
			}.show(R.string.prompt, R.string.msg_new_version_detect_exception);
		}
	}

	private void showInstallApkDialog() {
		new PromptOkCancel(this, false) {

			@Override
			protected void onCancel() {
				EventBus.getDefault().post(new ForcibleCloseAppEvent());
				finish();
			}

			@Override
			protected void onOk() {
				// The screen is not finished here, so if the install does not complete, onResume
				// prompts again.
				ActivityUtil.installApk(LatestVersionActivity.this, apkFile);
			}
		}.show(R.string.prompt,
				R.string.msg_new_version_download_success_please_install,
				R.string.ok, R.string.logout_app);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needPromptInstallApk) {
			showInstallApkDialog();
		}
	}
}
