/*
 * Static shortcuts that show a Toast from a string or a string resource id; the two-argument forms
 * use the short duration, and a true boolean selects the long one.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil {
	public static void t(Context context, String msg){//弹出短时长的Toast
		t(context,msg,false);
	}
	
	public static void t(Context context, int msgRes){//弹出短时长的Toast
		t(context, msgRes, false);
	}
	
	public static void t(Context context,int msgRes,boolean longDuration){//弹出Toast，时长参考布尔值
		Toast.makeText(context, msgRes, longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
	}
	
	public static void t(Context context,String msg,boolean longDuration){
		Toast.makeText(context, msg, longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
	}
}
