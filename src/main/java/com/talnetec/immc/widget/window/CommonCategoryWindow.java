/*
 * Abstract popup that lists category items as stacked rows separated by thin dividers and drops
 * down below an anchor view; subclasses supply onActionItemClick. The constructor builds the rows
 * once from the item list, storing each row's index in its tag, and a row click dismisses the
 * window and passes that index on. A tap on the window's root outside the rows also dismisses it.
 * With needPromptNewMsgCount set, rows whose item has a positive new message count get a marker
 * drawable on the right.
 */
package com.talnetec.immc.widget.window;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.util.List;

/**
 * 弹出筛选Category的窗口
 */
public abstract class CommonCategoryWindow extends PopupWindow implements OnActionItemClickListener {
	/**
	 * Computed once when the class loads: half the screen height plus 70dp.
	 */
	protected final static int WINDOW_MAX_HEIGHT = App.getScreenHeight() / 2 
			+ DensityUtil.dip2px(App.getAppContext(), 70);
	/**
	 * Nine sixteenths of the screen width in integer math; a 1080px wide screen gives 9720 / 16 =
	 * 607.
	 */
	protected final static int WINDOW_WIDTH = App.getScreenWidth() * 9 / 16;
	protected final static int CATEGORY_ITEM_HEIGHT = App.getAppContext().getResources()
			.getDimensionPixelSize(R.dimen.common_category_window_item_height);
	//窗口底部箭头
	protected final static int ARROW_HEIGHT = DensityUtil.dip2px(App.getAppContext(), 10);	
	
	protected Context context;
	protected List<ActionItem> actionItemList;
	protected boolean needPromptNewMsgCount;
	protected LinearLayout windowView;
	protected View.OnClickListener onClickListener;
	protected LinearLayout.LayoutParams categoryItemLp;
	protected LinearLayout.LayoutParams dividerlP;
	protected LinearLayout cacegoryContainer;
	
	public CommonCategoryWindow(Context context, List<ActionItem> actionItemList) {
		// Without the flag no new message markers are drawn.
		this(context, actionItemList, false);
	}
	
	public CommonCategoryWindow(Context context, 
			List<ActionItem> actionItemList, boolean needPromptNewMsgCount) {
		super(context);
		this.context = context;
		this.actionItemList = actionItemList;
		this.needPromptNewMsgCount = needPromptNewMsgCount;
		
		// Runs after the fields are assigned because setWindowView reads the item list and the
		// flag. setWindowView is overridable, so an override runs before the subclass's own field
		// initializers.
		init();
	}
	
	private void init() {
		categoryItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CATEGORY_ITEM_HEIGHT);
		dividerlP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 0.5f));
		
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Integer index set in setWindowView.
				int index = (Integer) v.getTag();
				
				// Dismissed first, then the subclass is told which index was picked.
				dismiss();
				onActionItemClick(index);
			}
		};
		
		windowView = (LinearLayout) View.inflate(context, R.layout.common_category_window, 
				null);
		cacegoryContainer = (LinearLayout) windowView.findViewById(R.id.ll_category_container);
		// Rows handle their own clicks, so this fires only for taps on the root's free area.
		windowView.setOnClickListener(new View.OnClickListener() { //点击其他部分窗口消失
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setWindowView();
		
		this.setContentView(windowView);
	}
	
	protected void setWindowView() {
		Drawable d = context.getResources().getDrawable(R.drawable.org_category_window_item_new_msg_mark);
		// setCompoundDrawables uses the drawable's current bounds, so they must be set here or the
		// marker would have no size.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

		for(int i = 0; i < actionItemList.size(); i++) {
			ActionItem item = actionItemList.get(i);

			View viewItem = View.inflate(context, R.layout.item_common_category_window, 
					null);
			TextView tv = (TextView) viewItem.findViewById(R.id.tv_name);
			//设置文本
			if(item.getName() == null) {
				tv.setText(item.getNameId());
			} else {
				tv.setText(item.getName());
			}
			//是否显示新消息标记
            if(needPromptNewMsgCount && item.getNewMsgCount() > 0) {
                tv.setCompoundDrawables(null, null, d, null);
                // A fixed 10px gap between text and marker.
                tv.setCompoundDrawablePadding(10);
            }
           
			
			//设置状态选中
			if(item.isSelected()) {
				// Only the true case needs setting since every row is freshly inflated and starts
				// unselected.
				tv.setSelected(true);
				viewItem.setSelected(true);
			}

			//为某一个设置值，以便点击时取回
			viewItem.setTag(i);
			//设置点击监听事件
			viewItem.setOnClickListener(onClickListener);
			
			// Each row is followed by a divider, so the container holds two children per item.
			cacegoryContainer.addView(viewItem, categoryItemLp);
			
			View divider = new View(context);
			divider.setBackgroundColor(0xffe5e5e5);
			cacegoryContainer.addView(divider, dividerlP);
		}
		
		//去掉最后一条分割线
		cacegoryContainer.removeViewAt(cacegoryContainer.getChildCount() - 1);
	}
	
	
	protected int measureWindowHeight() {
		// Rows times the item height plus the arrow; dividers are not counted. For example 5 items
		// at 48px with a 10dp arrow give 240px plus the arrow.
		return actionItemList.size() * CATEGORY_ITEM_HEIGHT + ARROW_HEIGHT;
	}

	public void show(View view) {
		int windowHeight = measureWindowHeight();
		App.Logger.e("window", "height=" + windowHeight + " maxHeight=" + WINDOW_MAX_HEIGHT);
		windowHeight = windowHeight > WINDOW_MAX_HEIGHT ? WINDOW_MAX_HEIGHT : windowHeight;
		// The window fills the screen so the root's free area can catch taps outside the rows.
		this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_image));
		// Focusable lets the popup take input while it is shown.
		this.setFocusable(true);
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = App.getScreenWidth() / 2 - WINDOW_WIDTH / 2;			//windowWidth / 2 - listview的宽度 / 2 
		int y = location[1] + context.getResources().getDimensionPixelSize(R.dimen.header_height);
		this.showAsDropDown(view);
	}
	@Override
	public void showAsDropDown(View anchor)
	{
		// On API 24 and above the height becomes the distance from the anchor's visible bottom to
		// the bottom of the display, so the window fills only the area under the anchor; for
		// example a 1920px display with the anchor ending at 300 gives 1620.
		if(Build.VERSION.SDK_INT >= 24)
		{
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
			setHeight(h);
		}
		super.showAsDropDown(anchor);
	}
}
