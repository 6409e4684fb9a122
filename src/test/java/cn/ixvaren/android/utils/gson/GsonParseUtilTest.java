/*
 * Parses JSON into Node objects through GsonParseUtil. One test uses a Gson whose Boolean and
 * boolean adapters are BooleanSerializer; the other uses the util's own parser on broken text. The
 * flag test feeds numbers, quoted text and real booleans to the same fields to pin down which of
 * them read as true.
 */
package cn.ixvaren.android.utils.gson;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSON parsed through GsonParseUtil, with BooleanSerializer for the server's 0/1 flags. */
@RunWith(RobolectricTestRunner.class)
public class GsonParseUtilTest {

	static class Node {
		String name;
		@SerializedName("is_dir") boolean dir;
		Boolean shared;
		Boolean locked;
	}

	/**
	 * Registered for both the boxed and the primitive type, because Gson looks adapters up by
	 * exact type and Node uses both.
	 */
	private static final Gson FLAGS = new GsonBuilder()
			.registerTypeAdapter(Boolean.class, new BooleanSerializer())
			.registerTypeAdapter(boolean.class, new BooleanSerializer()).create();

	@Test
	public void parsesObjectsAndListsWithNumericFlags() throws Exception {
		List<Node> nodes = GsonParseUtil.parse(FLAGS,
				"[{\"name\":\"a\",\"is_dir\":1,\"shared\":\"true\",\"locked\":0},"
						+ "{\"name\":\"b\",\"is_dir\":false,\"shared\":2,\"locked\":\"yes\"}]",
				new TypeToken<List<Node>>() {}.getType());
		assertEquals(2, nodes.size());
		Node a = nodes.get(0), b = nodes.get(1);
		assertEquals("a", a.name);
		assertTrue(a.dir);
		assertTrue(a.shared);
		assertFalse(a.locked);
		// any number but 1, and text that is not a boolean, read as false
		assertFalse(b.dir);
		assertFalse(b.shared);
		assertFalse(b.locked);

		// An overload that takes an already parsed JsonElement instead of text.
		Node one = GsonParseUtil.parse(FLAGS, JsonParser.parseString("{\"name\":\"c\",\"is_dir\":1}"), Node.class);
		assertEquals("c", one.name);
		assertTrue(one.dir);
	}

	@Test
	public void brokenJsonBecomesACheckedExceptionWithTheText() {
		try {
			GsonParseUtil.parse("{\"name\":", Node.class);
			fail();
		} catch (GsonParseException e) {
			// The exception message is the input text itself, and the underlying JSON error is
			// kept as the cause.
			assertEquals("{\"name\":", e.getMessage());
			assertNotNull(e.getCause());
		}
	}
}
