/*
 * Shows one post in full: its author, time, text, attached pictures, videos, audio and files, any
 * post it forwards, and three tabs listing forwards, comments and likes. The post arrives as a
 * serialized intent extra. initView finds the views and builds the adapters, init fills them, and
 * switchView opens the comment tab once the first layout pass is done. The tab row exists twice,
 * inline and in a sticky header, and the two copies are always selected and labelled together.
 * Like toggles, results from the compose screen and event-bus events all change the shared `weibo`
 * and lists, then refresh the count labels or notify the adapters.
 */
package com.talnetec.immc.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.AttachAudio;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Comment;
import com.talnetec.immc.model.SharedSource;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseSensorHeaderActivity;
import com.talnetec.immc.ui.home.action.TranspondWeiboAdapter;
import com.talnetec.immc.ui.home.action.TranspondWeiboListView;
import com.talnetec.immc.ui.home.action.WeiboCommentAdapter;
import com.talnetec.immc.ui.home.action.WeiboCommentListView;
import com.talnetec.immc.ui.home.action.WeiboDetailScrollView;
import com.talnetec.immc.ui.home.action.WeiboLikedUserAdapter;
import com.talnetec.immc.ui.home.action.WeiboLikedUserListView;
import com.talnetec.immc.ui.home.action.XXListView;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.immc.ui.home.event.InsertOrUpdateCommentEvent;
import com.talnetec.immc.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.immc.ui.home.event.TransferWeiboEvent;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.WeiboMoreOperationUtil;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;
import com.talnetec.immc.widget.BetterHorizontalScrollView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the two scroll callbacks. onScrolling shows or hides the sticky tab copy, and
 * onScrolledToBottom asks the current list to load more.
 */
