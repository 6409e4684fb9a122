/*
 * Shows one classroom's message thread and lets the user send text, pictures and menu keywords to
 * it, keeping the thread in step with the local database, the server and event-bus updates. On
 * creation, init reads the classroom from the launching intent, chooses menu mode or chat mode,
 * restores the saved draft and loads the newest messages, first from the database and otherwise
 * from the server. Pulling down prepends older messages, while sent messages and pushed updates
 * arrive through events and are appended or replaced in place. servingMsgList keeps the messages
 * oldest first, and llContainer shows each one as a message view followed by its time view; the
 * two must stay in the same order. Lifecycle callbacks post the activity's open and foreground
 * state on the event bus, and onDestroy saves the draft text.
 */
package com.talnetec.immc.ui.message.classroom;

import android.app.Activity;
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
import android.widget.LinearLayout.LayoutParams;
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
import com.talnetec.immc.api.biz.ClassroomBiz;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ClassroomDao;
import com.talnetec.immc.local.data.ClassroomMessageDao;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.model.ClassroomMessageCard;
import com.talnetec.immc.model.ClassroomMessageMaterial;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.ServingMenu;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.HomeActivity;
import com.talnetec.immc.ui.home.app.group.GroupDetailActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.ui.message.publlish.PublishClassRoomMessageHelper;
import com.talnetec.immc.ui.message.serving.ServingSubMenuPopupWindow;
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
 * Implements the emoji grid callbacks so that emoji taps and the emoji backspace key edit the same
 * input box the publish helper reads.
 */
