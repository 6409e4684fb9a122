/*
 * Builds a TCourseMessageTypeData from a JSON object that has a "type" string and a "value"
 * element. When the type is "common_card", the value is parsed into a TCourseMessageCommonCard
 * with a fresh default Gson. Any other type keeps the value as raw JSON text.
 */
package com.talnetec.immc.ui.teaching.model.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talnetec.immc.ui.teaching.model.TCourseMessageCommonCard;
import com.talnetec.immc.ui.teaching.model.typedata.TCourseMessageTypeData;

import java.lang.reflect.Type;

public class TCourseMessageTypeDataDeserializer implements
        JsonDeserializer<TCourseMessageTypeData> {

    @Override
    public TCourseMessageTypeData deserialize(JsonElement je, Type type,
                                              JsonDeserializationContext jdc) throws JsonParseException {
        JsonObject jo = je.getAsJsonObject();
        TCourseMessageTypeData typeData = new TCourseMessageTypeData();
        // Gson's JsonObject.get returns null for a missing key, so an object without "type" fails
        // here before anything is set.
        String dataType = jo.get("type").getAsString();
        typeData.setType(dataType);
        JsonElement value = jo.get("value");

        if (dataType.equals("common_card")) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // 如果是卡片消息
            typeData.setValue(gson.fromJson(value, TCourseMessageCommonCard.class));
        } else {
            // toString gives JSON text, so a string value keeps its quotes: the value "hi" is
            // stored as the five characters "hi" with quotes, and an object stays as its
            // serialized braces.
            typeData.setValue(value.toString());
        }

        return typeData;
    }
}
