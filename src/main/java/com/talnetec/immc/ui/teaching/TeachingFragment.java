/*
 * Shows the user's teaching spaces as tabs over a ViewPager, one page per added space, and opens
 * the space editor, course messages and search. loadSpaces logs in when no token is stored,
 * fetches the server's spaces and merges them with the added spaces saved in TSpaceDao. It writes
 * the merged state back, then builds the tabs and sets up or resets the editor. spaceList holds
 * the tabbed spaces and allSpaceList every server space; both are filled in the background and
 * read afterwards on the main thread.
 */
package com.talnetec.immc.ui.teaching;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.immc.local.data.TSpaceDao;
import com.talnetec.immc.ui.main.BaseMainTabFragment;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.model.LoginResult;
import com.talnetec.immc.ui.teaching.model.TSpace1;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;
import com.talnetec.immc.ui.teaching.view.TeachingSpaceEditView;
import com.talnetec.immc.ui.teaching.view.TeachingSpacePagerAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 教学标签页: 用户的教学空间(推荐与已学课程)各占一页, 可编辑空间及其顺序; 入口: 课程消息, 搜索
 */
public class TeachingFragment extends BaseMainTabFragment implements View.OnClickListener {
	private LoadingView promptView;
	private TabLayout tablayout;
	private ViewPager viewPager;
	private TeachingSpaceEditView editSpaceView;
	private TSpaceDao tSpaceDao = TSpaceDao.getInstance();
	private List<TSpace1> spaceList;
	private List<TSpace1> allSpaceList;
	private BizDataAsyncTask<Void> loadSpaceTask;

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_teaching;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tablayout = (TabLayout) findViewById(R.id.tablayout_teaching);
		viewPager = (ViewPager) findViewById(R.id.viewpager_teaching);
		editSpaceView = (TeachingSpaceEditView) findViewById(R.id.edit_space);
		editSpaceView.setOnDismissListener(new TeachingSpaceEditView.OnDismissListener() {
			@Override
			public void onDismiss(boolean dataChanged, TSpace1 space) {
				// Tabs are rebuilt only when the editor changed something; a space passed back is
				// then selected by its index in spaceList.
				if (dataChanged) {
					showSpaces();
				}
				if (space != null) {
					viewPager.setCurrentItem(spaceList.indexOf(space));
				}
			}
		});
		findViewById(R.id.iv_edit_space).setOnClickListener(this);
		findViewById(R.id.iv_teaching_message).setOnClickListener(this);
		findViewById(R.id.iv_search_teaching).setOnClickListener(this);
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		promptView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				loadSpaces();
			}
		});
		loadSpaces();
	}

	/**
	 * 本地保存有已添加的空间时保持其顺序, 并与服务器的空间列表同步(去掉已不存在的, 加上锁定的);
	 * 否则锁定或首次显示的空间即为已添加的空间
	 */
	private void loadSpaces() {
		loadSpaceTask = new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				promptView.showForLoading();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// A stored token skips login. After a fresh login the token is saved and the
				// teaching push connection is asked to start.
				if (StringUtil.isEmpty(TeachingPreference.getToken())) {
					LoginResult lr = TeachingBiz1.login();
					TeachingPreference.saveToken(lr.getToken());
					// 登录教学平台后连接教学推送
					EventBus.getDefault().post(new OnStartManageTeachingMqttEvent());
				}
				List<TSpace1> result = TeachingBiz1.studydCourse();
				List<TSpace1> added = tSpaceDao.getAddedTspaces();
				// With nothing saved, as on first use, the sorted server list decides: every
				// locked space and every space marked for first display becomes added.
				if (added.size() == 0) {
					Collections.sort(result);
					added = new ArrayList<>();
					for (TSpace1 space : result) {
						if (space.isLocked() || space.needDisplayOnFirstGet()) {
							space.setHasAdded(true);
							added.add(space);
						}
					}
				} else {
					// Example: saved [A, B, C] and server [B, C, D locked, E] give [B, C, D]. B
					// and C are replaced in place by the server copies, D is appended because it
					// is locked, and E stays unadded. A is dropped below because the server no
					// longer has it. Matching uses TSpace1's equals.
					for (TSpace1 space : result) {
						int index = added.indexOf(space);
						if (index != -1) {
							space.setHasAdded(true);
							added.set(index, space);
						} else if (space.isLocked()) {
							space.setHasAdded(true);
							added.add(space);
						}
					}
					for (Iterator<TSpace1> it = added.iterator(); it.hasNext(); ) {
						if (!result.contains(it.next())) {
							it.remove();
						}
					}
					// The merged list ends in TSpace1's natural order.
					Collections.sort(added);
				}
				// The table is cleared so spaces gone from the server do not linger. Added spaces
				// are written first, then the full list, where they appear again as the same
				// objects with hasAdded set.
				tSpaceDao.clear();
				tSpaceDao.insertOrUpdatetspaces(added);
				tSpaceDao.insertOrUpdatetspaces(result);
				spaceList = added;
				allSpaceList = result;
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The base class's handling runs only on a true result; otherwise the error view
				// is shown, and its reload calls loadSpaces again.
				if (result) {
					super.onPostExecute(result);
					promptView.hide();
				} else {
					promptView.showForError();
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				showSpaces();
				// Later loads reset the editor with the new lists instead of setting it up a
				// second time.
				if (editSpaceView.hasSetuped()) {
					editSpaceView.reset(spaceList, allSpaceList);
				} else {
					editSpaceView.setup(spaceList, allSpaceList);
				}
			}
		};
		loadSpaceTask.execute();
	}

	private void showSpaces() {
		// A new adapter is built on the current spaceList each time, so the tabs match the added
		// spaces.
		viewPager.setAdapter(new TeachingSpacePagerAdapter(getChildFragmentManager(), spaceList));
		tablayout.setupWithViewPager(viewPager);
		tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_edit_space:
				editSpaceView.show();
				break;
			case R.id.iv_teaching_message:
				startActivity(new Intent(getActivity(), TeachingMessageGroupActivity.class));
				break;
			case R.id.iv_search_teaching:
				startActivity(new Intent(getActivity(), SearchTeachingActivity.class));
				break;
		}
	}

	@Override
	public void onDestroy() {
		if (loadSpaceTask != null) {
			loadSpaceTask.cancel(true);
		}
		super.onDestroy();
	}
}
