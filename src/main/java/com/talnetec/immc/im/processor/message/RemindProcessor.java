/*
 * Handles remind pushes by alerting at once and opening RemindMessageActivity. It plays the
 * notification sound and vibrates through MessageNotificationManager, parses the push into a
 * RemindMessage and starts the activity with it as an extra. The notification and sound flags are
 * not consulted.
 */
package com.talnetec.immc.im.processor.message;

import android.content.Context;
import android.content.Intent;

import com.talnetec.immc.im.manager.MessageNotificationManager;
import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.model.RemindMessage;
import com.talnetec.immc.ui.message.remind.RemindMessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindProcessor extends MessageProcessor {
    private final static String TYPE_REMIND = "remind";


    public RemindProcessor(Context context) {
        super(context);
    }

    @Override
    protected void initNeedProcessMessageTypeList() {
        needProcessMessageTypeList.add(TYPE_REMIND);
    }

    @Override
    public void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException {
        //哨子响一下
        MessageNotificationManager.getInstance().playNotificationVoice();
        //震动提醒
        MessageNotificationManager.getInstance().vibrate();
        // The sound and vibration run before this parse, so they still happen if Gson fails on the
        // payload. The whole push object is mapped, not a nested key.
        RemindMessage rm = gson.fromJson(jo.toString(), RemindMessage.class);
        Intent intent = new Intent(context, RemindMessageActivity.class);
        // This putExtra overload requires RemindMessage to be Serializable or Parcelable. The
        // activity reads it back under the remind_message key.
        intent.putExtra("remind_message", rm);
        // Starting an activity from a context that is not an Activity fails without
        // FLAG_ACTIVITY_NEW_TASK, and the context here is whatever the constructor received.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
