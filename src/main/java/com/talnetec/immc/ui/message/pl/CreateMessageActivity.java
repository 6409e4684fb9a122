/*
 * Lets the user pick contacts and then, depending on an integer action code from the launching
 * intent, start a personal-letter conversation, add members to an existing one, share content to
 * them, return them as an activity result, or forward a message. Recent contacts are loaded in the
 * background into the main list. The list header offers category entries and a search entry, and
 * tapping one stacks NodeFragment or SearchUserFragment instances over the list; fragmentCache
 * tracks these so back removes them one at a time. Every view shares curSelectedMemberItemList:
 * after each change the horizontal strip, the top fragment's adapter, the main adapter and the OK
 * button's count are refreshed together. The OK button dispatches to the handler for the current
 * action, and network work runs in BizDataAsyncTask subclasses that save results through the local
 * DAOs before posting EventBus updates and closing the screen.
 */
package com.talnetec.immc.ui.message.pl;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.local.data.RecentlyContactDao;
import com.talnetec.immc.model.AppBaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.OneStepRelationMessage;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetter;
import com.talnetec.immc.model.PersonalLetterStruct;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.contacts.ContactAdapterInTab;
import com.talnetec.immc.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.immc.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.ui.message.fragment.NodeFragment;
import com.talnetec.immc.ui.message.fragment.SearchUserFragment;
import com.talnetec.immc.ui.model.MemberItem;
import com.talnetec.immc.util.ShareCommentDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Header layout comes from getHeaderViewRes. The header's right text is set to Cancel, and both
 * onClickHeaderRight and the header_right click close the screen without setting a result.
 */
public class CreateMessageActivity extends BaseHeaderActivity {

    private RecyclerView rvSelectedMembers;
    private SelectedMembersAdapter selectedMembersAdapter;
    private TextView tvOk;
    private TextView tvAllSelect;
    private ListView lvContact;
    private ContactAdapterInTab adapter;

    /**
     * Recent contacts shown in the main list, with users from plExistedUserList removed; assigned
     * only when the background load in getRecentContact finishes.
     */
    private List<User> recentContactList;

    /**
     * Container each pushed fragment is added to; fragments are added on top, not replaced, so
     * earlier ones stay in the container beneath the newest.
     */
    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;
    //表示要执行哪个操作
    private int action;
    /**
     * Conversation passed in under "pl_group" for action 58; addMemberToPlMessage overwrites it
     * with the group returned by the server.
     */
    private PLMessage plGroup;

    /**
     * Message forwarded for action 61; only its message id is sent.
     */
    private PersonalLetter personalLetter;

    //转发用
    private OneStepRelationMessage oneStepRelationMessage;


    //添加成员时，私信中已有的成员
    private ArrayList<User> plExistedUserList = new ArrayList<User>();
    //已显示的fragment栈，并控制header左边的提示
    private List<NodeFragment> fragmentCache = new ArrayList<NodeFragment>();
    //保存当前已选择的所有人
    private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

    /**
     * Letters returned by the server are written here inside the background step, so the local
     * store is updated before any event is posted.
     */
    private PLMsgDao plMsgDao = PLMsgDao.getInstance();
    private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

    /**
     * Each task is created anew on every OK press; the fields only hold the latest instance.
     */
    private BizDataAsyncTask<PersonalLetterStruct> createPlMessageTask;
    private BizDataAsyncTask<PersonalLetterStruct> addMemberTask;
    private BizDataAsyncTask<PersonalLetterStruct> shareTask;

    /**
     * Share payloads for action 59; doShare uses the first non-null one in the order appModel,
     * weibo, sharedContent.
     */
    private AppBaseModel appModel;
    private Weibo weibo;
    private String sharedContent;

    @Override
    protected int getHeaderViewRes() {
        return R.layout.create_message_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before init, which looks up every view from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);
        setHeaderRightTextRes(R.string.cancel);

