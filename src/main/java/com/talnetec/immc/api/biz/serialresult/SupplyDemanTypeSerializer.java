/*
 * Gson serializer that writes a SupplyDemandType as its getVal() code rather than its constant
 * name, passing the code back through the context for normal encoding.
 */
package com.talnetec.immc.api.biz.serialresult;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talnetec.immc.model.SupplyDemand.SupplyDemandType;

import java.lang.reflect.Type;

public class SupplyDemanTypeSerializer implements JsonSerializer<SupplyDemandType> {

	@Override
	public JsonElement serialize(SupplyDemandType sdt, Type type,
			JsonSerializationContext context) {

		return context.serialize(sdt.getVal());
	}

}
