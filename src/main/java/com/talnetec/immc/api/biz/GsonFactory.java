/*
 * Builds Gson instances preset with the custom adapters needed to read and write supply/demand
 * models and TypeData.
 */
package com.talnetec.immc.api.biz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.api.biz.serialresult.SupplyDemanTypeSerializer;
import com.talnetec.immc.api.biz.serialresult.SupplyDemandCategoryDeserializer;
import com.talnetec.immc.api.biz.serialresult.SupplyDemandCategorySerializer;
import com.talnetec.immc.api.biz.serialresult.SupplyDemandTypeDeserializer;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.gson.TypeDataDeserializer;

public class GsonFactory {

	/**
	 * Serializer and deserializer for each SupplyDemand type are registered as separate adapters;
	 * Gson uses the serializer when writing and falls through to the deserializer when reading, so
	 * both directions use the custom code.
	 */
	public static Gson getSupplyDemandGson() {
		return new GsonBuilder()
				.registerTypeAdapter(SupplyDemand.SupplyDemandCategory.class,
				new SupplyDemandCategoryDeserializer())
				.registerTypeAdapter(SupplyDemand.SupplyDemandCategory.class,
						new SupplyDemandCategorySerializer())
				.registerTypeAdapter(SupplyDemand.SupplyDemandType.class,
						new SupplyDemandTypeDeserializer())
				.registerTypeAdapter(SupplyDemand.SupplyDemandType.class,
						new SupplyDemanTypeSerializer())
				.registerTypeAdapter(TypeData.class, new TypeDataDeserializer())
				.serializeNulls().create();
	}
	
	/**
	 * Carries only the TypeData deserializer, for responses with TypeData but no supply/demand
	 * fields.
	 */
	public static Gson genTypeDataGson(){
		return new GsonBuilder()
		.registerTypeAdapter(TypeData.class, new TypeDataDeserializer())
		.serializeNulls().create();
	}
}
