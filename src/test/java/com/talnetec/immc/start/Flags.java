/*
 * Writes a boolean into one of AppConfig's public static fields through sun.misc.Unsafe, using the
 * field's static base and offset, so even a final field takes the new value for the rest of the
 * run. Callers read the old value first and write it back in a finally block.
 */
package com.talnetec.immc.start;

import com.talnetec.immc.AppConfig;

import java.lang.reflect.Field;

/** Sets one of AppConfig's settings (read once from config.xml) for a test, as another build's config.xml would. */
final class Flags {
	private Flags() {
	}

	static void set(String name, boolean value) throws Exception {
		Field u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		u.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) u.get(null);
		// getField finds only public fields; an unknown name throws NoSuchFieldException.
		Field f = AppConfig.class.getField(name);
		unsafe.putBoolean(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), value);
	}
}
