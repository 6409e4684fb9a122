package cn.ixvaren.java.utils;

public class MathUtil {

	/**
	 * result is expressed in a percentage
	 */
	public static int getPercent(long x, long y) {
        // A zero y gives Infinity or NaN, which the int cast turns into Integer.MAX_VALUE,
        // MIN_VALUE or 0. The result is truncated, so 2 of 3 gives 66.
        double percent =  (double)x / y;
        return (int)(percent * 100);
    }
	
}
