/*
 * Handles t_course_message pushes. The whole push is parsed with a Gson that reads
 * TCourseMessageTypeData through its own deserializer. processTypeData is called on the result.
 * The message is queued as a ProcessPushedTCourseMsgJob only when its inner type is in
 * TCourseMessage.MESSAGE_TYPE_LIST.
 */
package com.talnetec.immc.im.processor.message;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.im.job.ProcessPushedTCourseMsgJob;
import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;
import com.talnetec.immc.ui.teaching.model.gson.TCourseMessageTypeDataDeserializer;
import com.talnetec.immc.ui.teaching.model.typedata.TCourseMessageTypeData;

import org.json.JSONException;
import org.json.JSONObject;

public class TCourseMessageProcessor extends MessageProcessor {
    private final static String TYPE_MSG = "t_course_message";

    /**
     * Hides the parent's gson so TCourseMessageTypeData fields use their own deserializer. It is
     * set only after the parent constructor returns.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(TCourseMessageTypeData.class,
                                 new TCourseMessageTypeDataDeserializer()).create();

    public TCourseMessageProcessor(Context context) {
        super(context);
    }

    @Override
    protected void initNeedProcessMessageTypeList() {
        needProcessMessageTypeList.add(TYPE_MSG);
    }

    @Override
    public void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException {
        // Maps the whole push object. The type argument is the push type, while
        // courseMsg.getType() below is the message's own type field.
        TCourseMessage courseMsg = gson.fromJson(jo.toString(), TCourseMessage.class);
        // 处理TypeData
        courseMsg.processTypeData();
        // 只处理当前已经支持的消息
        if (TCourseMessage.MESSAGE_TYPE_LIST.contains(courseMsg.getType())) {
            JobManagerHolder.getInstance().getProcessPushedTCourseMsgJobManager()
                            .addJob(new ProcessPushedTCourseMsgJob(courseMsg, type, notificationEnable, soundEnable));
        }

    }
}
