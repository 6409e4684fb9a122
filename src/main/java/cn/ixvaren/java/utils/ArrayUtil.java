/*
 * Joins array elements into one string, using a comma unless another separator is given, and
 * optionally maps each element through an ObjectParamGener before calling toString.
 */
package cn.ixvaren.java.utils;

public class ArrayUtil {

	private static final String DEFAULT_SEPARATOR = ",";
	
	public interface ObjectParamGener<T> {
		public Object genParam(T object);
	}
	
	public static <T> String separateToString(T[] arr) {
		return separateToString(arr, null, DEFAULT_SEPARATOR);
	}
	
	public static <T> String separateToString(T[] arr, ObjectParamGener<T> paramGener) {
		return separateToString(arr, paramGener, DEFAULT_SEPARATOR);
	}
	
	public static <T> String separateToString(T[] arr, ObjectParamGener<T> paramGener, String separator) {
		StringBuffer sb = new StringBuffer();
		for(T e : arr) {
			// The separator is added only once the buffer holds text, so it never leads: {1,2,3}
			// gives "1,2,3". Leading elements that render empty also drop their separators: {"",
			// "a"} gives "a".
			if(sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(paramGener == null ? e.toString() : paramGener.genParam(e).toString());
		}
		return sb.toString();
	}
	
}
