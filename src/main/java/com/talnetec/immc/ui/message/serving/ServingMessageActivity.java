/*
 * Shows the message screen for one serving account taken from the "serving" intent extra. It loads
 * the newest messages from the local database, or from the server when the cache is empty, and
 * fills a vertical container with views. Pulling down prepends older pages, and incoming messages
 * arrive through EventBus events and are appended. Each message view is followed by a time view,
 * and the code that updates or prepends views relies on that pairing. The bottom bar switches
 * between the account's menu buttons and a chat input. Menu items, keyword replies, picture
 * selection and text sending all lead to ServingBiz calls or to
 * PublishServingMessageHelper.publish.
 */
package com.talnetec.immc.ui.message.serving;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshBase;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachTinyLink;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMenu;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.model.ServingMessageCard;
import com.talnetec.immc.model.ServingMessageMaterial;
import com.talnetec.immc.model.ServingMessageTransactionCard;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.HomeActivity;
import com.talnetec.immc.ui.home.app.group.GroupDetailActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.ui.message.publlish.PublishServingMessageHelper;
import com.talnetec.immc.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.immc.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;
import com.talnetec.immc.widget.BetterHorizontalScrollView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the emoji picker's listener, so picked emoji and backspace presses edit the draft
 * in edtContent.
 */
