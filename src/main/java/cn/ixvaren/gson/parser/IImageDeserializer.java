/*
 * Gson deserializer that maps any JSON element requested as the IImage interface to a LocalImage,
 * so IImage-typed fields and collections can be filled once this is registered on a GsonBuilder.
 */
package cn.ixvaren.gson.parser;

import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class IImageDeserializer implements JsonDeserializer<IImage> {

	@Override
	public IImage deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
		// A fresh default Gson is used rather than jdc, so adapters registered on the outer Gson
		// don't apply inside LocalImage, and the requested type argument is ignored.
		return new GsonBuilder().create().fromJson(je, LocalImage.class);
	}
	
}
