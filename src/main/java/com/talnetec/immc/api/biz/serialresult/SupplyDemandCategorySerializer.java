/*
 * Gson serializer that writes a SupplyDemandCategory as its getVal() code instead of its constant
 * name, so the category deserializer can read it back by value.
 */
package com.talnetec.immc.api.biz.serialresult;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talnetec.immc.model.SupplyDemand.SupplyDemandCategory;

import java.lang.reflect.Type;

public class SupplyDemandCategorySerializer implements JsonSerializer<SupplyDemandCategory> {

	@Override
	public JsonElement serialize(SupplyDemandCategory sdc, Type type,
			JsonSerializationContext context) {
		
		return context.serialize(sdc.getVal());
	}

}
