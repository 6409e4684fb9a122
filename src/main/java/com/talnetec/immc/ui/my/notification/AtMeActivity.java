/*
 * Shows the list of posts that mention the user, using AtMeListView for loading and AtMeAdapter1
 * for rows. The activity owns the list the adapter reads. It subscribes on the event bus so that a
 * post changed elsewhere is swapped into that list and redrawn.
 */
package com.talnetec.immc.ui.my.notification;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseSensorHeaderActivity;
import com.talnetec.immc.ui.home.event.TransferWeiboEvent;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * [at我的]列表界面
 */
public class AtMeActivity extends BaseSensorHeaderActivity {

	private AtMeListView lvAtme;
	private List<BaseModel> atmeList;
	private BaseAdapter adapter;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atme);
		setHeaderCenterTextRes(R.string.at_me);
		lvAtme = (AtMeListView) findViewById(R.id.lv_atme);
		atmeList = new ArrayList<BaseModel>();
		// The adapter keeps this same list instance, so replacing an element in atmeList is enough
		// for the next redraw to show it.
		adapter = new AtMeAdapter1(atmeList, this);
		lvAtme.setAdapter(adapter);
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	/**
	 * indexOf relies on Weibo's equals to find the matching post; if none matches the list is left
	 * as it is, but the adapter is still told to redraw.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onTransferWeiboEvent(TransferWeiboEvent event) {
		int index = atmeList.indexOf(event.getWeibo());
		if (index != -1) {
			atmeList.set(index, event.getWeibo());
		}
		adapter.notifyDataSetChanged();
	}
}