public class ClassroomMessageActivity extends BaseHeaderActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * View.setTag(int, Object) only accepts resource ids as keys, so existing string resource ids
	 * are reused here as three distinct tag keys; they serve only as keys and their text is never
	 * shown.
	 */
	private static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	private static final int ATTACH_PIC_LISTENER_TAG = R.string.about;
	private static final int TAG_SERVING_MESSAGE_OBJECT = R.string.send;

	/**
	 * Values for the operate argument of setServingMessageListView and genSmView. LOAD_INIT and
	 * LOAD_UNREAD append views at the bottom of llContainer, and LOAD_HISTORY inserts them at the
	 * top.
	 */
	private static final int LOAD_INIT = 0;
	private static final int LOAD_UNREAD = 1;
	private static final int LOAD_HISTORY = 2;

	/**
	 * The current classroom. It starts as the intent extra and is replaced by the database copy in
	 * loadLatestHistory and by matching classrooms from update events, so every later read sees
	 * the newest copy.
	 */
	private Classroom serving;
	private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;
	private BizDataAsyncTask<List<ClassroomMessage>> sendTask;

	private LinearLayout llContainer;
	private LinearLayout llPlus;
	private LinearLayout llAction;
	private LinearLayout llEmojiContainer;
	private EditText edtContent;
	private ScrollView scrollView;
	private View activityRootView;
	private Button btnSend;
	private ImageButton btnSendPlus;

	private LinearLayout llOperationModeSwitcher;
	private ImageView ivOperationModeSwitcher;
	private LinearLayout llMenuOperation;
	private LinearLayout llChatOperation;

	private PullToRefreshScrollView pullToRefreshScrollView;

	/**
	 * Messages currently shown, oldest first; loadMoreHistory reads index 0 as the oldest message,
	 * and updateUserSmItemToServingMessageListView relies on indexOf, so this list must mirror
	 * llContainer.
	 */
	private List<BaseModel> servingMsgList = new ArrayList<BaseModel>();

	private PublishClassRoomMessageHelper publishHelper;

	/**
	 * One shared listener for every card material view; each view carries its own material id as
	 * an Integer tag.
	 */
	private OnCardItemClickListener onCardItemClickListener = new OnCardItemClickListener();

	/**
	 * Id returned by the image picker for the latest request; picker result events carrying any
	 * other id are ignored.
	 */
	private long requesterId;

	/**
	 * Created once in onCreate and then mutated and re-posted by onResume, onPause and onDestroy,
	 * so every status event refers to the same classroom id.
	 */
	private IMRelatedActivityStatus activityStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because init looks up every view by id.
		setContentView(R.layout.activity_serving_message);
		setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);

		// init must run before activityStatus is built below, since the status needs the classroom
		// id that init reads from the intent.
		init();

		// Clears the pending classroom notifications as soon as the thread opens.
		EventBus.getDefault().post(
				new ClearNotificationEvent(MessageNotificationManager.NotificationType.CLASSROOM, 0));

		// 在Activity打开状态一经打开就更新状态
		activityStatus = new IMRelatedActivityStatus(
				IMRelatedActivityStatus.IMRelatedActivity.CLASSROOM, true, true, serving.getId());
		EventBus.getDefault().post(
				new UpdateIMRelatedActivityStatusEvent(activityStatus));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the activity as visible again; the open flag stays true until onDestroy.
		activityStatus.setInForeground(true);
		EventBus.getDefault().post(
				new UpdateIMRelatedActivityStatusEvent(activityStatus));
	}

	private class OnCardItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the Integer material id set in genProviderSmCardView; the material page
			// is opened at COURSE_MATERIAL_URL followed by that id.
			int materialId = (Integer) v.getTag();
			Intent intent = new Intent(ClassroomMessageActivity.this,
					WebActivity.class);
			intent.putExtra("url", AppConfig.COURSE_MATERIAL_URL + materialId);
			intent.putExtra("need_sso", true);
			startActivity(intent);
		}

	}

	@SuppressWarnings("unchecked")
	private void init() {
		// The "classroom" extra is required: serving is dereferenced right away, so a missing
		// extra fails here.
		serving = (Classroom) getIntent().getSerializableExtra("classroom");
		// The helper shares the classroom and the input box with this activity and does the actual
		// publishing of text and images.
		publishHelper = new PublishClassRoomMessageHelper(this);
		publishHelper.setClassroom(serving);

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
		// With at least one menu the activity starts in menu mode and shows the switcher; with no
		// menus (null or empty) the switcher is hidden and only the chat input is shown.
		if (menus != null && menus.size() > 0) { // 有菜单，默认显示菜单
			llOperationModeSwitcher.setVisibility(View.VISIBLE);
			llOperationModeSwitcher.setOnClickListener(this);
			llMenuOperation.setVisibility(View.VISIBLE);
			llChatOperation.setVisibility(View.GONE);
			initOrUpdateParentMenuView();
		} else { // 没有菜单，默认显示IM对话列表
			llOperationModeSwitcher.setVisibility(View.GONE);
			llMenuOperation.setVisibility(View.GONE);
			llChatOperation.setVisibility(View.VISIBLE);
		}

		btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
		btnSendPlus.setOnClickListener(this);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

		llPlus = (LinearLayout) findViewById(R.id.ll_plus);
		llAction = (LinearLayout) findViewById(R.id.ll_action);
		llEmojiContainer = (LinearLayout) findViewById(R.id.ll_emoji_container);

		// 初始化缓存内容
		String content = AppLocalCache.getMessageCache(
				MessageGroup.MessageGroupDraftCategory.CLASSROOM.getValue(),
				serving.getId());
		edtContent.setText(content);
		if (!TextUtils.isEmpty(content)) {
			btnSendPlus.setVisibility(View.GONE);
			btnSend.setVisibility(View.VISIBLE);
		}

		// Focusing the input collapses the "+" panel and emoji area; losing focus hides the soft
		// keyboard.
		edtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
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
				// Any text shows the send button and hides the "+" (pick images) button; clearing
				// all text swaps them back.
				if (s.length() > 0) {
					btnSendPlus.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				} else {
					btnSendPlus.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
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
		
		// Pulling down loads one page of older messages; pulling up does nothing.
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);  
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {  
            @Override  
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {  
            	loadMoreHistory(serving.getId());
            }  
  
            @Override  
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {  
            }  
        });  
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(  
				getResources().getDrawable(R.drawable.ic_progress_one));
		// Lets the list keep scrolling while a history page is loading.
		pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView = pullToRefreshScrollView.getRefreshableView();

		llContainer = (LinearLayout) findViewById(R.id.ll_container);

		activityRootView = findViewById(R.id.root_view);
		
		// Runs last because its success callback fills llContainer and scrolls scrollView, both
		// looked up just above.
		loadLatestHistory();
		
	}
	
	/**
	 * 加载最近的聊天记录
	 */
	private void loadLatestHistory() {
		// The database copy of the classroom replaces the intent copy when it exists, and the
		// unread count is reset both in memory and in the database. Local messages are read with
		// -1, the same value loadMoreHistory uses when nothing is shown yet. Only when the
		// database has none are the newest messages fetched from the server with id 0, stored, and
		// returned.
		new BizDataAsyncTask<List<ClassroomMessage>>(getSimpleLoadingView()) {

			@Override
			protected List<ClassroomMessage> doExecute() throws ZYException,
					BizFailure {
				int servingId = serving.getId();
				Classroom s = ClassroomDao.getInstance().getServingById(servingId);
				if (s != null) {
					serving = s;
				}

				serving.setNewMessageCount(0);
				ClassroomDao.getInstance().resetUnreadCount(servingId);

				List<ClassroomMessage> result = ClassroomMessageDao
						.getInstance().getServingMessageList(servingId, -1);
				if (result.size() == 0) {
					// 本地没有记录，从服务器获取最新聊天记录
					result = ClassroomBiz.retrieveMessages(servingId, 0);

					ArrayList<ClassroomMessage> sms = new ArrayList<ClassroomMessage>();
					for (BaseModel b : result) {
						sms.add((ClassroomMessage) b);
					}

					ClassroomMessageDao.getInstance().insertOrUpdateServingMessages(
							sms, servingId);
					return result;
				} else {
					return result;
				}
			}

			@Override
			protected void onExecuteSucceeded(List<ClassroomMessage> result) {
				// 0 is LOAD_INIT, so the whole list and every view are rebuilt and scrolled to the
				// bottom.
				setServingMessageListView(0, result);
			}
			
		}.execute();
	}
	
	/**
	 * 加载更多聊天记录
	 * @param servingId
	 */
	private void loadMoreHistory(final int servingId) {
		new BizDataAsyncTask<List<ClassroomMessage>>() {

			@Override
			protected List<ClassroomMessage> doExecute() throws ZYException,
					BizFailure {
				ClassroomMessageDao classroomMessageDao = ClassroomMessageDao
						.getInstance();

				// With nothing shown, the local query uses -1; otherwise it passes the make date
				// of the oldest shown message, index 0, as the cursor for older rows.
				int size = servingMsgList.size();
				List<ClassroomMessage> bms = null;
				ClassroomMessage sm = null;
				if (size == 0) {
					bms = classroomMessageDao.getServingMessageList(
							servingId, -1);
				} else {
					sm = (ClassroomMessage) servingMsgList.get(0);
					bms = classroomMessageDao.getServingMessageList(
							servingId, sm.getMakeDate());
				}

				if (bms.size() <= 0) {
					// When the database has nothing older, the server is asked using the id of the
					// first shown message with a positive id. If no shown message has one, the
					// loop ends on the last message and that id is used; a negative id becomes 0.
					// Examples: shown ids [-3, 57, 60] give 57; [-3, -2] end on -2 and send 0; an
					// empty list sends 0.
					int smId = 0;
					if (size != 0) {
						for (BaseModel bm : servingMsgList) {
							sm = (ClassroomMessage) bm;
							if (sm.getId() > 0) {
								break;
							}
						}
						smId = sm.getId();
					}

					if (smId < 0) {
						bms = ClassroomBiz.retrieveMessages(servingId,
								0);
					} else {
						bms = ClassroomBiz.retrieveMessages(servingId,
								smId);
					}

					ArrayList<ClassroomMessage> sms = new ArrayList<ClassroomMessage>();
					for (BaseModel b : bms) {
						sms.add((ClassroomMessage) b);
					}

					// Server results are stored so that the next pull finds them locally.
					classroomMessageDao.insertOrUpdateServingMessages(sms,
							servingId);

					return bms;
				} else {
					return bms;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Releases the pull-to-refresh indicator once the task posts its result, before
				// the new page is drawn in onExecuteSucceeded.
				pullToRefreshScrollView.onRefreshComplete();
			}
			
			@Override
			protected void onExecuteSucceeded(List<ClassroomMessage> result) {
				setServingMessageListView(LOAD_HISTORY, result);
			}
			
		}.execute();
	}

	/**
	 * 初始化父级菜单控件
	 */
	private void initOrUpdateParentMenuView() {
		// Clears the old buttons first so the method can also rebuild the bar after a classroom
		// update; an empty or null menu list hides the bar instead.
		llMenuOperation.removeAllViews();

		List<ServingMenu> menus = serving.getServingMenus();
		if (menus == null || menus.size() == 0) {
			llMenuOperation.setVisibility(View.GONE);
			return;
		}

		int menuCount = menus.size();
		// Every button gets width 0, weight 1 and a 48dp height, so the buttons share the bar
		// equally; the one LayoutParams instance is reused for all of them.
		int height = DensityUtil.dip2px(this, 48);
		LayoutParams lp = new LayoutParams(0, height,
				1.0F);
		OnParentMenuItemClickListener listener = new OnParentMenuItemClickListener();

		for (int i = 0; i < menuCount; i++) {
			ServingMenu servingMenu = menus.get(i);
			LinearLayout llMenuItem = (LinearLayout) View.inflate(this,
					R.layout.item_serving_message_menu, null);

			TextView tvMenuTitle = (TextView) llMenuItem
					.findViewById(R.id.tv_serving_menu_title);
			tvMenuTitle.setText(servingMenu.getMenuName());
			List<ServingMenu> subMenus = servingMenu.getSubMenus();
			// A parent menu with submenus gets a badge background, which marks that tapping it
			// opens a popup rather than running an action.
			if (subMenus != null && subMenus.size() > 0) {
				tvMenuTitle
						.setBackgroundResource(R.drawable.spinner_right_bottom_badge);
			}

			View divider = llMenuItem
					.findViewById(R.id.v_serving_menu_divider);
			// Only the last button hides its divider, so dividers appear between buttons only.
			if (menuCount == 1 || i == menuCount - 1) {
				divider.setVisibility(View.GONE);
			}

			llMenuItem.setLayoutParams(lp);
			llMenuOperation.addView(llMenuItem);
			// The ServingMenu tag is read back by OnParentMenuItemClickListener.
			llMenuItem.setTag(servingMenu);
			llMenuItem.setOnClickListener(listener);
		}
	}

	/**
	 * 展示子菜单按钮
	 * 
	 * @param parentMenuItem
	 * @param subMenus
	 */
	private void showSubMenuView(View parentMenuItem,
			List<ServingMenu> subMenus) {
		// The popup is shown at the width of the tapped parent button, and each submenu choice is
		// routed through doMenu like a parent menu with no children.
		final int width = parentMenuItem.getWidth();

		ServingSubMenuPopupWindow w = new ServingSubMenuPopupWindow(
				parentMenuItem, subMenus) {

			@Override
			protected void onSubMenuClick(ServingMenu subMenu) {
				doMenu(subMenu);
			}
		};
		w.show(width);
	}

	/**
	 * 获取组织信息
	 * 
	 * @param orgId
	 */
	private void getOrgInfo(final int orgId) {
		// Fetches the organization and, on success, opens its group detail screen with it; the
		// shared loading view is shown meanwhile.
		new BizDataAsyncTask<Organization>(getSimpleLoadingView()) {

			@Override
			protected Organization doExecute() throws ZYException, BizFailure {
				return OrganizationBiz.getOneOrg(orgId);
			}

			@Override
			protected void onExecuteSucceeded(Organization result) {
				Intent i = new Intent(ClassroomMessageActivity.this,
						GroupDetailActivity.class);
				i.putExtra("organization", result);
				startActivity(i);
			}

		}.execute();
	}

	/**
	 * 切换当前组织ID，进入主界面
	 * 
	 * @param org
	 */
	private void openHomeActivity(Organization org) {
		// Only when the target differs from the user's default organization is the cached user
		// updated and the new current org id saved, with the server-modified flag set to false.
		// Either way the home screen is opened.
		if (org.getId() != App.getCurrentUser().getDefaultOrgId()) { // 切换组织
			App.updateCacheUser(App.getCurrentUser().getOrganizations(),
					org.getId());
			AppLocalCache.saveCurrentOrgId(org.getId());
			AppLocalCache.saveServerOrgIdModified(false);
		}

		startActivity(new Intent(this, HomeActivity.class));
	}

	/**
	 * 执行菜单操作
	 * 
	 * @param menu
	 */
	private void doMenu(ServingMenu menu) {
		String menuValue = menu.getMenuValue();
		// One fixed menu id is routed to a fixed organization instead of sending a keyword or
		// opening a link.
		Organization org = new Organization(819, "学生服务专区");
		// 目前只处理两种菜单，一是关键词发送，一是网页链接
		if (menu.getId() == 123) { // 跳转到学生服务专区
			// Membership is found with indexOf, so it depends on Organization's equality. When the
			// user does not belong, its details are fetched and the group screen is shown.
			// Otherwise the user's own Organization instance replaces the placeholder before the
			// home screen opens.
			int index = App.getCurrentUser().getOrganizations().indexOf(org);
			if (index == -1) { // 无权限，尝试获取组织信息
				getOrgInfo(819);
			} else { // 有权限，尝试进入首页
				org = (Organization) App.getCurrentUser().getOrganizations().get(index);
				openHomeActivity(org);
			}
		} else {
			// Menu type 1 sends the menu value as a keyword; any other type treats the value as a
			// URL and asks for single sign-on only when the URL starts with the app's server root.
			if (menu.getMenuType() == 1) { // 关键词
				sendKeyword(menuValue);
			} else {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", menuValue);
				if (menuValue.startsWith(AppConfig.SERVER_ROOT_URL)) {
					intent.putExtra("need_sso", true);
				}
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onClickHeaderRight() {
		Intent intent = new Intent(this, ClassroomDetailActivity.class);
		// Passes the current serving, which may already be the database or event copy rather than
		// the intent copy.
		intent.putExtra("classroom", serving);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first, such as the header buttons.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_send_plus:
			// The returned id is kept so that only this request's picker result events are
			// accepted; the helper's current temporary images are passed in as the starting
			// selection.
			requesterId = SelectImageUtil.selectImageMultiple(this,
					publishHelper.getAddedTempImagelist());

			break;
		case R.id.btn_send:
			// Empty input only shows a hint; otherwise the helper publishes the input text.
			if (StringUtil.isEmpty(edtContent.getText().toString())) {
				App.Logger.t(this, R.string.please_input_content);
			} else {
				publishHelper.publish();
			}
			break;

		case R.id.ll_opreation_mode_switcher:
			// Switching to menu mode also collapses the "+" panel, which belongs to chat mode; the
			// switcher icon shows the mode the next tap leads to.
			if (llMenuOperation.getVisibility() == View.GONE) {
				ivOperationModeSwitcher
						.setImageResource(R.drawable.btn_menu_to_text_selector);
				llMenuOperation.setVisibility(View.VISIBLE);
				llChatOperation.setVisibility(View.GONE);

				resetPlusView();
			} else {
				ivOperationModeSwitcher
						.setImageResource(R.drawable.btn_text_to_menu_selector);
				llMenuOperation.setVisibility(View.GONE);
				llChatOperation.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;

		}

	}

	/**
	 * 回退按钮事件处理
	 */
	@Override
	public void onBackPressed() {
		// The first back press closes the open "+" panel; only a back press with the panel hidden
		// finishes the activity.
		if (llPlus.getVisibility() == View.VISIBLE) // "＋"按下时，隐藏"＋"
			resetPlusView();
		else
			finish();
	}

	/**
	 * 重置“＋”位置
	 */
	private void resetPlusView() {
		// Returns the input area to its default state: "+" panel and emoji area hidden, action row
		// visible.
		llPlus.setVisibility(View.GONE);
		llAction.setVisibility(View.VISIBLE);
		llEmojiContainer.setVisibility(View.GONE);
	}

	/**
	 * finish方法之前的处理
	 */
	@Override
	protected void onPreFinish() {
		super.onPreFinish();

		// Every exit through finish reports RESULT_OK with an empty intent to the caller.
		Intent i = new Intent();
		setResult(Activity.RESULT_OK, i);
	}

	@Override
	protected void onPause() {
		// The foreground flag is cleared and posted before super.onPause.
		activityStatus.setInForeground(false);
		EventBus.getDefault().post(
				new UpdateIMRelatedActivityStatusEvent(activityStatus));
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The open flag is cleared and posted first. The trimmed input is then saved as the draft,
		// so leaving with an empty box stores an empty draft. Listeners are told the draft
		// changed, and pending tasks that are still held are cancelled before super.onDestroy.
		activityStatus.setOpen(false);
		EventBus.getDefault().post(
				new UpdateIMRelatedActivityStatusEvent(activityStatus));

		// 缓存草稿
		String content = edtContent.getText().toString().trim();
		AppLocalCache.saveMessageCache(
				MessageGroup.MessageGroupDraftCategory.CLASSROOM.getValue(),
				serving.getId(), content);

		// 通知草稿已缓存
		EventBus.getDefault().post(new OnCachedMessageDraftEvent());

		if (servingMsgsTask != null)
			servingMsgsTask.cancel(true);

		if (sendTask != null)
			sendTask.cancel(true);

		super.onDestroy();
	}

	/**
	 * 发送关键词
	 * 
	 * @param keyword
	 */
	private void sendKeyword(final String keyword) {
		// A null keyword is ignored.
		if (keyword == null) {
			return;
		}

		sendTask = new BizDataAsyncTask<List<ClassroomMessage>>(
				getSimpleLoadingView()) {

			@Override
			protected List<ClassroomMessage> doExecute() throws ZYException,
					BizFailure {
				// The server returns the messages produced by the keyword, and they are stored.
				// When there is at least one, the last becomes the classroom's last message and
				// its make date the modify time, and the classroom row is saved so the
				// conversation list can show it.
				List<ClassroomMessage> bms = ClassroomBiz.publishByKeyword(serving.getId(), serving.getOrgId(),
						keyword);

				ArrayList<ClassroomMessage> sms = new ArrayList<ClassroomMessage>();
				for (BaseModel b : bms) {
					sms.add((ClassroomMessage) b);
				}

				// 发送成功，将返回的聊天记录存入数据库
				ClassroomMessageDao.getInstance().insertOrUpdateServingMessages(
						sms, serving.getId());

				if (sms.size() != 0) {
					ClassroomMessage lastMessage = sms.get(sms.size() - 1);
					serving.setLastMessage(lastMessage);
					serving.setModifyTime(lastMessage.getMakeDate());
					ClassroomDao.getInstance().insertOrUpdateServing(serving);
				}
				return bms;
			}

			@Override
			protected void onExecuteSucceeded(List<ClassroomMessage> result) {

				ArrayList<ClassroomMessage> sms = new ArrayList<ClassroomMessage>();
				for (BaseModel b : result) {
					sms.add((ClassroomMessage) b);
				}
				// The returned messages are appended at the bottom of the thread.
				addItemToServingMessageListView(sms);

				// 发送消息事件，通知更新服务消息列表
				EventBus.getDefault()
						.post(
								new InsertOrUpdateClassroomAndClassroomMessageEvent(
										serving, null));
			}
		};
		sendTask.execute();
	}

	private View.OnClickListener onSendingNGListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The failure icon carries its message under the global_image_tag_one key (set in
			// genUserSmView); tapping it asks the helper to publish that message again.
			ClassroomMessage sm = (ClassroomMessage) v
					.getTag(R.integer.global_image_tag_one);
			publishHelper.publish(sm);
		}
	};

	/**
	 * 增加几条聊天记录到集合
	 * 
	 * @param sms
	 */
	private void addItemToServingMessageListView(ArrayList<ClassroomMessage> sms) {
		// A null or empty list changes nothing.
		if (sms == null || sms.size() == 0)
			return;

		// Content height is measured before the new views are added, to tell whether the user was
		// already reading the bottom of the thread.
		final int oldHeight = llContainer.getMeasuredHeight();

		// Each message is appended to the list and then drawn as a message view followed by a time
		// view at the end of llContainer.
		servingMsgList.addAll(sms);

		for (ClassroomMessage sm : sms) {
			genSmView(LOAD_UNREAD, sm);
		}

		// After 200 ms the list scrolls to the bottom only when the old bottom was visible or the
		// list sat at the top. Example: old height 2000, viewport 800, scrollY 1200 gives 2000 <=
		// 2000, so it scrolls; with scrollY 500, 2000 > 1300 and scrollY is not 0, so the reader's
		// position is kept.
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

	/**
	 * 本人发送的消息更新操作
	 * 
	 * @param sm
	 */
	private void updateUserSmItemToServingMessageListView(ClassroomMessage sm) {
		// Replaces one message the user sent, found by equals in servingMsgList; a message not in
		// the list is ignored.
		if (servingMsgList.size() == 0)
			return;

		int index = servingMsgList.indexOf(sm);
		if (index < 0)
			return;

		servingMsgList.set(index, sm);

		// Only user message views carry the message under TAG_SERVING_MESSAGE_OBJECT, so provider
		// views are skipped. The matching view is rebuilt at the same index to show the new send
		// status, and the time view just after it (i + 1) is updated to the new make date.
		int count = llContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			ClassroomMessage tagSm = (ClassroomMessage) llContainer.getChildAt(i)
					.getTag(TAG_SERVING_MESSAGE_OBJECT);
			if (tagSm != null && sm.equals(tagSm)) {
				llContainer.removeViewAt(i);
				View vSmView = genUserSmView(sm);
				llContainer.addView(vSmView, i);

				TextView tvTime = (TextView) llContainer.getChildAt(i + 1)
						.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil.convertDateTime(sm
						.getMakeDate()));
				break;
			}
		}
	}

	// operate的值 0：初始化，1：加载最新聊天记录，2：加载历史聊天记录
	private void setServingMessageListView(int operate,
			List<ClassroomMessage> sMsgList) {
		// LOAD_INIT replaces the list and every view and scrolls to the bottom after layout;
		// LOAD_HISTORY prepends; any other value does nothing here.
		if (operate == LOAD_INIT) {
			servingMsgList.clear();
			servingMsgList.addAll(sMsgList);
			llContainer.removeAllViews();
			for (BaseModel baseModel : servingMsgList) {
				genSmView(operate, (ClassroomMessage) baseModel);
			}
			
			activityRootView.post(new Runnable() {
	
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		} else if (operate == LOAD_HISTORY) {
			// The child at index 1 is the time view of the message that was on top before the
			// prepend; focusing it afterwards keeps the reader near where they were instead of
			// jumping to the new top.
			View lastView = null;
			if (llContainer.getChildCount() > 1) {
				lastView = llContainer.getChildAt(1);
			}
			servingMsgList.addAll(0, sMsgList);
			// Messages are inserted at index 0 from last to first, so the oldest ends on top.
			// Example: prepending [A, B] inserts B's pair and then A's, giving A, A-time, B,
			// B-time, followed by the older content.
			for (int i = sMsgList.size() - 1; i >= 0; --i) {
				genSmView(operate, sMsgList.get(i));
			}

			if (lastView != null) {
				scrollView.requestChildFocus(llContainer, lastView);
			}
		}

	}

	private void genSmView(int operate, ClassroomMessage sm) {
		// Type 0 is a message the user sent; it is drawn on the right. Every other type goes to
		// the provider layout.
		if (sm.getType() == 0) { // 本人发的消息
			View vTime = View.inflate(ClassroomMessageActivity.this,
					R.layout.pl_msg_time_view, null);
			TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
			tvTime.setText(DatetimeUtil.convertDateTime(sm
					.getMakeDate()));

			View vSmView = genUserSmView(sm);

			// Appending adds the message and then its time; prepending inserts the time at 0 and
			// then the message at 0. Both leave the message directly above its time, which the
			// index arithmetic in updateUserSmItemToServingMessageListView depends on.
			if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
				llContainer.addView(vSmView);
				llContainer.addView(vTime);
			} else {
				llContainer.addView(vTime, 0);
				llContainer.addView(vSmView, 0);
			}
		} else {
			genProviderSmView(operate, sm);
		}
	}

	private View genProviderSmCardView(ClassroomMessageCard card) {
		LinearLayout llCard = (LinearLayout) View.inflate(this,
				R.layout.item_sm_card, null);
		LinearLayout llCardContainer = (LinearLayout) llCard
				.findViewById(R.id.ll_sm_card_container);

		// The first material is read unconditionally, so a card must hold at least one material.
		List<ClassroomMessageMaterial> smms = card.getMaterials();
		int size = smms.size();
		ClassroomMessageMaterial singleSmm = smms.get(0);

		int materialType = card.getMaterialType();
		// Material types 1 and 3 render only the first material as one large item with title, card
		// time and summary; type 1 loads its cover image, and type 3 hides the image.
		if (materialType == 1 || materialType == 3) { // 单素材卡片
			ViewGroup flHighlightItem = (ViewGroup) View.inflate(this,
					R.layout.item_sm_card_highlight_single, null);
			flHighlightItem.setBackgroundResource(R.drawable.card_round_selector);

			ImageView ivHighlightSingle = (ImageView) flHighlightItem
					.findViewById(R.id.iv_highlight_single);
			TextView tvHighlightSingleTitle = (TextView) flHighlightItem
					.findViewById(R.id.tv_highlight_single_title);
			TextView tvHighlightSingleTime = (TextView) flHighlightItem
					.findViewById(R.id.tv_highlight_single_time);
			TextView tvHighlightSingleSummary = (TextView) flHighlightItem
					.findViewById(R.id.tv_highlight_single_summary);

			if (materialType == 1) {
				LoadImageUtil.loadImage(this, singleSmm.getCoverUrl(),
						R.drawable.sm_card_hightlight_default_image,
						R.drawable.sm_card_hightlight_default_image,
						ivHighlightSingle);
			} else {
				ivHighlightSingle.setVisibility(View.GONE);
			}
			tvHighlightSingleTitle.setText(singleSmm.getTitle());
			tvHighlightSingleTime.setText(DatetimeUtil
					.convertDateTime(card.getMakeDate()));
			tvHighlightSingleSummary.setText(singleSmm.getSummary());

			llCardContainer.addView(flHighlightItem);
			flHighlightItem.setTag(Integer.valueOf(singleSmm.getId()));
			flHighlightItem.setOnClickListener(onCardItemClickListener);
			return llCard;
		}

		// Other card types list every material. The first is a large top item followed by a
		// divider; each later one is a compact row, and only the last row gets the bottom
		// background and no divider. Example with three materials: top, divider, row, divider,
		// bottom row.
		for (int i = 0; i < size; ++i) {
			ViewGroup flHighlightItem = (ViewGroup) View.inflate(this,
					R.layout.item_sm_card_highlight, null);
			ImageView ivHighlight = (ImageView) flHighlightItem
					.findViewById(R.id.iv_highlight);
			TextView tvHighlight = (TextView) flHighlightItem
					.findViewById(R.id.tv_highlight);

			ClassroomMessageMaterial material = smms.get(i);

			View divider = new View(this);
			divider.setBackgroundResource(R.drawable.card_divider_line);

			if (i == 0) {
				flHighlightItem
						.setBackgroundResource(R.drawable.card_top_selector);

				LoadImageUtil.loadImage(this, material.getCoverUrl(),
						R.drawable.sm_card_hightlight_default_image,
						R.drawable.sm_card_hightlight_default_image,
						ivHighlight);
				tvHighlight.setText(material.getTitle());
				llCardContainer.addView(flHighlightItem);
				llCardContainer.addView(divider);

				flHighlightItem.setTag(Integer.valueOf(material.getId()));
				flHighlightItem.setOnClickListener(onCardItemClickListener);

				continue;
			}

			LinearLayout llNormalItem = (LinearLayout) View.inflate(this,
					R.layout.item_sm_card_normal, null);
			ImageView ivNormal = (ImageView) llNormalItem
					.findViewById(R.id.iv_card_normal);
			TextView tvNormal = (TextView) llNormalItem
					.findViewById(R.id.tv_card_normal);

			LoadImageUtil.loadImage(this, material.getCoverUrl(),
					R.drawable.sm_card_normal_default_image,
					R.drawable.sm_card_normal_default_image, ivNormal);
			tvNormal.setText(material.getTitle());
			llCardContainer.addView(llNormalItem);

			if (i == size - 1) {
				llNormalItem
						.setBackgroundResource(R.drawable.card_bottom_selector);
			} else {
				llNormalItem
						.setBackgroundResource(R.drawable.card_common_selector);
				llCardContainer.addView(divider);
			}

			llNormalItem.setTag(Integer.valueOf(material.getId()));
			llNormalItem.setOnClickListener(onCardItemClickListener);
		}

		return llCard;
	}

	private View genProviderSmRegularView(ClassroomMessage sm,
			ClassroomMessageCard card) {
		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.item_pl_list_left, null);

		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);

		LinearLayout llSmLeft = (LinearLayout) item
				.findViewById(R.id.ll_pl_left);

		LinearLayout llContentContainer = (LinearLayout) View.inflate(this,
				R.layout.pl_left_content_container, null);

		TextView tvContent = (TextView) llContentContainer
				.findViewById(R.id.tv_content);

		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
				.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
				.findViewById(R.id.ll_attach_file_container);

		// Provider messages show the classroom's logo and name rather than a per-sender face.
		LoadImageUtil
				.loadImage(this, serving.getLogo(),
						R.drawable.default_serving_logo,
						R.drawable.default_serving_logo, ivAvatar);
		ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		tvName.setText(serving.getName());

		// A card's own message text takes priority over the message content; empty text hides the
		// text view.
		String content = card == null ? sm.getContent() : card.getMsgContent();
		if (StringUtil.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			WeiboContentUtil.setServiceContent(this, content, tvContent);
		}

		int contentContainerWidth = LayoutParams.WRAP_CONTENT;
		int size = sm.getAttachPics().size();

		if (size > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, sm);
			int imageSize = getResources().getDimensionPixelSize(
					R.dimen.attach_pic_size);
			// The bubble width is the larger of the picture strip and an estimate of the text,
			// capped at the screen width less 113dp. Example with 100px pictures and dip2px(3)=6,
			// dip2px(12)=24: three pictures give 106*2+100+24 = 336px. Ten characters give
			// dip2px(172) = 344px, so 344 is used unless it passes the cap, in which case the
			// bubble fills the row.
			int imageWidth = ((DensityUtil.dip2px(this, 3f) + imageSize)
					* (size - 1) + imageSize)
					+ DensityUtil.dip2px(this, 12f);
			int textWidth = DensityUtil.dip2px(this, (sm.getContent() == null ? 0
					: sm.getContent().trim().length()) * 16 + 12);
			int width = imageWidth > textWidth ? imageWidth : textWidth;
			int contentContainerMaxWidth = App.getScreenWidth()
					- DensityUtil.dip2px(this, 113);
			if (width > contentContainerMaxWidth) {
				contentContainerWidth = LayoutParams.FILL_PARENT;
			} else {
				contentContainerWidth = width;
			}
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}

		// Any attached file forces the bubble to full width, overriding the picture-based width.
		if (sm.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
			contentContainerWidth = LayoutParams.FILL_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}

		LayoutParams lp = new LayoutParams(contentContainerWidth,
				LayoutParams.WRAP_CONTENT);

		llContentContainer.setLayoutParams(lp);
		llSmLeft.addView(llContentContainer);

		return item;
	}

	private void genProviderSmView(int operate, ClassroomMessage sm) {
		List<ClassroomMessageCard> cards = sm.getCards();
		// A message with no card list is drawn as one plain bubble with its time view.
		if (cards == null) { // 普通消息
			View vSmView = genProviderSmRegularView(sm, null);

			View vTime = View.inflate(ClassroomMessageActivity.this,
					R.layout.pl_msg_time_view, null);
			TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
			tvTime.setText(DatetimeUtil.convertDateTime(sm
					.getMakeDate()));

			if (operate == LOAD_INIT || operate == LOAD_UNREAD) {
				llContainer.addView(vSmView);
				llContainer.addView(vTime);
			} else {
				llContainer.addView(vTime, 0);
				llContainer.addView(vSmView, 0);
			}
			return;
		}

		// Each card becomes its own bubble and time pair, all stamped with the message's make
		// date. Type 1 uses the plain bubble with the card's text and type 5 the card layout; any
		// other type returns at once, so it and the cards after it are not shown.
		for (ClassroomMessageCard card : cards) {
			View vSmView = null;
			int msgType = card.getMsgType();
			View vTime = View.inflate(ClassroomMessageActivity.this,
					R.layout.pl_msg_time_view, null);
			TextView tvTime = (TextView) vTime.findViewById(R.id.tv_time);
			tvTime.setText(DatetimeUtil.convertDateTime(sm
					.getMakeDate()));

			if (msgType == 1) { // 普通消息
				vSmView = genProviderSmRegularView(sm, card);
			} else if (msgType == 5) { // 卡片消息
				vSmView = genProviderSmCardView(card);
			}

			if (vSmView == null) {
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

	private View genUserSmView(final ClassroomMessage sm) {

		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.item_pl_list_right, null);

		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);

		LinearLayout llSmRight = (LinearLayout) item
				.findViewById(R.id.ll_pl_right);

		LinearLayout llContentContainer = (LinearLayout) View.inflate(this,
				R.layout.pl_right_content_container, null);
		ProgressBar prgSendingSm = (ProgressBar) llContentContainer
				.findViewById(R.id.prg_sending_pl);
		ImageView ivSendFailure = (ImageView) llContentContainer
				.findViewById(R.id.iv_send_failuer);

		// Send status 2 shows the progress spinner; 1 shows the failure icon, which resends when
		// tapped; 0 hides both with INVISIBLE, so the bubble keeps the same layout space.
		int sendStatus = sm.getSendStatus();
		if (sendStatus == 2) { // 发送中
			prgSendingSm.setVisibility(View.VISIBLE);
			ivSendFailure.setVisibility(View.GONE);
		} else if (sendStatus == 1) { // 发送失败
			prgSendingSm.setVisibility(View.GONE);
			ivSendFailure.setVisibility(View.VISIBLE);
			ivSendFailure.setTag(R.integer.global_image_tag_one, sm);
			ivSendFailure.setOnClickListener(onSendingNGListener);
		} else if (sendStatus == 0) { // 发送成功
			prgSendingSm.setVisibility(View.INVISIBLE);
			ivSendFailure.setVisibility(View.INVISIBLE);
		}

		TextView tvContent = (TextView) llContentContainer
				.findViewById(R.id.tv_content);

		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
				.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
				.findViewById(R.id.ll_attach_file_container);

		LoadImageUtil
				.loadImage(this, sm.getMakerFace(),
						R.drawable.default_avatar,
						R.drawable.default_avatar, ivAvatar);
		// Tapping the user's avatar opens the sender's profile.
		ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(sm.getMaker(),
						ClassroomMessageActivity.this);
			}
		});

		String content = sm.getContent();
		// Text equal to the app's R.string.pic text is treated like empty text and hidden, so a
		// picture-only message shows only its pictures.
		if (StringUtil.isEmpty(content) || content.equals(getString(R.string.pic))) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}

		int contentContainerWidth = LayoutParams.WRAP_CONTENT;
		int size = sm.getAttachPics().size();

		if (size > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, sm);

			int imageSize = getResources().getDimensionPixelSize(
					R.dimen.attach_pic_size);
			// Same sizing as the provider bubble, with larger padding: 40dp instead of 12dp after
			// the pictures, 28dp more on the text estimate, and a cap of screen width less 66dp.
			int imageWidth = ((DensityUtil.dip2px(this, 3f) + imageSize)
					* (size - 1) + imageSize)
					+ DensityUtil.dip2px(this, 40f);

			int textWidth = DensityUtil.dip2px(this, (content == null ? 0
					: content.trim().length()) * 16 + 12 + 28);

			int width = imageWidth > textWidth ? imageWidth : textWidth;

			int contentContainerMaxWidth = App.getScreenWidth()
					- DensityUtil.dip2px(App.getAppContext(), 66);
			if (width > contentContainerMaxWidth) {
				contentContainerWidth = LayoutParams.FILL_PARENT;
			} else {
				contentContainerWidth = width;
			}
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}

		if (sm.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
			contentContainerWidth = LayoutParams.FILL_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}

		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				contentContainerWidth, LayoutParams.WRAP_CONTENT);

		llContentContainer.setLayoutParams(lp);
		llSmRight.addView(llContentContainer);

		// The message tag lets updateUserSmItemToServingMessageListView find this view again when
		// the send status changes.
		item.setTag(TAG_SERVING_MESSAGE_OBJECT, sm);
		return item;
	}

	private View.OnClickListener onAttachPicClickListener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ClassroomMessageActivity.this,
					ImageBrowserActivity.class);
			// Opens the image browser at the tapped picture's position, with the message's whole
			// picture list set on each thumbnail.
			i.putExtra("index",
					(Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putExtra(
					"pics",
					(ArrayList<AttachPic>) v
							.getTag(ATTACH_PIC_LISTENER_TAG));
			ClassroomMessageActivity.this.startActivity(i);
		}
	};

	private void setAttachPicView(View attachPicModule, ClassroomMessage sm) {
		// The cast assumes the message keeps its pictures in an ArrayList; any other List type
		// would throw ClassCastException.
		final ArrayList<AttachPic> pics = (ArrayList<AttachPic>) sm
				.getAttachPics();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		// Old thumbnails are removed so the strip can be rebuilt.
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// Every thumbnail after the first gets a 3dp left gap, matching the 3dp the width
		// estimates add per extra picture.
		imageLp.setMargins(DensityUtil.dip2px(this, 3f), 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);

		int sendStatus = sm.getSendStatus();
		int size = pics.size();
		for (int i = 0; i < size; ++i) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setFocusable(false);

			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);

			// Pictures open in the browser only once the message has been sent (status 0); any
			// other status clears the click listener.
			if (sendStatus == 0) { // 发送成功后才可浏览大图
				imageView.setOnClickListener(onAttachPicClickListener);
			} else {
				imageView.setOnClickListener(null);
			}

			// The placeholder is set before loading starts, so the view is never blank while the
			// thumbnail downloads.
			imageView.setImageResource(R.drawable.default_attach_image);

			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}

			LoadImageUtil.loadImage(this, pics.get(i).getThumbUrl(),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, imageView);
		}
	}

	private void setAttachFileView(LinearLayout container, List<AttachFile> files) {
		// One listener serves every file row and opens the AttachFile stored in the tapped row's
		// tag.
		View.OnClickListener lis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperation.openAttachFile(
						ClassroomMessageActivity.this,
						(AttachFile) v.getTag());
			}
		};

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		for (AttachFile attachFile : files) {
			View item = View.inflate(this,
					R.layout.item_attach_file_in_message, null);
			TextView tvName = (TextView) item
					.findViewById(R.id.tv_file_name);
			TextView tvSize = (TextView) item
					.findViewById(R.id.tv_file_size);
			tvName.setText(attachFile.getName());
			// Rows fill the width and show the file name and the formatted file size.
			tvSize.setText(FileUtil.getFileSizeString(attachFile
					.getSize()));
			item.setTag(attachFile);
			item.setOnClickListener(lis);

			container.addView(item, lp);
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(edtContent, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(edtContent);
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
		// Results from picker requests this activity did not start are ignored. The helper's
		// temporary list is replaced by the single image and published at once.
		if (requesterId != event.getRequesterId())
			return;

		publishHelper.getAddedTempImagelist().clear();
		publishHelper.getAddedTempImagelist().add(event.getImage());
		publishHelper.publish();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageMultipleResultEvent(
			OnSelectImageMultipleEvent event) {
		// Other requesters' results and empty selections are ignored. Otherwise the selection
		// replaces the temporary list and is published at once.
		if (requesterId != event.getRequesterId())
			return;

		if (event.getImageList().size() == 0)
			return;

		publishHelper.getAddedTempImagelist().clear();
		publishHelper.getAddedTempImagelist().addAll(event.getImageList());
		publishHelper.publish();
	}

	/**
	 * 插入或更新一条“服务”记录
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateClassroomAndClassroomMessageEvent(
			InsertOrUpdateClassroomAndClassroomMessageEvent event) {
		final Classroom classroomTemp = event.getClassroom();
		List<ClassroomMessage> sms = event.getClassroomMessageList();
		// Only events for this classroom, by equals, are handled, and the event's copy becomes
		// serving. An unsubscribed classroom closes the thread.
		if (classroomTemp != null && serving.equals(classroomTemp)) {
			serving = classroomTemp;
			if (!serving.isSubscribed()) { // 激活状态判断，事件可能为退订事件
				finish();
			} else {
				// 判断参数是否改变，改变则更改界面样式
				if (event.isClassroomParamsHasChanged()) {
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
					Iterator<ClassroomMessage> it = sms.iterator();
					while (it.hasNext()) {
						ClassroomMessage sm = it.next();
						// Sent messages already shown are replaced in place and removed from the
						// event's own list through the iterator, so only new messages remain to be
						// appended. The append cast assumes the event's list is an ArrayList.
						if (sm.getType() == 0) { // 此处更新本人发的消息
							if (servingMsgList.indexOf(sm) != -1) {
								updateUserSmItemToServingMessageListView(sm);
								it.remove();
							}
						}
					}

					addItemToServingMessageListView((ArrayList<ClassroomMessage>) sms);
				}
			}
		}
	}

	private class OnParentMenuItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A parent menu with submenus opens the popup; one with none runs its action directly.
			ServingMenu parentMenu = (ServingMenu) v.getTag();
			List<ServingMenu> subMenus = parentMenu.getSubMenus();
			if (subMenus != null && subMenus.size() > 0) {
				showSubMenuView(v, subMenus);
			} else {
				doMenu(parentMenu);
			}
		}
	}

}
