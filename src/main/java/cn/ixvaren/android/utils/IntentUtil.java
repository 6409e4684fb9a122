/*
 * Builds tel: intents from a raw phone number, so "123" becomes tel:123, and starts them from a
 * Context or a support Fragment. ToCall uses ACTION_CALL, which places the call directly and needs
 * the CALL_PHONE permission. ToDial uses ACTION_DIAL, which only opens the dialer with the number
 * filled in.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class IntentUtil {
	/**
	 * 跳转到拨号页面，具备呼叫功能
	 * @param context
	 * @param phoneNumber
	 */
	public static void ToCall(Context context, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNumber));
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到拨号页面，具备呼叫功能
	 * @param fragment
	 * @param phoneNumber
	 */
	public static void ToCall(Fragment fragment, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNumber));
		fragment.startActivity(intent);
	}

	/**
	 * 跳转到拨号页面，不具备呼叫功能
	 * @param context
	 * @param phoneNumber
	 */
	public static void ToDial(Context context, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phoneNumber));
		// FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start the dialer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到拨号页面，不具备呼叫功能
	 * @param fragment
	 * @param phoneNumber
	 */
	public static void ToDial(Fragment fragment, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fragment.startActivity(intent);
	}
}
