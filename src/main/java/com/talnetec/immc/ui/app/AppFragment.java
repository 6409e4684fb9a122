/*
 * Tab fragment whose only behaviour is supplying the fragment_app layout resource.
 */
package com.talnetec.immc.ui.app;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.fragment.BaseFragment;

public class AppFragment extends BaseFragment {

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_app;
    }
}
