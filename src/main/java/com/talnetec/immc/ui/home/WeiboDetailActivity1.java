/*
 * Shows one weibo post in full: the post's text, media, voice clip, attachments and any reposted
 * post, plus three tabs that list reposts, comments and liking users. onCreate only reads the
 * intent; loadWeiboDetail then fetches the post in the background, and on success init binds every
 * view before a posted Runnable records the sticky position and opens the comment tab. The tab
 * views and the shared cur* fields are kept in step by switchView, and a sticky copy of the tab
 * bar is shown or hidden from scroll callbacks. Liking updates the post locally and in the DAO
 * before the server call, and event-bus handlers patch the post, repost list and comment list
 * while the screen is open.
 */
package com.talnetec.immc.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.ninegrid.NineGridView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.SharedSource;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseSensorHeaderActivity;
import com.talnetec.immc.ui.home.action.TranspondWeiboAdapter1;
import com.talnetec.immc.ui.home.action.TranspondWeiboListView;
import com.talnetec.immc.ui.home.action.WeiboCommentAdapter1;
import com.talnetec.immc.ui.home.action.WeiboCommentListView;
import com.talnetec.immc.ui.home.action.WeiboDetailScrollView;
import com.talnetec.immc.ui.home.action.WeiboLikedUserAdapter1;
import com.talnetec.immc.ui.home.action.WeiboLikedUserListView;
import com.talnetec.immc.ui.home.action.XXListView;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.immc.ui.home.event.InsertOrUpdateCommentEvent;
import com.talnetec.immc.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.immc.ui.home.event.TransferWeiboEvent;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.util.WeiboMoreOperationUtil;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;
import com.talnetec.immc.widget.WeiboAttachFilesView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own scroll listener for the detail scroll view and its own click listener
 * for the avatar, action buttons and all six tab views, with onClick routing each view id.
 */
