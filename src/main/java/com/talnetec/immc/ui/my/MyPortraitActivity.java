/*
 * Displays a fixed portrait drawable under the my_portrait header; nothing is loaded from the user
 * or the network.
 */
package com.talnetec.immc.ui.my;

import android.os.Bundle;
import android.widget.ImageView;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;

public class MyPortraitActivity extends BaseHeaderActivity{
	private ImageView ivMyPortrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myportrait);
		setHeaderCenterTextRes(R.string.my_portrait);
		ivMyPortrait = (ImageView) findViewById(R.id.iv_myportrait);
		ivMyPortrait.setImageResource(R.drawable.my_portrait);
	}

}
