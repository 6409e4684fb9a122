/*
 * Gson deserializer that maps a JSON number to the SupplyDemandType constant whose getVal() equals
 * it, the reverse of the type serializer.
 */
package com.talnetec.immc.api.biz.serialresult;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talnetec.immc.model.SupplyDemand.SupplyDemandType;

import java.lang.reflect.Type;

public class SupplyDemandTypeDeserializer
		implements JsonDeserializer<SupplyDemandType> {

	@Override
	public SupplyDemandType deserialize(JsonElement element, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		// Checks each constant in turn; for example, JSON 1 returns the constant whose getVal() is
		// 1.
		for (SupplyDemandType t : SupplyDemandType.values()) {
			if (t.getVal() == element.getAsInt()) {
				return t;
			}
		}
		// An unknown code gives null, not an exception.
		return null;
	}

}
