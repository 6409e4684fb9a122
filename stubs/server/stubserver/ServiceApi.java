package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** ServiceApi: the servings of data.json (Store.servings, as SearchApi finds them) and their messages (ServiceAccounts). */
final class ServiceApi extends ServiceAccounts {
	ServiceApi(Store store) {
		super("ServiceApi", "service_message", store);
	}

	@Override
	void reset() {
		super.reset();
		for (Store.ServingRec s : store.servings) {
			JsonObject a = new Gson().toJsonTree(s).getAsJsonObject();
			if (!a.has("logo"))
				a.addProperty("logo", "");
			accounts.add(a);
		}
	}
}
