package stubserver;

import com.google.gson.JsonArray;

/** StreamApi (StreamBiz): getStreamList(id), the streams of a live room of LiveApi. */
final class StreamApi extends Module {
	private final LiveApi live;

	StreamApi(Store store, LiveApi live) {
		super("StreamApi", store);
		this.live = live;
		on("getStreamList", this::streams);
	}

	private Object streams(Call c) throws Call.Fail {
		JsonArray out = new JsonArray();
		out.add(live.streamJson(live.need(c)));
		return out;
	}
}
