/*
 * Turns meeting pushes into a queued ProcessPushedMeetingMsgJob. Unlike the classroom and serving
 * processors, every registered type, including invited and join/leave pushes, reaches the job. It
 * resolves a meeting id from service_id or a service object, stamps it onto the parsed messages,
 * and adds the is_join_in value as joinState.
 */
package com.talnetec.immc.im.processor.message;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.im.job.ProcessPushedMeetingMsgJob;
import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingMessageProcessor extends MessageProcessor {
    public static final String TYPE_MEETING_MSG = "meeting_message";
    public static final String TYPE_INVITED_MEETING = "invited_meeting";
    public static final String TYPE_JOIN_OR_UNJOIN_MEETING = "join_in_out";
    public static final String TYPE_DELETE_MEEGING = "delete_meeting";
    public static final String TYPE_UPDATE_MEETING = "update_meeting";

    public MeetingMessageProcessor(Context context) {
        super(context);
    }

    @Override
    protected void initNeedProcessMessageTypeList() {
        /*
         * 与会议有关的在线推送信息类型包括：
		 * 会议消息：meeting_message
		 * 邀请加入会议：invited_meeting
		 * 加入或退出会议：join_in_out
		 * 删除会议：delete_meeting
		 * 会议信息修改：update_meeting
		 */
        needProcessMessageTypeList.add(TYPE_MEETING_MSG);
        needProcessMessageTypeList.add(TYPE_INVITED_MEETING);
        needProcessMessageTypeList.add(TYPE_JOIN_OR_UNJOIN_MEETING);
        needProcessMessageTypeList.add(TYPE_DELETE_MEEGING);
        needProcessMessageTypeList.add(TYPE_UPDATE_MEETING);
    }

    @Override
    public void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException {
        // 0 marks a missing meeting id. Messages then keep the serving id they were parsed with.
        int meetingId = 0;
        // Null unless service_message or content is present. Pushes such as delete_meeting may
        // carry neither, and the job still gets the null list.
        List<MeetingMessage> mmList = null;
        // Defaults to 0 when the push has no is_join_in key. Otherwise the integer is passed to
        // the job unchanged.
        int joinState = 0;

        // 首先从信息中获取会议的ID，可能有下面两种情况：
        // 接收的单条信息结构中有 "service_id": {会议id}
        if (jo.has("service_id")) {
            meetingId = jo.getInt("service_id");
        }

        if (jo.has("service_message")) {
            // 获取到单条信息 "service_message": {}
            MeetingMessage mm = gson.fromJson(jo.getString("service_message"), MeetingMessage.class);
            // 获取到会议对象 "service": {}
            if (jo.has("service")) {
                // When service arrives with service_message, its id overrides service_id. For
                // example, service_id 3 with service {id: 9} yields meetingId 9.
                Meeting meeting = gson.fromJson(jo.getString("service"), Meeting.class);
                // 存在会议对象则使用其ID
                meetingId = meeting.getId();
            }
            if (mm != null) {
                // 如果会议ID没有则使用单条信息中的会议ID，单条信息中有则直接使用会议ID
                mm.setServingId(meetingId == 0 ? mm.getServingId() : meetingId);
                mmList = new ArrayList<MeetingMessage>();
                // 添加该单条消息
                mmList.add(mm);
            }
        }
        // 接收的单条信息结构中有 "content": [ {会议消息1}, {会议消息2} ]
        if (jo.has("content")) {
            // Overwrites the single-message list from service_message when both keys exist, so
            // only the array's messages are queued. TypeToken preserves the List<MeetingMessage>
            // element type for Gson.
            mmList = gson.fromJson(jo.getString("content"),
                    new TypeToken<List<MeetingMessage>>() {
                    }.getType());
            if (mmList != null) {
                for (MeetingMessage meetingMessage : mmList) {
                    // 已获取到会议ID则以其为准，否则保留信息里的ID
                    meetingMessage.setServingId(meetingId == 0 ? meetingMessage.getServingId() : meetingId);
                }
            }
        }
        //这种类型的推送消息需要额外记录一个is_join_in字段，表示该用户是否加入该会议
        if (jo.has("is_join_in")) {
            joinState = jo.getInt("is_join_in");
        }

        // The job receives the type and flags at construction, then the id, list and joinState. It
        // is queued on the meeting job manager.
        ProcessPushedMeetingMsgJob job = new ProcessPushedMeetingMsgJob(type, notificationEnable, soundEnable);
        job.setMeetingId(meetingId);
        job.setMmList(mmList);
        job.setJoinState(joinState);
        JobManagerHolder.getInstance().getProcessPushedMeetingMsgJobManager().addJob(job);
    }
}
