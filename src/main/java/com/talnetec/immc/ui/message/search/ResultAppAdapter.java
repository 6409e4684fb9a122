/*
 * Binds a list of app models into square grid cells that show each app's large icon and name,
 * sizing every cell once in the constructor from the screen width. getView reuses the holder of a
 * recycled cell when one is passed in and otherwise inflates a new cell. Clicking a cell calls
 * onClickApp on the app bound to it.
 */
package com.talnetec.immc.ui.message.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.ZyApp;

import java.util.List;

public class ResultAppAdapter extends ZYAdapter {
	private AbsListView.LayoutParams lp;
	private class ViewHolder {
		ImageView ivLogo;
		TextView tvName;
	}
	
	@SuppressWarnings("deprecation")
	public ResultAppAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
		// Five spacing widths are taken from the screen width and the remainder is split by four,
		// with integer division dropping any fraction; a 1080-pixel screen with 20-pixel spacing
		// gives (1080 - 100) / 4 = 245, so cells are 245 by 245. Every new cell shares this one
		// LayoutParams object.
		int size = (App.getScreenWidth() 
				- context.getResources().getDimensionPixelSize(R.dimen.compound_grid_view_space) * 5) / 4;
		lp = new AbsListView.LayoutParams(size, size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_result_app, null);
			vh = new ViewHolder();
			vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_app_name);
			//根据屏幕宽度来调整应用显示的宽度
			convertView.setLayoutParams(lp);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
		
		ZyApp app = (ZyApp) baseModelList.get(position);
		LoadImageUtil.loadImage(context, app.getLargeIconUrl(), R.drawable.default_app_logo,
				R.drawable.default_app_logo, vh.ivLogo);
		vh.tvName.setText(app.getAppName());
		// The app is stored again at every bind and one listener serves all cells, so a recycled
		// cell's click reaches the app it was last bound to.
		convertView.setTag(R.string.convertview_clicklistener_tag, app);
		convertView.setOnClickListener(clickLis);
		return convertView;
	}
	
	private View.OnClickListener clickLis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ZyApp app = (ZyApp) v.getTag(R.string.convertview_clicklistener_tag);
			app.onClickApp(context);
		}
	};

}
