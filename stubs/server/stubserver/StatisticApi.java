package stubserver;

/** StatisticApi: counts each opening of an app, named by the app-id header (StatisticBiz). */
final class StatisticApi extends Module {
	StatisticApi(Store store) {
		super("StatisticApi", store);
		on("logAccess", this::logAccess);
	}

	private Object logAccess(Call c) throws Call.Fail {
		String appId = c.ex.getRequestHeaders().getFirst("app-id");
		if (appId == null || appId.isEmpty())
			throw new Call.Fail("09999", "缺少应用标识");
		store.appAccess.merge(appId, 1, Integer::sum);
		return null;
	}
}