        Intent i = getIntent();
        // Defaults to -1 when no code is passed; then no branch matches, no center title is set
        // and OK does nothing after its empty-selection check.
        action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
        // Action 58 is the only branch that fills plExistedUserList, which later hides existing
        // members from the recent list.
        if (action == 58) {
            plGroup = (PLMessage) i.getSerializableExtra("pl_group");
            // Replaces the empty default list, so getRecentContact can hide existing members and
            // genSelectedUidsForAddMemberToPLGroup can append them for a type 1 conversation.
            plExistedUserList = plGroup.getMemberList();
            setHeaderCenterTextRes(R.string.add_members);
        } else if (action == 57) {
            setHeaderCenterTextRes(R.string.quick_action_send_msg);
        } else if (action == 59) {
            setHeaderCenterTextRes(R.string.share);
            appModel = (AppBaseModel) i.getSerializableExtra("key_app_base_model");
            weibo = (Weibo) i.getSerializableExtra("weibo");
            sharedContent = i.getStringExtra("key_string");
        } else if (action == 60) {
            setHeaderCenterTextRes(R.string.add_at);
        } else if (action == 61) {
            // Actions 61 and 62 only read their payload and set no center title.
            personalLetter = (PersonalLetter) i.getSerializableExtra("personal_letter");
        } else if (action == 62) {
            oneStepRelationMessage = (OneStepRelationMessage) i.getSerializableExtra("one_step_relation");
        }

