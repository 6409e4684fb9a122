/*
 * Shows the supply/demand type names from a string array as a stacked list of tappable rows, and
 * returns the tapped row's position to the caller. init builds the rows once, from onCreate. Each
 * row carries its array index as a tag. One shared click listener reads that tag, puts it in the
 * result under "index" with result code 36, and closes the screen. An empty array hides the
 * container instead.
 */
package com.talnetec.immc.ui.home.app.supply_demand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;

public class ChooseSupplyDemandTypeActivity extends BaseHeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_supply_demand_type);
		
		setHeaderCenterTextRes(R.string.category);
		init();
	}
	
	private void init(){
		// Divider rows are 1dp tall, converted to pixels for the device density.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1));
		
		LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
		
		final String[] types = getResources().getStringArray(R.array.supply_demand_type);
		
		if (types.length == 0) {
			llContainer.setVisibility(View.INVISIBLE);
		} else {
			llContainer.setVisibility(View.VISIBLE);
			llContainer.removeAllViews();
			
			View.OnClickListener itemClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The loop below stores each row's position as a boxed int tag, and this
					// unboxing cast relies on that.
					int index = (Integer) v.getTag();
					intent.putExtra("index", index);
					setResult(36, intent);
					finish();
				}
			};
			
			for (int i = 0; i < types.length; i++) {
				TextView tvTypeViewItem = (TextView) View.inflate(this, R.layout.item_post_type, null);
				
				tvTypeViewItem.setText(types[i]);
				
				tvTypeViewItem.setOnClickListener(itemClickListener);
				tvTypeViewItem.setTag(i);
				
				// Picks a background by position so the group reads as one block: a lone row, the
				// first row, the last row, or a middle row.
				if ( types.length == 1 ) {
					tvTypeViewItem.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
				} else {
					if ( i == 0 ) {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_top_item_bg_selector);
					} else if ( i == types.length-1 ) {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
					} else {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_common_item_bg_selector);
					}
				}
				
				llContainer.addView(tvTypeViewItem);
				
				// Dividers go only between rows; with 3 types the container holds row, line, row,
				// line, row.
				if ( i != types.length-1 ) {
					View line = View.inflate(this, R.layout.form_line, null);
					llContainer.addView(line, lineLp);
				}
			}
			
		}
	}


}
