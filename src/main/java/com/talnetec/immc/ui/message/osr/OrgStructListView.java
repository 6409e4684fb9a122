/*
 * Shows one level of an organization browser: the list of organizations, the members of one
 * organization, or the child structures or users of a structure node. The caller sets isOrg, jid,
 * type and fragment before a refresh, and doRefreshNew picks what to load from them. Member lists
 * are grouped into category sections by genMemberItemList. The fragment's initPyActionBar runs
 * once, the first time members are loaded; after that, each successful refresh calls
 * updatePyActionModule. Inside CreateMessageActivity, the current user and users already in the
 * message are filtered out.
 */
package com.talnetec.immc.ui.message.osr;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FriendsBiz;
import com.talnetec.immc.api.biz.OrgStructBiz;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.local.data.ContactDao;
import com.talnetec.immc.local.data.FollowedUserDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.Node;
import com.talnetec.immc.model.OrgStructNode;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.model.StructUser;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.ui.message.fragment.NodeFragment;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.model.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrgStructListView extends BaseListView {

    /**
     * isOrg chooses the organization branch or the structure-node branch. In organization mode a
     * null jid means "list all organizations"; otherwise jid must be a numeric organization id.
     */
    private boolean isOrg;
    private String jid;
    private String type;
    private NodeFragment fragment;
    /**
     * Set to true once initPyActionBar has run. Nothing in this class sets it back, so the action
     * bar is initialized at most once per view.
     */
    private boolean pyHasInited;

    public OrgStructListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        // Each refresh returns the whole list in one result, so paging is turned off.
        return false;
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        if (pyHasInited) {
            fragment.updatePyActionModule();
        }

        // 内容项为MemberItem且当前页面为创建站内信时, 显示“全选”布局
        if (baseModels.size() > 0 && baseModels.get(0) instanceof MemberItem) {
            if (getContext() instanceof CreateMessageActivity) {
                ((CreateMessageActivity) getContext()).showAllSelectView();
            }
        }
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        List<BaseModel> bms = new ArrayList<BaseModel>();
        if (isOrg) {
            if (jid == null) {
                // all org
                List<BaseModel> result = OrganizationBiz.retrieveOrganizations();
                List<Struct> structs = new ArrayList<Struct>();

                for (BaseModel baseModel : result) {
                    Organization org = (Organization) baseModel;
                    // The official organization is relabelled as the user's followed list. Its id
                    // still reaches the OFFICIAL_ORG_ID branch below when it is opened.
                    if (org.getId() == AppConfig.OFFICIAL_ORG_ID) {
                        org.setShortName(getContext().getString(R.string.my_followed));
                    }

                    // The id is stored as a string so that it can be passed back as jid when the
                    // entry is opened.
                    structs.add(new Struct(org.getId() + "", org.getShortName(), true));
                }
                bms.addAll(structs);
                // The followers entry is inserted at index 1, right after the first organization.
                // If the server returns no organizations, it becomes the only entry.
                bms.add(Math.min(1, bms.size()), new Struct(AppConfig.MY_FOLLOWERS_ORG_ID + "", getContext().getString(R.string.my_follower), true));
                return bms;
            } else {
                if (fragment != null && !pyHasInited) {
                    fragment.initPyActionBar();
                    pyHasInited = true;
                }

                // load emmployees
                List<Employee> emps;
                // Integer.valueOf throws NumberFormatException if jid is not numeric.
                int orgId = Integer.valueOf(jid);
                int uid = App.getCurrentUser().getId();
                // Followed users and contacts are first written to the local cache, and the list
                // is then read back from the DAO. Followers are used straight from the server
                // result.
                if (orgId == AppConfig.OFFICIAL_ORG_ID) {
                    List<OrgStructNode> result = FriendsBiz.retrieveFollowedUsers(uid, true);
                    FollowedUserDao followedUserDao = FollowedUserDao.getInstance();
                    followedUserDao.updateFollowedUserCache(result);
                    emps = followedUserDao.getEmployeeList();
                } else if (orgId == AppConfig.MY_FOLLOWERS_ORG_ID) {
                    emps = FriendsBiz.retrieveFollowersOther(App.getCurrentUser().getId());
                } else {
                    List<OrgStructNode> result = WeiboBiz.retrieveContacts(orgId);
                    ContactDao contactDao = ContactDao.getInstance();
                    contactDao.updateContactsCache(result, uid, orgId);
                    emps = contactDao.getEmployeeList(uid, orgId);
                }

                // 从联系人列表中移除当前登录用户和“已经在群聊中和站内信中的用户”
                if (getContext() instanceof CreateMessageActivity) {
                    List<User> plExistedUserList = ((CreateMessageActivity) getContext()).getPlExistedUserList();
                    // Entries are removed through the iterator so the loop can delete while it
                    // walks the list without a ConcurrentModificationException. The lookup builds
                    // a User from the id alone, so the match depends on User.equals.
                    Iterator<Employee> itor = emps.iterator();
                    while (itor.hasNext()) {
                        Employee emp = itor.next();
                        if (emp.getId() == uid) {
                            itor.remove();
                        } else if (plExistedUserList.indexOf(new User(emp.getId())) != -1) {
                            itor.remove();
                        }
                    }

                }

                List<MemberItem> memberItemList = genMemberItemList(emps);

                bms.addAll(memberItemList);
                return bms;
            }
        } else {
            // load nodes
            // check if exists child nodes
            Node node = OrgStructBiz.find(jid, type, false);
            if (node.getStructList().size() > 0) {
                bms.addAll(node.getStructList());
            } else if (node.getUserList().size() > 0) {
                if (fragment != null && !pyHasInited) {
                    fragment.initPyActionBar();
                    pyHasInited = true;
                }

                List<StructUser> userList = node.getUserList();

                if (getContext() instanceof CreateMessageActivity) {
                    List<User> plExistedUserList = ((CreateMessageActivity) getContext()).getPlExistedUserList();
                    Iterator<StructUser> itor = userList.iterator();
                    while (itor.hasNext()) {
                        StructUser user = itor.next();
                        // The current user is matched by id, while other users are matched through
                        // indexOf, which depends on User.equals.
                        if (user.getUser().getId() == App.getCurrentUser().getId()) {
                            itor.remove();
                        } else if (plExistedUserList.indexOf(user.getUser()) != -1) {
                            itor.remove();
                        }
                    }

                }


                List<Employee> emplist = new ArrayList<Employee>();
                for (StructUser u : userList) {
                    User user = u.getUser();
                    // Each StructUser is wrapped in an Employee, keeping the node's jid, so it can
                    // go through the same grouping as organization members.
                    emplist.add(new Employee(user, u.getJid()));
                }
                List<MemberItem> memberItemList = genMemberItemList(emplist);

                bms.addAll(memberItemList);
                return bms;
            }
        }

        // Reached when the node has child structures or has nothing at all.
        return bms;
    }

    /**
     * Groups employees by getCategoryString and puts a header item before each group, with
     * categories in natural String order. Example: categories B, A, B give [header A, a1, header
     * B, b1, b2]. Within a category the input order is kept, and an empty input gives an empty
     * list.
     */
    private List<MemberItem> genMemberItemList(List<Employee> employees) {
        List<MemberItem> memberItems = new ArrayList<MemberItem>();
        Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
        for (Employee emp : employees) {
            String key = emp.getCategoryString();
            if (map.containsKey(key)) {
                map.get(key).add(new MemberItem(emp));
            } else {
                map.put(key, new ArrayList<MemberItem>());
                map.get(key).add(new MemberItem(emp));
            }
        }

        // HashMap key order is undefined, so the keys are copied into a list and sorted.
        Object[] objects = map.keySet().toArray();
        ArrayList<String> categorys = new ArrayList<String>();
        for (Object object : objects) {
            categorys.add((String) object);
        }

        Collections.sort(categorys);
        for (String categoryName : categorys) {
            MemberItem categoryItem = new MemberItem(categoryName);
            memberItems.add(categoryItem);
            memberItems.addAll(map.get(categoryName));
        }

        return memberItems;
    }

    public boolean isOrg() {
        return isOrg;
    }

    public void setOrg(boolean isOrg) {
        this.isOrg = isOrg;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public NodeFragment getFragment() {
        return fragment;
    }

    public void setFragment(NodeFragment fragment) {
        this.fragment = fragment;
    }
}
