/*
 * Wraps Gson's fromJson for tree, string, Reader and JsonReader input, each in a Class or Type
 * form and each with an overload that uses a shared default Gson. Any exception from Gson is
 * rethrown as the checked GsonParseException, whose message is the input's toString or a fixed
 * text when the input is null.
 */
package cn.ixvaren.android.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Json解析工具.
 */
public class GsonParseUtil {

	/** 默认解析器. */
	private static final Gson defaultGson;

	static {
		// Built with default settings and no custom adapters such as BooleanSerializer; callers
		// needing those pass their own Gson to the two-argument overloads.
		defaultGson = new GsonBuilder().create();
	}

	public static <T> T parse(JsonElement json, Class<T> classOfT)
			throws GsonParseException {
		return parse(defaultGson, json, classOfT);
	}

	public static <T> T parse(Gson gson, JsonElement json, Class<T> classOfT)
			throws GsonParseException {
		T result = null;
		try {
			result = gson.fromJson(json, classOfT);
		} catch (Exception e) {
			// Gson returns null for a null JsonElement rather than throwing, so callers must also
			// check the result for null.
			String msg = "json is null!";
			if (json != null) {
				msg = json.toString();
			}
			throw new GsonParseException(msg, e);
		}

		return result;
	}

	public static <T> T parse(JsonElement json, Type typeOfT)
			throws GsonParseException {
		return parse(defaultGson, json, typeOfT);
	}

	public static <T> T parse(Gson gson, JsonElement json, Type typeOfT)
			throws GsonParseException {
		T result = null;
		try {
			// T is inferred at the call site, so a Type that does not match the caller's variable
			// fails there with ClassCastException, outside this wrapper.
			result = gson.fromJson(json, typeOfT);
		} catch (Exception e) {
			String msg = "json is null!";
			if (json != null) {
				msg = json.toString();
			}
			throw new GsonParseException(msg, e);
		}

		return result;
	}

	public static <T> T parse(String json, Class<T> classOfT)
			throws GsonParseException {
		return parse(defaultGson, json, classOfT);
	}

	public static <T> T parse(Gson gson, String json, Class<T> classOfT)
			throws GsonParseException {
		T result = null;
		try {
			// A null or empty string yields null from Gson rather than an exception.
			result = gson.fromJson(json, classOfT);
		} catch (Exception e) {
			String msg = "json is null!";
			if (json != null) {
				msg = json.toString();
			}
			throw new GsonParseException(msg, e);
		}

		return result;
	}

	public static <T> T parse(String json, Type typeOfT)
			throws GsonParseException {
		return parse(defaultGson, json, typeOfT);
	}

	public static <T> T parse(Gson gson, String json, Type typeOfT)
			throws GsonParseException {
		T result = null;
		try {
			result = gson.fromJson(json, typeOfT);
		} catch (Exception e) {
			String msg = "json is null!";
			if (json != null) {
				msg = json.toString();
			}
			throw new GsonParseException(msg, e);
		}

		return result;
	}

	public static <T> T parse(Reader json, Class<T> classOfT)
			throws GsonParseException {
		return parse(defaultGson, json, classOfT);
	}

	public static <T> T parse(Gson gson, Reader json, Class<T> classOfT)
			throws GsonParseException {
		T result = null;
		try {
			result = gson.fromJson(json, classOfT);
		} catch (Exception e) {
			String msg = "json is null!";
			if (json != null) {
				// A Reader's toString describes the reader object, not the JSON it was reading, so
				// this message does not show the failing text.
				msg = json.toString();
			}
			throw new GsonParseException(msg, e);
		}

		return result;
	}

	public static <T> T parse(Reader json, Type typeOfT)
			throws GsonParseException {
		return parse(defaultGson, json, typeOfT);
	}

	public static <T> T parse(Gson gson, Reader json, Type typeOfT)
			throws GsonParseException {
		T result = null;
		try {
			result = gson.fromJson(json, typeOfT);
		} catch (Exception e) {
			String msg = "json is null!";
			if (json != null) {
				msg = json.toString();
			}
			throw new GsonParseException(msg, e);
		}

		return result;
	}

	public static <T> T parse(JsonReader json, Type typeOfT)
			throws GsonParseException {
		return parse(defaultGson, json, typeOfT);
	}

	public static <T> T parse(Gson gson, JsonReader json, Type typeOfT)
			throws GsonParseException {
		T result = null;
		try {
			// Gson reads one value from the reader's current position and leaves the reader after
			// it, so a caller can read further values afterwards.
			result = gson.fromJson(json, typeOfT);
		} catch (Exception e) {
			String msg = "json is null!";
			if (json != null) {
				msg = json.toString();
			}
			throw new GsonParseException(msg, e);
		}

		return result;
	}
}