        // init runs after all extras are read because getRecentContact depends on
        // plExistedUserList.
        init();
    }

    @Override
    protected void onClickHeaderRight() {
        finish();
    }

    private void init() {
        rvSelectedMembers = (RecyclerView) findViewById(R.id.rv_selected_members);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectedMembers.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list instance, so changes to curSelectedMemberItemList appear
        // after notifyDataSetChanged with no list handed over again.
        selectedMembersAdapter = new SelectedMembersAdapter(this, curSelectedMemberItemList);
        rvSelectedMembers.setAdapter(selectedMembersAdapter);
        selectedMembersAdapter.setOnItemClickListener(new SelectedMembersAdapter.OnItemClickListener() {
            @Override
            public void itemClickLstener(View view, int position) {
                // Removing by strip position also clears the item's selected flag, so list rows
                // showing that MemberItem render as unselected.
                curSelectedMemberItemList.remove(position).setSelected(false);
                selectedMembersAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();

                //从已选择列表移除后，将待选择列表中的相应的项移除选择状态
                if (fragmentCache.size() > 0) {
                    // Only the top fragment, the last entry of fragmentCache, is refreshed.
                    fragmentCache.get(fragmentCache.size() - 1).getAdapter().notifyDataSetChanged();
                }

                // OK shows the plain label at zero and otherwise the group_ok format filled with
                // the count, so 3 selected members put 3 into that label.
                if (curSelectedMemberItemList.size() == 0) {
                    tvOk.setText(R.string.ok);
                } else {
                    tvOk.setText(getString(R.string.group_ok, curSelectedMemberItemList.size()));
                }
            }
        });

        tvOk = (TextView) findViewById(R.id.btn_ok);
        // The activity itself handles OK, select-all, search and category clicks in onClick.
        tvOk.setOnClickListener(this);

        lvContact = (ListView) findViewById(R.id.lv_contact);
        tvAllSelect = (TextView) findViewById(R.id.tv_all);
        tvAllSelect.setOnClickListener(this);

        setHeaderView();

        // The header is added here before the asynchronous load sets the adapter; older Android
        // versions require ListView headers to be added before setAdapter.
        getRecentContact();
    }

    private void setHeaderView() {
        // Inflated with no parent, then added as a list header at the end of this method.
        LinearLayout headerView = (LinearLayout) View.inflate(CreateMessageActivity.this,
                R.layout.contacts_fragment_list_view_header, null);
        LinearLayout llCategoryContainer = (LinearLayout) headerView.findViewById(R.id.ll_category_container);

        // Categories arrive in groups and a spacer view goes between groups, so three groups yield
        // group, spacer, group, spacer, group.
        List<List<ContactsSearchCategory>> categoryListGroup = ContactsSearchCategory.getCategoryListGroup();
        for (int i = 0; i < categoryListGroup.size(); i++) {
            List<ContactsSearchCategory> categoryList = categoryListGroup.get(i);
            if (i != 0) { //除了第一组，每组前插入空格
                llCategoryContainer.addView(View.inflate(CreateMessageActivity.this,
                        R.layout.contacts_fragment_list_view_header_item_space, null));
            }
            for (int j = 0; j < categoryList.size(); j++) {
                ContactsSearchCategory category = categoryList.get(j);
                View item = genHeaderViewItem(category);
                llCategoryContainer.addView(item);
            }

        }

        /* 搜索 item */
        TextView tvSearchUser = (TextView) headerView.findViewById(R.id.tv_search_user);
        tvSearchUser.setHint(R.string.search_user);
        // A tap on the search row reaches onClick as ll_search_user and pushes a
        // SearchUserFragment.
        headerView.findViewById(R.id.ll_search_user).setOnClickListener(this);

        lvContact.addHeaderView(headerView);
    }

    private View genHeaderViewItem(ContactsSearchCategory category) {
        View item = View.inflate(CreateMessageActivity.this,
                R.layout.contacts_fragment_list_view_header_item, null);
        item.setBackgroundResource(category.getItemBgId());
        // The view id is the category's own id so the switch in onClick can match it, and the tag
        // carries the category for reading its key.
        item.setId(category.getItemViewId());
        item.setTag(category);

        ImageView ivIcon = (ImageView) item.findViewById(R.id.iv_item_icon);
        ivIcon.setImageResource(category.getIconId());

        TextView tvName = (TextView) item.findViewById(R.id.tv_item_name);
        tvName.setText(category.getNameId());

        item.setOnClickListener(this);
        // 15dp horizontal and 5dp vertical padding, converted to pixels for the device density.
        int left = DensityUtil.dip2px(CreateMessageActivity.this, 15);
        int top = DensityUtil.dip2px(CreateMessageActivity.this, 5);
        item.setPadding(left, top, left, top);
        return item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left:
                // The header left view goes through doBack, so it removes a fragment before it
                // ever closes the screen.
                doBack();
                break;
            case R.id.item_find_from_same_class:
            case R.id.item_find_from_my_roommates:
            case R.id.item_find_from_my_fellows:
            case R.id.item_find_from_my_colleague:
            case R.id.item_find_from_my_teacher:
            case R.id.item_find_stu_by_class:
            case R.id.item_find_stu_by_course:
            case R.id.item_find_tec_by_dept:
            case R.id.item_find_tec_by_college:
                // Category entries push a NodeFragment whose arguments carry the category key
                // under "find_type".
                ContactsSearchCategory category = (ContactsSearchCategory) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("find_type", category.getKey());
                showNextFragment(bundle, new NodeFragment());
                break;
            case R.id.item_find_from_follow_and_group:
                bundle = new Bundle();
                // This entry passes a Struct under "struct" instead of a find_type.
                Struct struct = new Struct(null, null, true);
                bundle.putSerializable("struct", struct);
                showNextFragment(bundle, new NodeFragment());
                break;
            case R.id.header_right:
                finish();
                break;
            case R.id.btn_ok:
                // With nothing selected a toast is shown and no handler runs, so each handler
                // below can count on at least one selected member; the id-string builders rely on
                // this when trimming the trailing comma.
                if (curSelectedMemberItemList.size() == 0) {
                    App.Logger.t(this, R.string.please_choose_dialog_members);
                    break;
                }

                if (action == 57) {
                    createPlMessage();

                } else if (action == 58) {
                    addMemberToPlMessage();

                } else if (action == 59) {
                    share();

                } else if (action == 60) {
                    at();

                } else if (action == 61) {
                    transpondPersonalLetter();

                } else if (action == 62) {
                    transpondOneStepRelationMessage();
                }

                break;
            case R.id.ll_search_user:
                showNextFragment(null, new SearchUserFragment());
                break;
            case R.id.tv_all:
                // The button's current label decides the direction: if it reads select-all, the
                // top fragment selects everything and the label flips; otherwise it deselects. It
                // always reads the top of fragmentCache, and doBack hides the button after each
                // pop.
                if (getString(R.string.select_all).equals(tvAllSelect.getText().toString())) {
                    fragmentCache.get(fragmentCache.size() - 1).selectAll();
                    tvAllSelect.setText(R.string.deselect_all);
                } else {
                    fragmentCache.get(fragmentCache.size() - 1).deselectAll();
                    tvAllSelect.setText(R.string.select_all);
                }
                break;
        }
    }

    //准备数据
    private void getRecentContact() {
        new EasyLocalTask<Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                // Runs off the main thread; the returned list is then edited in onPostExecute on
                // the main thread.
                return RecentlyContactDao.getInstance().getContactList();
            }

            @Override
            protected void onPostExecute(List<User> result) {
                for (User user : plExistedUserList) {
                    // List.remove(Object) matches by User.equals and removes one occurrence for
                    // each existing member.
                    result.remove(user);
                }
                recentContactList = result;
                // The main adapter also gets curSelectedMemberItemList so its rows can show
                // selection.
                adapter = new ContactAdapterInTab(CreateMessageActivity.this, recentContactList,
                        curSelectedMemberItemList);
                lvContact.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * 通过setResult返回所选成员，然后关闭此页面
     */
    private void at() {
        Intent i = new Intent();
        i.putExtra("members", curSelectedMemberItemList);
        // Returns the selection under "members" with result code 33 to the launching activity.
        setResult(33, i);
        finish();
    }

    /**
     * 转发私信，成功后，关闭此页面
     */
    private void transpondPersonalLetter() {
        final int messageId = personalLetter.getMessageId();

        final StringBuffer userIdbuffer = new StringBuffer();
        for (MemberItem memberItem : curSelectedMemberItemList) {
            // Builds a comma-joined id list: ids 3 and 7 give "3,7,", and deleteCharAt below drops
            // the last comma to give "3,7".
            userIdbuffer.append(memberItem.getEmployee().getId() + ",");
        }
        userIdbuffer.deleteCharAt(userIdbuffer.length() - 1);

        final String userIds = userIdbuffer.toString();
        System.out.println(userIdbuffer);
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The third argument is empty here and "oneStepRelation" in
                // transpondOneStepRelationMessage; otherwise the two methods match.
                PersonalLetterBiz.forwardMessage(messageId, userIds, "");
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(CreateMessageActivity.this, "转发成功");
                // finish is called only from the success callback.
                finish();
            }
        }.execute();
    }

    private void transpondOneStepRelationMessage() {
        // The id is cast to int, the type forwardMessage receives in both forwarding methods.
        final int messageId = (int) oneStepRelationMessage.getMessageId();

        final StringBuffer userIdbuffer = new StringBuffer();
        for (MemberItem memberItem : curSelectedMemberItemList) {
            userIdbuffer.append(memberItem.getEmployee().getId() + ",");
        }
        userIdbuffer.deleteCharAt(userIdbuffer.length() - 1);

        final String userIds = userIdbuffer.toString();
        System.out.println(userIdbuffer);
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                PersonalLetterBiz.forwardMessage(messageId, userIds, "oneStepRelation");
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(CreateMessageActivity.this, "转发成功");
                finish();
            }
        }.execute();
    }

    /**
     * Each fragment's struct listener pushes another NodeFragment for the tapped struct with its
     * type, so drilling down adds one stack level per tap.
     */
    public void showNextFragment(Bundle bundle, NodeFragment fragment) {
        // A null bundle, as for the search entry, leaves the fragment with no arguments.
        fragment.setArguments(bundle);
        fragment.setOnClickStructListener(new NodeFragment.onClickStructListener() {
            @Override
            public void onClickStruct(Struct struct, String type) {
                Bundle bundle = new Bundle();
                bundle.putString("find_type", type);
                bundle.putSerializable("struct", struct);
                showNextFragment(bundle, new NodeFragment());
            }
        });

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // The same animation pair is used for enter, exit and pop in both push and doBack.
        t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                R.anim.right_to_left, R.anim.left_to_right);
        t.add(FRAGMENT_CONTAINER_ID, fragment);

        // Only on the first push the header left view becomes a back label with an arrow;
        // setBounds is needed because setCompoundDrawables does not size the drawable itself.
        if (fragmentCache.size() == 0) {
            tvHeaderLeft.setText(R.string.back);
            Drawable d = getResources().getDrawable(R.drawable.btn_return_white_selector);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tvHeaderLeft.setCompoundDrawables(d, null, null, null);
            tvHeaderLeft.setBackgroundDrawable(null);
        }

        // The last entry of fragmentCache is treated everywhere as the visible fragment.
        fragmentCache.add(fragment);
        t.commit();
    }


    private void doBack() {
        if (fragmentCache.size() == 0) {
            finish();
        } else {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                    R.anim.right_to_left, R.anim.left_to_right);
            // The top fragment leaves both the container and fragmentCache; remove(int) drops the
            // entry by its index.
            t.remove(fragmentCache.get(fragmentCache.size() - 1));
            fragmentCache.remove(fragmentCache.size() - 1);

            // When the stack is empty again the header left view is reset, undoing what
            // showNextFragment set on the first push.
            if (fragmentCache.size() == 0) {
                tvHeaderLeft.setText("");
                tvHeaderLeft.setCompoundDrawables(null, null, null, null);
                tvHeaderLeft.setBackgroundResource(R.drawable.btn_return_white_1_selector);
            }

            t.commit();
            // Select-all is hidden after each pop; showAllSelectView can show it again.
            tvAllSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back removes fragments the same way as the header left view and only closes the
        // screen once the stack is empty.
        doBack();
    }

    /**
     * Returns the live list; callers that change it directly skip the view refresh done in
     * addSelectedMember and deleteSelectedMember.
     */
    public ArrayList<MemberItem> getCurSelectedMemberItemList() {
        return curSelectedMemberItemList;
    }

    public ArrayList<User> getPlExistedUserList() {
        return plExistedUserList;
    }

    /**
     * 已选中则移除，否则加入已选列表（通过MemberItem.equals()判断）
     */
    public void updateSelectedMember(MemberItem memberItem) {
        // indexOf uses MemberItem.equals, so another instance for the same member counts as
        // selected and triggers removal.
        int index = curSelectedMemberItemList.indexOf(memberItem);
        if (index != -1) {//表示已被选中
            deleteSelectedMember(memberItem);
        } else { //尚未被选中
            addSelectedMember(memberItem);
        }
    }

    /**
     * 已选成员达到上限时提示，否则加入已选列表并刷新各列表
     */
    private void addSelectedMember(MemberItem memberItem) {
        // With 499 members already selected the add is refused with a toast, so the list never
        // grows beyond 499.
        if (curSelectedMemberItemList.size() >= 499) {
            App.Logger.t(this, R.string.out_of_500);
        } else {
            memberItem.setSelected(true);
            curSelectedMemberItemList.add(memberItem);

            selectedMembersAdapter.notifyDataSetChanged();
            // Scrolls the strip to the newly added last item.
            rvSelectedMembers.scrollToPosition(selectedMembersAdapter.getItemCount() - 1);

            if (fragmentCache.size() > 0) { //将fragment中的列表项，设置为已被选
                fragmentCache.get(fragmentCache.size() - 1).getAdapter().notifyDataSetChanged();
            }
            adapter.notifyDataSetChanged();
            // After an add the size is at least one, so this always picks the counted label.
            if (curSelectedMemberItemList.size() == 0) {
                tvOk.setText(R.string.ok);
            } else {
                tvOk.setText(getString(R.string.group_ok, curSelectedMemberItemList.size()));
            }
        }
    }

    /**
     * 从已选列表移除并刷新各列表
     */
    private void deleteSelectedMember(MemberItem memberItem) {
        // remove(Object) also matches by equals; setSelected(false) below is applied to the
        // instance passed in.
        curSelectedMemberItemList.remove(memberItem);
        selectedMembersAdapter.notifyDataSetChanged();
        rvSelectedMembers.scrollToPosition(selectedMembersAdapter.getItemCount() - 1);

        memberItem.setSelected(false);
        if (fragmentCache.size() > 0) {
            fragmentCache.get(fragmentCache.size() - 1).getAdapter().notifyDataSetChanged();
        }
        adapter.notifyDataSetChanged();

        if (curSelectedMemberItemList.size() == 0) {
            tvOk.setText(R.string.ok);
        } else {
            tvOk.setText(getString(R.string.group_ok, curSelectedMemberItemList.size()));
        }
    }

    /**
     * 多人时先在服务端创建组私信，单人时用本地id直接进入私信页面
     */
    private void createPlMessage() {
        // The same generated id serves as both the message id and the group cache id of the local
        // PLMessage.
        int plMsgId = StringUtil.genMinusUniqueId();
        PLMessage plMsg = new PLMessage(plMsgId);
        plMsg.setGroupCacheId(plMsgId);

        final ArrayList<User> users = genSelectedUserList();
        plMsg.setMemberList(users);

        // Org id and short name come from the current user's default organization.
        final Organization curOrg = App.getCurrentUser().getDefaultOrg();
        plMsg.setOrgId(curOrg.getId());
        plMsg.setOrgName(curOrg.getShortName());

        // More than one member gives type 2 and a server-side group created first; exactly one
        // member gives type 1, and the local object opens the conversation with no network call.
        if (users.size() > 1) {
            plMsg.setType(2);


            createPlMessageTask =
                    new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
                        @Override
                        protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {

                            // Receives the comma-joined ids and the org id; the remaining
                            // arguments are fixed as "", "[]", "[]" and null.
                            PersonalLetterStruct result = PersonalLetterBiz.createForPush(
                                    genSelectedUidsStringForCreatePLGroup(), curOrg.getId(), "",
                                    "[]", "[]", null);

                            PLMessage plGroup = result.getPLMessage();
                            PersonalLetter pl = result.getPersonalLetter();
                            // Saved in the background step, so the local store already holds the
                            // group and letter when the event is posted.
                            plMsgDao.insertOrUpdatePersonlLetter(pl);
                            plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

                            return result;
                        }

                        @Override
                        protected void onExecuteSucceeded(PersonalLetterStruct result) {
                            PLMessage plGroup = result.getPLMessage();
                            EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plGroup));
                            Intent i = new Intent(CreateMessageActivity.this, PersonalLetterListActivity.class);
                            i.putExtra("pl_group", plGroup);
                            // The conversation screen receives the server's group, not the local
                            // plMsg built above.
                            ActivityUtil.startActivity(CreateMessageActivity.this, i);
                            finish();
                        }
                    };

            createPlMessageTask.execute();
        } else {
            plMsg.setType(1);
            Intent i = new Intent(this, PersonalLetterListActivity.class);
            i.putExtra("pl_group", plMsg);
            ActivityUtil.startActivity(this, i);
            finish();
        }
    }

    private ArrayList<User> genSelectedUserList() {
        ArrayList<User> users = new ArrayList<User>();
        for (MemberItem item : curSelectedMemberItemList) {
            Employee emp = item.getEmployee();
            // Each selected employee becomes a User carrying only id, name and face.
            users.add(new User(emp.getId(), emp.getName(), emp.getUserface()));
        }
        return users;
    }

    private String genSelectedUidsStringForCreatePLGroup() {
        String uidsStr = "";
        for (MemberItem item : curSelectedMemberItemList) {
            uidsStr += item.getEmployee().getId() + ",";
        }
        // Drops the trailing comma: ids 3 and 7 give "3,7," then "3,7".
        return uidsStr.substring(0, uidsStr.length() - 1);
    }


    private void addMemberToPlMessage() {
        // The type is read before the task starts because doExecute overwrites plGroup, and the
        // success branch must follow the conversation's type before the change.
        final int rawType = plGroup.getType();

        addMemberTask =
                new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
                    @Override
                    protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {

                        PersonalLetterStruct struct;

                        // For type 1 the list also holds the existing members, so selected 3 with
                        // existing 5 gives "3,5".
                        String uids = genSelectedUidsForAddMemberToPLGroup(rawType);

                        //groupId为负时，通过创建的接口处理，否则调用添加成员的接口
                        if (plGroup.getGroupId() < 0) {
                            struct = PersonalLetterBiz.createForPush(uids, plGroup.getOrgId(), "",
                                    "[]", "[]", null);
                        } else {
                            struct = PersonalLetterBiz.addMembersForPush(rawType, plGroup.getOrgId(),
                                    plGroup.getGroupId(), uids);
                        }

                        PersonalLetter pl = struct.getPersonalLetter();
                        // The field is overwritten with the server's group, which the type 1
                        // success branch then passes to the conversation screen.
                        plGroup = struct.getPLMessage();
                        plGroup.setLastMessage(pl);

                        plMsgDao.insertOrUpdatePersonlLetter(pl);

                        plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

                        return struct;
                    }

                    @Override
                    protected void onExecuteSucceeded(PersonalLetterStruct result) {
                        // Type 1 posts a close event and the update, then opens the conversation
                        // for the new group with FLAG_ACTIVITY_CLEAR_TOP, which clears activities
                        // above a running instance of that screen. Type 2 only posts the update
                        // tagged PL_GROUP_CHANGE_MEMBER.
                        if (rawType == 1) {
                            EventBus.getDefault().post(new CloseAboutPersonalLetterActivityEvent());
                            EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
                                    result.getPLMessage(), result.getPersonalLetter()));
                            Intent intent = new Intent(CreateMessageActivity.this, PersonalLetterListActivity.class);
                            intent.putExtra("pl_group", plGroup);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        } else if (rawType == 2) {
                            EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
                                    result.getPLMessage(), result.getPersonalLetter())
                                    .setExtraAction(ExtraAction.PL_GROUP_CHANGE_MEMBER));
                        }
                        // The screen closes after either branch, and also for any other type.
                        finish();
                    }
                };

        addMemberTask.execute();
    }

    /**
     * 分享到相应的人。分享成功后，要更新对应的 plGroup 与 plMsg
     */
    private void share() {
        // The dialog collects a comment, and the share request starts only when the user confirms
        // through onOK.
        new ShareCommentDialog() {
            @Override
            public void onOK(String shareComment) {
                doShare(shareComment);
            }
        }.show(this, R.string.share_to_personal_letter);
    }

    private void doShare(final String shareComment) {
        shareTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {

            @Override
            protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                PersonalLetterStruct struct = null;
                // Only the first non-null payload is shared; plain content is appended to the
                // comment, so comment "hi" and content "abc" send "hiabc".
                if (appModel != null) {
                    struct = PersonalLetterBiz.shareApp(buildShareUids(),
                            shareComment,
                            appModel);
                } else if (weibo != null) {
                    struct = PersonalLetterBiz.shareWeibo(buildShareUids(),
                            shareComment,
                            weibo);
                } else if (sharedContent != null) {
                    struct = PersonalLetterBiz.share(buildShareUids(),
                            shareComment + sharedContent);
                }

                PLMessage plGroup = struct.getPLMessage();
                PersonalLetter pl = struct.getPersonalLetter();
                // The letter is set as the group's last message before both are saved.
                plGroup.setLastMessage(pl);

                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
                plMsgDao.insertOrUpdatePersonlLetter(pl);

                return struct;
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct result) {
                EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
                        result.getPLMessage(), result.getPersonalLetter()));
                App.Logger.t(CreateMessageActivity.this, R.string.share_succeed);
                finish();
            }
        };
        shareTask.execute();
    }

    private String buildShareUids() {
        // Starts with a comma, and the substring below drops both the leading and trailing comma:
        // ids 3 and 7 give ",3,7," then "3,7".
        String uids = ",";
        for (MemberItem item : curSelectedMemberItemList) {
            uids += String.valueOf(item.getEmployee().getId()) + ",";
        }

        return uids.substring(1, uids.length() - 1);
    }

    private String genSelectedUidsForAddMemberToPLGroup(int type) {
        String uids = "";
        for (MemberItem item : curSelectedMemberItemList) {
            uids += item.getEmployee().getId() + ",";
        }

        //当 type为1的时候，需要将原成员与新增成员都包含在内
        if (type == 1) {
            for (User user : plExistedUserList) {
                uids += user.getId() + ",";
            }
        }

        // Drops the trailing comma left by the loops above.
        return uids.substring(0, uids.length() - 1);
    }

    public void showAllSelectView() {
        // Only action 57 shows select-all; the label follows the top fragment's isAllSelected
        // state, so a fragment must already be on the stack when this is called.
        if (action == 57) {
            tvAllSelect.setVisibility(View.VISIBLE);
            if (fragmentCache.get(fragmentCache.size() - 1).isAllSelected()) {
                tvAllSelect.setText(R.string.deselect_all);
            } else {
                tvAllSelect.setText(R.string.select_all);
            }
        }
    }
}
