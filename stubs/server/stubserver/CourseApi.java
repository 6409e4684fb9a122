package stubserver;

/** CourseApi: its accounts and their messages (ServiceAccounts), seeded from services.json. */
final class CourseApi extends ServiceAccounts {
	CourseApi(Store store) {
		super("CourseApi", "course_message", store);
	}
}
