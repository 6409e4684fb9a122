/*
 * Checks AesUtil by round-tripping text and by swapping its static key through reflection. useKey
 * writes a hex key into keyHex and sets key to null, which lets the next call pick up the new
 * keyHex, as the wrong-key test relies on. The @After restores SHIPPED, so other tests see the
 * class's own key.
 */
package cn.ixvaren.android.utils.aes;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AesUtil: AES/ECB over text padded with spaces to 16-byte blocks, given as hex, with the key
 * shipped in the class; another key does not give the text back.
 */
@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {
	private static final String SHIPPED = "f38242bb5edde3aeea534e015f27edbf";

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
		useKey(SHIPPED);
	}

	@Test
	public void encryptsToHexBlocksAndDecryptsBack() throws Exception {
		String secret = AesUtil.encrypt("pass-word-123456789");
		// 19 characters are padded to 32, so two blocks: 64 hex digits
		assertTrue(secret, secret.matches("[0-9a-f]{64}"));
		assertEquals(secret, AesUtil.encrypt("pass-word-123456789"));
		assertEquals("pass-word-123456789", AesUtil.decrypt(secret));
		// Empty input gives empty output, not a block of padding.
		assertEquals("", AesUtil.encrypt(""));
	}

	@Test
	public void aWrongKeyDoesNotGiveTheTextBack() throws Exception {
		String secret = AesUtil.encrypt("pass-word");
		useKey("ffeeddccbbaa99887766554433221100");
		// Only inequality is asserted; decrypting with another key is expected to return some
		// text, not throw.
		assertNotEquals("pass-word", AesUtil.decrypt(secret));
	}
}
