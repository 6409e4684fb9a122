package stubserver;

import com.google.gson.JsonObject;

/**
 * Api (ApiBiz): uploadVoice keeps a recorded voice (the file sent under the field "video") in
 * Store.files, served at /files/&lt;name&gt;, and answers it as ZYAudio reads it: url and file_name.
 */
final class Api extends Module {
	Api(Store store) {
		super("Api", store);
		on("uploadVoice", this::uploadVoice);
	}

	private Object uploadVoice(Call c) throws Call.Fail {
		byte[] data = c.files.get("video");
		if (data == null || data.length == 0)
			throw new Call.Fail("09999", "没有语音文件");
		String orig = c.fileNames.get("video");
		String ext = orig != null && orig.contains(".") ? orig.substring(orig.lastIndexOf('.')) : ".amr";
		String name = "voice_" + c.user.id + "_" + store.randomHex(8) + ext;
		store.files.put(name, data);
		JsonObject o = new JsonObject();
		o.addProperty("url", c.base() + "files/" + name);
		o.addProperty("file_name", name);
		return o;
	}
}
