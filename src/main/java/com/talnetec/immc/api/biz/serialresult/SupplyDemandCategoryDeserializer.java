/*
 * Gson deserializer that turns a JSON number back into the SupplyDemandCategory constant whose
 * getVal() equals it, the reverse of the category serializer.
 */
package com.talnetec.immc.api.biz.serialresult;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talnetec.immc.model.SupplyDemand.SupplyDemandCategory;

import java.lang.reflect.Type;

public class SupplyDemandCategoryDeserializer implements
		JsonDeserializer<SupplyDemandCategory> {

	@Override
	public SupplyDemandCategory deserialize(JsonElement element,
			Type type, JsonDeserializationContext context)
			throws JsonParseException {
		// Linear scan over all constants; for example, JSON 2 returns the constant whose getVal()
		// is 2.
		for (SupplyDemandCategory c : SupplyDemandCategory.values()) {
			if (c.getVal() == element.getAsInt()) {
				return c;
			}
		}
		// A code that matches no constant yields null rather than a parse error.
		return null;
	}

}
