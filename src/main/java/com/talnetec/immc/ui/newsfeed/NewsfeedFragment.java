/*
 * Shows newsfeed channels as scrollable tabs over a ViewPager and keeps the local channel store in
 * step with the server. After the activity is created, init binds the views and runs
 * loadChannelCache1. Its background step fills channelList (the tabs) and allChannelList (every
 * channel) from the DAO and the server. Its UI-thread callbacks build a
 * NewsfeedChannelPagerAdapter over channelList and hand both lists to the channel edit view, whose
 * dismiss listener rebuilds the pager when the selection changed. Both lists are fields written on
 * the background thread and read on the UI thread, and running tasks are cancelled in onDestroy.
 */
package com.talnetec.immc.ui.newsfeed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.NewsfeedChannelDao;
import com.talnetec.immc.ui.main.BaseMainTabFragment;
import com.talnetec.immc.ui.newsfeed.biz.NewsfeedBiz1;
import com.talnetec.immc.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 信息中心fragment类
 */
public class NewsfeedFragment extends BaseMainTabFragment implements View.OnClickListener {
	
	private LoadingView promptView;
	private TabLayout tablayout;
	private ViewPager viewPager;
	private BizDataAsyncTask<Void> loadChannelCacheTask1;
	private NewsfeedChannelDao newsfeedChannelDao = NewsfeedChannelDao.getInstance();
	/**
	 * Channels shown as tabs, sorted after a merge; allChannelList holds every channel from the
	 * server or store, and both are passed to the edit view.
	 */
	private List<NewsfeedChannel> channelList;
	private List<NewsfeedChannel> allChannelList;
	private NewsfeedChannelEditView editChannelView;
	private NewsfeedChannelPagerAdapter adapter;
	private BizDataAsyncTask<Void> getAllChannelSilentlyTask;
	private boolean isFistGetAllChannel;

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_newsfeed;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		tablayout = (TabLayout) findViewById(R.id.tablayout_newsfeed);
		viewPager = (ViewPager) findViewById(R.id.viewpager_newsfeed);
		editChannelView = (NewsfeedChannelEditView) findViewById(R.id.edit_channel);
		// A fresh adapter is built only when the channel set changed; then the pager jumps to the
		// channel chosen in the edit view, or back to the first tab if none was chosen, since the
		// old position may no longer point at the same channel.
		editChannelView.setOnDismissListener(new NewsfeedChannelEditView.OnDismissListener() {
			@Override
			public void onDismiss(boolean hasChanged, NewsfeedChannel curChannel) {
				if (hasChanged) {
					adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(),
							channelList);
					viewPager.setAdapter(adapter);
					tablayout.setupWithViewPager(viewPager);
				}
				if (curChannel != null) {
					viewPager.setCurrentItem(channelList.indexOf(curChannel));
				} else if (hasChanged) {
					viewPager.setCurrentItem(0);
				}
			}
		});
		findViewById(R.id.iv_edit_channel).setOnClickListener(this);
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		// The error state's reload action reruns the whole load.
		promptView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				loadChannelCache1();
			}
		});

		loadChannelCache1();
	}

	private void loadChannelCache() {
		new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				promptView.showForLoading();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				List<NewsfeedChannel> result = newsfeedChannelDao.getAddedChannels();
				if (result.size() == 0) {
					isFistGetAllChannel = true;
					result = NewsfeedBiz1.getAllChannels();
					Collections.sort(result);
					channelList = new ArrayList<>();
					for (NewsfeedChannel newsfeedChannel : result) {
						if (newsfeedChannel.isLocked() || newsfeedChannel.needDisplayOnFirstGet()) {
							newsfeedChannel.setHasAdded(true);
							channelList.add(newsfeedChannel);
						}
					}
					allChannelList = result;
					newsfeedChannelDao.insertOrUpdateChannels(result);
				} else {
					channelList = result;
					allChannelList = newsfeedChannelDao.getAllChannel();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					super.onPostExecute(result);
					promptView.hide();

				} else {
					promptView.showForError();
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(),
						channelList);
				viewPager.setAdapter(adapter);
				tablayout.setupWithViewPager(viewPager);
				tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
				viewPager.setCurrentItem(0);
				if (!isFistGetAllChannel) {
					getAllChannelSilently();
				} else {
					editChannelView.setup(channelList, allChannelList);
				}
			}
		}.execute();
	}

	private void getAllChannelSilently() {
		getAllChannelSilentlyTask = new BizDataAsyncTask<Void>() {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				List<NewsfeedChannel> result = NewsfeedBiz1.getAllChannels();
				allChannelList = result;
				newsfeedChannelDao.clear();

				for(NewsfeedChannel channel : result) {
					int index = channelList.indexOf(channel);
					if (index != -1) {
						channel.setHasAdded(true);
						channelList.set(index, channel);
					} else {
						if (channel.isLocked()) {
							channel.setHasAdded(true);
							channelList.add(channel);
						} else {
							newsfeedChannelDao.insertOrUpdateOneChannel(channel);
						}
					}
				}

				for (Iterator<NewsfeedChannel> it = channelList.iterator(); it.hasNext();) {
					NewsfeedChannel app= it.next();
					if (!result.contains(app)) {
						it.remove();
					}
				}
				Collections.sort(channelList);
				newsfeedChannelDao.insertOrUpdateChannels(channelList);
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				editChannelView.setup(channelList, allChannelList);
			}

			@Override
			protected void onExecuteSucceeded(Void result) {

				adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(),
						channelList);

				viewPager.setAdapter(adapter);
				tablayout.setupWithViewPager(viewPager);
				tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
				viewPager.setCurrentItem(0);
			}
		};
		getAllChannelSilentlyTask.execute();
	}

	/**
	 * Also rerun by the prompt view's reload listener after an error.
	 */
	public void loadChannelCache1() {
		loadChannelCacheTask1 = new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				promptView.showForLoading();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				List<NewsfeedChannel> result = newsfeedChannelDao.getAddedChannels();
				// No channel is stored as added, which is treated as a first run: the server list
				// is fetched and sorted, only locked channels or those flagged for first display
				// become tabs, and every channel is saved locally.
				if (result.size() == 0) {
					result = NewsfeedBiz1.getAllChannels();
					Collections.sort(result);
					channelList = new ArrayList<>();
					for (NewsfeedChannel newsfeedChannel : result) {
						if (newsfeedChannel.isLocked() || newsfeedChannel.needDisplayOnFirstGet()) {
							newsfeedChannel.setHasAdded(true);
							channelList.add(newsfeedChannel);
						}
					}
					allChannelList = result;
					newsfeedChannelDao.insertOrUpdateChannels(result);
				} else {
					// Cached channels are assigned before the server call, so if that call throws,
					// onPostExecute still finds both lists and can show the cached tabs.
					channelList = result;
					allChannelList = newsfeedChannelDao.getAllChannel();

					result = NewsfeedBiz1.getAllChannels();
					allChannelList = result;
					// The store is emptied first, so old channels missing from the server list are
					// dropped when it is rewritten below.
					newsfeedChannelDao.clear();

					// Merge by NewsfeedChannel equality: a channel already added replaces its
					// cached copy in place, a new locked channel is appended, and any other new
					// channel is stored as not added. Example: cached [A, B] and server [A, C
					// locked, D] give [A, B, C], with D stored alone.
					for(NewsfeedChannel channel : result) {
						int index = channelList.indexOf(channel);
						if (index != -1) {
							channel.setHasAdded(true);
							channelList.set(index, channel);
						} else {
							if (channel.isLocked()) {
								channel.setHasAdded(true);
								channelList.add(channel);
							} else {
								newsfeedChannelDao.insertOrUpdateOneChannel(channel);
							}
						}
					}

					// Channels the server no longer returns are removed; in the example B goes,
					// leaving [A, C], which is sorted and saved as the added set.
					for (Iterator<NewsfeedChannel> it = channelList.iterator(); it.hasNext();) {
						NewsfeedChannel app= it.next();
						if (!result.contains(app)) {
							it.remove();
						}
					}
					Collections.sort(channelList);
					newsfeedChannelDao.insertOrUpdateChannels(channelList);

				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A false result means doExecute did not finish normally; if it failed after the
				// cached lists were set, those are shown instead of the error screen.
				if (result) {
					super.onPostExecute(result);
					promptView.hide();
					// The edit view is set up here, after the lists exist, so the edit button
					// stays inert until then.
					editChannelView.setup(channelList, allChannelList);

				} else {
					if (channelList != null && allChannelList != null) {
						// An existing adapter is kept rather than replaced, leaving the tabs
						// already shown.
						if(adapter == null) {
							adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(),
									channelList);
							viewPager.setAdapter(adapter);
							tablayout.setupWithViewPager(viewPager);
							tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
							viewPager.setCurrentItem(0);
						}
						editChannelView.setup(channelList, allChannelList);
						promptView.hide();
					} else {
						promptView.showForError();
					}
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Each successful load replaces the adapter and restarts the pager at the first
				// tab; scrollable mode lets many channels fit.
				adapter = new NewsfeedChannelPagerAdapter(getChildFragmentManager(),
						channelList);
				viewPager.setAdapter(adapter);
				tablayout.setupWithViewPager(viewPager);
				tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
				viewPager.setCurrentItem(0);
			}
		};
		loadChannelCacheTask1.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_edit_channel:
				// Ignored until a load has set up the edit view with both lists.
				if (editChannelView.hasSetuped()) {
					editChannelView.show();
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Either task may still be running when the fragment goes away, so both are cancelled
		// before the base teardown.
		if (loadChannelCacheTask1 != null) loadChannelCacheTask1.cancel(true);
		if (getAllChannelSilentlyTask != null) getAllChannelSilentlyTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void autoRefresh() {

	}
}
