/*
 * Converts timestamps into display strings and normalizes their precision. Methods taking a long,
 * other than isToday and processTimeToPhpTime, first pass it through processTimeToJavaTime. That
 * method picks a scale from the digit count, so seconds, milliseconds and microseconds are
 * accepted, 0 means now, and other lengths throw RuntimeException. convertDateTime has two
 * relative styles: one by calendar day, one by elapsed time. Dates use the default time zone and
 * locale.
 */
package cn.ixvaren.java.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DatetimeUtil {
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A new SimpleDateFormat is built per call from the caller's pattern.
     */
    public static String toTimeString(long milliseconds, String format) {
		return new SimpleDateFormat(format).format(processTimeToJavaTime(milliseconds));
	}
	
	public static String toTimeString(long milliseconds) {
		return toTimeString(milliseconds, "yyyy-MM-dd HH:mm");
	}
	
	/**
	 * 获取指定时间的星期
	 */
	public static String getDayOfWeek(long time) {
		return getDayOfWeek(new Date(processTimeToJavaTime(time)));
	}
	
	/**
	 * 获取指定日期的星期
	 * @param dt 指定日期
	 */
	public static String getDayOfWeek(Date dt) { 
	    String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};   
	    Calendar cal = Calendar.getInstance();   
	    cal.setTime(dt);   
	    // Calendar numbers Sunday as 1, so subtracting 1 maps Sunday to index 0 and Saturday (7)
	    // to index 6.
	    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;   
	    if (w < 0) { 
	        w = 0; 
	    } 
	    return weekDays[w];   
	}
	
	/**
	 * 将时间转换为显示时间
	 */
	public static String convertDateTime(long time, boolean precise) {
		long jTime = processTimeToJavaTime(time);
		String s;
		Calendar calendar1 = Calendar.getInstance();
		calendar1.set(Calendar.HOUR_OF_DAY, 23);
		calendar1.set(Calendar.MINUTE, 59);
		calendar1.set(Calendar.SECOND, 59);
		calendar1.set(Calendar.MILLISECOND, 999);
		long oneMinute = 60000;
		long oneHour = oneMinute * 60;
		long oneDay = oneHour * 24;
		long oneYear = oneDay * 365;
		// The anchor is the last millisecond of today, not now, so days counts calendar days. For
		// example, 08:00 today leaves about 16h (days 0, 今天), 08:00 yesterday about 40h (days 1,
		// 昨天), and anything older uses MM-dd HH:mm. Times after today give a negative count and
		// also fall to MM-dd HH:mm.
		long timeout = calendar1.getTimeInMillis() - jTime;
		if (timeout / oneYear > 0) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			s = df.format(jTime);
		} else {
			DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
			if (timeout / oneYear > 0) {
				s = df.format(jTime);
			} else {
				long days = (timeout) / oneDay;
				if (days == 1) {
					s = "昨天 "
							+ new SimpleDateFormat("HH:mm").format(jTime);
				} else if (days == 0) {
					s = "今天 "
							+ new SimpleDateFormat("HH:mm").format(jTime);
				} else {
					s = df.format(jTime);
				}
			}
		}
		return s;
	}
	
	public static String convertDateTime(long time) {
		String ctimeStr;
		long ctime = processTimeToJavaTime(time);
		long currentTime = Calendar.getInstance().getTime().getTime();
		long timeout = currentTime - ctime;
		// A time 365 or more days before now gets a full date. Below that, each remainder step
		// peels off months and then days, and any whole day yields MM-dd HH:mm.
		if (timeout/(1000L*60*60*24*365) > 0) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			ctimeStr = df.format(ctime);
		} else {
			DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
			long months = timeout%(1000L*60*60*24*365);
			if (months/(1000L*60*60*24*30) > 0) {
				ctimeStr = df.format(ctime);
			} else {
				long weeks = months%(1000L*60*60*24*30);
				if (weeks/(1000*60*60*24) > 0) {
					ctimeStr = df.format(ctime);
				} else {
					long days = weeks%(1000*60*60*24);
					// For example, 3h05m ago survives both remainders unchanged and gives 3 hours,
					// "3小时前". 90 seconds gives "1分钟前", and 30 seconds gives "刚刚". Future times
					// give quotients of 0 or less and also end at "刚刚".
					if (days/(1000*60*60) > 0) {
						ctimeStr = days/(1000*60*60)+"小时前";
					} else {
						days = days%(1000*60*60);
						if (days/(1000*60) > 0) {
							ctimeStr = days/(1000*60)+"分钟前";
						} else {
							ctimeStr = "刚刚";
						}
					}
				}
			}
		}
		return ctimeStr;
	}
	
	/**
     * 规范时间值的精度到java时间精度,毫秒(13位) <br/>
     * 如果为0，则返回当前系统时间<br/>
     * 如果为6或7位，则乘以1000*1000倍<br/>
     * 如果为9或10位，则乘以1000倍<br/>
     * 如果为12或13位，则不变<br/>
     * 如果为15或16位，则除以1000倍<br/>
     */
	public static long processTimeToJavaTime(long time) {
    	if(time == 0) {
    		time = System.currentTimeMillis();
    	} else {
    		// The digit count includes a minus sign, so negative inputs measure one longer; -1 has
    		// length 2 and throws. For example, 1500000000 (10 digits) becomes 1500000000000. 8,
    		// 11 and 14 digits fall to default and throw.
    		int length = String.valueOf(time).length();
    		switch (length) {
    		case 13:
    		case 12:
    			//already is javatime
    			break;
    		case 10:
    		case 9:
				//seconds time
    			time = time * 1000;
    			break;
    		case 16:
    		case 15:
    			//microseconds time
    			time /= 1000;
    			break;
    		case 7:
    		case 6:
    			time = time * 1000 * 1000;
    			break;

    		default:
    			// Any length not listed above reaches this line.
    			throw new RuntimeException("the value of the time("+time+") is error! please check the code.");
    		}
    	}
    	return time;
    }
    
    /**
     * 规范时间值的精度到php时间精度,秒(10位) <br/>
     * 如果为0，则返回当前系统时间<br/>
     * 如果为6或7位，则乘以1000倍<br/>
     * 如果为9或10位，则不变<br/>
     * 如果为12或13位，则除以1000倍<br/>
     * 如果为15或16位，则除以1000*1000倍<br/>
     */
    public static long processTimeToPhpTime(long time) {
    	// Uses the same digit-count rule, scaling to seconds: 13 digits are divided by 1000, 16
    	// digits by 1000000, 6–7 digits are multiplied by 1000, and 0 gives the current time in
    	// seconds.
    	if(time == 0) {
    		time = System.currentTimeMillis() / 1000;
    	} else {
    		int length = String.valueOf(time).length();
    		switch (length) {
    		case 13:
    		case 12:
    			//milliseconds time
    			time /= 1000;
    			break;
    		case 10:
    		case 9:
				//seconds time
    			break;
    		case 16:
    		case 15:
    			//microseconds time
    			time /= 1000000;
    			break;
    		case 7:
    		case 6:
    			time = time * 1000;
    			break;

    		default:
    			throw new RuntimeException("the value of the time("+time+") is error! please check the code.");
    		}
    	}
    	return time;
    }
    /**
	 *判断日期是否是当日
	 */
	public static boolean isToday(long time){
		// Compares yyyy-MM-dd strings in the default time zone. The argument is read as
		// milliseconds without normalization, so a 10-digit seconds value lands in 1970 and is
		// never today.
		if(dateFormat.format(new Date(time)).equals(dateFormat.format(new Date(System.currentTimeMillis())))){
			return true;
		}else{
			return false;
		}
	}
}
