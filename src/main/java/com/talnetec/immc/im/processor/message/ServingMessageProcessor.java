/*
 * Turns service account pushes into a queued ProcessPushedServingMsgJob. Subscribe and unsubscribe
 * pushes are dropped. For message and update pushes, a serving id is resolved from service_id or
 * an accompanying service object and written into each parsed ServingMessage. The job is queued on
 * the serving job manager.
 */
package com.talnetec.immc.im.processor.message;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.im.job.ProcessPushedServingMsgJob;
import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServingMessageProcessor extends MessageProcessor {
    public static final String TYPE_SERVING_MSG = "service_message";
    public static final String TYPE_SUBSCRIBE_SERVING = "subscribe_service";
    public static final String TYPE_UNSUBSCRIBE_SERVING = "unsubscribe_service";
    public static final String TYPE_UPDATE_SERVING = "update_service";

    public ServingMessageProcessor(Context context) {
        super(context);
    }

    @Override
    protected void initNeedProcessMessageTypeList() {
        /*
         * 服务号订阅类型：
		 * 最基本的服务号消息：service_message
		 * 用户订阅服务号：subscribe_service
		 * 用户退订服务号：unsubscribe_service
		 * 服务号信息修改：update_service
		 */
        needProcessMessageTypeList.add(TYPE_SERVING_MSG);
        needProcessMessageTypeList.add(TYPE_SUBSCRIBE_SERVING);
        needProcessMessageTypeList.add(TYPE_UNSUBSCRIBE_SERVING);
        needProcessMessageTypeList.add(TYPE_UPDATE_SERVING);

    }

    @Override
    public void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException {

        // 订阅、退订类型不作处理
        if (type.equals(TYPE_SUBSCRIBE_SERVING) || type.equals(TYPE_UNSUBSCRIBE_SERVING)) {
            // Both types are registered in the list but return before any parsing, so no job is
            // queued for them.
            return;
        }

        // 0 means unresolved. The ternaries below then keep each message's own serving id, while
        // the job itself gets 0.
        int servingId = 0;
        // Left null when neither service_message nor content is present, such as a bare
        // update_service push. The job still receives the null list.
        List<ServingMessage> smList = null;

        // 首先从信息中获取服务号的ID，可能有下面两种情况：
        // 接收的单条信息结构中有 "service_id": {服务号id}
        if (jo.has("service_id")) {
            servingId = jo.getInt("service_id");
        }

        if (jo.has("service_message")) {
            // 获取到单条信息 "service_message": {}
            ServingMessage sm = gson.fromJson(jo.getString("service_message"), ServingMessage.class);
            // 获取到服务号对象 "service": {}
            if (jo.has("service")) {
                // Replaces any service_id value. With service_id 4 and service {id: 6}, every
                // message and the job get 6. The service object is only read alongside
                // service_message.
                Serving serving = gson.fromJson(jo.getString("service"), Serving.class);
                // 存在服务号对象则使用其ID
                servingId = serving.getId();
            }
            if (sm != null) {
                // 如果服务号ID没有则使用单条信息中的服务号ID，单条信息中有则直接使用服务号ID
                sm.setServingId(servingId == 0 ? sm.getServingId() : servingId);
                smList = new ArrayList<ServingMessage>();
                // 添加该单条消息
                smList.add(sm);
            }
        }
        // 接收的单条信息结构中有 "content": [ {服务号消息1}, {服务号消息2} ]
        if (jo.has("content")) {
            // Replaces the one-element list from service_message when both keys are present, so
            // the single message is dropped. TypeToken keeps the List<ServingMessage> element type
            // for Gson.
            smList = gson.fromJson(jo.getString("content"),
                    new TypeToken<List<ServingMessage>>() {
                    }.getType());
            if (smList != null) {
                for (ServingMessage servingMessage : smList) {
                    // 已获取到服务号ID则以其为准，否则保留信息里的ID
                    servingMessage.setServingId(servingId == 0 ? servingMessage.getServingId() : servingId);
                }
            }
        }

        // Type and flags are passed at construction. The id and list are set before the job goes
        // to the serving job manager.
        ProcessPushedServingMsgJob job = new ProcessPushedServingMsgJob(type, notificationEnable, soundEnable);
        job.setServingId(servingId);
        job.setSmList(smList);
        JobManagerHolder.getInstance().getProcessPushedServingMsgJobManager().addJob(job);
    }
}
