/*
 * Web page screen that adds no behaviour of its own to WebActivity.
 */
package com.talnetec.immc.util.ui;

import android.os.Bundle;

public class WebWalletActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
