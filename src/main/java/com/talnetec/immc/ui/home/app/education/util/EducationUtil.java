/*
 * Opens an education screen, first logging in to get an education token when none is cached. The
 * login runs as a background task that uses the current user's code and the AES-encrypted cached
 * password. On success it stores the token and its expiry time, then starts the intent. When a
 * token is already cached, the intent starts at once.
 */
package com.talnetec.immc.ui.home.app.education.util;

import android.content.Context;
import android.content.Intent;

import cn.ixvaren.android.utils.aes.AesUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.app.education.biz.AuthBiz;
import com.talnetec.immc.ui.home.app.education.biz.NoticeBiz;
import com.talnetec.immc.ui.home.app.education.model.LoginInfo;

public class EducationUtil {

	public static void enterEducation(final Context context, final Intent intent) {
		if (AppLocalCache.getEducationToken() == null) { // 如果授权码在本地未缓存，则更新缓存
			SimpleLoadingView slv = null;
			// A loading view is shown only when the context is a BaseActivity; for any other
			// context the task runs with a null view.
			if (context instanceof BaseActivity) {
				slv = ((BaseActivity) context).getSimpleLoadingView();
			}
			
			new BizDataAsyncTask<LoginInfo>(slv) {
				@Override
				protected LoginInfo doExecute() throws ZYException,
						BizFailure {
					// The cached password is encrypted with AesUtil before it is sent, so
					// AuthBiz.login receives ciphertext, not the plain password.
					return AuthBiz.login(App.getCurrentUser().getCode(), AesUtil.encrypt(AppLocalCache.getPassword()));
				}
				
				@Override
				protected void onExecuteSucceeded(LoginInfo result) {
					AppLocalCache.saveEducationToken(result.getToken());
					// The expiry is stored as an absolute time in milliseconds. For example, a
					// 30-minute token expires at now + 60000 × 30 = now + 1,800,000 ms.
					AppLocalCache.saveEducationExpireTime(System.currentTimeMillis() + 60000 * result.getTokenExpireMinutes());
					// The activity starts only after a successful login. If the task fails, the
					// token stays uncached and the screen does not open, so the next call tries to
					// log in again.
					context.startActivity(intent);
				}
			}.execute();
		} else {
			context.startActivity(intent);
		}
	}
	
	
	
	
	/**
	 * Fetches the notice list and then the detail of notice 62 on a background task, and discards
	 * both results.
	 */
	private static void test() {
		new BizDataAsyncTask<Void>() {
			@Override
			protected Void doExecute() throws ZYException,
					BizFailure {
				NoticeBiz.getNoticeList();
				NoticeBiz.getNoticeDetail(62);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
			}
		}.execute();
	}
}
