/*
 * Joins a collection's elements into one string in iteration order, with a comma or a given
 * separator, optionally mapping each element through an ObjectParamGener first.
 */
package cn.ixvaren.java.utils;

import java.util.Collection;

public class CollectionUtil {

	private static final String DEFAULT_SEPARATOR = ",";
	
	public interface ObjectParamGener<T> {
		public Object genParam(T object);
	}
	
	public static <T> String separateToString(Collection<T> list) {
		return separateToString(list, null, DEFAULT_SEPARATOR);
	}
	
	public static <T> String separateToString(Collection<T> list, ObjectParamGener<T> paramGener) {
		return separateToString(list, paramGener, DEFAULT_SEPARATOR);
	}
	
	public static <T> String separateToString(Collection<T> list, ObjectParamGener<T> paramGener, String separator) {
		StringBuffer sb = new StringBuffer();
		for(T e : list) {
			if(sb.length() > 0) {
				sb.append(separator);
			}
			// A null element, or a null result from genParam, throws NullPointerException on
			// toString. An empty collection returns "".
			sb.append(paramGener == null ? e.toString() : paramGener.genParam(e).toString());
		}
		return sb.toString();
	}
	
}
