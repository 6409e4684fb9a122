/*
 * Handles one_step_message pushes. It builds a OneStepRelationMessage from the nested message
 * object and queues it, with the push type and flags, on the one-step relation job manager.
 */
package com.talnetec.immc.im.processor.message;

import android.content.Context;

import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.im.job.ProcessPushedOneStepRelationMessageJob;
import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.model.OneStepRelationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepRelationMessageProcessor extends MessageProcessor {
    /**
     * The only type this processor registers, so processPushedMessage does not check the type
     * argument.
     */
    private final static String TYPE_MSG = "one_step_message";

    public OneStepRelationMessageProcessor(Context context) {
        super(context);
    }

    @Override
    protected void initNeedProcessMessageTypeList() {
        needProcessMessageTypeList.add(TYPE_MSG);
    }

    @Override
    public void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException {
        // getJSONObject throws JSONException when message is missing or not an object, so no job
        // is queued. The true argument is passed through as given.
        OneStepRelationMessage msg = new OneStepRelationMessage(jo.getJSONObject("message"), true);
        JobManagerHolder.getInstance().getProcessPushedOneStepRelationMsgJobManager().addJob(
                new ProcessPushedOneStepRelationMessageJob(msg,type, notificationEnable, soundEnable));

    }


}
