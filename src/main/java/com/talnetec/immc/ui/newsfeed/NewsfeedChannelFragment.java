/*
 * Shows the newsfeed of one channel, which arrives in the arguments under "newsfeed_channel". load
 * first reads the channel's cached feeds from NewsfeedDao. If any exist, they are shown and
 * loadSilently then fetches page 1 from the server, rewrites the cache and refreshes the list in
 * place. If the cache is empty, load fetches and caches the page itself and skips the silent pass.
 * Both tasks refill the one newsfeedList the adapter wraps, onDestroy cancels them, and viewed or
 * commented events replace the matching entry.
 */
package com.talnetec.immc.ui.newsfeed;

import android.os.Bundle;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.NewsfeedDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.newsfeed.View.NewsfeedEmptyView;
import com.talnetec.immc.ui.newsfeed.biz.NewsfeedBiz1;
import com.talnetec.immc.ui.newsfeed.event.ViewOrCommentNewsfeedEvent;
import com.talnetec.immc.ui.newsfeed.model.Newsfeed;
import com.talnetec.immc.ui.newsfeed.model.NewsfeedChannel;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * app的动态频道
 *
 */
public class NewsfeedChannelFragment extends BaseFragment {
	private NewsfeedChannel channel;
	private NewsfeedListView lv;
	private NewsfeedAdapter1 adapter;
	private LoadingView promptView;
	/**
	 * A single instance shared with the adapter: updates clear and refill it instead of replacing
	 * it, then notifyDataSetChanged redraws.
	 */
	private List<BaseModel> newsfeedList = new ArrayList<BaseModel>();
	private BizDataAsyncTask<List<BaseModel>> loadDataTask;
	private BizDataAsyncTask<List<BaseModel>> loadDataSilentlyTask;
	private NewsfeedDao newsfeedDao = NewsfeedDao.getInstance();

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_newsfeed_channel;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init and load both use channel, so it must be read before init runs.
		channel = (NewsfeedChannel) getArguments().getSerializable(
				"newsfeed_channel");
		init();
		App.Logger.e("aaa", channel.getTitle() + "onActivityCreated");
	}

	private void init() {
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		promptView.setOnReloadListener(new OnReloadListener() {

			@Override
			public void onReload() {
				load();
			}
		});
		lv = (NewsfeedListView) findViewById(R.id.lv);
		lv.setEmptyHeaderView(new NewsfeedEmptyView(getAct()));
		lv.setChannel(channel);

		load();
	}

	/**
	 * 加载动态列表
	 */
	private void load() {
		loadDataTask = new BizDataAsyncTask<List<BaseModel>>() {
			// Set in doExecute and read in onExecuteSucceeded, where it decides whether a silent
			// refresh follows.
			boolean needUpdateSilently = true;
			@Override
			protected void onPreExecute() {
				promptView.showForLoading();
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				List<BaseModel> baseModels = new ArrayList<BaseModel>();
				List<BaseModel> allNewsfeeds = newsfeedDao
						.getAllNewsfeeds(channel.getId());
				if (allNewsfeeds.size() != 0) {
					baseModels.addAll(allNewsfeeds);
					needUpdateSilently = true;
				} else {
					// The cache is empty: fetch page 1 at the list's page size and replace this
					// channel's cached rows. The result is already fresh, so no silent pass is
					// needed.
					List<BaseModel> newsfeedListByChannel = NewsfeedBiz1
							.getNewsfeedListByChannel(channel.getId(), 1,
									lv.getPageCount());
					baseModels.addAll(newsfeedListByChannel);
					needUpdateSilently = false;
					newsfeedDao.deleteNewsfeeds(channel.getId());
					newsfeedDao.insertOrUpdateNewsfeeds(channel.getId(),
							newsfeedListByChannel);
				}
				return baseModels;

			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				newsfeedList.clear();
				newsfeedList.addAll(result);
				adapter = new NewsfeedAdapter1(newsfeedList, getAct());
				lv.setAdapter(adapter, false);
				if (needUpdateSilently) {
					// 如果需要再静默加载一次
					loadSilently();
				}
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
		};
		loadDataTask.execute();
	}

	/**
	 * 静默加载数据，即不显示数据加载状态框的加载数据方式，用于在数据已经显示在UI上后，
	 * 后台默默地加载更新数据，并且已经进行了UI更新
	 */
	private void loadSilently() {
		// Only called from load's onExecuteSucceeded, after adapter has been set, so
		// notifyDataSetChanged below has an adapter to act on.
		loadDataSilentlyTask = new BizDataAsyncTask<List<BaseModel>>(true) {
			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				List<BaseModel> newsfeedListByChannel = NewsfeedBiz1
						.getNewsfeedListByChannel(channel.getId(), 1,
								lv.getPageCount());
				// 保存已经加载的数据到数据库里
				newsfeedDao.deleteNewsfeeds(channel.getId());
				newsfeedDao.insertOrUpdateNewsfeeds(channel.getId(),
						newsfeedListByChannel);
				return newsfeedListByChannel;
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				newsfeedList.clear();
				newsfeedList.addAll(result);
				adapter.notifyDataSetChanged();
			}
		};
		loadDataSilentlyTask.execute();
	}

	@Override
	public void onDestroy() {
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
		}
		if (loadDataSilentlyTask != null) {
			loadDataSilentlyTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void changeNewsfeedEvent(ViewOrCommentNewsfeedEvent event) {
		Newsfeed newsfeed = event.getNewsfeed();
		int index = newsfeedList.indexOf(newsfeed);
		if (index != -1) {
			newsfeedList.set(index, newsfeed);
			adapter.notifyDataSetChanged();
		}
	}
}
