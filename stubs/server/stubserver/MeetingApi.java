package stubserver;

/** MeetingApi: its accounts and their messages (ServiceAccounts), seeded from services.json. */
final class MeetingApi extends ServiceAccounts {
	MeetingApi(Store store) {
		super("MeetingApi", store);
	}
}
