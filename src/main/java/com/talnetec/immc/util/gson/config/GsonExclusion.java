package com.talnetec.immc.util.gson.config;

import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class GsonExclusion implements ExclusionStrategy{

	public static final GsonExclusion instance = new GsonExclusion();
	
	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		if (View.class.isAssignableFrom(clazz)) {  //如果是View的子类，则排除这个类型的所有属性
			return true;
		}
		return false;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes field) {
		
		return false;
	}


}
