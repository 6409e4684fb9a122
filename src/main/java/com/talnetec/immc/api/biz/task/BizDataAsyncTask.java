/*
 * Async task base that adds app-wide failure routing to BaseDataAsyncTask. A device-mismatch
 * failure triggers device verification, and authentication failures trigger logout, both announced
 * over EventBus.
 */
package com.talnetec.immc.api.biz.task;

import cn.ixvaren.android.task.BaseDataAsyncTask;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.event.OnPostLogoutEvent;
import com.talnetec.immc.event.VerifyDeviceEvent;

import de.greenrobot.event.EventBus;

/**
 * 此类建立在BaseDataAsyncTask之上，增加特定的异常处理逻辑
 */
public abstract class BizDataAsyncTask<Result> extends BaseDataAsyncTask<Result> {

	public BizDataAsyncTask() {
		super();
	}

	public BizDataAsyncTask(boolean isSilently) {
		super(isSilently);
	}

	public BizDataAsyncTask(boolean isSilently, 
			SimpleLoadingView waitingView) {
		super(isSilently, waitingView);
	}
	
	public BizDataAsyncTask(SimpleLoadingView waitingView) {
		super(waitingView);
	}

	@Override
	protected void onExecuteFailure(BizFailure failure) {
		// Matching uses the localized message text of the stored mFailure. A device mismatch posts
		// VerifyDeviceEvent and skips the base failure handling.
		if (App.getAppContext().getString(R.string.msg_device_not_match).equals(mFailure.getMessage())){
			App.Logger.e("++++++++++++++++++", "onExecuteFailure");
			EventBus.getDefault().post(new VerifyDeviceEvent());
		}else {
			super.onExecuteFailure(failure);
			if (App.getAppContext().getString(R.string.auth_expire)
					.equals(mFailure.getMessage())
					|| App.getAppContext().getString(R.string.auth_failure).equals(
							mFailure.getMessage())) {
				// Building OnPostLogoutEvent already marks the local cache as logged out, before
				// any subscriber receives it.
				EventBus.getDefault().post(new OnPostLogoutEvent());
			}
		}


	}
}
