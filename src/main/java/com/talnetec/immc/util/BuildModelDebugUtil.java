/*
 * Logs an error from building a model class, with that class's name and the throwable, under a
 * fixed tag.
 */
package com.talnetec.immc.util;

import com.talnetec.immc.App;

import org.json.JSONObject;

public class BuildModelDebugUtil
{
	private static final String TAG = "Build model occur error";
	public static void Debug(Class<?> cls,JSONObject jo,Throwable e){
		App.Logger.e(TAG,cls.getName(),e);
	}
}
