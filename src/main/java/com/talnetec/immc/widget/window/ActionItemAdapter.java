/*
 * List adapter that turns ActionItems into rows inflated from item_more_action_window, each with
 * an optional icon and a name. Inflated rows keep a ViewHolder in their tag so recycled rows skip
 * the findViewById lookups; MoreActionWindow uses it for its ListView.
 */
package com.talnetec.immc.widget.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.R;

import java.util.List;

public class ActionItemAdapter extends BaseAdapter {
	private Context context;
	private List<ActionItem> actionList;
	
	public ActionItemAdapter(Context context, List<ActionItem> actionList) {
		this.context = context;
		this.actionList = actionList;
	}
	
	@Override
	public int getCount() {
		return actionList.size();
	}

	@Override
	public Object getItem(int position) {
		return actionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;	
		if(convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_more_action_window, 
					null);
			vh.ivActionIcon = (ImageView) convertView.findViewById(R.id.iv_action_icon);
			vh.tvActonName = (TextView) convertView.findViewById(R.id.tv_action_name);
			convertView.setTag(vh);
		} else {
			// A recycled row already carries its holder from the first inflation.
			vh = (ViewHolder) convertView.getTag();
		}
			
		ActionItem item = actionList.get(position);
		// An icon id of 0 means no icon; GONE removes its space from the row.
		if(item.getIconId() != 0) {
			vh.ivActionIcon.setImageResource(item.getIconId());
			vh.ivActionIcon.setVisibility(View.VISIBLE);
		} else {
			vh.ivActionIcon.setVisibility(View.GONE);
		}
		
		// A name resource id wins over a plain string name; when both are absent the text is not
		// set.
		if(item.getNameId() != 0) {
			vh.tvActonName.setText(item.getNameId());
		} else if(item.getName() != null) {
			vh.tvActonName.setText(item.getName());
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView ivActionIcon;
		TextView tvActonName;
	}
	

}
