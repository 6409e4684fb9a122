package com.talnetec.immc.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.api.biz.StatisticBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.ZyApp;
import com.talnetec.immc.util.ui.WebAppActivity;

/**
 * Starts WebAppActivity for a ZyApp with its entry URL, type, name and id as extras. For apps of
 * type 3 it then records the access on a background task.
 */
public class OpenH5AppUtil {

	public static void open(Fragment fragment, ZyApp app) {
		Intent intent = new Intent(fragment.getActivity(), 
				WebAppActivity.class);
		intent.putExtra("url", app.getAppEntry());
		intent.putExtra("app_type", app.getType());
		intent.putExtra("title", app.getAppName());
		intent.putExtra("app_id", app.getId());
		fragment.startActivity(intent);
		
		// Logging runs after the launch, so a logging failure cannot stop the page from opening.
		if (app.getType() == 3) {
			logAppId(app.getId());
		}
	}
	
	public static void open(Context context, ZyApp app) {
		Intent intent = new Intent(context, 
				WebAppActivity.class);
		intent.putExtra("url", app.getAppEntry());
		// Only the Context overload sets key_boolean; the Fragment overload leaves it unset.
		intent.putExtra("key_boolean", true);
		intent.putExtra("app_type", app.getType());
		intent.putExtra("title", app.getAppName());
		intent.putExtra("app_id", app.getId());
		context.startActivity(intent);
		
		if (app.getType() == 3) {
			logAppId(app.getId());
		}
	}
	
	
	private static void logAppId(final String appId) {
		new BizDataAsyncTask<Void>(true) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The request runs in doExecute, and the empty success handler drops the result.
				StatisticBiz.logAccess(appId);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				
			}
		}.execute();
	}
}
