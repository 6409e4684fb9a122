/*
 * Base for handlers of pushed JSON messages. Each subclass fills needProcessMessageTypeList with
 * the push type strings it accepts, and implements processPushedMessage to turn one push into a
 * queued job, an event or a started activity.
 */
package com.talnetec.immc.im.processor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.gson.TypeDataDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageProcessor {
    protected Context context;
    protected List<String> needProcessMessageTypeList;
    /**
     * Shared parser for subclasses. Any TypeData value inside a parsed model is read through
     * TypeDataDeserializer. SystemMessageProcessor and TCourseMessageProcessor hide this field
     * with their own Gson.
     */
    protected Gson gson = new GsonBuilder()
            .registerTypeAdapter(TypeData.class, new TypeDataDeserializer()).create();

    public MessageProcessor(Context context) {
        this.context = context;
        needProcessMessageTypeList = new ArrayList<String>();
        // The subclass override runs here, before the subclass's own field initializers. So it may
        // only use needProcessMessageTypeList, which is created on the line above.
        initNeedProcessMessageTypeList();
    }

    protected abstract void initNeedProcessMessageTypeList();

    public List<String> getNeedProcessMessageTypeList() {
        return needProcessMessageTypeList;
    }

    public void setNeedProcessMessageTypeList(List<String> needProcessMessageTypeList) {
        // Replaces the list filled in the constructor outright; nothing from the old list is kept.
        this.needProcessMessageTypeList = needProcessMessageTypeList;
    }

    public void clearNotification() {

    }

    public void clearNotification(int 聊天类型tag) {

    }

    /**
     * Implementations read jo with org.json getters, which throw JSONException for missing keys.
     * All but RemindProcessor forward the two flags to their job or event.
     */
    public abstract void processPushedMessage(String type, JSONObject jo, boolean notificationEnable, boolean soundEnable) throws JSONException;
}
