/*
 * Web page screen that matches WebActivity, except that needAddImageJs answers false.
 */
package com.talnetec.immc.util.ui;

import android.os.Bundle;

public class WebServingSpecialActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean needAddImageJs() {
        return false;
    }
}
