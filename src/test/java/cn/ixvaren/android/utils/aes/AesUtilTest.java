package cn.ixvaren.android.utils.aes;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AesUtil: AES/ECB over text padded with spaces to 16-byte blocks, given as hex. The key is a
 * setting (a hex string in the class, a placeholder as shipped), so the test sets it as the
 * deployment would.
 */
@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {
	private static final String KEY = "00112233445566778899aabbccddeeff";

	private static void useKey(String hex) throws Exception {
		Field keyHex = AesUtil.class.getDeclaredField("keyHex");
		Field key = AesUtil.class.getDeclaredField("key");
		keyHex.setAccessible(true);
		key.setAccessible(true);
		keyHex.set(null, hex);
		key.set(null, null);
	}

	@After
	public void reset() throws Exception {
		useKey("YOUR_AES_KEY_HEX");
	}

	@Test
	public void encryptsToHexBlocksAndDecryptsBack() throws Exception {
		useKey(KEY);
		String secret = AesUtil.encrypt("pass-word-123456789");
		// 19 characters are padded to 32, so two blocks: 64 hex digits
		assertTrue(secret, secret.matches("[0-9a-f]{64}"));
		assertEquals(secret, AesUtil.encrypt("pass-word-123456789"));
		assertEquals("pass-word-123456789", AesUtil.decrypt(secret));
		assertEquals("", AesUtil.encrypt(""));
	}

	@Test
	public void aWrongKeyDoesNotGiveTheTextBack() throws Exception {
		useKey(KEY);
		String secret = AesUtil.encrypt("pass-word");
		useKey("ffeeddccbbaa99887766554433221100");
		assertNotEquals("pass-word", AesUtil.decrypt(secret));
		// the placeholder shipped in the class is not hex: nothing can be encrypted with it
		useKey("YOUR_AES_KEY_HEX");
		try {
			AesUtil.encrypt("pass-word");
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
