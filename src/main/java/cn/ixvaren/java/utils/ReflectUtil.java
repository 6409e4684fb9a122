/*
 * Wraps Java reflection to read fields and invoke methods by name, calling setAccessible(true)
 * before each access. getFieldValue reads a static field; the getFieldVlaue overloads read an
 * instance field from the object's runtime class or from a given class. Field lookups use
 * getDeclaredField, which finds only fields declared on that exact class; callMethod uses
 * getMethod, which finds public methods, inherited ones included. Reflection failures propagate as
 * the declared exceptions.
 */
package cn.ixvaren.java.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object getFieldValue(Class<?> c, String fieldName) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Field field = c.getDeclaredField(fieldName);
        field.setAccessible(true);
        // The null receiver means only a static field can be read this way.
        return field.get(null);
    }
    public static Object getFieldVlaue(Object obj, String fieldName) throws IllegalArgumentException,
            IllegalAccessException, SecurityException, NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static Object getFieldVlaue(Object obj, Class<?> c, String fieldName) throws IllegalArgumentException,
            IllegalAccessException, SecurityException, NoSuchFieldException {
        // Pass the declaring class here when the field lives in a superclass of obj's runtime
        // class, since getDeclaredField on the subclass would throw NoSuchFieldException.
        Field field = c.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static Object callMethod(Class<?> c, String methodName, Class<?>[] paramTypes, Object[] paramVals) throws 
			SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method method;
		// A null paramTypes selects the no-argument overload, and a null paramVals invokes with no
		// arguments. The two are checked separately, so callers must keep them consistent.
		if(paramTypes == null) {
			method = c.getMethod(methodName);
		} else {
			method = c.getMethod(methodName, paramTypes);
		}
		method.setAccessible(true);
		// The receiver is null, so only static methods work; an instance method makes invoke throw
		// NullPointerException.
		return paramVals == null ? method.invoke(null) : method.invoke(null, paramVals);
	}
    
	public static Object callMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] paramVals) throws 
		SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
			Method method;
			if(paramTypes == null) {
				method = obj.getClass().getMethod(methodName);
			} else {
				method = obj.getClass().getMethod(methodName, paramTypes);
			}
			method.setAccessible(true);
			return paramVals == null ? method.invoke(obj) : method.invoke(obj, paramVals);
		}

    /**
     * Matches by simple name among the class's declared member classes, for example "Builder" on
     * StorageConfiguration.class, and returns the first match or null when none matches.
     */
    public static Class<?> getInnerClass(Class<?> cls, String name) {
        Class<?>[] classes = cls.getDeclaredClasses();
        for (java.lang.Class<?> c : classes) {
            if (name.equals(c.getSimpleName())) {
                return c;
            }
        }
        return null;
    }
}
