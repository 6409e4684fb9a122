/*
 * Shows one classroom's message thread, lets the user send text, emoji, photos and camera shots,
 * and runs the classroom's serving menu (keyword messages, web pages or an organization page).
 * Opening the screen clears classroom notifications, announces the activity status over EventBus,
 * restores the saved draft and loads history from the local database, or from the server when the
 * database is empty. The classroom field is shared by every path and gets replaced by the database
 * copy or by incoming events. Sent and received messages come back as
 * InsertOrUpdateClassroomAndClassroomMessageEvent, which merges them into the list. Leaving the
 * screen saves the draft and posts the closed status.
 */
package com.talnetec.immc.ui.message.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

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
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;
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
import com.talnetec.immc.util.ui.FloatingSoftKeyboardView;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.model.KeyboarkActionItem;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives emoji picks and backspace from the emoji fragments and applies them to edtContent, and
 * takes send, keyboard-shown and action-item callbacks from the floating keyboard view.
 */
public class ClassroomMessageActivity1 extends BaseHeaderActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, FloatingSoftKeyboardView.FloatingSoftKeyboardCallback {


    //listview 容器
    private ClassroomMessageListView lvCM;

    //用于显示消息内容的集合(可通过数据库查询)
    private List<BaseModel> classroomMsgList = new ArrayList<BaseModel>();

    //自定义adapter
    private ClassroomMessageAdapter adapter;

    /**
     * Holds the most recent keyword send so onDestroy can cancel it; each new sendKeyword call
     * overwrites it, so only the latest task is cancelled.
     */
    private BizDataAsyncTask<List<ClassroomMessage>> sendTask;

    private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;

    /**
     * Request id returned by SelectImageUtil; the image result handlers publish only when an
     * event's id matches it, so image selections started elsewhere are ignored.
     */
    private long requesterId;

    /**
     * Comes from the "classroom" intent extra, is swapped for the database copy while history
     * loads, and is replaced again by matching update events; the header title, menus and draft
     * key all read it.
     */
    private Classroom classroom;

    private ClassroomMessageDao classroomMessageDao = ClassroomMessageDao.getInstance();

    private ClassroomDao classroomDao = ClassroomDao.getInstance();

