/*
 * Marking the root view from BaseFragment as clickable makes it consume taps. A null root from the
 * superclass would throw at setClickable.
 */
package com.talnetec.immc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 叠加在其他视图之上的Fragment：拦截触摸事件，不让它传到下面的视图
 */
public abstract class BaseFilterFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setClickable(true);
		return view;
	}
}
