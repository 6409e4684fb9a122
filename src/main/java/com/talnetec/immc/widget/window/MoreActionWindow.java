/*
 * Abstract popup that shows ActionItems in a ListView through ActionItemAdapter, one third of the
 * screen wide and as tall as its content. A row click dismisses the window and then passes the row
 * position to the subclass's onActionItemClick.
 */
package com.talnetec.immc.widget.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.util.List;

public abstract class MoreActionWindow extends PopupWindow implements OnActionItemClickListener {
	private Context context;
	private List<ActionItem> actionItemList;
	
	public MoreActionWindow(Context context, List<ActionItem> actionItemList) {
		super(context);
		this.context = context;
		this.actionItemList = actionItemList;
		
		// Runs after both fields are set, since the adapter is built from them.
		init();
	}
	
	private void init() {
		View windowView = View.inflate(context, R.layout.more_action_window, 
				null);
		ListView listView = (ListView) windowView.findViewById(R.id.list_view);
		listView.setDivider(context.getResources().getDrawable(R.drawable.more_action_window_list_divider));
		listView.setAdapter(new ActionItemAdapter(context, actionItemList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dismiss();
				// The ListView position matches the item's index in actionItemList, because the
				// adapter maps positions straight onto that list.
				onActionItemClick(position);
			}
		});
		
		this.setContentView(windowView);
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_image));
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width is fixed at a third of the screen width from App; the height follows the list.
		this.setWidth(App.getScreenWidth() / 3);
		this.setFocusable(true);
	} 
}
