/*
 * Turns a JSON typeData object into a concrete TypeData. It reads the "type" string and picks a
 * parser for each value. Most kinds are mapped by a plain Gson instance, while "file" goes through
 * an org.json JSONObject constructor. For "transaction", only the nested "value" is mapped to a
 * ServingMessageTransactionCard inside a RegularTypeData. An unrecognized type, a missing "type"
 * field or any parsing exception yields an UnknownTypeData holding the raw JSON text, so
 * deserialize never throws to its caller.
 */
package com.talnetec.immc.model.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talnetec.immc.App;
import com.talnetec.immc.model.AttachAudio;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachTinyLink;
import com.talnetec.immc.model.RegularTypeData;
import com.talnetec.immc.model.ServingMessageTransactionCard;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.UnknownTypeData;
import com.talnetec.immc.util.audio.ZYAudio;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class TypeDataDeserializer implements JsonDeserializer<TypeData> {
	@Override
	public TypeData deserialize(JsonElement je, Type type,
			JsonDeserializationContext jdc) throws JsonParseException {

		TypeData td = null;
		try {
			JsonElement jeType = je.getAsJsonObject().get("type");
			// A missing "type" is thrown here so that the catch below turns it into an
			// UnknownTypeData instead of returning null.
			if (jeType == null) {
				throw new Exception("老版本数据库中的 attachFile或AttachTinyLink 中没有 type字段！");
			}
			String tdType = jeType.getAsString();

			// This Gson has no type adapters registered, so mapping the subtypes does not route
			// back into this deserializer.
			Gson gson = new GsonBuilder().create();

			if (tdType.equals("image")) {
				td = gson.fromJson(je, AttachPic.class);
			} else if (tdType.equals("file")) {
				td = new AttachFile(new JSONObject(je.toString()));
			} else if (tdType.equals("tiny_link")) {
				td = gson.fromJson(je, AttachTinyLink.class);
			} else if (tdType.equals("audio")) {
				td = gson.fromJson(je, AttachAudio.class);
			} else if (tdType.equals("voice")) {
				td = gson.fromJson(je, ZYAudio.class);
			} else if (tdType.equals("transaction")) { // 转接卡片类型的消息
				RegularTypeData rtd = new RegularTypeData();
				rtd.setType(tdType);
				// Only the "value" member is mapped here; the type string is copied from the outer
				// object.
				rtd.setValue(gson.fromJson(je.getAsJsonObject().get("value"),
						ServingMessageTransactionCard.class));
				td = rtd;
			} else {
				td = new UnknownTypeData();
				((UnknownTypeData) td).setJsonString(je.toString());
			}
		} catch (Exception e) {
			App.Logger.e("TypeDataDeserializer", "解析typeData出现异常", e);
			// 解析不成功的 都放在这里 交给UI层展示
			td = new UnknownTypeData();
			((UnknownTypeData) td).setJsonString(je.toString());
		}

		return td;
	}
}
