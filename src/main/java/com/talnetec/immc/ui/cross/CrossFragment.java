package com.talnetec.immc.ui.cross;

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
}