public class WeiboDetailActivity1 extends BaseSensorHeaderActivity implements
		WeiboDetailScrollView.OnScrollingListener, WeiboDetailScrollView.onScrolledToBottomListener {

	/**
	 * Stays -1 unless the intent carried a serialized weibo; it is only read when opening the
	 * more-operations dialog.
	 */
	private int groupId = -1;
	private WeiboDao weiboDao = WeiboDao.getInstance();

	/**
	 * One adapter instance serves both the post's own image grid and the reposted post's grid,
	 * because setVideoAndPicView always attaches this field.
	 */
	private HomeAdapter1.NineGridImageAdapter nineGridImageAdapter = new HomeAdapter1.NineGridImageAdapter();
	/** 转发微博列表，评论列表，赞用户列表共用的tab标签主体容器，与吸顶栏类似 */
	private LinearLayout llTabContainer;
	/** 详情的内容区域容器 */
	private WeiboDetailScrollView scrollView;
	/** 吸顶栏的主体容器 */
	private LinearLayout llSticky;
	/** 转发，评论，赞用户三个标签容器 */
	private LinearLayout llTranspondContent, llCommentContent, llLikeContent;
	/** 转发微博列表，评论列表，赞用户列表，每一个都是自定义的ListView */
	private TranspondWeiboListView lvTranspond;
	private WeiboCommentListView lvComment;
	private WeiboLikedUserListView lvLike;

	/** 加入微博动态标签的View，与吸顶栏中的View对应 */
	private TextView tvTranspondTab, tvTranspondTabInSticky;
	private TextView tvCommentTab, tvCommentTabInSticky;
	private TextView tvLikeTab, tvLikeTabInSticky;

	/** 当前选择的标签在吸顶栏和非吸顶栏中的所对应的用来显示文字的textview */
	private TextView curSelectedTabView, curSelectedTabViewInSticky;
	/** 当前选择的标签在吸顶栏和非吸顶栏中的对应的id */
	private int curSelectedTabViewId;
	/** 当前显示的listview */
	private XXListView curDisplayedListView;
	/** 当前显示的容器 */
	private LinearLayout curDisplayedContentView;
	/** 当前加载的adapter */
	private BaseAdapter curAdapter;
	/**
	 * Post id from the "weibo_id" extra, used only when no serialized weibo was passed; it stays 0
	 * when neither extra exists.
	 */
	private int WeiboId;
	private WeiboCommentAdapter1 commentAdapter;
	private WeiboLikedUserAdapter1 likeAdapter;
	private TranspondWeiboAdapter1 transpondAdapter;
	/**
	 * Its selected state mirrors weibo.hasLike() and is refreshed after every toggle.
	 */
	private ImageView ivLike;
	/** 记录标签容器(llTabContainer)的位置 */
	private int[] tabLocation = new int[2];

	/** 吸顶栏的标签到屏幕上边缘的距离 */
	private int stickyTabHeaderIndex;

	/** 存放转发列表 */
	private List<BaseModel> transpondWeiboList = new ArrayList<BaseModel>();
	/** 存放评论列表 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	/** 存放赞用户列表 */
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();

	/** 当前(外部)正在查看详情的微博数据 */
	private Weibo weibo;

	/** 点赞或者取消点赞任务 */
	private BizDataAsyncTask<Void> likeTask;

	/**
	 * No view is bound here because the weibo may not exist yet; all binding waits for
	 * loadWeiboDetail to succeed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detail1);

		setHeaderCenterTextRes(R.string.weibo_body);
		setHeaderRightBgRes(R.drawable.weibo_detail_more_selector);

		Intent i = getIntent();
		// A serialized weibo takes priority over a bare id, and only that path also reads
		// group_id.
		if (i.hasExtra("weibo")) {
			weibo = (Weibo) i.getSerializableExtra("weibo");
			groupId = i.getIntExtra("group_id", -1);
		} else if (i.hasExtra("weibo_id")) {
			WeiboId = i.getIntExtra("weibo_id", 0);
		}

		loadWeiboDetail();
	}

	/**
	 * 切换Tab容器
	 * 
	 * @param clickedViewId
	 *            被点击的Tab的Id，可能+吸顶+未吸顶
	 */
	private void switchView(int clickedViewId) {
		// 当前是否已经选中
		boolean isSelected = curSelectedTabViewId == clickedViewId;

		// 如果点击的Tab已经选中则重新刷新数据，否则切换tab
		if (curSelectedTabViewId != 0) {
			// Clicking the already selected tab (in either bar) reloads that list instead of
			// switching; if the sticky bar is showing, requestChildFocus first scrolls the content
			// so the inline tab container comes back into view.
			if (isSelected) {
				// 如果已经选中则刷新数据，否则切换tab
				if (llSticky.getVisibility() == View.VISIBLE) {
					scrollView.requestChildFocus(scrollView.getChildAt(0),
							llTabContainer);
				}
				curDisplayedListView.refreshNew();
				return;
			}
			// 取消原标签的选中状态
			curSelectedTabView.setSelected(false);
			// Deselects the old tab in both bars and hides its content, so exactly one content
			// container is visible after the switch.
			curSelectedTabViewInSticky.setSelected(false);
			curDisplayedContentView.setVisibility(View.GONE);
		}

		// On the first call the stored id is still 0, which no resource id equals, so the deselect
		// block above is skipped.
		curSelectedTabViewId = clickedViewId;

		// 转换数据
		switch (curSelectedTabViewId) {
		// Each tab has an inline id and a sticky id, and both map to the same views, list and
		// adapter, so both bars always show the same selection.
		case R.id.tv_transpond_tab:
		case R.id.tv_sticky_transpond_tab:
			curSelectedTabView = tvTranspondTab;
			curSelectedTabViewInSticky = tvTranspondTabInSticky;
			curDisplayedContentView = llTranspondContent;
			curDisplayedListView = lvTranspond;
			curAdapter = transpondAdapter;
			break;
		case R.id.tv_comment_tab:
		case R.id.tv_sticky_comment_tab:
			curSelectedTabView = tvCommentTab;
			curSelectedTabViewInSticky = tvCommentTabInSticky;
			curDisplayedContentView = llCommentContent;
			curDisplayedListView = lvComment;
			curAdapter = commentAdapter;
			break;
		case R.id.tv_like_tab:
		case R.id.tv_sticky_like_tab:
			curSelectedTabView = tvLikeTab;
			curSelectedTabViewInSticky = tvLikeTabInSticky;
			curDisplayedContentView = llLikeContent;
			curDisplayedListView = lvLike;
			curAdapter = likeAdapter;
			break;
		// An unknown id leaves the cur* fields as they were.
		default:
			break;
		}
		// 切换Tab布局

		// 选中新标签
		curSelectedTabView.setSelected(true);
		curSelectedTabViewInSticky.setSelected(true);
		curDisplayedContentView.setVisibility(View.VISIBLE);

		// 如果还没有设置adapter，则设置
		if (curDisplayedListView.getAdapter() == null) {
			// Adapters are attached lazily, the first time each tab is shown; later switches keep
			// the existing adapter.
			curDisplayedListView.setAdapter(curAdapter);
		}
	}

	/** 初始化各模块控件 */
	private void init() {
		// Every binding below reads the weibo field, so this must only run after the detail fetch
		// has set it.
		llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);

		scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnScrollingListener(this);
		scrollView.setOnScrolledToBottomListener(this);

		llSticky = (LinearLayout) findViewById(R.id.ll_sticky);

		llTranspondContent = (LinearLayout) findViewById(R.id.ll_transpond);
		llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
		llLikeContent = (LinearLayout) findViewById(R.id.ll_like);

		lvTranspond = (TranspondWeiboListView) findViewById(R.id.lv_transpond);
		// The list views and their adapters all receive the same weibo object that the header
		// views are built from.
		lvTranspond.setWeibo(weibo);

		lvComment = (WeiboCommentListView) findViewById(R.id.lv_comment);
		lvComment.setWeibo(weibo);

		transpondAdapter = new TranspondWeiboAdapter1(transpondWeiboList, this);
		transpondAdapter.setWeibo(weibo);

		lvLike = (WeiboLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setWeibo(weibo);

		commentAdapter = new WeiboCommentAdapter1(commentList, this);
		commentAdapter.setWeibo(weibo);

		likeAdapter = new WeiboLikedUserAdapter1(likeUserList, this);
		likeAdapter.setWeibo(weibo);

		tvTranspondTab = (TextView) llTabContainer
				.findViewById(R.id.tv_transpond_tab);
		tvTranspondTabInSticky = (TextView) llSticky
				.findViewById(R.id.tv_sticky_transpond_tab);
		tvCommentTab = (TextView) llTabContainer
				.findViewById(R.id.tv_comment_tab);
		tvCommentTabInSticky = (TextView) llSticky
				.findViewById(R.id.tv_sticky_comment_tab);
		tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);
		tvLikeTabInSticky = (TextView) llSticky
				.findViewById(R.id.tv_sticky_like_tab);

		// 头像
		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		LoadImageUtil
				.loadImage(this, weibo.getUserface(), R.drawable.default_avatar,
						R.drawable.default_avatar, ivAvatar);
		// The activity is the listener, so the tap arrives in onClick under R.id.iv_avatar.
		ivAvatar.setOnClickListener(this);

		// 姓名
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(weibo.getUsername());

		// 时间和来源
		TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_from);
		// Formatted as the converted timestamp, two spaces, then the source string.
		tvTimeAndFrom.setText(DatetimeUtil
				.convertDateTime(weibo.getTimestamp()) + "  "
				+ weibo.getFromString());

		// 内容
		TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
		WeiboContentUtil.setWeiboDetailContent(this, weibo, tvWeiboContent,
				false);

		// 显示应用详情的按钮
		setShowAppDetailView(findViewById(R.id.tv_show_app_detail), weibo);

		// 图片
		NineGridView nineGridView = (NineGridView) findViewById(R.id.nine_grid_view);
		setVideoAndPicView(weibo, nineGridView);
		setVoiceView(weibo, findViewById(R.id.voice_view));

		// 附件文件列表
		WeiboAttachFilesView weiboAttachFilesView = (WeiboAttachFilesView) findViewById(R.id.attach_file_list);
		setAttachFilesView(weibo, weiboAttachFilesView);

		// 转发的内容
		TextView tvPromptTransWeiboHasDel = (TextView) findViewById(R.id.tv_prompt_trans_weibo_is_del);
		// The prompt is visible only when the reposted post has been deleted; the grid and
		// attachment views are hidden in that case as well.
		if (weibo.isTransWbHasDel()) {
			tvPromptTransWeiboHasDel.setVisibility(View.VISIBLE);
		} else {
			tvPromptTransWeiboHasDel.setVisibility(View.GONE);
		}
		View transpondWeiboView = findViewById(R.id.transpond_weibo_view);
		setTranspondWeibo(weibo, transpondWeiboView);

		// 操作按钮
		// 转发按钮
		findViewById(R.id.ll_wb_action_transpond).setOnClickListener(this);
		// 评论按钮
		findViewById(R.id.ll_wb_action_comment).setOnClickListener(this);
		// 赞按钮
		findViewById(R.id.ll_wb_action_like).setOnClickListener(this);
		ivLike = (ImageView) findViewById(R.id.iv_like);
		// Sets the like icon from the freshly loaded post before any toggle happens.
		ivLike.setSelected(weibo.hasLike());

		// 更新微博的评论转发点赞数量的View
		updateWeiboActionCountViews();

		// Inline and sticky tab views share one handler, which passes the clicked id on to
		// switchView.
		tvTranspondTab.setOnClickListener(this);
		tvTranspondTabInSticky.setOnClickListener(this);
		tvCommentTab.setOnClickListener(this);
		tvCommentTabInSticky.setOnClickListener(this);
		tvLikeTab.setOnClickListener(this);
		tvLikeTabInSticky.setOnClickListener(this);

	}

	private void loadWeiboDetail() {
		new BizDataAsyncTask<Void>(
				getSimpleLoadingView().setBgColor(0xffe5e5e5)) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// With a serialized weibo its id is used to reload fresh data; otherwise the id
				// taken from the intent is used.
				int i = weibo == null ? WeiboId : weibo.getWeiboId();
				weibo = WeiboBiz.getWeiboDetail(i);
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// If the fetch produced no post, the screen closes and false is passed up to the
				// base task; otherwise true is passed.
				if (weibo == null) {
					finish();
					super.onPostExecute(false);
				} else {
					super.onPostExecute(true);
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				init();

				// 获取内容区域在屏幕上的纵坐标，作为吸顶位置
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						int[] l = new int[2];
						scrollView.getLocationOnScreen(l);
						stickyTabHeaderIndex = l[1];
						// 初始为评论标签
						switchView(R.id.tv_comment_tab);
					}
				});
			};

		}.execute();
	}

	/**
	 * 显示视频和图片
	 * 
	 * @param weibo
	 * @param nineGridView
	 */
	private void setVideoAndPicView(Weibo weibo, NineGridView nineGridView) {
		// The grid appears only for an original post with at least one video or picture; a
		// repost's media is shown instead in the nested repost view, through this same method.
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel()
				&& weibo.getVideoAndPicList().size() > 0) {
			nineGridView.setVisibility(View.VISIBLE);
			nineGridView.setAdapter(nineGridImageAdapter);
			nineGridView.setData(weibo.getVideoAndPicList());
		} else {
			nineGridView.setVisibility(View.GONE);
		}
	}

	private void setVoiceView(Weibo weibo, View voiceView) {
		ZYAudio audio = weibo.getAudio();
		if (audio == null)
			voiceView.setVisibility(View.GONE);
		else {
			voiceView.setVisibility(View.VISIBLE);
			TextView tvDuration = (TextView) voiceView
					.findViewById(R.id.tv_audio_durantion);
			ImageView ivStartPlay = (ImageView) voiceView
					.findViewById(R.id.iv_start_play);
			RotatableImageView ivLoading = (RotatableImageView) voiceView
					.findViewById(R.id.iv_loading);
			AudioPlayingImageView ivPlaying = (AudioPlayingImageView) voiceView
					.findViewById(R.id.iv_audio_playing);

			// The duration is followed by a double-quote mark, so a duration of 12 shows as 12".
			tvDuration.setText(audio.getDuration() + "\"");
			// The child views and the audio object are stored as keyed tags on the container, so
			// the single shared click listener can find them from whichever view was clicked.
			voiceView.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
			voiceView.setTag(TAG_PLAYING_IMAGE_VIEW, ivPlaying);
			voiceView.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
			voiceView.setTag(TAG_AUDIO_OBJECT, audio);

			voiceView.setOnClickListener(onAudioClicklistener);
		}
	}

	/**
	 * View.setTag(int, Object) requires a key that is an application resource id, so existing
	 * string resource ids serve as tag keys; their text plays no part.
	 */
	private static final int TAG_AUDIO_LOADING_IMAGE_IVEW = R.string.agree;
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	private static final int TAG_PLAYING_IMAGE_VIEW = R.string.all;
	private static final int TAG_START_PLAY_IMAGE_VIEW = R.string.address;
	/** 语音播放按钮点击事件 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the four tagged objects that setVoiceView stored on the clicked
			// container.
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final ImageView ivStartPlay = (ImageView) v
					.getTag(TAG_START_PLAY_IMAGE_VIEW);
			final AudioPlayingImageView ivPlaying = (AudioPlayingImageView) v
					.getTag(TAG_PLAYING_IMAGE_VIEW);
			final RotatableImageView ivLoading = (RotatableImageView) v
					.getTag(TAG_AUDIO_LOADING_IMAGE_IVEW);

			// The callback maps each status to exactly one visible indicator: IDLE shows the play
			// icon, PLAYING shows the playing animation, LOADING shows the rotating loader.
			ZYAudioPlayer.getInstance().manageAudio(audio,
					new ZYAudioPlayer.OnAudioStatusChangeListener() {
						@Override
						public void onAudioStatusChange(ZYAudio audio) {
							if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
								ivStartPlay.setVisibility(View.VISIBLE);
								ivPlaying.hide();
								ivLoading.hideFinishAnim();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
								ivStartPlay.setVisibility(View.GONE);
								ivPlaying.show();
								ivLoading.hideFinishAnim();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
								ivStartPlay.setVisibility(View.GONE);
								ivPlaying.hide();
								ivLoading.showStartAnim();
							}
						}
					});

		}
	};

	/**
	 * 设置转发微博显示的View
	 * 
	 * @param weibo
	 *            外部的微博对象
	 * @param transWeiboView
	 *            被加入全局的view，在布局文件中定义好
	 */
	private void setTranspondWeibo(Weibo weibo, View transWeiboView) {
		// The nested repost view is filled only when this post reposts another one; otherwise it
		// is hidden.
		final Weibo transWeibo = weibo.getTranspond();
		if (transWeibo != null) {
			transWeiboView.setVisibility(View.VISIBLE);

			TextView tvContent = (TextView) transWeiboView
					.findViewById(R.id.tv_trans_weibo_content);
			WeiboContentUtil.setWeiboDetailContent(this, transWeibo,
					tvContent, true);
			tvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A card post opens the card detail screen; otherwise the reposted post opens
					// in a new instance of this activity, but only when the tap was not on a link
					// span inside the text.
					if (transWeibo.getCardWeibo() != null) {
						// 跳转到应用卡片微博详情
						Intent i = new Intent(WeiboDetailActivity1.this,
								CardWeiboDetailActivity1.class);
						i.putExtra("weibo", transWeibo);
						startActivity(i);
					} else if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
						// Playback is reset before leaving so audio does not keep playing behind
						// the new screen.
						ZYAudioPlayer.getInstance().resetPlayer();
						// 未点击内容中的文字链接时，启动转发微博详情
						Intent i = new Intent(WeiboDetailActivity1.this,
								WeiboDetailActivity1.class);
						i.putExtra("weibo", transWeibo);
						startActivityForResult(i, 30);
					}
				}
			});

			// The same helpers as the main post are reused, pointed at the nested views, so their
			// conditions apply to the reposted post.
			setVideoAndPicView(transWeibo,
					(NineGridView) transWeiboView.findViewById(R.id.trans_weibo_image));
			setVoiceView(transWeibo,
					transWeiboView.findViewById(R.id.trans_weibo_voice_view));

			// 显示详情按钮
			final SharedSource ss = transWeibo.getSharedSource();
			TextView tvShowAppDetail = (TextView) transWeiboView
					.findViewById(R.id.tv_show_app_detail);
			// The button is hidden only for a common post with no shared source; otherwise a tap
			// opens the shared source if there is one, else the post's relevancy and relation
			// type.
			if (transWeibo.isCommonWeibo() && ss == null) {
				tvShowAppDetail.setVisibility(View.GONE);
			} else {
				tvShowAppDetail.setVisibility(View.VISIBLE);
				tvShowAppDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ss != null)
							showDetail(ss.getSourceId(), ss.getSourceType());
						else
							showDetail(transWeibo.getRevelancy(),
									transWeibo.getRelType());
					}
				});
			}

			// 转发微博的附件文件列表
			WeiboAttachFilesView weiboAttachFilesView = (WeiboAttachFilesView) transWeiboView
					.findViewById(R.id.attach_file_list);
			setAttachFilesView(transWeibo, weiboAttachFilesView);
		} else
			transWeiboView.setVisibility(View.GONE);
	}

	// 查看详情
	private void showDetail(int relevancy, int relType) {
		// Only relation types 10 and 11 start a screen; any other type does nothing. Example:
		// relType 11 with id 5 opens SupplyDemandDetailActivity with id 5 and from set to the
		// DEMAND value.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
		case 10:
			// 供应
			intent.setClass(this, SupplyDemandDetailActivity.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			startActivity(intent);
			break;
		case 11:
			// 需求
			intent.setClass(this, SupplyDemandDetailActivity.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置有关应用详情/源微博的显示(只显示当前View)
	 * 
	 * @param showAppDetailView
	 * @param weibo
	 */
	private void setShowAppDetailView(View showAppDetailView, final Weibo weibo) {
		// Unlike the repost version, visibility depends only on the shared source.
		final SharedSource ss = weibo.getSharedSource();
		if (ss == null) { // 不是来源于第三方，就不显示View
			showAppDetailView.setVisibility(View.GONE);
		} else {
			showAppDetailView.setVisibility(View.VISIBLE);
			// 有新浪微博地址时打开网页，否则查看来源详情
			if (weibo.getSinaWeiboUrl() != null) {
				showAppDetailView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(WeiboDetailActivity1.this,
								WebActivity.class);
						i.putExtra("url", weibo.getSinaWeiboUrl());
						startActivity(i);
					}
				});
			} else {
				showAppDetailView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showDetail(ss.getSourceId(), ss.getSourceType());
					}
				});
			}
		}
	}

	/**
	 * 显示附件文件列表
	 * 
	 * @param weibo
	 * @param attachFilesView
	 */
	private void setAttachFilesView(Weibo weibo, WeiboAttachFilesView attachFilesView) {
		// Same condition as the image grid: attachments show only on an original post that has
		// file-type data.
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel()
				&& weibo.getTypeDataListOfDisplayTypeFile().size() > 0) {
			attachFilesView.setVisibility(View.VISIBLE);
			attachFilesView.fillAttachFilesView(weibo.getTypeDataListOfDisplayTypeFile());
		} else {
			attachFilesView.setVisibility(View.GONE);
		}
	}

	/** 更新微博动态Tab标签 */
	private void updateWeiboActionCountViews() {
		// Each label is the string resource, a space, then the count, written identically to the
		// inline and sticky tabs; a comment count of 7 shows as the comment label followed by "
		// 7".
		String transpondTabStr = getString(R.string.foward) + " "
				+ weibo.getTranspondCount();
		tvTranspondTab.setText(transpondTabStr);
		tvTranspondTabInSticky.setText(transpondTabStr);

		String commentTabStr = getString(R.string.comment) + " "
				+ weibo.getComment();
		tvCommentTab.setText(commentTabStr);
		tvCommentTabInSticky.setText(commentTabStr);

		String likeTabStr = getString(R.string.like) + " " + weibo.getLikes();
		// Writes the like label to the log at error level under the "DevTag" tag.
		App.Logger.e("DevTag", getString(R.string.like) + " " + weibo.getLikes());
		tvLikeTab.setText(likeTabStr);
		tvLikeTabInSticky.setText(likeTabStr);
	}

	/** 改变点赞的状态 */
	private void changeLikeStatus() {
		// The state before the flip is captured so the background task knows whether to call
		// unlike or like.
		final boolean tag = weibo.hasLike();
		// 若已经点赞，则更改为未点赞
		if (weibo.hasLike()) {
			// Toggles the flag and moves the count by one, e.g. not liked with 4 likes becomes
			// liked with 5.
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}

		// 更新微博动态数，和数据库中的记录
		weiboDao.updateOneWeibo(weibo);

		// The icon and tab counts change immediately, before the server call is made.
		ivLike.setSelected(weibo.hasLike());
		updateWeiboActionCountViews();

		// The server call runs in the background and is chosen from the captured prior state.
		likeTask = new BizDataAsyncTask<Void>() {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (tag)
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				else
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
			};

		};
		likeTask.execute();
	}

	/** 右上角更多按钮的点击 */
	@Override
	protected void onClickHeaderRight() {
		// When the dialog reports the post as deleted, the held post is marked deleted and the
		// screen closes; other changes are ignored here.
		WeiboMoreOperationUtil.onWeiboChangedListener listener = new WeiboMoreOperationUtil.onWeiboChangedListener() {
			@Override
			public void onWeiboChanged(Weibo weibo) {
				if(weibo.isDel()) {
					WeiboDetailActivity1.this.weibo.setDel(true);
					finish();
				}
			}
		};
		// The group id from the intent is passed along, or -1 when the screen was opened by id
		// only.
		WeiboMoreOperationUtil.showMoreOperationDialog(this, getSimpleLoadingView(), weibo, listener, groupId);
	}

	/** 当内容区域滑动事件发生时,处理吸顶栏显示的时机 */
	@Override
	public void onScrolling(int newh, int newv, int oldh, int oldv) {
		// 获取标签容器在窗口中的坐标
		llTabContainer.getLocationInWindow(tabLocation);
		// 标签容器到达吸顶位置时显示吸顶栏
		if (tabLocation[1] <= stickyTabHeaderIndex)
			llSticky.setVisibility(View.VISIBLE);
		else
			llSticky.setVisibility(View.GONE);
	}

	/** 当滚动到底部事件发生时 */
	@Override
	public void onScrolledToBottom() {
		// The current list stays null until the first switchView, which is posted after layout, so
		// early scroll events are ignored.
		if (curDisplayedListView != null)
			curDisplayedListView.refreshFooter();
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first, then the ids handled here are routed.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_avatar:
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("key_user_id", weibo.getUid());
			startActivity(intent);
			break;
		case R.id.tv_transpond_tab:
		case R.id.tv_comment_tab:
		case R.id.tv_like_tab:
		case R.id.tv_sticky_transpond_tab:
		case R.id.tv_sticky_comment_tab:
		case R.id.tv_sticky_like_tab:
			switchView(v.getId());
			break;
		// The repost and comment buttons open the same compose screen with the current post and
		// action codes 51 and 52, under request codes 10 and 11.
		case R.id.ll_wb_action_transpond:
			Intent i1 = new Intent(this, CreateWeiboActivity.class);
			// 转发动作
			i1.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
			i1.putExtra("data", weibo);
			startActivityForResult(i1, 10);
			break;
		case R.id.ll_wb_action_comment:
			Intent i2 = new Intent(this, CreateWeiboActivity.class);
			// 评论动作
			i2.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
			i2.putExtra("data", weibo);
			startActivityForResult(i2, 11);
			break;
		// Liking happens in place, with no extra screen.
		case R.id.ll_wb_action_like:
			changeLikeStatus();
			break;
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onTransferWeiboEvent(TransferWeiboEvent event) {
		// Replaces the held post outright; no view is refreshed here.
		weibo = event.getWeibo();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateWeiboEvent(InsertOrUpdateWeiboEvent event) {
		// A null payload is ignored.
		Weibo temp = event.getWeibo();
		if (temp != null) {
			// 更新微博详情本身
			if (weibo.equals(temp)) {
				if (temp.isDel()) {
					finish();
				} else {
					weibo = temp;
					updateWeiboActionCountViews();
				}
			}
			// 更新转发微博列表
			else if (temp.getTranspondId() == weibo.getWeiboId()) {
				int index = transpondWeiboList.indexOf(temp);
				if (temp.isDel()) {
					if (index != -1)
						transpondWeiboList.remove(index);
				} else {
					if (index == -1)
						transpondWeiboList.add(0, temp);
					else
						transpondWeiboList.set(index, temp);
				}
				transpondAdapter.notifyDataSetChanged();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateCommentEvent(InsertOrUpdateCommentEvent event) {
		Comment temp = event.getComment();
		if (temp != null) {
			// Only comments on this post are applied, with the same remove, insert-at-top or
			// replace rules as reposts.
			if (temp.getWeiboId() == weibo.getWeiboId()) {
				int index = commentList.indexOf(temp);
				if (temp.HasDel()) {
					if (index != -1)
						commentList.remove(index);
				} else {
					if (index == -1)
						commentList.add(0, temp);
					else
						commentList.set(index, temp);
				}
				commentAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
}
