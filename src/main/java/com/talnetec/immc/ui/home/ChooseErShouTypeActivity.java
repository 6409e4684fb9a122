/*
 * Lets the user pick one entry from the er_shou_shang_pin string array. Each entry becomes a row
 * in ll_container, separated by thin lines, and a tap returns that row's array index under "index"
 * with result code 36 and then closes the screen.
 */
package com.talnetec.immc.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;

public class ChooseErShouTypeActivity extends BaseHeaderActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_supply_demand_type);
		init();
	}

	private void init() {
		setHeaderCenterTextRes(R.string.type);
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1));

		LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
		final String[] types = getResources().getStringArray(R.array.er_shou_shang_pin);

		// An empty array hides the container with INVISIBLE, which keeps its space in the layout.
		if (types.length == 0) {
			llContainer.setVisibility(View.INVISIBLE);
		} else {
			llContainer.setVisibility(View.VISIBLE);
			llContainer.removeAllViews();
			View.OnClickListener lis = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// The tag holds the array position set in the loop below, so one listener
					// serves every row.
					int index = (Integer) v.getTag();
					i.putExtra("index", index);
					setResult(36, i);
					finish();

				}
			};

			for (int i = 0; i < types.length; i++) {
				TextView tvTypeViewItem = (TextView) View.inflate(this, R.layout.item_post_type, null);
				tvTypeViewItem.setText(types[i]);
				tvTypeViewItem.setOnClickListener(lis);
				tvTypeViewItem.setTag(i);
				// A single row gets the only-one background; otherwise the first row gets top, the
				// last gets bottom and the rest get common, e.g. three types give top, common,
				// bottom.
				if (types.length == 1) {
					tvTypeViewItem.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
				} else {
					if (i == 0) {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_top_item_bg_selector);
					} else if (i == types.length - 1) {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
					} else {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_common_item_bg_selector);
					}
				}
				llContainer.addView(tvTypeViewItem);
				// Separator lines go only between rows, so n types give n - 1 lines, each 1 dp
				// high and as wide as the parent.
				if (i != types.length - 1) {
					View lineItem = View.inflate(this, R.layout.form_line, null);
					llContainer.addView(lineItem, lineLp);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