public class WeiboDetailActivity extends BaseSensorHeaderActivity implements
		WeiboDetailScrollView.OnScrollingListener, WeiboDetailScrollView.onScrolledToBottomListener {

	/**
	 * View.setTag(int, Object) needs its keys to be resource ids, so string ids are reused purely
	 * as unique keys. setAttachPicListener data is read back by attachPicListener: the picture's
	 * index under this key and the picture list under the next one.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.convertview_viewholder_tag;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.convertview_clicklistener_tag;

	/**
	 * These keys store the audio module's three icons and its ZYAudio on the module view, so the
	 * one shared onAudioClicklistener can find them from whichever module was clicked.
	 */
	private static final int TAG_AUDIO_LOADING_IMAGE_IVEW = R.string.agree;
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	private static final int TAG_PLAYING_IMAGE_VIEW = R.string.all;
	private static final int TAG_START_PLAY_IMAGE_VIEW = R.string.address;

	private LinearLayout llTabContainer;
	private WeiboDetailScrollView scrollView;
	private LinearLayout llSticky;

	private LinearLayout llTranspondContent;
	private LinearLayout llCommentContent;
	private LinearLayout llLikeContent;
	private TextView tvTranspondTab;
	private TextView tvCommentTab;
	private TextView tvLikeTab;
	private TextView tvTranspondTabInSticky;
	private TextView tvCommentTabInSticky;
	private TextView tvLikeTabInSticky;
	private ImageView ivLike;

	private TranspondWeiboListView lvTranspond;
	private WeiboCommentListView lvComment;
	private WeiboLikedUserListView lvLike;
	/**
	 * Reused buffer for getLocationInWindow, so scroll events don't allocate a new array each
	 * time.
	 */
	private int[] tabLocation = new int[2];
	/**
	 * Y of the scroll view's top, recorded once after the first layout. When the inline tab row
	 * reaches or passes this y, the sticky copy is shown.
	 */
	private int stickyTabHeaderIndex;

	private Weibo weibo;
	/**
	 * These three lists are the adapters' backing data. The event handlers and onActivityResult
	 * change them directly and then call notifyDataSetChanged.
	 */
	private List<BaseModel> transpondWeiboList = new ArrayList<BaseModel>();
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();

	private TranspondWeiboAdapter transpondAdapter;
	private WeiboCommentAdapter commentAdapter;
	private WeiboLikedUserAdapter likeAdapter;
	/**
	 * Stays -1 when the intent carries no "group_id". It is only passed on to the more-operations
	 * dialog.
	 */
	private int groupId = -1;

	/**
	 * 0 means no tab has been chosen yet, which switchView treats as its first call.
	 */
	private int curSelectedTabViewId;
	private TextView curSelectedTabView;
	private TextView curSelectedTabViewInSticky;
	private LinearLayout curDisplayedContentView;
	/**
	 * Null until the first switchView, which is why onScrolledToBottom checks it.
	 */
	private XXListView curDisplayedListView;
	private BaseAdapter curAdapter;

	private BizDataAsyncTask<Void> likeTask;

	private WeiboDao weiboDao = WeiboDao.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detail);
		setHeaderCenterTextRes(R.string.weibo_body);
		setHeaderRightTextRes(R.string.more);

		Intent i = getIntent();
		// initView must run before init, because init uses ivLike, the tab views and the adapters
		// that initView sets up.
		if (i.hasExtra("weibo")) {
			weibo = (Weibo) i.getSerializableExtra("weibo");
			groupId = i.getIntExtra("group_id", -1);
			initView();
			init();
		} else {
			i.hasExtra("weibo_id");
			// Returning here keeps the posted Runnable below from being queued while scrollView is
			// still null.
			finish();
			return;
		}

		// post defers the work until after layout, so getLocationOnScreen returns the real
		// position instead of zero.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				int[] l = new int[2];
				scrollView.getLocationOnScreen(l);
				stickyTabHeaderIndex = l[1];
				// This runs only when the intent had a "weibo" extra, so initView has set
				// scrollView and the tab views.
				switchView(R.id.tv_comment_tab);
			}
		});
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	/**
	 * Looks up views and builds one adapter per tab over the activity's lists, giving each list
	 * view and adapter the same `weibo`. No adapter is attached here; switchView attaches each one
	 * the first time its tab is shown.
	 */
	private void initView() {
		llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
		scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnScrollingListener(this);
		scrollView.setOnScrolledToBottomListener(this);

		// The inline tabs are found inside llTabContainer and the sticky copies inside llSticky.
		// Each copy has its own id, but switchView maps both ids of a pair to the same tab.
		tvTranspondTab = (TextView) llTabContainer
				.findViewById(R.id.tv_transpond_tab);
		tvCommentTab = (TextView) llTabContainer
				.findViewById(R.id.tv_comment_tab);
		tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);

		llSticky = (LinearLayout) findViewById(R.id.ll_sticky);

		tvTranspondTabInSticky = (TextView) llSticky
				.findViewById(R.id.tv_sticky_transpond_tab);
		tvCommentTabInSticky = (TextView) llSticky
				.findViewById(R.id.tv_sticky_comment_tab);
		tvLikeTabInSticky = (TextView) llSticky
				.findViewById(R.id.tv_sticky_like_tab);

		llTranspondContent = (LinearLayout) findViewById(R.id.ll_transpond);
		llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
		llLikeContent = (LinearLayout) findViewById(R.id.ll_like);

		lvTranspond = (TranspondWeiboListView) findViewById(R.id.lv_transpond);
		lvTranspond.setWeibo(weibo);
		lvComment = (WeiboCommentListView) findViewById(R.id.lv_comment);
		lvComment.setWeibo(weibo);
		lvLike = (WeiboLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setWeibo(weibo);

		ivLike = (ImageView) findViewById(R.id.iv_like);

		transpondAdapter = new TranspondWeiboAdapter(transpondWeiboList, this);
		transpondAdapter.setWeibo(weibo);
		commentAdapter = new WeiboCommentAdapter(commentList, this);
		commentAdapter.setWeibo(weibo);
		likeAdapter = new WeiboLikedUserAdapter(likeUserList, this);
		likeAdapter.setWeibo(weibo);
	}

	private void init() {
		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		LoadImageUtil.loadImage(this, weibo.getUserface(),
				R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
		// The avatar click is handled by this activity's onClick, which opens UserInfoActivity for
		// the post's uid.
		ivAvatar.setOnClickListener(this);

		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(weibo.getUsername());

		TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_frome);
		// The formatted time and the source string, separated by two spaces.
		tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp())
				+ "  " + weibo.getFromString());

		TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
		WeiboContentUtil.setWeiboDetailContent(this, weibo, tvWeiboContent,
				false);

		Button btnShowDetail = (Button) findViewById(R.id.btn_show_detail);
		// The show-detail button appears only when the post has a shared source. If a Sina URL is
		// present, the button opens that URL in WebActivity; otherwise showDetail routes on the
		// source id and type.
		final SharedSource ss = weibo.getSharedSource();
		if (ss == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);
			if (weibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(WeiboDetailActivity.this,
								WebActivity.class);
						i.putExtra("url", weibo.getSinaWeiboUrl());
						startActivity(i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDetail(ss.getSourceId(), ss.getSourceType());
					}
				});
			}
		}

		BetterHorizontalScrollView hsAttachPicModule = (BetterHorizontalScrollView) findViewById(R.id.hs_attach_pic_module);
		// The own-attachment strip is hidden for a forwarding post, or when the forwarded post was
		// deleted, because setTranspondWeibo draws the forwarded post's attachments. Otherwise the
		// strip needs at least one picture or video.
		if (weibo.getTranspond() != null || weibo.isTransWbHasDel()
				|| (weibo.getAttachPics().size() <= 0 && weibo.getAttachVideos().size() <= 0)) {
			hsAttachPicModule.setVisibility(View.GONE);
		} else {
			hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicModule, weibo.getAttachPics(), weibo.getAttachVideos());
		}

		// Unlike the other attachments, the audio module does not depend on forwarding.
		ZYAudio audio = weibo.getAudio();
		RelativeLayout rlAudio = (RelativeLayout) findViewById(R.id.rl_audio_module);
		if (audio != null) {
			rlAudio.setVisibility(View.VISIBLE);
			setVoiceView(audio, rlAudio);
		} else {
			rlAudio.setVisibility(View.GONE);
		}

		LinearLayout llAttachFileModule = (LinearLayout) findViewById(R.id.ll_attach_file_module);
		// File and audio rows follow the same rule as the picture strip, needing at least one file
		// or audio attachment.
		if (weibo.getTranspond() != null || weibo.isTransWbHasDel()
				|| (weibo.getAttacheFiles().size() <= 0 && weibo.getAttachAudios().size() <= 0)) {
			llAttachFileModule.setVisibility(View.GONE);
		} else {
			llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileModule, weibo.getAttacheFiles(),
					weibo.getAttachAudios());
		}

		LinearLayout llTranspondWeiboModule = (LinearLayout) findViewById(R.id.ll_trans_weibo_module);
		if (weibo.getTranspond() != null) {
			llTranspondWeiboModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo.getTranspond(), llTranspondWeiboModule);
		} else {
			llTranspondWeiboModule.setVisibility(View.GONE);
		}

		TextView tvTransWbDelPromptView = (TextView) findViewById(R.id.tv_trans_wb_has_deleted_prompt);
		if (weibo.isTransWbHasDel()) {
			tvTransWbDelPromptView.setVisibility(View.VISIBLE);
		} else {
			tvTransWbDelPromptView.setVisibility(View.GONE);
		}

		findViewById(R.id.ll_wb_action_transpond).setOnClickListener(this);
		findViewById(R.id.ll_wb_action_comment).setOnClickListener(this);
		findViewById(R.id.ll_wb_action_like).setOnClickListener(this);

		// The like icon's selected state mirrors hasLike, and changeLikeStatus keeps it in step
		// afterwards.
		ivLike.setSelected(weibo.hasLike());

		updateWeiboActionCountViews();

		tvTranspondTab.setOnClickListener(this);
		tvTranspondTabInSticky.setOnClickListener(this);
		tvCommentTab.setOnClickListener(this);
		tvCommentTabInSticky.setOnClickListener(this);
		tvLikeTab.setOnClickListener(this);
		tvLikeTabInSticky.setOnClickListener(this);
	}

	/**
	 * Makes the clicked tab current, selecting both its inline and sticky copies and showing its
	 * content. A repeat click on the current tab instead refreshes that list and, if the sticky
	 * row is showing, scrolls back to the inline tab row. The repeat test compares raw ids, so
	 * clicking the sticky copy of the current inline tab takes the switch path and reselects the
	 * same views.
	 */
	private void switchView(int clickedViewId) {

		// On the first call there is no previous tab to clear.
		if (curSelectedTabViewId != 0) {
			if (curSelectedTabViewId == clickedViewId) {
				// requestChildFocus makes the scroll view bring llTabContainer into view.
				if (llSticky.getVisibility() == View.VISIBLE) {
					scrollView.requestChildFocus(scrollView.getChildAt(0),
							llTabContainer);
				}

				// 点击当前的tab时，要刷新当前tab显示的那个listview
				curDisplayedListView.refreshNew();
				return;
			}

			// Clears the old tab in both rows and hides its content before the new one is chosen.
			curSelectedTabView.setSelected(false);
			curSelectedTabViewInSticky.setSelected(false);

			curDisplayedContentView.setVisibility(View.GONE);
		}

		curSelectedTabViewId = clickedViewId;

		// Each inline id and its sticky id fall through to the same assignments. For example, both
		// tv_like_tab and tv_sticky_like_tab select lvLike with likeAdapter.
		switch (curSelectedTabViewId) {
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
		}

		curSelectedTabView.setSelected(true);
		curSelectedTabViewInSticky.setSelected(true);

		curDisplayedContentView.setVisibility(View.VISIBLE);

		// The adapter is attached lazily, once per tab, on the tab's first display.
		if (curDisplayedListView.getAdapter() == null) {
			curDisplayedListView.setAdapter(curAdapter);
		}
	}

	@Override
	protected void onClickHeaderRight() {
		// The parameter shadows the field, so WeiboDetailActivity.this.weibo is needed to mark
		// this screen's post as deleted before finishing.
		WeiboMoreOperationUtil.onWeiboChangedListener listener = new WeiboMoreOperationUtil.onWeiboChangedListener() {
			@Override
			public void onWeiboChanged(Weibo weibo) {
				if (weibo.isDel()) {
					WeiboDetailActivity.this.weibo.setDel(true);
					finish();
				}
			}
		};

		WeiboMoreOperationUtil.showMoreOperationDialog(this,
				getSimpleLoadingView(), weibo, listener, groupId);
	}

	public void onClick(View v) {
		// The base class handles the click first; only the ids listed below are handled here.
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
		case R.id.ll_wb_action_transpond:
			Intent i1 = new Intent(this, CreateWeiboActivity.class);
			// Request code 10 here, and 11 for comments below, are the codes onActivityResult
			// matches against.
			i1.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
			i1.putExtra("data", weibo);
			startActivityForResult(i1, 10);
			break;
		case R.id.ll_wb_action_comment:
			Intent i2 = new Intent(this, CreateWeiboActivity.class);
			i2.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
			i2.putExtra("data", weibo);
			startActivityForResult(i2, 11);
			break;

		case R.id.ll_wb_action_like:
			changeLikeStatus();
			break;
		}
	}

	/**
	 * relType 10 opens the supply detail and 11 opens the demand detail, each given "id" and the
	 * type's value under "from". Any other relType builds an intent but starts nothing.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);

		SupplyDemand.SupplyDemandType type;
		switch (relType) {
		case 10:
			intent.setClass(this, SupplyDemandDetailActivity.class);
			type = SupplyDemand.SupplyDemandType.SUPPLY;
			b.putInt("from", type.getVal());
			intent.putExtras(b);
			startActivity(intent);
			break;

		case 11:
			intent.setClass(this, SupplyDemandDetailActivity.class);
			type = SupplyDemand.SupplyDemandType.DEMAND;
			b.putInt("from", type.getVal());
			intent.putExtras(b);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Builds one row of thumbnails: all videos first, then all pictures, each added with
	 * firstImageLp. The container is cleared first, so calling this again does not duplicate
	 * items.
	 */
	private void setAttachPicView(View attachPicModule,
			ArrayList<AttachPic> pics, ArrayList<AttachVideo> videos) {
		final LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		//设置图片布局
		imageLp.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		//设置图片布局
		firstImageLp.setMargins(0, 0, 0, 0);

		// Because videos come first in attachList, picture positions are offset by the number of
		// videos.
		List<BaseModel> attachList = new ArrayList<BaseModel>();
		attachList.addAll(videos);
		attachList.addAll(pics);
		View item = null;

		for (int i = 0; i < attachList.size(); i++) {
			BaseModel bm = attachList.get(i);
			if (bm instanceof AttachPic) {
				AttachPic pic = (AttachPic) bm;
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setFocusable(false);
				// The picture's index within `pics` alone. For example, with 2 videos and 3
				// pictures, position 3 gets index 1.
				imageView.setTag(ATTACH_PIC_INDEX_TAG, i - videos.size());
				imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);

				LoadImageUtil.loadImage(this, pic.getThumbMiddleUrl(),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image, (ImageView) imageView);
				imageView.setOnClickListener(attachPicListener);
				item = imageView;
			} else if (bm instanceof AttachVideo) {
				AttachVideo video = (AttachVideo) bm;
				View videoItem = View.inflate(this,
						R.layout.item_video_in_weibo_list, null);
				ImageView imageView;
				imageView = (ImageView) videoItem.findViewById(R.id.iv_image);
				LoadImageUtil.loadImage(this, video.getImageUrl(),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image, (ImageView) imageView);
				videoItem.setTag(video);
				// A video is clickable only when the post has a positive id.
				if (weibo.getWeiboId() > 0) {
					videoItem.setOnClickListener(attachVideoListener);
				} else {
					videoItem.setOnClickListener(null);
				}
				item = videoItem;
			}
			llImageContainer.addView(item, firstImageLp);
		}
	}

	/**
	 * Opens the image browser at the clicked picture's index over the full picture list, both read
	 * back from the view's keyed tags.
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(WeiboDetailActivity.this,
					ImageBrowserActivity.class);
			i.putExtra("index",
					(Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putExtra("pics",
					(ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			startActivity(i);
		}
	};
	/**
	 * The AttachVideo was stored with the plain setTag, so it is read back with getTag() and
	 * played with its URL and name as title.
	 */
	View.OnClickListener attachVideoListener = new View.OnClickListener() {
		public void onClick(View v) {
			AttachVideo video = (AttachVideo) v.getTag();
			Intent ii = new Intent(WeiboDetailActivity.this,
					PlayVideoActivity.class);
			ii.putExtra("url", video.getVideoPlayUrl());
			ii.putExtra("title", video.getName());
			startActivity(ii);

		}
	};
	private View.OnClickListener onVideoClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			AttachVideo video = (AttachVideo) arg0.getTag();
			Intent ii = new Intent(WeiboDetailActivity.this, WebActivity.class);
			ii.putExtra("url", video.getVideoPlayUrl());
			startActivity(ii);
		}
	};

	/**
	 * Appends one inflated row per file, then one per audio attachment. Each click listener
	 * captures its own item, and rows are added after whatever the container already holds.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule,
			List<AttachFile> fileList, List<AttachAudio> audioList) {
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this,
					R.layout.item_attach_file, null);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperation
							.openAttachFile(WeiboDetailActivity.this, attachFile);
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}

		for (final AttachAudio attachAudio : audioList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this,
					R.layout.item_attach_file, null);
			tvAttachFileItem.setText(attachAudio.getName());
			tvAttachFileItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperation
							.openAttachAudio(WeiboDetailActivity.this, attachAudio);
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	/**
	 * Fills the forwarded-post module, reusing the same helpers as the main post. Most areas of
	 * the module open a new detail screen for the forwarded post.
	 */
	private void setTranspondWeibo(final Weibo transWeibo,
			LinearLayout llTransWeibo) {
		View.OnClickListener lis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isWordClicked flag keeps a tap on a clickable word in the text from also
				// opening the forwarded post.
				if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
					Intent i = new Intent(WeiboDetailActivity.this,
							WeiboDetailActivity.class);
					i.putExtra("weibo", transWeibo);
					startActivity(i);
				}
			}
		};

		TextView tvContent = (TextView) llTransWeibo
				.findViewById(R.id.tv_trans_weibo_content);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
				.findViewById(R.id.hs_trans_attach_pic_module);
		LinearLayout llTransAttachFileModule = (LinearLayout) findViewById(R.id.ll_trans_attach_file_module);
		tvContent.setText(transWeibo.getContent());
		WeiboContentUtil.setWeiboDetailContent(this, transWeibo, tvContent,
				true);
		tvContent.setOnClickListener(lis);

		Button btnShowDetail = (Button) findViewById(R.id.btn_trans_show_detail);
		final SharedSource ss = transWeibo.getSharedSource();
		// The button is hidden only for a common post without a shared source. When there is no
		// Sina URL and no shared source, the button falls back to the post's revelancy and
		// relType.
		if (transWeibo.isCommonWeibo() && ss == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);
			if (transWeibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(WeiboDetailActivity.this,
								WebActivity.class);
						i.putExtra("url", transWeibo.getSinaWeiboUrl());
						startActivity(i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(transWeibo.getRevelancy(), transWeibo
									.getRelType());
						}
					}
				});
			}
		}

		if (transWeibo.getAttachPics().size() > 0
				|| transWeibo.getAttachVideos().size() > 0) {
			hsPics.setVisibility(View.VISIBLE);
			setAttachPicView(hsPics, transWeibo.getAttachPics(), transWeibo.getAttachVideos());
			// Tapping the picture strip's background also opens the forwarded post; the thumbnails
			// keep their own listeners.
			hsPics.setOnClickListener(lis);
		} else {
			hsPics.setVisibility(View.GONE);
		}

		ZYAudio audio = transWeibo.getAudio();
		RelativeLayout rlAudio = (RelativeLayout) findViewById(R.id.rl_trans_audio_module);
		if (audio != null) {
			rlAudio.setVisibility(View.VISIBLE);
			setVoiceView(audio, rlAudio);
		} else {
			rlAudio.setVisibility(View.GONE);
		}

		if (transWeibo.getAttacheFiles().size() > 0
				|| transWeibo.getAttachAudios().size() > 0) {
			llTransAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llTransAttachFileModule,
					transWeibo.getAttacheFiles(), transWeibo.getAttachAudios());
		} else {
			llTransAttachFileModule.setVisibility(View.GONE);
		}

		llTransWeibo.setOnClickListener(lis);
	}

	/**
	 * Flips the like locally first: the state, the count, the DAO copy and the icon and labels.
	 * Only then does it send the request, with `tag` holding the state from before the flip. For
	 * example, with 5 likes and not liked, the count becomes 6, the icon is selected, and
	 * likeWeibo is called.
	 */
	private void changeLikeStatus() {

		final boolean tag = weibo.hasLike();
		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}

		weiboDao.updateOneWeibo(weibo);

		ivLike.setSelected(weibo.hasLike());
		updateWeiboActionCountViews();

		likeTask = new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// `tag` true means the post was liked before the click, so the request undoes it.
				if (tag) {
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				} else {
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
			}
		};
		likeTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code is paired with one result code: 10 with 30 after forwarding, and 11
		// with 31 after commenting. Only the forward and comment counts are copied from the
		// returned post, so the rest of `weibo` is kept.
		switch (requestCode) {
		case 10:// 转发后
			if (resultCode == 30) {
				Weibo changedWeibo = (Weibo) data.getSerializableExtra("weibo");

				weibo.setTranspondCount(changedWeibo.getTranspondCount());
				weibo.setComment(changedWeibo.getComment());
				weiboDao.updateOneWeibo(weibo);
				updateWeiboActionCountViews();
			}
			break;
		case 11:// 评论后
			if (resultCode == 31) {

				Weibo changedWeibo = (Weibo) data.getSerializableExtra("weibo");

				weibo.setTranspondCount(changedWeibo.getTranspondCount());
				weibo.setComment(changedWeibo.getComment());
				weiboDao.updateOneWeibo(weibo);

				// The new comment goes to the top of the list, matching the position used by
				// onInsertOrUpdateCommentEvent for new comments.
				Comment c = (Comment) data.getSerializableExtra("comment");
				commentList.add(0, c);
				commentAdapter.notifyDataSetChanged();

				updateWeiboActionCountViews();
			}
			break;
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each label is the count, a space, then the resource text, written to both tab rows. For
	 * example, with getComment() 12 both comment tabs read "12" followed by the comment string.
	 */
	private void updateWeiboActionCountViews() {
		String transpondTabStr = weibo.getTranspondCount() + " " + getString(R.string.foward);
		tvTranspondTab.setText(transpondTabStr);
		tvTranspondTabInSticky.setText(transpondTabStr);

		String commentTabStr = weibo.getComment() + " " + getString(R.string.comment);
		tvCommentTab.setText(commentTabStr);
		tvCommentTabInSticky.setText(commentTabStr);

		String likeTabStr = weibo.getLikes() + " " + getString(R.string.like);
		tvLikeTab.setText(likeTabStr);
		tvLikeTabInSticky.setText(likeTabStr);
	}

	@Override
	public void onScrolling(int newh, int newv, int oldh, int oldv) {
		// For example, with the scroll view's top at y 200, the tab row moving from 350 up to 200
		// shows the sticky copy, and scrolling it back below 200 hides it.
		llTabContainer.getLocationInWindow(tabLocation);
		if (tabLocation[1] <= stickyTabHeaderIndex) {
			llSticky.setVisibility(View.VISIBLE);
		} else {
			llSticky.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrolledToBottom() {
		// Passes the bottom-reached signal to the current list's footer refresh; nothing happens
		// before the first tab is chosen.
		if (curDisplayedListView != null) {
			curDisplayedListView.refreshFooter();
		}
	}

	/**
	 * Used for both the main and the forwarded audio module. It shows the duration with a trailing
	 * double quote, so 15 becomes 15", and stores the icons and the audio on the module for
	 * onAudioClicklistener.
	 */
	private void setVoiceView(ZYAudio audio, RelativeLayout rlAudioModule) {
		ImageView ivStartPlay = (ImageView) rlAudioModule
				.findViewById(R.id.iv_audio_start_play);
		RotatableImageView ivLoading = (RotatableImageView) rlAudioModule
				.findViewById(R.id.iv_audio_loading);
		AudioPlayingImageView ivPlaying = (AudioPlayingImageView) rlAudioModule
				.findViewById(R.id.iv_audio_playing);
		TextView tvAudioDuration = (TextView) rlAudioModule
				.findViewById(R.id.tv_audio_durantion);
		rlAudioModule.setVisibility(View.VISIBLE);
		tvAudioDuration.setText(audio.getDuration() + "\"");

		rlAudioModule.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
		rlAudioModule.setTag(TAG_PLAYING_IMAGE_VIEW, ivPlaying);
		rlAudioModule.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
		rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);

		rlAudioModule.setOnClickListener(onAudioClicklistener);
	}

	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Everything comes from the clicked view's tags, so one listener serves both audio
			// modules.
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);

			final ImageView ivStartPlay = (ImageView) v
					.getTag(TAG_START_PLAY_IMAGE_VIEW);
			final AudioPlayingImageView ivPlaying = (AudioPlayingImageView) v
					.getTag(TAG_PLAYING_IMAGE_VIEW);
			final RotatableImageView ivLoading = (RotatableImageView) v
					.getTag(TAG_AUDIO_LOADING_IMAGE_IVEW);

			// The shared player reports status changes through the callback, which switches the
			// icons: IDLE shows the start icon, PLAYING shows the playing animation, and LOADING
			// shows the spinner.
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
	 * Replaces only the `weibo` reference; no view is redrawn.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onTransferWeiboEvent(TransferWeiboEvent event) {
		weibo = event.getWeibo();

	}

	/**
	 * For this same post, a deletion closes the screen, and any other change replaces `weibo` and
	 * refreshes the counts. For a post that forwards this one, the forward list is updated: the
	 * post is removed if deleted, replaced at its current index if present, or else added at the
	 * top.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateWeiboEvent(InsertOrUpdateWeiboEvent event) {
		Weibo temp = event.getWeibo();

		if (temp != null) {
			if (weibo.equals(temp)) {
				if (temp.isDel()) {
					finish();
				} else {
					weibo = temp;
					updateWeiboActionCountViews();
				}
			} else {
				// For example, an event for a new post whose transpondId equals this post's id,
				// with indexOf returning -1, inserts it at position 0.
				if (temp.getTranspondId() == weibo.getWeiboId()) {
					int index = transpondWeiboList.indexOf(temp);
					if (temp.isDel()) {
						if (index != -1) {
							transpondWeiboList.remove(index);
						}
					} else {
						if (index == -1) {
							transpondWeiboList.add(0, temp);
						} else {
							transpondWeiboList.set(index, temp);
						}
					}
					transpondAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateCommentEvent(InsertOrUpdateCommentEvent event) {
		Comment temp = event.getComment();
		// Only comments on this post are handled, and they use the same remove, replace or
		// insert-at-top rule as forwards, keyed by indexOf on commentList.
		if (temp != null && temp.getWeiboId() == weibo.getWeiboId()) {
			int index = commentList.indexOf(temp);
			if (temp.HasDel()) {
				if (index != -1) {
					commentList.remove(index);
				}
			} else {
				if (index == -1) {
					commentList.add(0, temp);
				} else {
					commentList.set(index, temp);
				}
			}
			commentAdapter.notifyDataSetChanged();
		}
	}

}
