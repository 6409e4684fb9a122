package stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One module of the main API, index.php/api/&lt;Module&gt;/&lt;method&gt;: its methods by name (matched
 * without regard to case). A method named with on() needs a valid access_token (else HTTP 401);
 * one named with open() does not. A method returns the "result" of the answer.
 */
abstract class Module {
	interface Method {
		Object call(Call c) throws Call.Fail;
	}

	final String name;
	final Store store;
	private final Map<String, Method> methods = new HashMap<>();
	private final Set<String> open = new HashSet<>();

	Module(String name, Store store) {
		this.name = name;
		this.store = store;
	}

	protected void on(String method, Method m) {
		methods.put(method.toLowerCase(), m);
	}

	protected void open(String method, Method m) {
		on(method, m);
		open.add(method.toLowerCase());
	}

	Method method(String method) {
		return methods.get(method.toLowerCase());
	}

	boolean isOpen(String method) {
		return open.contains(method.toLowerCase());
	}
}
