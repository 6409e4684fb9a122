/*
 * Handles system pushes about group and organization membership. Apply pushes bump a new-message
 * counter in PollHelper and post UpdateNewMessageCountEvent. Approval pushes add the organization
 * to the current user, save that user in the background and post InsertOrUpdateOrgEvent. A join
 * rejection posts the same event with state 0. Every type, raw included, can then post a system
 * notification event when notifications are enabled.
 */
package com.talnetec.immc.im.processor.message;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.local.data.UserDao;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOrgEvent;
import com.talnetec.immc.ui.teaching.event.ShowPushedMessageNotificationEvent;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统信息处理
 */
public class SystemMessageProcessor extends MessageProcessor {
    /**
     * 加入群（圈子）申请信息
     */
    public final static String TYPE_APPLY_JOIN_GROUP = "group";
    /**
     * 加入实体申请信息
     */
    public final static String TYPE_APPLY_JOIN_ORG = "org";
    /**
     * 加入实体同意信息
     */
    public final static String TYPE_JOIN_ORG_AGREE = "join_org_agree";
    /**
     * 加入实体拒绝信息
     */
    public final static String TYPE_JOIN_ORG_DISAGREE = "join_org_disagree";
    /**
     * 创建实体同意信息
     */
    public final static String TYPE_CREATE_ORG_AGREE = "create_org_agree";
    /**
     * 创建实体拒绝信息
     */
    public final static String TYPE_CREATE_ORG_DISAGREE = "create_org_disagree";
    /**
     * APP消息
     */
    public final static String TYPE_APP_MSG = "raw";

    /**
     * Hides the parent's gson. This parser has no TypeData adapter, and it is only initialized
     * after the parent constructor has run.
     */
    private Gson gson = new GsonBuilder().create();

    public SystemMessageProcessor(Context context) {
        super(context);
    }

    @Override
    protected void initNeedProcessMessageTypeList() {
        needProcessMessageTypeList.add(TYPE_APPLY_JOIN_GROUP);
        needProcessMessageTypeList.add(TYPE_APPLY_JOIN_ORG);
        needProcessMessageTypeList.add(TYPE_JOIN_ORG_AGREE);
        needProcessMessageTypeList.add(TYPE_JOIN_ORG_DISAGREE);
        needProcessMessageTypeList.add(TYPE_CREATE_ORG_AGREE);
        needProcessMessageTypeList.add(TYPE_CREATE_ORG_DISAGREE);
        needProcessMessageTypeList.add(TYPE_APP_MSG);
    }

    @Override
    public void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException {
        // Apply pushes only touch counters and carry no data from jo. The posted event lets
        // listeners refresh their displayed counts.
        if (type.equals(TYPE_APPLY_JOIN_GROUP)) {
            // 加入群组（圈子）申请信息
            PollHelper.getInstance().getNewMessageCount().increaseGroupApplyMsgCount();
            EventBus.getDefault().post(new UpdateNewMessageCountEvent());
        } else if (type.equals(TYPE_APPLY_JOIN_ORG)) {
            // 加入实体（组织机构）申请信息
            PollHelper.getInstance().getNewMessageCount().increaseFreshmanCount();
            EventBus.getDefault().post(new UpdateNewMessageCountEvent());
        } else if (type.equals(TYPE_JOIN_ORG_AGREE) || type.equals(TYPE_CREATE_ORG_AGREE)) {
            // 加入实体同意信息或者创建实体同意信息
            Organization organization = gson.fromJson(jo.getString("org"), Organization.class);
            // Both approval types mark the organization with state 1. Rejection below uses 0.
            organization.setState(1);
            if (type.equals(TYPE_CREATE_ORG_AGREE)) {
                // A newly created organization starts with a member count of 1. A joined one keeps
                // the count parsed from the push.
                organization.setMemberCount(1);
            }
            // 增加一个实体到当前用户
            App.addOneOrgToCurrentUser(organization);
            // 更新当前用户
            new EasyLocalTask<Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // 更新当前用户
                    UserDao.getInstance().updateUser(App.getCurrentUser());
                    return null;
                }

            }.execute();

            // 插入实体
            EventBus.getDefault().post(new InsertOrUpdateOrgEvent(organization));
        } else if (type.equals(TYPE_JOIN_ORG_DISAGREE)) {
            // 加入实体拒绝信息
            int orgId = jo.getInt("id");
            // 更新实体状态
            Organization organization = new Organization(orgId, "");
            organization.setState(0);
            // 更新实体
            EventBus.getDefault().post(new InsertOrUpdateOrgEvent(organization));
        }

        // Reached for every type, including raw, which has no branch above. The event carries the
        // SYSTEM notification type and null data.
        if (notificationEnable) {
            EventBus.getDefault().post(
                    new ShowPushedMessageNotificationEvent(
                            MessageNotificationManager.NotificationType.SYSTEM, null,
                            notificationEnable, soundEnable));
        }
    }
}
