/*
 * Shows a list of supply or demand posts and keeps it in step with posts created, edited,
 * commented on or deleted elsewhere. The "from" extra picks the mode: 2 shows supply and 3 shows
 * demand. The same value later decides which create action and which filter dialog the header menu
 * opens. supplyDemandList backs the adapter; activity results and EventBus events change it in
 * place and then notify the adapter. The filter dialogs set a category on the list view and call
 * refreshNew on it.
 */
package com.talnetec.immc.ui.home.app.supply_demand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.event.OnPostCreateOneSupplyOrDemandEvent;
import com.talnetec.immc.event.OnPostDeleteOneSupplyOrDemandEvent;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.MoreActionWindow;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandActivity extends BaseHeaderActivity {

	private List<BaseModel> supplyDemandList;
	private SupplyDemandListView lvSupplyDemand;
	private SupplyDemandAdapter adapter;
	/**
	 * Defaults to 0 when the extra is absent. In that case no title or list type is set, and the
	 * menu treats the screen as demand.
	 */
	private int from = 0;

	/**
	 * Extra key under which an edited post comes back for request code 26.
	 */
	public static String KEY_SUPPLY_DEMAND_INSTANCE = "supply_demand_instance";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_demand_list);
		setHeaderRightBgRes(R.drawable.btn_show_more_selector);

		lvSupplyDemand = (SupplyDemandListView) findViewById(R.id.lv_supply_demand_list);
		
		from = getIntent().getIntExtra("from", 0);

		if (from == 2) {
			tvHeaderCenter.setText(R.string.supply);
			lvSupplyDemand.setType(SupplyDemand.SupplyDemandType.SUPPLY);
		} else if (from == 3) {
			tvHeaderCenter.setText(R.string.demand);
			lvSupplyDemand.setType(SupplyDemand.SupplyDemandType.DEMAND);
		}
		
		String appId = getIntent().getStringExtra("app_id");
		lvSupplyDemand = (SupplyDemandListView) findViewById(R.id.lv_supply_demand_list);
		lvSupplyDemand.setAppId(appId);

		supplyDemandList = new ArrayList<BaseModel>();
		// The adapter holds this same list, so in-place changes show after notifyDataSetChanged.
		adapter = new SupplyDemandAdapter(supplyDemandList, this);
		lvSupplyDemand.setAdapter(adapter);
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Override
	protected void onClickHeaderRight() {
		showMoreActionWindow(tvHeaderRight);
	}

	@Override
	protected void onClickHeaderLeft() {
		super.onClickHeaderLeft();
		finish();
	}

	/**
	 * Builds a two-item drop-down under the header button: position 0 opens the create screen and
	 * position 1 opens a filter.
	 */
	private void showMoreActionWindow(View v) {
		List<ActionItem> actions = new ArrayList<ActionItem>();
		actions.add(new ActionItem(R.string.send));
		actions.add(new ActionItem(R.string.choose));

		new MoreActionWindow(this, actions) {

			@Override
			public void onActionItemClick(int position) {

				switch (position) {

				case 0: // 我要发布
				{
					// Lists opened with from 2 start the create screen with action 53; all others
					// use 54.
					if (from == 2) {
						Intent intent = new Intent(SupplyDemandActivity.this,
								CreateSupplyDemandActivity.class);
						intent.putExtra(AppConfig.ActionCode.ACTION_KEY,
								53);
                        startActivity(intent);
					} else {
						Intent intent = new Intent(SupplyDemandActivity.this,
								CreateSupplyDemandActivity.class);
						intent.putExtra(AppConfig.ActionCode.ACTION_KEY,
								54);
                        startActivity(intent);
					}
				}
					break;

				case 1: // 筛选
					if (from == 2) {
						showFilterDialog2();
					}else {	
						showFilterDialog();
					}
					
					break;

				default:
					break;
				}

			}

		}.showAsDropDown(v);
	}
	
	/**
	 * Filter for from-2 lists. The chosen row index maps to a category, DEFAULT when the index has
	 * no case, and then refreshNew is called on the list view.
	 */
	private void showFilterDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.er_shou_shang_pin_filter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SupplyDemand.SupplyDemandCategory category = SupplyDemand.SupplyDemandCategory.DEFAULT;
						switch (which) {
						case 0: // 默认(全部)
							category = SupplyDemand.SupplyDemandCategory.DEFAULT;
							break;
						case 1: // 书籍
							category = SupplyDemand.SupplyDemandCategory.BOOK;
							break;
						case 2: // 衣物
							category = SupplyDemand.SupplyDemandCategory.CLOTHES;
							break;
						case 3: // 	数码产品
							category = SupplyDemand.SupplyDemandCategory.DIGITAL;
							break;
						case 4: // 其它
							category = SupplyDemand.SupplyDemandCategory.OTHER;
							break;
						}
						lvSupplyDemand.setCategory(category);
						lvSupplyDemand.refreshNew();
					}
				});
		builder.create().show();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Filter for the other mode, offering product and service categories instead of the from-2
	 * ones.
	 */
	private void showFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.supply_demand_filter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SupplyDemand.SupplyDemandCategory category = SupplyDemand.SupplyDemandCategory.DEFAULT;
						switch (which) {
						case 0: // 默认
							category = SupplyDemand.SupplyDemandCategory.DEFAULT;
							break;
						case 1: // 产品
							category = SupplyDemand.SupplyDemandCategory.PRODUCT;
							break;
						case 2: // 服务
							category = SupplyDemand.SupplyDemandCategory.SERVICE;
							break;
						case 3: // 其它
							category = SupplyDemand.SupplyDemandCategory.OTHER;
							break;
						}
						lvSupplyDemand.setCategory(category);
						lvSupplyDemand.refreshNew();
					}
				});
		builder.create().show();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 18:
			// Result 37 adds one to the comment count of the item at the returned position, which
			// defaults to 0 when the extra is missing.
			if (resultCode == 37) {
				int position = data.getIntExtra(
						SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, 0);
				SupplyDemand changedSupplyDemand = (SupplyDemand) supplyDemandList
						.get(position);
				changedSupplyDemand.setCommentCount(changedSupplyDemand
						.getCommentCount() + 1);
				supplyDemandList.set(position, changedSupplyDemand);
				adapter.notifyDataSetChanged();
			}
			break;

		case 26:
			if (data != null && resultCode == RESULT_OK) {
				SupplyDemand sd = (SupplyDemand) data
						.getSerializableExtra(KEY_SUPPLY_DEMAND_INSTANCE);
				// indexOf compares with equals, so the returned post replaces the matching
				// element; when none matches, the list is left alone.
				int index = supplyDemandList.indexOf(sd);
				if (index != -1) {
					supplyDemandList.set(index, sd);
					adapter.notifyDataSetChanged();
				}
			}
			break;

		default:

			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onPostCreateOneSupplyOrDemandEvent(OnPostCreateOneSupplyOrDemandEvent event) {
		// New posts go to the top of the list.
		supplyDemandList.add(0, event.getSd());
		adapter.notifyDataSetChanged();
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onPostDeleteOneSupplyOrDemandEvent(OnPostDeleteOneSupplyOrDemandEvent event) {
		// Removal uses equals, so a post that is not in the list changes nothing.
		supplyDemandList.remove(event.getSd());
		adapter.notifyDataSetChanged();
	}
}
