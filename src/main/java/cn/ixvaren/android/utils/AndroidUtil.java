/*
 * Reads a named int field of a class through reflection, returning -1 after printing the stack
 * trace if the lookup or read fails.
 */
package cn.ixvaren.android.utils;

import java.lang.reflect.Field;

public class AndroidUtil {
	public static int getResId(String variableName, Class<?> c) {
	    try {
	        Field idField = c.getDeclaredField(variableName);
	        return idField.getInt(idField);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    } 
	}
}
