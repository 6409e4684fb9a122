/*
 * Handles private message pushes in two shapes. A new message is built from the whole push object
 * and queued unless its terminal is 2. A withdraw push carries only a message id and a list id.
 * Both become a ProcessPushedPersonalLetterJob on the same job manager, through different
 * constructors.
 */
package com.talnetec.immc.im.processor.message;

import android.content.Context;

import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.im.job.ProcessPushedPersonalLetterJob;
import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.model.PersonalLetter;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLetterProcessor extends MessageProcessor {
    private final static String TYPE_MSG = "message";
    private final static String TYPE_WITHDRAW_MSG = "withdraw_message";

    public PersonalLetterProcessor(Context context) {
        super(context);
    }

    @Override
    protected void initNeedProcessMessageTypeList() {
        needProcessMessageTypeList.add(TYPE_MSG);
        needProcessMessageTypeList.add(TYPE_WITHDRAW_MSG);
    }

    @Override
    public void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException {
        if (type.equals(TYPE_MSG)) {
            // Built from the whole push object rather than a nested key. The true flag is passed
            // as given.
            PersonalLetter pl = new PersonalLetter(jo, true);
            // 终端类型为2的消息不处理
            if (pl.getTerminal() != 2) {
                JobManagerHolder.getInstance().getProcessPushedPersonalLetterJobManager().addJob(
                        new ProcessPushedPersonalLetterJob(pl, type, notificationEnable, soundEnable));
            }
        } else if (type.equals(TYPE_WITHDRAW_MSG)) {
            // getLong throws JSONException if either withdraw_messageId or withdraw_listId is
            // absent, and then no job is queued. Any type other than these two falls through with
            // nothing done.
            JobManagerHolder.getInstance().getProcessPushedPersonalLetterJobManager().addJob(
                    new ProcessPushedPersonalLetterJob(
                            jo.getLong("withdraw_messageId"), jo.getLong("withdraw_listId"), type, notificationEnable, soundEnable));
        }

    }


}