    //文本框
    private EditText edtContent;
    private FrameLayout flContent;
    private FloatingSoftKeyboardView floatingSoftKeyboardView;
    /**
     * The same instance is posted on create, resume, pause and destroy, with its foreground and
     * open flags changed, so listeners always see this classroom's current state.
     */
    private IMRelatedActivityStatus activityStatus;
    private PublishClassRoomMessageHelper publishHelper;
    private RelativeLayout rlOperationModeSwitcher;
    private LinearLayout llMenuOperation;
    private LinearLayout llMenu;
    /**
     * Set by measureSoftInputHeight and read by init, so measureSoftInputHeight must run first.
     */
    private View parentLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_message1);
        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);
        // Must come before init, because init reads parentLayout and that field is set here.
        measureSoftInputHeight();

        // The extra is required: the next lines call classroom.getId() with no null check.
        classroom = (Classroom) getIntent().getSerializableExtra("classroom");
        //清除班级通知
        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.CLASSROOM, 0));

        // Marks the classroom screen as open and in the foreground for this classroom id.
        activityStatus = new IMRelatedActivityStatus(
                IMRelatedActivityStatus.IMRelatedActivity.CLASSROOM, true, true, classroom.getId());
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        init();
    }

    @Override
    protected void onResume() {
        // Clearing focus on resume keeps the keyboard from opening on its own when the screen
        // comes back.
        floatingSoftKeyboardView.getEtContent().clearFocus();
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onResume();
    }

    private void init() {
        // Relies on measureSoftInputHeight having already set parentLayout.
        parentLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.cc7));
        llMenu = (LinearLayout) findViewById(R.id.ll_menu);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        floatingSoftKeyboardView = (FloatingSoftKeyboardView) findViewById(R.id.floating_soft_keyboard_view);
        floatingSoftKeyboardView.setActivity(this);
        floatingSoftKeyboardView.setContentView(flContent);
        floatingSoftKeyboardView.setCallback(this);
        floatingSoftKeyboardView.hideAudio();
        floatingSoftKeyboardView.setLlMenu(llMenu);

        // onActionItemClick picks the action by these name resources, so a new item needs a
        // matching case there or it falls through to its own onClick.
        List<KeyboarkActionItem> actionItemList = new ArrayList<>();
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_photo, R.string.keyboard_action_photo));
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_camera, R.string.keyboard_action_camera));

        floatingSoftKeyboardView.fillActionItemView(actionItemList);
        publishHelper = new PublishClassRoomMessageHelper(this);
        publishHelper.setClassroom(classroom);

        tvHeaderCenter.setText(classroom.getName());

        edtContent = (EditText) findViewById(R.id.edt_content);
        publishHelper.setEdtContent(edtContent);

        lvCM = (ClassroomMessageListView) findViewById(R.id.lv_cm);

        // Touching the message list hides both the keyboard and the emotion or "more" panels.
        lvCM.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击listview区域，
                // 收起输入法或输入法类列表（主要是动作列表、表情列表）
                floatingSoftKeyboardView.getEtContent().clearFocus();
                floatingSoftKeyboardView.closeBottomAndKeyboard();
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles item clicks.
                return false;
            }
        });

        // From here on edtContent is the floating keyboard's text field; the draft, the emoji
        // input and the publish helper all use this field.
        edtContent = floatingSoftKeyboardView.getEtContent();
        edtContent.setPadding(20, 0, 0, 0);
        publishHelper = new PublishClassRoomMessageHelper(this);
        publishHelper.setClassroom(classroom);

        tvHeaderCenter.setText(classroom.getName());

        publishHelper.setEdtContent(edtContent);

        rlOperationModeSwitcher = (RelativeLayout) findViewById(R.id.rl_opreation_mode_switcher);
        llMenuOperation = (LinearLayout) findViewById(R.id.ll_menu_operation);

        // With no serving menus only the keyboard is shown. Otherwise the menu bar is shown and
        // the keyboard is hidden until the switcher is tapped, which is handled in onClick.
        List<ServingMenu> menus = classroom.getServingMenus();
        //解析menu
        if (menus == null || menus.size() <= 0) {
            llMenu.setVisibility(View.GONE);
            floatingSoftKeyboardView.setVisibility(View.VISIBLE);
        } else {
            llMenu.setVisibility(View.VISIBLE);
            rlOperationModeSwitcher.setOnClickListener(this);
            llMenuOperation.setVisibility(View.VISIBLE);
            floatingSoftKeyboardView.setVisibility(View.GONE);
            initOrUpdateParentMenuView();
        }

        // Restores the draft saved in onDestroy; for a non-empty draft the "more" icon is swapped
        // for the send button so it can be sent at once.
        String content = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.CLASSROOM.getValue(), classroom.getId());
        edtContent.setText(content);
        if (!TextUtils.isEmpty(content)) {
            floatingSoftKeyboardView.getIvMore().setVisibility(View.GONE);
            floatingSoftKeyboardView.getBtnSend().setVisibility(View.VISIBLE);
        }
        loadLatestHistory();
    }


    /**
     * 加载历史记录
     */
    private void loadLatestHistory() {
        // Loads the thread behind the simple loading view. Local messages win; the server is asked
        // only when the database returns none for this classroom.
        new BizDataAsyncTask<List<ClassroomMessage>>(getSimpleLoadingView()) {

            @Override
            protected List<ClassroomMessage> doExecute() throws ZYException, BizFailure {
                int classroomId = classroom.getId();

                //更新班级状态
                Classroom s = classroomDao.getServingById(classroomId);
                // Keeps the intent copy when the database has no row for this id.
                if (s != null) {
                    classroom = s;
                }
                //更新未读消息
                classroom.setNewMessageCount(0);
                // Clears the unread count both in memory and in the database before the messages
                // are read.
                classroomDao.resetUnreadCount(classroomId);
                List<ClassroomMessage> result = classroomMessageDao.getServingMessageList(classroomId, -1);
                if (result.size() == 0) {
                    // Server fetch from offset 0. The results are cast to ClassroomMessage and
                    // cached, so the next visit reads from the database instead.
                    result = ClassroomBiz.retrieveMessages(classroomId, 0);
                    ArrayList<ClassroomMessage> sms = new ArrayList<ClassroomMessage>();
                    for (BaseModel b : result) {
                        sms.add((ClassroomMessage) b);
                    }
                    classroomMessageDao.insertOrUpdateServingMessages(sms, classroomId);
                    return result;
                }

                return result;
            }

            @Override
            protected void onExecuteSucceeded(List<ClassroomMessage> result) {
                // The list object is kept and refilled rather than replaced, because the adapter
                // and the event handler share this same list.
                classroomMsgList.clear();
                classroomMsgList.addAll(result);

                lvCM.setClassroomId(classroom.getId());
                adapter = new ClassroomMessageAdapter(classroomMsgList, ClassroomMessageActivity1.this);
                adapter.setClassroom(classroom);
                lvCM.setAdapter(adapter);

                // Aims at the position after the last message so the newest one is visible.
                lvCM.setSelection(classroomMsgList.size());
            }

        }.execute();
    }

    /**
     * 重新发送消息
     *
     * @param sm 发送失败的消息
     */
    public void resend(ClassroomMessage sm) {
        // Publishes the failed message again through the same helper used for new messages.
        publishHelper.publish(sm);
    }

    /**
     * Rebuilds the menu bar from classroom.getServingMenus(); removeAllViews first keeps repeated
     * calls from event updates from adding duplicate items.
     */
    private void initOrUpdateParentMenuView() {
        llMenuOperation.removeAllViews();
        //解析menu
        List<ServingMenu> menus = classroom.getServingMenus();

        if (menus == null || menus.size() == 0) {
            llMenuOperation.setVisibility(View.GONE);
        } else {
            int menuCount = menus.size();
            int height = DensityUtil.dip2px(this, 48);
            // Width 0 with weight 1 gives each item an equal share; with 3 menus each takes a
            // third of the bar, at a fixed 48dp height.
            android.widget.LinearLayout.LayoutParams lp
                    = new android.widget.LinearLayout.LayoutParams(0, height, 1);

            OnParentMenuItemClickListener listener = new OnParentMenuItemClickListener();
            for (int i = 0; i < menuCount; i++) {
                ServingMenu servingMenu = menus.get(i);
                // Inflated with no parent, so the layout params are set by hand below; all items
                // share the one params instance.
                LinearLayout llMenuItem = (LinearLayout) View.inflate(this, R.layout.item_serving_message_menu, null);
                TextView tvMenuTitle = (TextView) llMenuItem.findViewById(R.id.tv_serving_menu_title);
                tvMenuTitle.setText(servingMenu.getMenuName());
                List<ServingMenu> subMenus = servingMenu.getSubMenus();
                // The badge background marks items that open a sub-menu popup instead of acting
                // directly.
                if (subMenus != null && subMenus.size() > 0) {
                    tvMenuTitle.setBackgroundResource(R.drawable.spinner_right_bottom_badge);
                }

                View divider = llMenuItem.findViewById(R.id.v_serving_menu_divider);
                // Only the last item loses its divider, so dividers sit only between items.
                if (menuCount == 1 || i == menuCount - 1) {
                    divider.setVisibility(View.GONE);
                }

                llMenuItem.setLayoutParams(lp);
                llMenuOperation.addView(llMenuItem);

                // The listener reads the ServingMenu back from this tag.
                llMenuItem.setTag(servingMenu);
                llMenuItem.setOnClickListener(listener);
            }
        }
    }

    private void showSubMenuView(View parentMenuItem, List<ServingMenu> subMenus) {
        // The popup is shown as wide as the parent item that opened it.
        int width = parentMenuItem.getWidth();
        new ServingSubMenuPopupWindow(parentMenuItem, subMenus) {

            @Override
            protected void onSubMenuClick(ServingMenu subMenu) {
                doMenu(subMenu);
            }
        }.show(width);
    }

    /**
     * Fetches the organization from the server and opens its detail page only if the request
     * succeeds.
     */
    private void getOrgInfo(int orgId) {
        new BizDataAsyncTask<Organization>(getSimpleLoadingView()) {
            @Override
            protected Organization doExecute() throws ZYException, BizFailure {
                return OrganizationBiz.getOneOrg(orgId);
            }

            @Override
            protected void onExecuteSucceeded(Organization result) {
                Intent i = new Intent(ClassroomMessageActivity1.this, GroupDetailActivity.class);
                i.putExtra("organization", result);
                startActivity(i);
            }
        }.execute();
    }

    private void openHomeActivity(Organization org) {
        // When the chosen organization differs from the user's default, it becomes the current one
        // in the user cache and in local storage before the home screen opens.
        if (org.getId() != App.getCurrentUser().getDefaultOrgId()) {
            App.updateCacheUser(App.getCurrentUser().getOrganizations(), org.getId());
            AppLocalCache.saveCurrentOrgId(org.getId());
            AppLocalCache.saveServerOrgIdModified(false);
        }
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * The menu with id 123 goes to organization 819, using the user's own copy when List.indexOf
     * (which compares with equals) finds it in the user's organizations, and loading it from the
     * server otherwise. Menu type 1 sends menuValue as a keyword message; any other type opens
     * menuValue as a URL in WebActivity.
     */
    private void doMenu(ServingMenu menu) {
        String menuValue = menu.getMenuValue();
        Organization org = new Organization(819, "学生服务专区");
        if (menu.getId() == 123) {
            int index = App.getCurrentUser().getOrganizations().indexOf(org);
            if (index == -1) {
                getOrgInfo(819);
            } else {
                org = (Organization) App.getCurrentUser().getOrganizations().get(index);
                openHomeActivity(org);
            }
        } else {
            if (menu.getMenuType() == 1) {
                sendKeyword(menuValue);
            } else {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", menuValue);
                // Only URLs under the app's server root ask WebActivity for single sign-on.
                if (menuValue.startsWith(AppConfig.SERVER_ROOT_URL)) {
                    intent.putExtra("need_sso", true);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onClickHeaderRight() {
        // Passes the current classroom, which may be the refreshed copy rather than the intent
        // one.
        Intent intent = new Intent(this, ClassroomDetailActivity.class);
        intent.putExtra("classroom", classroom);
        startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Switches from the menu bar to the keyboard and shows the keyboard's own switcher so
            // the user can switch back.
            case R.id.rl_opreation_mode_switcher:
                llMenu.setVisibility(View.GONE);
                floatingSoftKeyboardView.setVisibility(View.VISIBLE);
                floatingSoftKeyboardView.getRlOpreationModeSwitcher().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //先判断是否处于表情界面或"更多"列表界面
        //如果是, 则不执行默认操作
        //否则, 执行默认操作, 结束本activity
        if (floatingSoftKeyboardView.isLlEmotionLayoutShown() ||
                floatingSoftKeyboardView.isLlMoreShown()) {
            floatingSoftKeyboardView.interceptBackPress();
            floatingSoftKeyboardView.getIvEmo().setImageResource(R.drawable.ic_cheat_emo);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onPreFinish() {
        // Sets RESULT_OK with an empty intent for the screen that started this one.
        super.onPreFinish();
        Intent i = new Intent();
        setResult(RESULT_OK, i);
    }

    @Override
    protected void onPause() {
        // Closes the keyboard and panels before the status is marked as background.
        floatingSoftKeyboardView.closeBottomAndKeyboard();
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Posts the closed status first, then saves the trimmed text as this classroom's draft; an
        // empty string is saved too, and init restores it.
        activityStatus.setOpen(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        String content = edtContent.getText().toString().trim();
        AppLocalCache.saveMessageCache(
                MessageGroup.MessageGroupDraftCategory.CLASSROOM.getValue(), classroom.getId(), content);
        // Notifies other screens that the draft changed.
        EventBus.getDefault().post(new OnCachedMessageDraftEvent());

        // Cancels any running background tasks so they don't deliver results to a destroyed
        // screen.
        if (servingMsgsTask != null) servingMsgsTask.cancel(true);
        if (sendTask != null) sendTask.cancel(true);
        super.onDestroy();
    }

    /**
     * On every layout pass, records the keyboard height; a measured 0 is skipped so a hidden
     * keyboard doesn't overwrite the last known height.
     */
    private void measureSoftInputHeight() {
        parentLayout = findViewById(R.id.root_view);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measureSoftKeyboard = SoftInputUtil.measureSoftKeyboard(ClassroomMessageActivity1.this);
                if (measureSoftKeyboard != 0) {
                    AppLocalCache.saveLastKeyboardHeight(measureSoftKeyboard);
                }
            }
        });
    }

    private void sendKeyword(String keyword) {
        // A null keyword sends nothing.
        if (keyword != null) {
            sendTask = new BizDataAsyncTask<List<ClassroomMessage>>(getSimpleLoadingView()) {

                @Override
                protected List<ClassroomMessage> doExecute() throws ZYException,
                        BizFailure {
                    // This runs off the main thread. The last returned message, if any, becomes
                    // the classroom's last message and modify time.
                    List<ClassroomMessage> result = ClassroomBiz.publishByKeyword(classroom.getId(), classroom.getOrgId(),
                            keyword);
                    // Messages are stored before the classroom row is updated, so the stored last
                    // message already exists when the classroom points to it.
                    List<ClassroomMessage> bms = new ArrayList<ClassroomMessage>();
                    for (BaseModel b : result) {
                        bms.add((ClassroomMessage) b);
                    }
                    classroomMessageDao.insertOrUpdateServingMessages(bms, classroom.getId());
                    if (bms.size() != 0) {
                        ClassroomMessage lastMessage = bms.get(bms.size() - 1);
                        classroom.setLastMessage(lastMessage);
                        classroom.setModifyTime(lastMessage.getMakeDate());
                        classroomDao.insertOrUpdateServing(classroom);
                    }
                    return bms;
                }

                @Override
                protected void onExecuteSucceeded(List<ClassroomMessage> result) {
                    // This activity subscribes to the same event, so its own handler merges the
                    // result into the list and other screens get the update too.
                    if (result != null) {
                        EventBus.getDefault().post(new InsertOrUpdateClassroomAndClassroomMessageEvent(classroom, result));
                    }
                }
            };
            sendTask.execute();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Acts on the floating keyboard's text field, since edtContent points there after init.
        EmojiconsFragment.backspace(edtContent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(edtContent, emojicon);
    }

    /**
     * A single camera or picker result replaces the helper's temporary image list and is published
     * at once.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
        if (requesterId == event.getRequesterId()) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().add(event.getImage());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // An empty multiple selection publishes nothing and leaves the helper's image list as it
        // was.
        if (requesterId == event.getRequesterId() && event.getImageList().size() != 0) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(event.getImageList());
            publishHelper.publish();
        }
    }

    /**
     * Applies classroom and message updates from anywhere in the app, including this screen's own
     * sends, but only for the classroom that is on screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateClassroomAndClassroomMessageEvent(InsertOrUpdateClassroomAndClassroomMessageEvent event) {
        Classroom classroomTemp = event.getClassroom();
        List<ClassroomMessage> sms = event.getClassroomMessageList();
        // Matched with Classroom.equals; updates for other classrooms are ignored.
        if (classroomTemp != null && this.classroom.equals(classroomTemp)) {
            this.classroom = classroomTemp;
            // An unsubscribed classroom closes the screen, and no messages are merged.
            if (!this.classroom.isSubscribed()) {
                //被踢出或退出班级
                finish();
            } else {
                // The header and menus are rebuilt only when the event says classroom parameters
                // changed.
                if (event.isClassroomParamsHasChanged()) {

                    tvHeaderCenter.setText(this.classroom.getName());

                    List<ServingMenu> menus = this.classroom.getServingMenus();
                    if (menus == null || menus.size() <= 0) {
                        rlOperationModeSwitcher.setVisibility(View.GONE);
                        llMenuOperation.setVisibility(View.GONE);
                        floatingSoftKeyboardView.setVisibility(View.VISIBLE);
                    } else {
                        llMenu.setVisibility(View.VISIBLE);
                        rlOperationModeSwitcher.setVisibility(View.VISIBLE);
                        rlOperationModeSwitcher.setOnClickListener(this);
                        llMenuOperation.setVisibility(View.VISIBLE);
                        floatingSoftKeyboardView.setVisibility(View.GONE);
                        initOrUpdateParentMenuView();
                    }
                }

                // Merges by equals: a known message is replaced in place, a new one is appended.
                // For example, a list [A, B] given [B', C] becomes [A, B', C].
                if (sms != null) {
                    for (ClassroomMessage classroomMessage : sms) {
                        int index = classroomMsgList.indexOf(classroomMessage);
                        if (index == -1) {
                            classroomMsgList.add(classroomMessage);
                        } else {
                            classroomMsgList.set(index, classroomMessage);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    lvCM.setSelection(classroomMsgList.size());
                }
            }
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true registers this activity with EventBus so the @Subscribe handlers receive
        // events.
        return true;
    }

    @Override
    public void send() {
        // The keyboard's send button publishes the current text through the helper.
        publishHelper.publish();
    }

    @Override
    public void onSoftKeyboardShowen() {
        // The 50ms delay lets the list finish resizing for the keyboard before it jumps to the
        // last item; before history loads, adapter is null and nothing scrolls.
        lvCM.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    lvCM.setSelection(adapter.getCount() - 1);
                }
            }
        }, 50);
    }

    @Override
    public void onActionItemClick(KeyboarkActionItem actionItem) {
        switch (actionItem.getNameRes()) {
            case R.string.keyboard_action_photo:
                // The helper's temporary image list is passed in, and the returned id is kept for
                // the result handler.
                requesterId = SelectImageUtil.selectImageMultiple(this, publishHelper.getAddedTempImagelist());
                break;
            case R.string.keyboard_action_camera:
                requesterId = SelectImageUtil.selectImageSingle(this, false, true);
                break;
            default:
                // Items with no case here handle the click themselves.
                actionItem.onClick(this);
                break;
        }
    }

    /**
     * Items with sub-menus open a popup under the tapped item; all others run their action
     * straight away.
     */
    private class OnParentMenuItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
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
