/*
 * Shows the current user's profile tab: name, avatar, signature, four counters and a list of
 * profile items that ProfileItemHelper builds. A programmatic pull-down refresh, posted 200 ms
 * after the activity is created, calls retrieveUserDetailById. That method's task fetches
 * UserBiz.detail, writes the user back into the App cache and, on success, hands it to
 * updateUserView. The user field is shared by the task, the click handler and the event handlers,
 * and most click targets do nothing until it is loaded. Event-bus handlers re-fetch when the
 * current user is modified and refresh the unread-message prompt.
 */
package com.talnetec.immc.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshBase;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.event.OnPostBindMobileEvent;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.UserDetail;
import com.talnetec.immc.ui.home.event.OnUpdateOneWeiboDraftEvent;
import com.talnetec.immc.ui.main.BaseMainTabFragment;
import com.talnetec.immc.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.immc.ui.my.setting.MySettingActivity;
import com.talnetec.immc.ui.my.util.ProfileItemHelper;
import com.talnetec.immc.util.ui.ImageBrowserActivity;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

/**
 * 我的
 */
public class MyFragment extends BaseMainTabFragment implements View.OnClickListener {

	private ImageView ivAvatar;// 头像
	private ImageView ivSex;
	private TextView tvName;// 姓名
	private RelativeLayout rlUserInfo;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private TextView tvSummary;// 签名
	private TextView tvWeiboCount;// 微博数量
	private TextView tvFollowedCount;// 我关注的人数
	private TextView tvFollowerCount;// 关注我的人数
	private TextView tvFavoriteCount;// 收藏微博数量

	/**
	 * Non-null only while a detail request is running. retrieveUserDetailById starts a request
	 * only when this is null, so a refresh and an event arriving together cause a single fetch.
	 */
	private BizDataAsyncTask<UserDetail> task;
	/**
	 * Null until the first successful fetch; the click and event handlers check it before using
	 * it.
	 */
	private User user;

	private ProfileItemHelper itemHelper;
	private LinearLayout llItemContainer;
	
