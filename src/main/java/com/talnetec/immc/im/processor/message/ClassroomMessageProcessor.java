/*
 * Turns classroom pushes into a queued ProcessPushedClassroomMsgJob. Subscribe and unsubscribe
 * pushes are dropped. Message and update pushes have a classroom id and a message list pulled from
 * the JSON and handed to the job. The id starts from service_id and is replaced by the id of a
 * service object sent alongside service_message. It is then stamped onto every parsed message
 * unless it is still 0.
 */
package com.talnetec.immc.im.processor.message;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.im.job.ProcessPushedClassroomMsgJob;
import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.model.ClassroomMessage;
import com.talnetec.immc.model.Serving;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassroomMessageProcessor extends MessageProcessor {
    public final static String TYPE_CLASSROOM_MSG = "course_message";
    public final static String TYPE_SUBSCRIBE_CLASSROOM = "subscribe_course";
    public final static String TYPE_UNSUBSCRIBE_CLASSROOM = "unsubscribe_course";
    public final static String TYPE_UPDATE_CLASSROOM = "update_course";

    public ClassroomMessageProcessor(Context context) {
        super(context);
    }

    @Override
    protected void initNeedProcessMessageTypeList() {
        needProcessMessageTypeList.add(TYPE_CLASSROOM_MSG);
        needProcessMessageTypeList.add(TYPE_SUBSCRIBE_CLASSROOM);
        needProcessMessageTypeList.add(TYPE_UNSUBSCRIBE_CLASSROOM);
        needProcessMessageTypeList.add(TYPE_UPDATE_CLASSROOM);
    }

    @Override
    public void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException {
        // 订阅、退出订阅类型不作处理
        if (type.equals(TYPE_SUBSCRIBE_CLASSROOM) || type.equals(TYPE_UNSUBSCRIBE_CLASSROOM)) {
            // No job is queued for these two types, even though initNeedProcessMessageTypeList
            // registers them.
            return;
        }

        // 0 means no classroom id was found. The ternaries below keep each message's own id in
        // that case, and the job then receives 0.
        int classroomId = 0;
        // Stays null when the push has neither service_message nor content, for example a bare
        // update_course. The job is still queued with a null list.
        List<ClassroomMessage> cmList = null;

        // 首先从信息中获取课堂的ID，可能有下面两种情况：
        // 接收的单条信息结构中有 "service_id": {服务号id}
        if (jo.has("service_id")) {
            classroomId = jo.getInt("service_id");
        }

        if (jo.has("service_message")) {
            // 获取到单条信息 "service_message": {}
            ClassroomMessage sm = gson.fromJson(jo.getString("service_message"), ClassroomMessage.class);
            // 获取到课堂对象 "service": {}
            if (jo.has("service")) {
                // The service object's id wins over service_id. With service_id 5 and service {id:
                // 7}, classroomId becomes 7. It is only read when service_message is present.
                Serving serving = gson.fromJson(jo.getString("service"), Serving.class);
                // 存在课堂对象则使用其ID
                classroomId = serving.getId();
            }
            if (sm != null) {
                // 如果课堂ID没有则使用单条信息中的课堂ID，单条信息中有则直接使用课堂ID
                sm.setServingId(classroomId == 0 ? sm.getServingId() : classroomId);
                cmList = new ArrayList<ClassroomMessage>();
                // 添加该单条消息
                cmList.add(sm);
            }
        }
        // 接收的单条信息结构中有 "content": [ {课堂消息1}, {课堂消息2} ]
        if (jo.has("content")) {
            // A content array replaces any list built from service_message above, so when both
            // keys arrive only the content messages reach the job. The anonymous TypeToken
            // subclass keeps the List<ClassroomMessage> generic type visible to Gson at runtime.
            cmList = gson.fromJson(jo.getString("content"),
                    new TypeToken<List<ClassroomMessage>>() {
                    }.getType());
            if (cmList != null) {
                for (ClassroomMessage classroomMessage : cmList) {
                    // 已获取到课堂ID则以其为准，否则保留信息里的ID
                    classroomMessage.setServingId(classroomId == 0 ? classroomMessage.getServingId() : classroomId);
                }
            }
        }

        // The push type and both flags go through the constructor, and the id and list through
        // setters. The job is then handed to the classroom job manager held by JobManagerHolder.
        ProcessPushedClassroomMsgJob job = new ProcessPushedClassroomMsgJob(type, notificationEnable, soundEnable);
        job.setClassroomId(classroomId);
        job.setCmList(cmList);
        JobManagerHolder.getInstance().getProcessPushedClassroomMsgJobManager().addJob(job);
    }
}
