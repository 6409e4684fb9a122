/*
 * Shows the wallet's balance and its list of wallet apps, and opens the pay-code, collect-code and
 * per-app pages. When the current user has no gesture password, onCreate starts LockSetupActivity
 * instead of loading. The InitGesturePasswordEvent that follows then either loads the wallet or
 * closes this screen. loadWallet fetches the wallet and the app list off the main thread, then
 * refills two parallel lists that the list view and the item-click handler read by the same index.
 */
package com.talnetec.immc.ui.my.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Wallet;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.my.wallet.event.InitGesturePasswordEvent;
import com.talnetec.immc.util.ShowQuickActionWindowUtil;
import com.talnetec.immc.util.ui.WebWalletActivity;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包首页：余额、付款码、收款码和钱包应用入口。尚未设置手势密码时先进入设置手势密码界面。
 */
public class WalletActivity extends BaseHeaderActivity implements AdapterView.OnItemClickListener {

	private TextView tvBalance;
	private ListView lvWalletApp;
	/**
	 * Kept in step with appNames: entry i here is the app whose name is shown at row i, so
	 * onItemClick can look it up by position.
	 */
	private final List<Wallet.WalletApp> appList = new ArrayList<Wallet.WalletApp>();
	private final List<String> appNames = new ArrayList<String>();
	private ArrayAdapter<String> appAdapter;
	/** The lock was asked for at this screen's start (none was set yet), and is not set so far. */
	private boolean isSettingLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		setHeaderCenterTextRes(R.string.wallet);
		setHeaderRightTextRes(R.string.more);

		tvBalance = (TextView) findViewById(R.id.tv_balance);
		lvWalletApp = (ListView) findViewById(R.id.lv_wallet_app);
		findViewById(R.id.ll_pay_code).setOnClickListener(this);
		findViewById(R.id.ll_collect_code).setOnClickListener(this);
		appAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, appNames);
		lvWalletApp.setAdapter(appAdapter);
		lvWalletApp.setOnItemClickListener(this);

		// A user who already has a gesture password loads at once; otherwise nothing loads until
		// the setup result arrives.
		if (StringUtil.isEmpty(App.getCurrentUser().getGesturePwd())) {
			// 尚未设置手势密码：先设置，设置结果由 InitGesturePasswordEvent 通知
			isSettingLock = true;
			Intent i = new Intent(this, LockSetupActivity.class);
			i.putExtra("action", LockSetupActivity.ACTION_SET);
			startActivity(i);
		} else {
			loadWallet();
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInitGesturePasswordEvent(InitGesturePasswordEvent e) {
		// Any success event loads the wallet, even one not started from here. A failure closes
		// this screen only when this screen asked for the lock, so a failed setup never leaves the
		// wallet open.
		if (e.isInitSuccess()) {
			isSettingLock = false;
			AppLocalCache.setGustureInput(true);
			// The current time is stored as the start of the gesture-password timeout.
			AppLocalCache.saveGesturePasswordTimeOut(System.currentTimeMillis());
			loadWallet();
		} else if (isSettingLock) {
			finish();
		}
	}

	private void loadWallet() {
		new BizDataAsyncTask<Wallet>(getSimpleLoadingView()) {
			private List<Wallet.WalletApp> apps;

			@Override
			protected Wallet doExecute() throws ZYException, BizFailure {
				// Both calls run in the background; the app list goes into a field of the task
				// because doExecute can return only the wallet.
				Wallet wallet = WalletBiz.getWallet();
				apps = WalletBiz.getWalletAppList();
				return wallet;
			}

			@Override
			protected void onExecuteSucceeded(Wallet result) {
				tvBalance.setText(result.getBalance());
				// Both lists are cleared and refilled together so their indexes stay matched; a
				// null app list leaves no app rows.
				appList.clear();
				appNames.clear();
				if (apps != null) {
					for (Wallet.WalletApp app : apps) {
						appList.add(app);
						appNames.add(app.getName());
					}
				}
				appAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	protected void onClickHeaderRight() {
		ShowQuickActionWindowUtil.showWalletOptionWindow(this, tvHeaderRight);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_pay_code:
			startActivity(new Intent(this, PayCodeActivity.class));
			break;
		case R.id.ll_collect_code:
			startActivity(new Intent(this, CollectCodeActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes appList directly, which holds because appNames, the adapter's data, is
		// built in the same order.
		Wallet.WalletApp app = appList.get(position);
		Intent i = new Intent(this, WebWalletActivity.class);
		i.putExtra("title", app.getName());
		i.putExtra("url", app.getUrl());
		startActivity(i);
	}
}
