/*
 * Shows the message thread of one serving account and lets the user reply through either a menu
 * bar or a floating soft keyboard. onCreate reads the Serving from the intent and announces the
 * screen through EventBus. init then builds the keyboard, menu bar and list, restores a saved
 * draft and loads history, taking it from the local DAO or, when that is empty, from the server.
 * Menu taps go through doMenu, which switches organization, sends a keyword, picks an image or
 * opens a web page. Send results come back as EventBus events that are merged into servingMsgList,
 * while lifecycle methods keep the shared IMRelatedActivityStatus current.
 */
package com.talnetec.immc.ui.message.serving;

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
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.model.IMRelatedActivityStatus;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMenu;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.HomeActivity;
import com.talnetec.immc.ui.home.app.group.GroupDetailActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.ui.message.publlish.PublishServingMessageHelper;
import com.talnetec.immc.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.immc.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.immc.util.ui.FloatingSoftKeyboardView;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WebServingSpecialActivity;
import com.talnetec.immc.util.ui.model.KeyboarkActionItem;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class ServingMessageActivity1 extends BaseHeaderActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, FloatingSoftKeyboardView.FloatingSoftKeyboardCallback {

    /**
     * Root view, assigned in measureSoftInputHeight; init reads it, so that method must run first.
     */
    private View parentLayout;

    /**
     * Account being shown, read from the "serving" intent extra; replaced by the event's copy in
     * onInsertOrUpdateServingAndServingMessageEvent when the two are equal.
     */
    private Serving serving;


    /**
     * The keyboard view's own text field, shared with publishHelper; its trimmed text is saved as
     * the draft in onDestroy.
     */
    private EditText edtContent;


    private ServingMessageListView lvSM;

    private ServingMessageAdapter adapter;

    /**
     * Backing list of the adapter; the same instance is cleared and refilled on load and merged
     * into by events, so the adapter never needs a new list.
     */
    private List<BaseModel> servingMsgList = new ArrayList<>();

    private PublishServingMessageHelper publishHelper;

    private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;


    /**
     * Tapping it switches from menu mode to keyboard mode through onClick.
     */
    private RelativeLayout rlOperationModeSwitcher;

    /**
     * Holds one inflated item per top-level menu, rebuilt by initOrUpdateParentMenuView.
     */
    private LinearLayout llMenuOperation;


    private ServingMessageDao servingMessageDao = ServingMessageDao.getInstance();
    private ServingDao servingDao = ServingDao.getInstance();

    private LinearLayout llMenu;

    private FrameLayout flContent;

    private FloatingSoftKeyboardView floatingSoftKeyboardView;


    /**
     * Created open and in the foreground; onResume and onPause flip the foreground flag, onDestroy
     * clears the open flag, and each change is reposted.
     */
    private IMRelatedActivityStatus activityStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serving_message1);
        // Runs right after setContentView so parentLayout is found before init uses it.
        measureSoftInputHeight();

        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);

        // Every later step dereferences serving, so the extra must be present.
        serving = (Serving) getIntent().getSerializableExtra("serving");

        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.SERVING,
                0));

        // Marks this serving screen as open and in the foreground for the IM layer, keyed by the
        // serving id.
        activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.SERVING,
                true, true, serving.getId());
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        init();
    }

    @Override
    protected void onResume() {

        // Clearing focus keeps the soft keyboard from opening on its own when the screen returns.
        floatingSoftKeyboardView.getEtContent().clearFocus();

        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        super.onResume();
    }

    private void init() {
        parentLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.cc7));

        llMenu = (LinearLayout) findViewById(R.id.ll_menu);
        flContent = (FrameLayout) findViewById(R.id.fl_content);

        floatingSoftKeyboardView = (FloatingSoftKeyboardView) findViewById(R.id.floating_soft_keyboard_view);
        floatingSoftKeyboardView.setActivity(this);
        floatingSoftKeyboardView.setContentView(flContent);
        floatingSoftKeyboardView.setCallback(this);
        // This screen offers no voice input, so the audio control is hidden.
        floatingSoftKeyboardView.hideAudio();

        floatingSoftKeyboardView.setLlMenu(llMenu);

        // The name resources of these two items are what onActionItemClick switches on.
        List<KeyboarkActionItem> actionItemList = new ArrayList<>();
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_photo, R.string.keyboard_action_photo));
        actionItemList.add(new KeyboarkActionItem(R.drawable.keyboard_action_camera, R.string.keyboard_action_camera));
        floatingSoftKeyboardView.fillActionItemView(actionItemList);

        lvSM = (ServingMessageListView) findViewById(R.id.lv_sm);

        // Returning false lets the list still scroll while any touch closes the keyboard and
        // bottom panels.
        lvSM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                floatingSoftKeyboardView.getEtContent().clearFocus();
                floatingSoftKeyboardView.closeBottomAndKeyboard();
                return false;
            }
        });


        edtContent = floatingSoftKeyboardView.getEtContent();
        // The padding is in raw pixels, not dp.
        edtContent.setPadding(20, 0, 0, 0);
        publishHelper = new PublishServingMessageHelper(this);
        publishHelper.setServing(serving);
        tvHeaderCenter.setText(serving.getName());
        publishHelper.setEdtContent(edtContent);
        rlOperationModeSwitcher = (RelativeLayout) findViewById(R.id.rl_opreation_mode_switcher);
        llMenuOperation = (LinearLayout) findViewById(R.id.ll_menu_operation);

        // With menus the menu bar is shown and the keyboard hidden until the switcher is tapped;
        // with none the keyboard is shown directly.
        List<ServingMenu> data = serving.getServingMenus();
        if (data != null && data.size() > 0) {
            llMenu.setVisibility(View.VISIBLE);
            rlOperationModeSwitcher.setOnClickListener(this);
            floatingSoftKeyboardView.setVisibility(View.GONE);
            initOrUpdateParentMenuView();
        } else {
            llMenu.setVisibility(View.GONE);
            floatingSoftKeyboardView.setVisibility(View.VISIBLE);
        }

        // Restores the draft stored in onDestroy for this serving.
        String content = AppLocalCache.getMessageCache(MessageGroup.MessageGroupDraftCategory.SERVING.getValue(),
                serving.getId());
        edtContent.setText(content);

        // A non-empty draft shows the send button in place of the more button.
        if (!TextUtils.isEmpty(content)) {
            floatingSoftKeyboardView.getIvMore().setVisibility(View.GONE);
            floatingSoftKeyboardView.getBtnSend().setVisibility(View.VISIBLE);
        }

        loadLatestHistory();
    }

    /**
     * Rebuilds the menu bar from scratch; removeAllViews keeps repeated calls from adding
     * duplicates. Each item is 48dp tall with weight 1, so items share the width equally: with
     * three menus each gets a third and only the first two show a divider.
     */
    private void initOrUpdateParentMenuView() {
        llMenuOperation.removeAllViews();
        List<ServingMenu> menuData = serving.getServingMenus();

        if (menuData == null || menuData.size() == 0) {
            llMenuOperation.setVisibility(View.GONE);
        } else {
            int menuCount = menuData.size();
            int height = DensityUtil.dip2px(this, 48);
            // One params object is shared by every item.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1);
            OnParentMenuItemClickListener listener = new OnParentMenuItemClickListener();

            for (int i = 0; i < menuCount; i++) {
                ServingMenu servingMenu = menuData.get(i);

                LinearLayout llMenuItem = (LinearLayout) View.inflate(this, R.layout.item_serving_message_menu, null);
                TextView tvMenuTitle = (TextView) llMenuItem.findViewById(R.id.tv_serving_menu_title);
                tvMenuTitle.setText(servingMenu.getMenuName());

                List<ServingMenu> subMenus = servingMenu.getSubMenus();
                if (subMenus != null && subMenus.size() > 0) {
                    // The badge marks an item whose tap opens a submenu instead of running the
                    // menu.
                    tvMenuTitle.setBackgroundResource(R.drawable.spinner_right_bottom_badge);
                }
                // 如果菜单只有1个或者当前菜单是已经是最后一个菜单,则不显示分隔线
                View divider = llMenuItem.findViewById(R.id.v_serving_menu_divider);
                if (menuCount == 1 || i == menuCount - 1) {
                    divider.setVisibility(View.GONE);
                }
                llMenuItem.setLayoutParams(lp);
                llMenuOperation.addView(llMenuItem);
                // The tag carries the menu to OnParentMenuItemClickListener.
                llMenuItem.setTag(servingMenu);
                llMenuItem.setOnClickListener(listener);
            }
        }
    }

    /**
     * The popup is shown as wide as the tapped parent item, and a submenu tap runs through doMenu
     * like a top-level one.
     */
    private void showSubMenuView(View parentMenuItem, List<ServingMenu> subMenus) {
        int width = parentMenuItem.getWidth();
        new ServingSubMenuPopupWindow(parentMenuItem, subMenus) {
            @Override
            protected void onSubMenuClick(ServingMenu subMenu) {
                doMenu(subMenu);
            }
        }.show(width);
    }


    /**
     * Opens the submenu popup when the tapped menu has children, otherwise runs the menu itself.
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
    
    /**
     * Loads the organization, then branches on its state: state 1 adds it to the current user's
     * organizations if indexOf finds no equal entry, updates the cached user and opens home; any
     * other state opens GroupDetailActivity for it.
     */
    private void getOrgInfo(final int orgId) {
        new BizDataAsyncTask<Organization>(getSimpleLoadingView()) {

            @Override
            protected Organization doExecute() throws ZYException, BizFailure {
                return OrganizationBiz.getOneOrg(orgId);
            }

            @Override
            protected void onExecuteSucceeded(Organization result) {
                User curUser = App.getCurrentUser();
                if (result.getState() == 1) {
                    if (curUser.getOrganizations().indexOf(result) == -1) {
                        curUser.getOrganizations().add(result);
                        App.updateCacheUser(curUser.getOrganizations(), curUser.getDefaultOrgId());
                    }

                    openHomeActivity(result);

                } else {
                    Intent i = new Intent(ServingMessageActivity1.this, GroupDetailActivity.class);
                    i.putExtra("organization", result);
                    startActivity(i);
                }
            }


        }.execute();
    }
    
    /**
     * Opening the thread resets the unread count both on the in-memory serving and in the DAO.
     * Local messages are used when any exist; otherwise messages are fetched from the server with
     * 0 as the second argument, cast to ServingMessage and stored locally before being returned.
     */
    private void loadLatestHistory() {
        new BizDataAsyncTask<List<ServingMessage>>(getSimpleLoadingView()) {

            @Override
            protected List<ServingMessage> doExecute() throws ZYException, BizFailure {
                int servingId = serving.getId();

                // 打开服务号后将未读数清零
                serving.resetNewMessageCount();
                servingDao.resetUnreadCount(servingId);

                List<ServingMessage> result = servingMessageDao.getServingMessageList(servingId, -1);

                if (result.size() == 0) {

                    result = ServingBiz.retrieveMessages(servingId, 0);
                    ArrayList<ServingMessage> sms = new ArrayList<>();
                    for (BaseModel b : result) {
                        sms.add((ServingMessage) b);
                    }
                    servingMessageDao.insertOrUpdateServingMessages(sms, servingId);
                    return result;
                } else {
                    return result;
                }
            }

            @Override
            protected void onExecuteSucceeded(List<ServingMessage> result) {

                // A fresh adapter is created over the refilled list each load, and selecting index
                // size scrolls to the end of the thread.
                servingMsgList.clear();
                servingMsgList.addAll(result);
                lvSM.setServingId(serving.getId());
                adapter = new ServingMessageAdapter(servingMsgList, ServingMessageActivity1.this);
                adapter.setServing(serving);
                lvSM.setAdapter(adapter);
                lvSM.setSelection(servingMsgList.size());
            }


        }.execute();
    }
    
    /**
     * Only when the organization differs from the user's default is the cached user updated, the
     * current org id saved and the server-modified flag set false; home opens in both cases.
     */
    private void openHomeActivity(Organization org) {
        if (org.getId() != App.getCurrentUser().getDefaultOrgId()) {
            App.updateCacheUser(App.getCurrentUser().getOrganizations(), org.getId());
            AppLocalCache.saveCurrentOrgId(org.getId());
            AppLocalCache.saveServerOrgIdModified(false);
        }

        startActivity(new Intent(this, HomeActivity.class));
    }
    
    /**
     * Checks run in order, so the fixed menu ids win over the menu type. Ids 123, 302 and 348 map
     * to organization ids 819, 1811 and 2344; if the user already has an equal organization its
     * stored instance opens home, otherwise getOrgInfo fetches it. Id 314 starts a single image
     * pick, type 1 sends menuValue as a keyword, and anything else opens menuValue as a URL.
     */
    private void doMenu(ServingMenu menu) {
        String menuValue = menu.getMenuValue();
        if (menu.getId() == 123) {
            Organization org = new Organization(819, "学生服务专区");
            int index = App.getCurrentUser().getOrganizations().indexOf(org);
            if (index == -1) {
                getOrgInfo(org.getId());
            } else {
                org = App.getCurrentUser().getOrganizations().get(index);
                openHomeActivity(org);
            }
        }
        else if (menu.getId() == 302) {
            Organization org = new Organization(1811, "");
            int index = App.getCurrentUser().getOrganizations().indexOf(org);
            if (index == -1) {
                getOrgInfo(org.getId());
            } else {
                org = App.getCurrentUser().getOrganizations().get(index);
                openHomeActivity(org);
            }
        } else if(menu.getId() == 348){
        	Organization org = new Organization(2344, "");
            int index = App.getCurrentUser().getOrganizations().indexOf(org);
            if (index == -1) {
                getOrgInfo(org.getId());
            } else {
                org = App.getCurrentUser().getOrganizations().get(index);
                openHomeActivity(org);
            }
        } else if (menu.getId() == 314) {
            // The returned id is kept so the image result event can be matched to this request.
            requesterId = SelectImageUtil.selectImageSingle(this);
        } else if (menu.getMenuType() == 1) {
            sendKeyWord(menuValue);
        } else {
                // Serving 188 opens its URLs in WebServingSpecialActivity; other servings use
                // WebActivity.
                if (serving.getId() == 188) {
                    Intent intent = new Intent(this, WebServingSpecialActivity.class);
                    intent.putExtra("url", menuValue);
                    // URLs on the app's own server root get need_sso.
                    if (menuValue.startsWith(AppConfig.SERVER_ROOT_URL)) {
                        intent.putExtra("need_sso", true);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", menuValue);
                    if (menuValue.startsWith(AppConfig.SERVER_ROOT_URL)) {
                        intent.putExtra("need_sso", true);
                    }

                    // Only serving 1 asks the web page to offer the serving detail.
                    if (serving.getId() == 1) {
                        intent.putExtra("show_serving_detail", true);
                    }

                    startActivity(intent);
                }
            }
        }

    
    @Override
    protected void onClickHeaderRight() {
        // Passes the current serving, which may be a newer copy received by event.
        Intent intent = new Intent(this, ServingDetailActivity.class);
        intent.putExtra("serving", serving);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Hides the menu bar and shows the keyboard together with its own switcher.
            case R.id.rl_opreation_mode_switcher:
                llMenu.setVisibility(View.GONE);
                floatingSoftKeyboardView.setVisibility(View.VISIBLE);
                floatingSoftKeyboardView.getRlOpreationModeSwitcher().setVisibility(View.VISIBLE);
                break;
            
            default:
                break;
        }
    }

    /**
     * Republishes an existing message through the same helper used for new ones.
     */
    public void resend(ServingMessage sm) {
        publishHelper.publish(sm);
    }

    
    @Override
    public void onBackPressed() {
        // When the emotion or more panel is open, back closes it and resets the emoji icon instead
        // of leaving.
        if (!floatingSoftKeyboardView.isLlEmotionLayoutShown() && !floatingSoftKeyboardView.isLlMoreShown()) {
            super.onBackPressed();
            finish();
        } else {
            floatingSoftKeyboardView.interceptBackPress();
            floatingSoftKeyboardView.getIvEmo().setImageResource(R.drawable.ic_cheat_emo);
        }
    }

    @Override
    protected void onPause() {
        // Closing the keyboard first keeps it from staying up over the next screen.
        floatingSoftKeyboardView.closeBottomAndKeyboard();

        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        activityStatus.setOpen(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));

        // The draft is saved even when empty, replacing any earlier draft, and
        // OnCachedMessageDraftEvent tells listeners it changed.
        String content = edtContent.getText().toString().trim();
        AppLocalCache.saveMessageCache(MessageGroup.MessageGroupDraftCategory.SERVING.getValue(), serving.getId(), content);
        EventBus.getDefault().post(new OnCachedMessageDraftEvent());

        // Pending tasks are cancelled so their results don't reach a destroyed screen.
        if (servingMsgsTask != null) servingMsgsTask.cancel(true);
        if (sendTask != null) sendTask.cancel(true);
        super.onDestroy();
    }


    /**
     * Held in a field so onDestroy can cancel it.
     */
    private BizDataAsyncTask<List<ServingMessage>> sendTask;
    /**
     * Publishes the keyword, stores any returned messages and sets the serving's last message and
     * modify time from the final element. An empty reply becomes null so nothing is posted;
     * otherwise the posted event reaches this activity's own subscriber, which merges the messages
     * into the list.
     */
    private void sendKeyWord(final String keyword) {
        sendTask = new BizDataAsyncTask<List<ServingMessage>>(getSimpleLoadingView()) {

            @Override
            protected List<ServingMessage> doExecute() throws ZYException, BizFailure {
                List<ServingMessage> bms = publishByKeyword(keyword);

                if (bms != null && bms.size() != 0) {
                    servingMessageDao.insertOrUpdateServingMessages(bms, serving.getId());
                    ServingMessage lastMessage = bms.get(bms.size() - 1);
                    serving.setLastMessage(lastMessage);
                    serving.setModifyTime(lastMessage.getMakeDate());
                    servingDao.insertOrUpdateServing(serving);
                } else {
                    bms = null;
                }

                return bms;
            }

            @Override
            protected void onExecuteSucceeded(List<ServingMessage> result) {
                if (result != null) {
                    EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, result));
                }
            }

        };

        sendTask.execute();
    }

    /**
     * Set by each image pick; the result subscribers compare against it so picks started from
     * other screens are ignored, and a newer pick replaces the older id.
     */
    private long requesterId;

    /**
     * The global layout listener fires on every layout pass; only non-zero measurements are saved,
     * so the last non-zero keyboard height stays stored.
     */
    private void measureSoftInputHeight() {
        parentLayout = findViewById(R.id.root_view);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int measureSoftKeyboard = SoftInputUtil.measureSoftKeyboard(ServingMessageActivity1.this);
                if (measureSoftKeyboard != 0) {
                    AppLocalCache.saveLastKeyboardHeight(measureSoftKeyboard);
                }
            }
        });
    }


    private List<ServingMessage> publishByKeyword(String keyword) throws BizFailure, ZYException {
        return ServingBiz.publishByKeyword(serving.getId(), serving.getOrgId(), keyword);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(edtContent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(edtContent, emojicon);
    }


    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void send() {
        publishHelper.publish();
    }

    @Override
    public void onSoftKeyboardShowen() {
        lvSM.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The short delay lets the list relayout after the keyboard resizes the window.
                if (adapter != null) {
                    lvSM.setSelection(adapter.getCount() - 1);
                }
            }
        }, 50);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
        // A single pick replaces the helper's temporary image list with that one image and
        // publishes at once.
        if (requesterId == event.getRequesterId()) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().add(event.getImage());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        if (requesterId == event.getRequesterId()) {
            // An empty selection is ignored, so it never clears images already held.
            if (event.getImageList().size() != 0) {
                publishHelper.getAddedTempImagelist().clear();
                publishHelper.getAddedTempImagelist().addAll(event.getImageList());
                publishHelper.publish();
            }
        }
    }

    /**
     * Acts only for an equal serving and adopts the event's copy. An unsubscribed serving closes
     * the screen. Changed parameters refresh the title and menu mode. Each message replaces an
     * equal entry in place or is appended, so two messages with one already shown leave one
     * updated and one added, and the list then scrolls to the end.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateServingAndServingMessageEvent(InsertOrUpdateServingAndServingMessageEvent event) {
        Serving servingTemp = event.getServing();
        List<ServingMessage> sms = event.getServingMessageList();

        if (servingTemp != null && serving.equals(servingTemp)) {
            serving = servingTemp;

            if (!serving.isSubscribed()) {
                finish();
            } else {
                if (event.isServingParamsHasChanged()) {
                    tvHeaderCenter.setText(serving.getName());

                    List<ServingMenu> data = serving.getServingMenus();
                    if (data != null && data.size() > 0) {
                        llMenu.setVisibility(View.VISIBLE);
                        rlOperationModeSwitcher.setVisibility(View.VISIBLE);
                        rlOperationModeSwitcher.setOnClickListener(this);
                        llMenuOperation.setVisibility(View.VISIBLE);
                        floatingSoftKeyboardView.setVisibility(View.GONE);
                        initOrUpdateParentMenuView();
                    } else {
                        rlOperationModeSwitcher.setVisibility(View.GONE);
                        llMenuOperation.setVisibility(View.GONE);
                        floatingSoftKeyboardView.setVisibility(View.VISIBLE);
                    }
                }

                // Parameter-only events carry no messages and stop here after the header and menus
                // are updated.
                if (sms == null) return;

                for (ServingMessage servingMessage : sms) {
                    int index = servingMsgList.indexOf(servingMessage);
                    if (index == -1) {
                        servingMsgList.add(servingMessage);
                    } else {
                        servingMsgList.set(index, servingMessage);
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    lvSM.setSelection(servingMsgList.size());
                }
            }


        }
    }


    /**
     * Photo and camera items start image picks whose ids are kept in requesterId; the photo pick
     * is given the helper's current image list. Any other item handles its own click.
     */
    @Override
    public void onActionItemClick(KeyboarkActionItem actionItem) {
        switch (actionItem.getNameRes()) {
            case R.string.keyboard_action_photo:
                requesterId = SelectImageUtil.selectImageMultiple(this, publishHelper.getAddedTempImagelist());
                break;

            case R.string.keyboard_action_camera:
                requesterId = SelectImageUtil.selectImageSingle(this, false, true);
                break;


            default:
                actionItem.onClick(this);
                break;
        }
    }


}
