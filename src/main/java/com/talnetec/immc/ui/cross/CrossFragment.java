package com.talnetec.immc.ui.cross;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnetec.immc.ui.fragment.BaseFragment;

/**
 * 跨屏Fragment，没有布局
 * 
 */
public class CrossFragment extends BaseFragment {

	/**
	 * No layout resource; this fragment has no content view of its own.
	 */
	@Override
	protected int getContentViewID() {
		return 0;
	}

	/**
	 * With no layout there is nothing to inflate, and so no view to slide out when it goes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void onDestroyViewWithAnim() {
	}
}