	/**
	 * Makes sure initListener runs once, on the first successful load rather than in initView.
	 */
	private boolean listenerHasInited;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// The refresh is posted to the view's queue with a 200 ms delay instead of being started
		// inline. The first data load depends on it reaching the pull-down listener set in
		// initView.
		pullToRefreshScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshScrollView.setRefreshingFromStart();				
			}
		} , 200);
	}

	private void initView() {
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ivSex = (ImageView) findViewById(R.id.iv_sex);
		tvName = (TextView) findViewById(R.id.tv_name);
		// The cached name is shown straight away, before the detail request returns.
		tvName.setText(App.getCurrentUser().getUserName());
		rlUserInfo = (RelativeLayout) findViewById(R.id.ll_header);
		tvSummary = (TextView) findViewById(R.id.tv_summary);
		tvWeiboCount = (TextView) findViewById(R.id.tv_weibo_count);
		tvFollowedCount = (TextView) findViewById(R.id.tv_followed_count);
		tvFollowerCount = (TextView) findViewById(R.id.tv_follower_count);
		tvFavoriteCount = (TextView) findViewById(R.id.tv_favorite_count);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			// Pulling up does nothing; only pull-down reloads.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				retrieveUserDetailById(); // 拉取用户详情
			}
		});
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_progress_one));
		pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

		// Settings and portrait work without the loaded user, so their listeners are attached here
		// rather than in initListener.
		findViewById(R.id.tv_settings).setOnClickListener(this);
		
		//头像点击事件
		findViewById(R.id.tv_portrait).setOnClickListener(this);

		// 填充item视图;
		itemHelper = new ProfileItemHelper(getAct());
		llItemContainer = (LinearLayout) findViewById(R.id.ll_container);
		itemHelper.fillItemsView(llItemContainer);
	}

	/**
	 * Attaches the listeners for the targets whose actions read user. It is called from
	 * updateUserView, so these targets stay inert until data exists.
	 */
	private void initListener() {
		ivAvatar.setOnClickListener(this);
		rlUserInfo.setOnClickListener(this);
		findViewById(R.id.ll_weibo).setOnClickListener(this);
		findViewById(R.id.ll_followed).setOnClickListener(this);
		findViewById(R.id.ll_follower).setOnClickListener(this);
		findViewById(R.id.ll_favorite).setOnClickListener(this);
		findViewById(R.id.iv_qr).setOnClickListener(this);
		
		listenerHasInited = true;
	}

	/**
	 * Copies the loaded user into the header. If the face URL is empty, no load is started and the
	 * avatar view keeps its current image.
	 */
	private void updateUserView() {
		String userName = user.getUserName();
		String userFace = user.getFace();
		tvName.setText(userName);
		if (!StringUtil.isEmpty(userFace)) {
			LoadImageUtil.loadImage(this, userFace, R.drawable.user_center_avatar_default, R.drawable.user_center_avatar_default, ivAvatar);
		}

		String signature = user.getMood();
		// The summary is always made visible. An empty mood shows the no_summary text instead of a
		// blank line.
		tvSummary.setVisibility(View.VISIBLE);
		if (!StringUtil.isEmpty(signature)) {
			tvSummary.setText(signature);
		} else {
			tvSummary.setText(R.string.no_summary);
		}

		// Appending "" turns each count into text, so 12 shows "12". Passing the int straight to
		// setText would be treated as a string resource id.
		tvWeiboCount.setText(user.getWeiboCount() + ""); // 微博数量
		tvFollowedCount.setText(user.getFollowingCount() + ""); // 关注数量
		tvFollowerCount.setText(user.getFollowerCount() + ""); // 粉丝数量
		tvFavoriteCount.setText(user.getFavCount() + ""); // 收藏数量

		if (!listenerHasInited) {
			initListener();
		}
	}

	/**
	 * 获取用户信息详情
	 */
	private void retrieveUserDetailById() {
		// A call made while a request is running is dropped, not queued.
		if (task == null) {
			task = new BizDataAsyncTask<UserDetail>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected UserDetail doExecute() throws ZYException, BizFailure {
					UserDetail result = UserBiz.detail();

					user = result.getUser();
					if (result != null && user != null) {
						// 设置缓存
						user.setDefaultOrgId(App.getCurrentUser().getDefaultOrgId());
						App.updateCacheUser(user);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Clearing task lets the next pull or event start a new request; the refresh
					// indicator is then closed.
					task = null;
					pullToRefreshScrollView.onRefreshComplete();// 下拉刷新完成
				}

				@Override
				protected void onExecuteSucceeded(UserDetail result) {
					// 更新视图
					user = result.getUser();
					updateUserView();
				}
			};
			task.execute();
		}
	}

	@Override
	public void autoRefresh() {
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_my;
	}

	@Override
	public void onClick(View v) {
		// The avatar, header, weibo, followed, follower and favorite targets ignore taps while
		// user is null. QR, portrait and settings always open.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_qr: // 我的二维码
			intent = new Intent(mainAct, MyQRActivity.class);
			mainAct.startActivity(intent);
			break;
		case R.id.iv_avatar: // 头像
			if (user != null) {
				intent = new Intent(mainAct, ImageBrowserActivity.class);
				ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
				// The face URL goes into a one-element AttachPic list, passed as the "pics" extra
				// for the image browser.
				picList.add(new AttachPic(null, null, user.getFace()));
				intent.putExtra("pics", picList); // 打包图片列表
				mainAct.startActivity(intent);
			}
			break;
		case R.id.ll_header: // 资料
			if (user != null) {
				intent = new Intent(mainAct, MyDetailInfoActivity.class);
				// The detail screen receives the user under key_user_instance, while the list
				// screens below use the "user" key.
				intent.putExtra("key_user_instance", user);
				mainAct.startActivity(intent);
			}
			break;
		case R.id.ll_weibo: // 微博
			if (user != null) {
				intent = new Intent(mainAct, UserWeiboActivity.class);
				intent.putExtra("user", user);
				mainAct.startActivity(intent);
			}
			break;
		case R.id.ll_followed: // 关注
			if (user != null) {
				intent = new Intent(mainAct, FollowedActivity.class);
				intent.putExtra("user", user);
				mainAct.startActivity(intent);
			}
			break;
		case R.id.ll_follower: // 粉丝
			if (user != null) {
				intent = new Intent(mainAct, FollowerActivity.class);
				intent.putExtra("user", user);
				mainAct.startActivity(intent);
			}
			break;
		case R.id.tv_portrait: // 头像
			intent = new Intent(mainAct, MyPortraitActivity.class);
			mainAct.startActivity(intent);
			break;
		case R.id.tv_settings: // 设置
			intent = new Intent(mainAct, MySettingActivity.class);
			mainAct.startActivity(intent);
			break;
		case R.id.ll_favorite: // 收藏
			if (user != null) {
				// Favorites is guarded by user like the others but is started without any extra.
				mainAct.startActivity(new Intent(mainAct, FavoriteWeiboActivity.class));
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the running request on destroy stops its callbacks from touching this
		// fragment's views afterwards.
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public int getNewMessageCount() {
		// The count comes from the item list that itemHelper built in initView.
		return itemHelper.getNewMessageCount();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onCurrentUserModifiedEvent(OnCurrentUserModifiedEvent event) {
		// Re-fetches details after the current user changes. While a request is already running,
		// the call is ignored.
		retrieveUserDetailById();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUpdateOneWeiboDraftEvent(OnUpdateOneWeiboDraftEvent event) {

	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onPostBindMobileEvent(OnPostBindMobileEvent event) {
		// Does nothing while user is still null, before the first load; the next load brings the
		// phone number.
		if (user != null) {
			// Only the phone number is copied from the cached current user; the rest of user stays
			// as last fetched.
			user.setPhoneNumber(App.getCurrentUser().getPhoneNumber());
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(UpdateNewMessageCountEvent event) {
		// The prompt is redrawn on the main thread, as the subscription mode requires.
		itemHelper.updateNewMsgPromptView();
	}

	@Override
	protected boolean needRegisterEventBus() {
		// Returning true enables event-bus registration, which the @Subscribe handlers above
		// depend on.
		return true;
	}

}