public class ServingMessageActivity extends BaseHeaderActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private LinearLayout llOperationModeSwitcher;
	private ImageView ivOperationModeSwitcher;
	private LinearLayout llMenuOperation;
	private LinearLayout llChatOperation;
	
	private PublishServingMessageHelper publishHelper;
	private Serving serving;
	/**
	 * Messages in the same top-to-bottom order as their views: history pages are inserted at index
	 * 0 and new messages are added at the end. Index 0 is therefore the oldest shown message,
	 * which loadMoreHistory uses as its paging anchor.
	 */
	private List<BaseModel> servingMsgList = new ArrayList<BaseModel>();// 对服务号消息的封装
	private EditText edtContent;

	private LinearLayout llContainer;
	private LinearLayout ll_plus;
	private LinearLayout ll_action_;
	private LinearLayout ll_emoji_container;
	private Button btn_send;
	private ImageButton btn_send_plus;
	private ScrollView scrollView;
	private PullToRefreshScrollView pullToRefreshScrollView;

	private View activityRootView;

	private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;
	/**
	 * Kept so onDestroy can cancel a keyword request that is still running.
	 */
	private BizDataAsyncTask<List<ServingMessage>> sendTask;

	private long requesterId; // 用于标记这次请求的编号，在接收图片选择事件时使用
	
	/**
	 * Created in onCreate after init has loaded serving. It is updated on resume, pause and
	 * destroy, so each of those callbacks depends on onCreate having finished.
	 */
	private IMRelatedActivityStatus activityStatus;

	private ServingMessageDao servingMessageDao = ServingMessageDao
			.getInstance();

	/**
	 * View.setTag(int, Object) only accepts application resource ids as keys, so unrelated string
	 * ids serve as unique keys for the picture index, the picture list and the message object.
	 */
	private static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	private static final int ATTACH_PIC_LISTENER_TAG = R.string.about;
	private static final int TAG_SERVING_MESSAGE_OBJECT = R.string.send;
	/**
	 * One shared listener for every card material view; each view carries its material id as its
	 * plain tag.
	 */
	private OnCardItemClickListener onCardItemClickListener = new OnCardItemClickListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serving_message);

		setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);

		// Must run before activityStatus is built on the next lines, because init is what reads
		// serving from the intent.
		init();
		
		// 清除通知
		EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.SERVING, 0));
		
		// 添加新的活跃聊天窗口的信息
		activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.SERVING, true, true, serving.getId());
		// Announces that this account's chat is open and in the foreground, using the account id
		// as the key.
		EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reuses the status object from onCreate and only flips its foreground flag before posting
		// it again.
		activityStatus.setInForeground(true);
		EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
	}
	
	private void init() {
		serving = (Serving) getIntent().getSerializableExtra("serving");
		publishHelper = new PublishServingMessageHelper(this);
		// The helper receives the account here and the input box below; its publish methods read
		// both when sending.
		publishHelper.setServing(serving);

		tvHeaderCenter.setText(serving.getName());

		edtContent = (EditText) findViewById(R.id.edt_content);

		publishHelper.setEdtContent(edtContent);

		findViewById(R.id.ll_add_pic_from_camare).setOnClickListener(this);
		findViewById(R.id.ll_add_pic_from_filesys).setOnClickListener(this);
		llOperationModeSwitcher = (LinearLayout) findViewById(R.id.ll_opreation_mode_switcher);
		ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);
		llMenuOperation = (LinearLayout) findViewById(R.id.ll_menu_operation);
		llChatOperation = (LinearLayout) findViewById(R.id.ll_chat_operation);
		List<ServingMenu> menus = serving.getServingMenus();
		// An account with at least one menu starts in menu mode with the switcher shown; with no
		// menus (or a null list) only the chat bar is visible and the switcher stays hidden.
		if (menus != null && menus.size() > 0) {
			llOperationModeSwitcher.setVisibility(View.VISIBLE);
			llOperationModeSwitcher.setOnClickListener(this);
			llMenuOperation.setVisibility(View.VISIBLE);
			llChatOperation.setVisibility(View.GONE);
			initOrUpdateParentMenuView();
		} else {
			llOperationModeSwitcher.setVisibility(View.GONE);
			llMenuOperation.setVisibility(View.GONE);
			llChatOperation.setVisibility(View.VISIBLE);
		}
		btn_send_plus = (ImageButton) findViewById(R.id.btn_send_plus);
		btn_send_plus.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		ll_plus = (LinearLayout) findViewById(R.id.ll_plus);
		ll_action_ = (LinearLayout) findViewById(R.id.ll_action);
		ll_emoji_container = (LinearLayout) findViewById(R.id.ll_emoji_container);

		// Restores the draft that onDestroy saved for this account.
		String content = AppLocalCache.getMessageCache(
				MessageGroup.MessageGroupDraftCategory.SERVING.getValue(), serving.getId());
		edtContent.setText(content);
		// setText runs before the TextWatcher is attached, so the watcher does not see the
		// restored draft; the send button has to be shown here instead.
		if (!TextUtils.isEmpty(content)) {
			btn_send_plus.setVisibility(View.GONE);
			btn_send.setVisibility(View.VISIBLE);
		}

		edtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the input closes the plus/emoji panel; losing focus hides the soft
				// keyboard.
				if (hasFocus) {
					resetPlusView();
				} else {
					SoftInputUtil.hideSoftKeyboard(edtContent);
				}
			}
		});

		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text at all shows Send and hides the plus button; clearing the box swaps
				// them back.
				if (s.length() > 0) {
					btn_send_plus.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				} else {
					btn_send_plus.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Only pull-down does anything; it loads the page of messages older than
						// the oldest one shown.
						loadMoreHistory(serving.getId());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.ic_progress_one));
		// Lets the user keep scrolling while an older page is still loading.
		pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView = pullToRefreshScrollView.getRefreshableView();
		llContainer = (LinearLayout) findViewById(R.id.ll_container);

		activityRootView = findViewById(R.id.root_view);

		// Loads the first page once all views exist, because its success callback writes into
		// llContainer and scrollView.
		loadLatestHistory();
	}

	/**
	 * LOAD_INIT and LOAD_UNREAD append views at the bottom of llContainer; LOAD_HISTORY inserts
	 * them at the top.
	 */
	private static final int LOAD_INIT = 0;
	private static final int LOAD_UNREAD = 1;
	private static final int LOAD_HISTORY = 2;

	private void loadLatestHistory() {
		new BizDataAsyncTask<List<ServingMessage>>(getSimpleLoadingView()) {

			@Override
			protected List<ServingMessage> doExecute() throws ZYException,
					BizFailure {
				ServingDao servingDao = ServingDao.getInstance();
				int servingId = serving.getId();
				// Clears the unread counter both on the in-memory account and in the database
				// before the messages are read.
				serving.resetNewMessageCount();
				servingDao.resetUnreadCount(servingId);
				// The -1 argument is the same one loadMoreHistory passes when nothing is shown
				// yet, so both paths read the newest cached page.
				List<ServingMessage> result = servingMessageDao
						.getServingMessageList(servingId, -1);
				// If the cache is empty, the page comes from the server (anchor 0). It is copied
				// into an ArrayList of ServingMessage and saved, so the next open is served from
				// the database.
				if (result.size() == 0) {
					// 如果数据库中没有缓存的历史消息 -> 从服务器上拉取消息并缓存到数据库
					result = ServingBiz.retrieveMessages(servingId,
							0);
					
					ArrayList<ServingMessage> sms = new ArrayList<ServingMessage>();
					for (BaseModel b : result) {
						sms.add((ServingMessage) b);
					}
					
					servingMessageDao.insertOrUpdateServingMessages(sms,
							servingId);
					return result;
				} else {
					return result;
				}
			}

			@Override
			protected void onExecuteSucceeded(List<ServingMessage> result) {
				// Replaces whatever the container held with this page, then scrolls to the bottom.
				setServingMessageListView(LOAD_INIT, result);
			}
		}.execute();
	}

	private void loadMoreHistory(final int servingId) {
		new BizDataAsyncTask<List<ServingMessage>>() {

			@Override
			protected List<ServingMessage> doExecute() throws ZYException,
					BizFailure {
				// Reads servingMsgList inside the task to pick the paging anchor.
				int size = servingMsgList.size();
				ServingMessage sm = null;
				List<ServingMessage> bms;
				if (size == 0) {// 列表为空时加载最近的服务号消息记录
					bms = servingMessageDao
							.getServingMessageList(servingId, -1);
				} else {
					// Entry 0 is the oldest shown message, and its make date bounds the database
					// query to older rows.
					sm = (ServingMessage) servingMsgList.get(0);
					// 在数据库中拉取特定的服务号信息
					bms = servingMessageDao
							.getServingMessageList(servingId,
									sm.getMakeDate());
				}

				// If the database has nothing older, the server is asked instead. The scan walks
				// from the oldest shown message to the first one with a positive id. If no id is
				// positive, sm is left as the last entry with its non-positive id, and the request
				// falls back to anchor 0. Example: ids [-3, -2, 57, 60] use 57 as the anchor; ids
				// [-3, -2] use 0.
				if (bms.size() <= 0) {
					if (size != 0) {
						for (BaseModel bm : servingMsgList) {
							sm = (ServingMessage) bm;
							if (sm.getId() > 0) {
								break;
							}
						}

						int smId = sm.getId();
						if (smId < 0) {
							bms = ServingBiz.retrieveMessages(servingId, 0);
						} else {
							bms = ServingBiz.retrieveMessages(servingId,
									smId);
						}
					} else {
						bms = ServingBiz.retrieveMessages(servingId, 0);
					}

					ArrayList<ServingMessage> sms = new ArrayList<ServingMessage>();
					for (BaseModel b : bms) {
						sms.add((ServingMessage) b);
					}
					
					// Server results are cached before they are returned, so a later pull finds
					// them in the database.
					servingMessageDao.insertOrUpdateServingMessages(sms,
							servingId);
					return bms;
				} else {
					return bms;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Stops the pull-to-refresh spinner after the task has finished; super runs first
				// so the base class handles the result.
				pullToRefreshScrollView.onRefreshComplete();
			}

			@Override
			protected void onExecuteSucceeded(List<ServingMessage> result) {
				// Prepends the page above the current oldest message.
				setServingMessageListView(LOAD_HISTORY, result);
			}
		}.execute();
	}

	private void initOrUpdateParentMenuView() {
		// Clears the old buttons first, so the method can run again when the account's menus
		// change.
		llMenuOperation.removeAllViews();
		List<ServingMenu> menus = serving.getServingMenus();
		
		if (menus == null || menus.size() == 0) {
			llMenuOperation.setVisibility(View.GONE);
		} else {
			int menuCount = menus.size();
			
			// Every item shares one LayoutParams with width 0 and weight 1, so the items split the
			// bar evenly at a height of 48dp.
			int height = DensityUtil.dip2px(this, 48);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1);
			OnParentMenuItemClickListener listener = new OnParentMenuItemClickListener();
			
			for (int i = 0; i < menuCount; i++) {
				ServingMenu servingMenu = menus.get(i);
				
				
				LinearLayout llMenuItem = (LinearLayout) View.inflate(this, R.layout.item_serving_message_menu, null);
				TextView tvMenuTitle = (TextView) llMenuItem.findViewById(R.id.tv_serving_menu_title);
				tvMenuTitle.setText(servingMenu.getMenuName());
				
				List<ServingMenu> subMenus = servingMenu.getSubMenus();
				// The badge background marks items whose tap opens a sub-menu popup instead of
				// running the action directly.
				if (subMenus != null && subMenus.size() > 0) { // 有子菜单才展现
					tvMenuTitle.setBackgroundResource(R.drawable.spinner_right_bottom_badge);
				}
				
				
				View divider = llMenuItem.findViewById(R.id.v_serving_menu_divider);
				
				// Hides the trailing divider on the last item, so two items show one divider
				// between them and a single item shows none.
				if (menuCount == 1 || i == menuCount - 1) { // case1: 只有一个菜单 case2: 是最后一个菜单
					divider.setVisibility(View.GONE);
				}
				
				llMenuItem.setLayoutParams(lp);
				llMenuOperation.addView(llMenuItem);
				
				// The ServingMenu is stored as the view tag for OnParentMenuItemClickListener to
				// read back.
				llMenuItem.setTag(servingMenu);
				llMenuItem.setOnClickListener(listener);
			}
		}
	}
	
	private class OnParentMenuItemClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// A parent with sub-menus opens a popup anchored on the tapped item; otherwise the
			// parent's own action runs via doMenu.
			ServingMenu parentMenu = (ServingMenu) v.getTag();
			List<ServingMenu> subMenus = parentMenu.getSubMenus();
			if (subMenus != null && subMenus.size() > 0) {
				showSubMenuView(v, subMenus);
			} else {
				doMenu(parentMenu);
			}
		}
	}

	private void showSubMenuView(View parentMenuItem, List<ServingMenu> subMenus) {
		// The popup gets the width of the tapped parent item, so it lines up under that button.
		int width = parentMenuItem.getWidth();

		new ServingSubMenuPopupWindow(parentMenuItem, subMenus) {
			@Override
			protected void onSubMenuClick(ServingMenu subMenu) {
				doMenu(subMenu);
			}
		}.show(width);
	}

	private void getOrgInfo(final int orgId) {
		new BizDataAsyncTask<Organization>(
				this.getSimpleLoadingView()) {

			@Override
			protected Organization doExecute() throws ZYException,
					BizFailure {
				return OrganizationBiz.getOneOrg(orgId);
			}

			@Override
			protected void onExecuteSucceeded(Organization result) {
				User curUser = App.getCurrentUser();
				// State 1 adds the organization to the current user if it is missing, refreshes
				// the cached user, and opens the home screen. Any other state opens the group
				// detail screen for that organization.
				if (result.getState() == 1) {
					
					// indexOf uses Organization.equals, which keeps the user's list from getting
					// the same organization twice.
					if (curUser.getOrganizations().indexOf(result) == -1) {
						curUser.getOrganizations().add(result);
						App.updateCacheUser(curUser.getOrganizations(),
								curUser.getDefaultOrgId());
					}
					openHomeActivity(result);
				} else {
					Intent i = new Intent(ServingMessageActivity.this,
							GroupDetailActivity.class);
					i.putExtra("organization", result);
					startActivity(i);
				}
			}

		}.execute();
	}

	private void openHomeActivity(Organization org) {
		// Switching to an organization other than the default updates the cached user's default,
		// stores the id locally and clears the server-modified flag before HomeActivity starts.
		if (org.getId() != App.getCurrentUser().getDefaultOrgId()) {
			App.updateCacheUser(App.getCurrentUser()
					.getOrganizations(), org.getId());

			AppLocalCache.saveCurrentOrgId(org.getId());
			AppLocalCache.saveServerOrgIdModified(false);
		}

		startActivity(new Intent(this, HomeActivity.class));
	}

	private void doMenu(ServingMenu menu) {
		String menuValue = menu.getMenuValue();

		// Fixed menu ids are checked first. Ids 123, 302 and 348 each map to an organization (819,
		// 1811 and 1820); if the user already has that organization, the stored instance is
		// opened, and otherwise it is fetched with getOrgInfo. Id 314 starts single-picture
		// selection. Any other menu of type 1 sends its value as a keyword, and everything else
		// opens its value as a URL.
		if (menu.getId() == 123) {
			// 打开学生事务Home页面
			Organization org = new Organization(819, "学生服务专区");

			// The temporary Organization only acts as a search key for indexOf, which goes through
			// Organization.equals. The stored instance found there is the one that gets opened.
			int index = App.getCurrentUser().getOrganizations()
					.indexOf(org);
			if (index == -1) {
				getOrgInfo(819);
			} else {
				org = App.getCurrentUser().getOrganizations()
						.get(index);
				openHomeActivity(org);
			}
		} else if (menu.getId() == 302) {
			// 打开智慧课堂Home页面
			Organization org = new Organization(1811, "");

			int index = App.getCurrentUser().getOrganizations()
					.indexOf(org);
			if (index == -1) {
				getOrgInfo(1811);
			} else {
				org = App.getCurrentUser().getOrganizations()
						.get(index);
				openHomeActivity(org);
			}
		} else if (menu.getId() == 348) {
			Organization org = new Organization(1820, "");

			int index = App.getCurrentUser().getOrganizations()
					.indexOf(org);
			if (index == -1) {
				getOrgInfo(1820);
			} else {
				org = App.getCurrentUser().getOrganizations()
						.get(index);
				openHomeActivity(org);
			}
		} else if (menu.getId() == 314) {
			// 打开选择图片界面
			requesterId = SelectImageUtil
					.selectImageSingle(ServingMessageActivity.this);
		} else if (menu.getMenuType() == 1) {
			// menuValue是发言文字
			sendKeyWord(menuValue);
		} else {
			Intent intent = new Intent(ServingMessageActivity.this, WebActivity.class);
			intent.putExtra("url", menuValue);
			
			// Single sign-on is requested only for URLs under the app's own server root; other
			// URLs open without it.
			if (menuValue.startsWith(AppConfig.SERVER_ROOT_URL)) {
				// 打开的是我们服务器的页面
				intent.putExtra("need_sso", true);
			}
			
			startActivity(intent);
		}
	}

	@Override
	protected void onClickHeaderRight() {
		Intent intent = new Intent(this, ServingDetailActivity.class);
		intent.putExtra("serving", serving);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			// Empty input shows a prompt through App.Logger.t instead of sending. Otherwise the
			// keyboard is hidden, and publish reads the text from the EditText the helper received
			// in init.
			if (StringUtil.isEmpty(edtContent.getText().toString())) {
				App.Logger.t(ServingMessageActivity.this,
						R.string.please_input_content);
			} else {
				SoftInputUtil.hideSoftKeyboard(edtContent);
				publishHelper.publish();
			}
			break;

		case R.id.btn_send_plus:

			// The helper's current temporary image list is passed in. The returned id is stored so
			// the matching multiple-selection event can be told apart from others.
			requesterId = SelectImageUtil
					.selectImageMultiple(ServingMessageActivity.this,
							publishHelper.getAddedTempImagelist());
			break;
		case R.id.ll_opreation_mode_switcher:

			// 底部操作模块切换
			if (llMenuOperation.getVisibility() == View.GONE) {
				ivOperationModeSwitcher.setImageResource(R.drawable.btn_menu_to_text_selector);
				llMenuOperation.setVisibility(View.VISIBLE);
				llChatOperation.setVisibility(View.GONE);
				this.resetPlusView();
			} else {
				ivOperationModeSwitcher.setImageResource(R.drawable.btn_text_to_menu_selector);
				llMenuOperation.setVisibility(View.GONE);
				llChatOperation.setVisibility(View.VISIBLE);
			}

			break;

		default:
			break;
		}
	}

	private void resetPlusView() {
		ll_plus.setVisibility(View.GONE);
		ll_action_.setVisibility(View.VISIBLE);
		ll_emoji_container.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open plus panel; the next one closes the screen.
		if (ll_plus.getVisibility() == View.VISIBLE) {
			resetPlusView();
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		// The status is posted before super.onPause, so listeners learn the chat left the
		// foreground while the activity is still pausing.
		activityStatus.setInForeground(false);
		EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Marks the chat as closed so the status listeners stop treating this account as open.
		activityStatus.setOpen(false);
		EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
		
		// The trimmed draft is saved even when empty, so clearing the box also clears the stored
		// draft. Listeners are then told the draft changed.
		String content = edtContent.getText().toString().trim();
		AppLocalCache.saveMessageCache(
				MessageGroup.MessageGroupDraftCategory.SERVING.getValue(),
				serving.getId(), content);

		EventBus.getDefault().post(new OnCachedMessageDraftEvent());

		if (servingMsgsTask != null) {
			servingMsgsTask.cancel(true);
		}

		// Cancels a keyword request that is still running, so its callback does not post into a
		// destroyed screen.
		if (sendTask != null) {
			sendTask.cancel(true);
		}

		super.onDestroy();
	}

	private void addItemToServingMessageListView(
			final ArrayList<ServingMessage> sms) {

		// An empty batch returns early, so it does not trigger the delayed auto-scroll.
		if (sms.size() == 0) {
			return;
		}

		// The height is taken before new views are added, so the check below compares against the
		// content the user was looking at.
		final int oldHeight = llContainer.getMeasuredHeight();
		servingMsgList.addAll(sms);
		// 赋予信息（接受到的消息）
		for (ServingMessage sm : sms) {
			genSmView(LOAD_UNREAD, sm);
		}

		// After 200 ms the view jumps to the bottom only if the user was already at the end or at
		// the very top. Example: old height 2000, viewport 800 and scrollY 1200 gives 2000 <=
		// 2000, so it scrolls; with scrollY 500 it gives 2000 > 1300, so the position is kept.
		activityRootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int height = scrollView.getHeight();
				int scrollY = scrollView.getScrollY();
				if (oldHeight <= height + scrollY || scrollY == 0) {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		}, 200);
	}

	private void updateUserSmItemToServingMessageListView(ServingMessage sm) {
		if (servingMsgList.size() == 0) {
			return;
		}

		// Looks up the entry with equals, so an updated copy of a message replaces the one already
		// shown at the same index.
		int index = servingMsgList.indexOf(sm);
		if (index < 0) {
			return;
		} else {
			servingMsgList.set(index, sm);
			int count = llContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				// Only user message views carry the message tag (set in genUserSmView); provider
				// views return null and are skipped.
				ServingMessage tagSm = (ServingMessage) llContainer
						.getChildAt(i).getTag(TAG_SERVING_MESSAGE_OBJECT);
				if (tagSm != null && sm.equals(tagSm)) {
					// The old view is removed and a new one is inserted at the same index, so the
					// refreshed send status and pictures appear in place.
					llContainer.removeViewAt(i);
					View vSmView = genUserSmView(sm);
					llContainer.addView(vSmView, i);

					// Child i + 1 is this message's time view, because every message view is added
					// directly above its time view.
					TextView tvTime = (TextView) llContainer.getChildAt(i + 1)
							.findViewById(R.id.tv_time);
					tvTime.setText(DatetimeUtil.convertDateTime(sm
							.getMakeDate()));
					break;
				}
			}
		}
	}

	private void setServingMessageListView(int operate, List<ServingMessage> sMsgList) {
		if (operate == LOAD_INIT) {
			// A fresh load rebuilds both the list and the container from scratch, then scrolls to
			// the bottom once layout has run.
			servingMsgList.clear();
			servingMsgList.addAll(sMsgList);
			llContainer.removeAllViews();
			for (BaseModel baseModel : servingMsgList) {
				genSmView(operate, (ServingMessage) baseModel);
			}

			activityRootView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

		} else if (operate == LOAD_HISTORY) {
			View lastView = null;
			// Remembers the child at index 1 (the time view under the current oldest message), so
			// focus can return there after the prepend and the reader stays near the same spot.
			if (llContainer.getChildCount() > 1) {
				lastView = llContainer.getChildAt(1);
			}

			// Iterating backwards while each view is inserted at index 0 keeps the page's order.
			// For a page [A, B], B is inserted first and then A, giving A, time A, B, time B above
			// the older content, which matches the list insertion.
			servingMsgList.addAll(0, sMsgList);
			for (int i = sMsgList.size() - 1; i >= 0; i--) {
				ServingMessage sm = sMsgList.get(i);
				genSmView(operate, sm);
			}

			if (lastView != null) {
				scrollView.requestChildFocus(llContainer, lastView);
			}
		}
	}

	// 根据不同的类型生成不同的布局样式添加到对应的 LinearLayout 的容器中
	private void genSmView(int operate, ServingMessage sm) {
		// Type 0 messages use the right-hand user layout from genUserSmView; every other type goes
		// through the provider renderer.
		if (sm.getType() == 0) {

			View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
			TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
			tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));

			View vSmView = genUserSmView(sm);

			if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
				llContainer.addView(vSmView);
				llContainer.addView(vTime);
			} else {
				// For history, the time view is inserted first and then the message at index 0,
				// which leaves the message directly above its time, the same as in the append
				// path.
				llContainer.addView(vTime, 0);
				llContainer.addView(vSmView, 0);
			}
		} else {
			genProviderSmView(operate, sm);
		}
	}

	private View genProviderSmCardView(ServingMessageCard card) {
		LinearLayout llCard = (LinearLayout) View.inflate(this,
				R.layout.item_sm_card, null);
		LinearLayout llCardContainer = (LinearLayout) llCard
				.findViewById(R.id.ll_sm_card_container);

		List<ServingMessageMaterial> smms = card.getMaterials();
		int size = smms.size();
		// Assumes each card has at least one material; the first one fills the single-item layout
		// and the top row of the multi-item layout.
		ServingMessageMaterial singleSmm = smms.get(0);
		
		int materialType = card.getMaterialType();
		// Material types 1 and 3 show one large item: type 1 with its cover image, type 3 without
		// it. Any other type lists every material.
		if (materialType == 1 || materialType == 3) {
			ViewGroup flHighlightItem = (ViewGroup) View.inflate(this,
					R.layout.item_sm_card_highlight_single, null);
			flHighlightItem
					.setBackgroundResource(R.drawable.card_round_selector);
			ImageView ivHighlightSingle = (ImageView) flHighlightItem
					.findViewById(R.id.iv_highlight_single);
			TextView tvHighlightSingleTitle = (TextView) flHighlightItem
					.findViewById(R.id.tv_highlight_single_title);
			TextView tvHighlightSingleTime = (TextView) flHighlightItem
					.findViewById(R.id.tv_highlight_single_time);
			TextView tvHighlightSingleSummary = (TextView) flHighlightItem
					.findViewById(R.id.tv_highlight_single_summary);

			if (materialType == 1) {
				// 显示封面图
				LoadImageUtil.loadImage(this, singleSmm.getCoverUrl(),
						R.drawable.sm_card_hightlight_default_image,
						R.drawable.sm_card_hightlight_default_image,
						ivHighlightSingle);
			} else {
				// 不显示封面图
				ivHighlightSingle.setVisibility(View.GONE);
			}
			tvHighlightSingleTitle.setText(singleSmm.getTitle());
			tvHighlightSingleTime.setText(DatetimeUtil.convertDateTime(card
					.getMakeDate()));
			tvHighlightSingleSummary.setText(singleSmm.getSummary());
			llCardContainer.addView(flHighlightItem);
			// 设置点击监听器
			flHighlightItem.setTag(singleSmm.getId());
			flHighlightItem.setOnClickListener(onCardItemClickListener);
			
		} else {//多张
			for (int i = 0; i < size; i++) {
				ViewGroup flHighlightItem = (ViewGroup) View.inflate(this,
						R.layout.item_sm_card_highlight, null);
				ImageView ivHighlight = (ImageView) flHighlightItem
						.findViewById(R.id.iv_highlight);
				TextView tvHighlight = (TextView) flHighlightItem
						.findViewById(R.id.tv_highlight);

				ServingMessageMaterial material = smms.get(i);

				// A new divider is created on each pass, because one View instance cannot be added
				// to two places.
				View divider = new View(this);
				divider.setBackgroundResource(R.drawable.card_divider_line);

				// The rows are a highlighted top item followed by a divider, then normal rows,
				// each followed by a divider except the last, which gets the rounded bottom
				// background. Example with three materials: top, divider, normal, divider, normal
				// (bottom). A single material here gives just the top item and its divider.
				if (i == 0) {
					// 第一个卡片是高亮的样子
					flHighlightItem
							.setBackgroundResource(R.drawable.card_top_selector);
					LoadImageUtil.loadImage(this, material.getCoverUrl(), R.drawable.sm_card_hightlight_default_image, R.drawable.sm_card_hightlight_default_image, ivHighlight);
					tvHighlight.setText(material.getTitle());
					llCardContainer.addView(flHighlightItem);
					llCardContainer.addView(divider);
					// 设置点击监听器
					flHighlightItem.setTag(material.getId());
					flHighlightItem.setOnClickListener(onCardItemClickListener);
				} else {
					LinearLayout llNormalItem = (LinearLayout) View.inflate(
							this, R.layout.item_sm_card_normal, null);
					ImageView ivNormal = (ImageView) llNormalItem
							.findViewById(R.id.iv_card_normal);
					TextView tvNormal = (TextView) llNormalItem
							.findViewById(R.id.tv_card_normal);

					LoadImageUtil.loadImage(this, material.getCoverUrl(), R.drawable.sm_card_normal_default_image, R.drawable.sm_card_normal_default_image, ivNormal);
					tvNormal.setText(material.getTitle());

					llCardContainer.addView(llNormalItem);

					if (i == (size - 1)) {
						// 最后一个卡片，有圆角效果
						llNormalItem
								.setBackgroundResource(R.drawable.card_bottom_selector);
					} else {
						llNormalItem
								.setBackgroundResource(R.drawable.card_common_selector);
						llCardContainer.addView(divider);
					}
					
					// 设置点击监听器
					llNormalItem.setTag(material.getId());
					llNormalItem.setOnClickListener(onCardItemClickListener);
				}
			}
		}
		return llCard;
	}

	private View genProviderSmRegularView(ServingMessage sm,
			ServingMessageCard card) {
		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.item_pl_list_left, null);
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		LinearLayout llSmLeft = (LinearLayout) item.findViewById(R.id.ll_pl_left);
		
		LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_left_content_container, null);
		TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer.findViewById(R.id.ll_attach_file_container);
		
		// Provider messages always show the account's logo and name, not anything taken from the
		// message.
		LoadImageUtil.loadImage(this, serving.getLogo(), R.drawable.default_serving_logo,
				R.drawable.default_serving_logo, ivAvatar);

		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		tvName.setText(serving.getName());
		
		String content;
		// Without a card the message's own content is shown; with a card, the card's message
		// content replaces it.
		if (card == null) {
			content = sm.getContent();
		} else {
			content = card.getMsgContent();
		}
		
		if (StringUtil.isEmpty(content)) {
			tvContent.setVisibility(View.GONE); 
		} else {
			WeiboContentUtil.setServiceContent(this, content, tvContent);
		}
		
		// The content box wraps its content unless pictures, files or a link widen it.
		int contentContainerWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		int size = sm.getAttachPics().size();
		if (size > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, sm);
			
			int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
			// The picture strip width is the first picture, plus each extra picture with a 3dp
			// gap, plus 12dp. Text width counts 16dp per trimmed character plus 12dp. For three
			// pictures and a five-character text, that is imageSize + 2 × (3dp + imageSize) + 12dp
			// against 92dp; the larger value wins.
			int imageWidth = imageSize + ((size - 1) * (DensityUtil.dip2px(this, 3) + imageSize)) + DensityUtil.dip2px(this, 12);
			int textWidth = DensityUtil.dip2px(this, (StringUtil.isEmpty(content) ? 0 : content.trim().length()) * 16 + 12);
			
			int width;
			if (imageWidth > textWidth) {
				width = imageWidth;
			} else {
				width = textWidth;
			}
			
			// If the larger width would exceed the screen width minus 113dp, the box fills its
			// parent instead.
			int contentContainerMaxWidth = App.getScreenWidth() - DensityUtil.dip2px(this, 113);
			if (width > contentContainerMaxWidth) {
				contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
			} else {
				contentContainerWidth = width;
			}
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}
		
		if (sm.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
			
			// Attached files always make the box full width and override any width derived from
			// the pictures.
			contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}
		
		// A link card hides the text view, forces full width, and stores the link in its tag for
		// onClickTinyLink.
		if (sm.getAttachTinyLink() != null) {
			tvContent.setVisibility(View.GONE);
			
			LinearLayout llTinyLink = (LinearLayout) llContentContainer.findViewById(R.id.ll_tiny_link);
			TextView tvTinyLinkTitle = (TextView) llTinyLink.findViewById(R.id.tv_tiny_link_title);
			TextView tvTinyLinkContent = (TextView) llTinyLink.findViewById(R.id.tv_tiny_link_content);
			ImageView ivTinyLinkIcon = (ImageView) llTinyLink.findViewById(R.id.iv_tiny_link_icon);
			
			AttachTinyLink tinyLink = sm.getAttachTinyLink();
			tvTinyLinkTitle.setText(tinyLink.getTitle());
			tvTinyLinkContent.setText(tinyLink.getContent());
			LoadImageUtil.loadImage(this, tinyLink.getThumbUrl(), R.drawable.default_attach_image, R.drawable.default_attach_image, ivTinyLinkIcon);
			
			contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
			
			llTinyLink.setTag(tinyLink);
			llTinyLink.setOnClickListener(onClickTinyLink);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentContainerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);
		llSmLeft.addView(llContentContainer);

		return item;
	}

	private void genProviderSmView(int operate, ServingMessage sm) {
		List<ServingMessageCard> cards = sm.getCards();
		
		ServingMessageTransactionCard transactionCard = sm.getServingMessageTransactionCard();
		View vSmView;
		
		// A transaction card takes precedence over both plain content and cards: it gets its own
		// layout, with margins and full width, and its own time view.
		if (transactionCard != null) {
			vSmView = View.inflate(this, R.layout.item_serving_message_transaction_card, null);
			TextView tvTitle = (TextView) vSmView.findViewById(R.id.tv_title);
			tvTitle.setText(transactionCard.getTitle());
			
			TextView tvCtime = (TextView) vSmView.findViewById(R.id.tv_ctime);
			tvCtime.setText(DatetimeUtil.toTimeString(transactionCard.getCtime(), "MM-dd HH:mm"));
			
			TextView tvMoney = (TextView) vSmView.findViewById(R.id.tv_money);
			// The amount is shown after a yuan sign, and the creation time uses the "MM-dd HH:mm"
			// pattern.
			tvMoney.setText("￥" + transactionCard.getMoney());
			
			TextView tvCardDetail = (TextView) vSmView.findViewById(R.id.tv_detail);
			tvCardDetail.setText(transactionCard.getTransactinDetailDisplayString());
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = getResources().getDimensionPixelSize(R.dimen.double_common_margin);
			lp.setMargins(margin, margin, margin, margin);
			
			LinearLayout llShowDetail = (LinearLayout) vSmView.findViewById(R.id.ll_state);
			llShowDetail.setTag(transactionCard);
			llShowDetail.setOnClickListener(onClickShowDetail);
			
			
			View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
			TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
			tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));

			if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
				// The margin LayoutParams is passed on both insertion paths, so the card keeps its
				// margins whether it is appended or prepended.
				llContainer.addView(vSmView, lp);
				llContainer.addView(vTime);
			} else {
				llContainer.addView(vTime, 0);
				llContainer.addView(vSmView, 0, lp);
			}
			
		} else {
			if (cards == null || cards.size() == 0) {
				// 创建常规的服务号消息布局，此时不存在 card
				vSmView = genProviderSmRegularView(sm, null);

				View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));

				if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
					llContainer.addView(vSmView);
					llContainer.addView(vTime);
				} else {
					llContainer.addView(vTime, 0);
					llContainer.addView(vSmView, 0);
				}
			} else {
				// Each card in a message gets its own view and its own time view, and every time
				// view shows the message's make date.
				for (ServingMessageCard card : cards) {// 一个服务号消息中的 card 的数量
					int msgType = card.getMsgType();

					// 添加时间线
					View vTime = View.inflate(this, R.layout.pl_msg_time_view, null);
					TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
					tvTime.setText(DatetimeUtil.convertDateTime(sm.getMakeDate()));

					if (msgType == 1) {
						// 常规服务号消息布局
						vSmView = genProviderSmRegularView(sm, card);
					} else if (msgType == 5) {
						// 具备卡片样式 服务号消息布局
						vSmView = genProviderSmCardView(card);
					} else {
						// An unrecognised msgType returns from the whole method, so that card and
						// any cards after it in the same message add no views.
						return;
					}

					if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
						llContainer.addView(vSmView);
						llContainer.addView(vTime);
					} else {
						llContainer.addView(vTime, 0);
						llContainer.addView(vSmView, 0);
					}
				} 
			}
		}
	}

	private View genUserSmView(final ServingMessage sm) {
		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.item_pl_list_right, null);
		
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		LinearLayout llSmRight = (LinearLayout) item.findViewById(R.id.ll_pl_right);

		LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_right_content_container, null);
		
		ProgressBar prgSendingSm = (ProgressBar) llContentContainer
				.findViewById(R.id.prg_sending_pl);
		ImageView ivSendFailure = (ImageView) llContentContainer
				.findViewById(R.id.iv_send_failuer);
		// Status values the layout does not handle (anything other than 0, 1 or 2) leave the
		// progress bar and failure icon as the layout defines them.
		int sendStatus = sm.getSendStatus();
		if (sendStatus == 2) {
			// 发送中
			prgSendingSm.setVisibility(View.VISIBLE);
			ivSendFailure.setVisibility(View.GONE);
		} else if (sendStatus == 1) {
			// 发送失败
			prgSendingSm.setVisibility(View.GONE);
			ivSendFailure.setVisibility(View.VISIBLE);
			// Stores the failed message on the icon, so onSendingNGListener can resend it.
			ivSendFailure.setTag(R.integer.global_image_tag_one, sm);
			ivSendFailure.setOnClickListener(onSendingNGListener);
		} else if (sendStatus == 0) {
			// 发送成功
			prgSendingSm.setVisibility(View.INVISIBLE);
			ivSendFailure.setVisibility(View.INVISIBLE);
		}
		
		TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer.findViewById(R.id.ll_attach_file_container);
		
		LoadImageUtil.loadImage(this, sm.getMakerFace(),
				R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);

		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the sender's avatar opens the maker's user info.
				CommonOperation.showUserInfo(sm.getMaker(),
						ServingMessageActivity.this);
			}
		});
		
		String content = sm.getContent();
		// Content equal to the R.string.pic text is hidden, so a message that only carries
		// pictures shows no caption.
		if (StringUtil.isEmpty(content) || content.equals(getString(R.string.pic))) {
			tvContent.setVisibility(View.GONE); 
		} else {
			tvContent.setText(content);
		}
		
		int contentContainerWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		int size = sm.getAttachPics().size();
		if (size > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, sm);
			
			int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
			// Like the provider layout, but with 40dp of padding for pictures and 16dp per
			// character plus 40dp for text, capped at the screen width minus 66dp.
			int imageWidth = imageSize + ((size - 1) * (DensityUtil.dip2px(this, 3) + imageSize)) + DensityUtil.dip2px(this, 40);
			
			int textWidth = DensityUtil.dip2px(this, (StringUtil.isEmpty(content) ? 0 : content.trim().length()) * 16 + 28 + 12);
			
			int width;
			if (imageWidth > textWidth) {
				width = imageWidth;
			} else {
				width = textWidth;
			}
			
			int contentContainerMaxWidth = App.getScreenWidth() - DensityUtil.dip2px(App.getAppContext(), 66);
			if (width > contentContainerMaxWidth) {
				contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
			} else {
				contentContainerWidth = width;
			}
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}
		
		if (sm.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
			
			contentContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentContainerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		llContentContainer.setLayoutParams(lp);
		llSmRight.addView(llContentContainer);
		
		// The message is stored as the view tag, which updateUserSmItemToServingMessageListView
		// uses to find this view later.
		item.setTag(TAG_SERVING_MESSAGE_OBJECT, sm);

		return item;
	}
	
	private void setAttachPicView(View attachPicModule, ServingMessage sm) {
		ArrayList<AttachPic> pics = sm.getAttachPics();
		
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		// The container is cleared first, so a rebuilt view never duplicates pictures.
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(DensityUtil.dip2px(this, 3), 0, 0, 0);
		// The first picture has no left margin and every later one gets a 3dp gap, which matches
		// the width arithmetic in the callers.
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		
		// 只有发送成功的消息才绑定查看大图事件
		int sendStatus = sm.getSendStatus();
		
		int size = pics.size();
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setFocusable(false);
			
			// Each picture carries its index and the message's whole picture list, so the browser
			// can open at the tapped picture.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
			
			
			if (sendStatus == 0) {
				// 确保只有发送成功的消息 可以查看大图
				imageView.setOnClickListener(onAttachPicClickListener);
			} else {
				// 等待发送或发送失败的消息 不能查看大图
				imageView.setOnClickListener(null);
			}
			
			// A placeholder is shown until the thumbnail loads.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0)
				llImageContainer.addView(imageView, firstImageLp);
			else
				llImageContainer.addView(imageView, imageLp);
			
			LoadImageUtil.loadImage(this, pics.get(i).getThumbUrl(), R.drawable.default_attach_image, R.drawable.default_attach_image, imageView);
		}
	}
	
	// 用户发送发生错误时触发的重新发送监听器
	private View.OnClickListener onSendingNGListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the message stored by genUserSmView and passes it to publish(sm), so the
			// same message is sent again.
			final ServingMessage sm = (ServingMessage) v.getTag(R.integer.global_image_tag_one);
			
			// 发送主方法（重新发送的实现）
			publishHelper.publish(sm);
		}
	};

	// 对服务号消息中的大图查看的监听器（点击其中图片时）
	private View.OnClickListener onAttachPicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ServingMessageActivity.this,
					ImageBrowserActivity.class);
			// Reads both tags set in setAttachPicView; the index selects which picture of the list
			// opens first.
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putExtra("pics",
					(ArrayList<AttachPic>) v
							.getTag(ATTACH_PIC_LISTENER_TAG));
			startActivity(i);
		}
	};
	private void setAttachFileView(LinearLayout container, List<AttachFile> files) {
		// One listener serves every file row and reads the file from the tapped row's tag.
		View.OnClickListener lis = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttachFile attachFile = (AttachFile) v.getTag();
				CommonOperation.openAttachFile(ServingMessageActivity.this,
						attachFile);
			}
		};
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (AttachFile attachFile : files) {
			View item = View.inflate(this, R.layout.item_attach_file_in_message, null);
			
			TextView tvName = (TextView) item.findViewById(R.id.tv_file_name);
			TextView tvSize = (TextView) item.findViewById(R.id.tv_file_size);
			tvName.setText(attachFile.getName());
			// The byte size is formatted for display by FileUtil.
			tvSize.setText(FileUtil.getFileSizeString(attachFile.getSize()));
			item.setTag(attachFile);
			item.setOnClickListener(lis);
			
			container.addView(item, lp);
		}
	}
	private View.OnClickListener onClickTinyLink = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AttachTinyLink tinyLink = (AttachTinyLink) v.getTag();
			
			Intent i = new Intent(ServingMessageActivity.this, WebActivity.class);
			// Opens the link's URL with its title and, unlike card materials, without the single
			// sign-on flag.
			i.putExtra("url", tinyLink.getUrl());
			i.putExtra("title", tinyLink.getTitle());
			startActivity(i);
		}
	};
	private View.OnClickListener onClickShowDetail = new View.OnClickListener() {// 显示服务号消息的详细
		@Override
		public void onClick(View v) {
			ServingMessageTransactionCard transactionCard = (ServingMessageTransactionCard) v.getTag();
			
			Intent i = new Intent(ServingMessageActivity.this, WebActivity.class);
			// The card's relevancy value is the page URL that opens; the card title becomes the
			// page title.
			i.putExtra("url", transactionCard.getRelevancy());
			i.putExtra("title", transactionCard.getTitle());
			startActivity(i);
		}
	};

	private void sendKeyWord(final String keyword) {
		sendTask = new BizDataAsyncTask<List<ServingMessage>>(
				getSimpleLoadingView()) {

			@Override
			protected List<ServingMessage> doExecute() throws ZYException,
					BizFailure {
				// The server answers the keyword with messages. Non-empty answers are cached, and
				// the last message becomes the account's latest message and modify time before the
				// account row is saved.
				List<ServingMessage> bms = publishByKeyword(keyword);
				
				if (bms != null && bms.size() != 0) {
					ServingDao servingDao = ServingDao.getInstance();
					
					servingMessageDao.insertOrUpdateServingMessages(
							bms, serving.getId());
					
					ServingMessage lastMessage = bms.get(bms.size() - 1);
					serving.setLastMessage(lastMessage);
					serving.setModifyTime(lastMessage
									.getMakeDate());
					servingDao.insertOrUpdateServing(serving);
				} else {
					// An empty answer becomes null, so the success callback posts no event.
					bms = null;
				}
				return bms;
			}

			@Override
			protected void onExecuteSucceeded(List<ServingMessage> result) {
				if (result != null) {
					// Posts the event this activity itself subscribes to, so the new messages are
					// drawn by onInsertOrUpdateServingAndServingMessageEvent rather than here.
					EventBus.getDefault().post(
							new InsertOrUpdateServingAndServingMessageEvent(
									serving, result));
				}
			}
		};

		sendTask.execute();
	}

	/**
	 * 通过关键字获取服务号消息
	 * 
	 * @param keyword
	 * @throws BizFailure
	 * @throws ZYException
	 */
	private List<ServingMessage> publishByKeyword(String keyword)
			throws BizFailure, ZYException {

		// Sends the account id, its organization id and the keyword.
		return ServingBiz.publishByKeyword(serving.getId(),
				serving.getOrgId(), keyword);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(edtContent);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(edtContent, emojicon);
	}

	// ====================== Event Listener ===============================
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
		// Ignores selections made for any other requester id. The helper's temporary list is
		// replaced with the one picked image, which is published right away.
		if (requesterId == event.getRequesterId()) {
			publishHelper.getAddedTempImagelist().clear();
			publishHelper.getAddedTempImagelist().add(event.getImage());
			// 执行图片发送
			publishHelper.publish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageMultipleResultEvent(
			OnSelectImageMultipleEvent event) {
		// Same matching as the single case, but the temporary list is replaced with every selected
		// image before publishing.
		if (requesterId == event.getRequesterId()) {
			publishHelper.getAddedTempImagelist().clear();
			publishHelper.getAddedTempImagelist().addAll(
					event.getImageList());
			// 执行图片发送
			publishHelper.publish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateServingAndServingMessageEvent(
			InsertOrUpdateServingAndServingMessageEvent event) {
		Serving servingTemp = event.getServing();
		List<ServingMessage> sms = event.getServingMessageList();

		// Events for other accounts are ignored. The stored account is replaced, so later renders
		// use the new name, logo and menus.
		if (servingTemp != null && serving.equals(servingTemp)) {
			this.serving = servingTemp;
			
			// An account that is no longer subscribed closes this screen.
			if (!this.serving.isSubscribed()) {
				finish();
			} else {
				// Repeats the menu and header setup from init, so changed server settings redraw
				// the bar.
				if (event.isServingParamsHasChanged()) { // 是否服务器端参数有变化，如果有变更，重新加载 servingMenu
					tvHeaderCenter.setText(serving.getName());
					List<ServingMenu> menus = serving.getServingMenus();
					if (menus != null && menus.size() > 0) {
						llOperationModeSwitcher.setVisibility(View.VISIBLE);
						llOperationModeSwitcher.setOnClickListener(this);
						llMenuOperation.setVisibility(View.VISIBLE);
						llChatOperation.setVisibility(View.GONE);
						initOrUpdateParentMenuView();
					} else {
						llOperationModeSwitcher.setVisibility(View.GONE);
						llMenuOperation.setVisibility(View.GONE);
						llChatOperation.setVisibility(View.VISIBLE);
					}
				}

				if (sms != null) {
					Iterator<ServingMessage> it = sms.iterator();
					while (it.hasNext()) {
						ServingMessage sm = it.next();
						if (sm.getType() == 0) {
							// 只处理自己发的消息，不用显示新加的用户发送消息，把自己发的消息和其它的消息拆开
							// 因为如果不拆开 对于更新自己发生的消息会根据时间进行对比插入的 弊端是会展现新的时间条
							// 为了避免上述问题先拆分再插入
							if (servingMsgList.indexOf(sm) != -1) {
								// 将拥有（新的参数）的 sm 放到原有位置刷新
								updateUserSmItemToServingMessageListView(sm);
								// Messages already shown are updated in place and removed from the
								// batch, so only new messages go on to be appended with new time
								// views.
								it.remove();
							}
						}
					}

					// The cast requires the event to carry an ArrayList.
					addItemToServingMessageListView((ArrayList<ServingMessage>) sms);
				}
			}
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		// Returns true for the base class's EventBus setting; the @Subscribe handlers in this
		// class only receive events while the activity is registered.
		return true;
	}
	
	private class OnCardItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The plain tag holds the Integer material id set in genProviderSmCardView; it is
			// appended to SERVING_MATERIAL_URL and opened with single sign-on.
			int materialId = (Integer) v.getTag();
			Intent intent = new Intent(ServingMessageActivity.this, WebActivity.class);
			intent.putExtra("url", AppConfig.SERVING_MATERIAL_URL + materialId);
			intent.putExtra("need_sso", true);
			startActivity(intent);
		}
	}
	
}
