package com.talnetec.immc.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.ZyApp;
import com.talnetec.immc.util.poll.PollHelper;

import java.util.List;

/**
 * Fills a four-column grid with the user's apps, one square cell per app and no extra cell.
 * getView recycles views through a tagged ViewHolder, colors cells in a checkerboard and sets each
 * indicator per position. The delete icon of every cell is tagged with its position and shares one
 * listener set through setOnDeleteAppListener.
 */
public class HomeAppAdapter1 extends BaseAdapter {

	private Context context;
	private List<ZyApp> appList;
	private RelativeLayout.LayoutParams lp;
	private View.OnClickListener onDeleteAppListener;

	class ViewHolder {
		TextView tvAppName;
		ImageView ivAppLogo;
		ImageView ivDel;
		ImageView ivLocked;
		LinearLayout llContent;
		View newMsgPrompt;
	}

	public HomeAppAdapter1(Context context, List<ZyApp> appList) {
		super();
		this.context = context;
		this.appList = appList;
		// 得到可见区域的适配宽度和高度
		int width = App.getScreenWidth() / 4;
		// Square content area a quarter of the screen wide: a 1080 px screen gives 270 x 270.
		lp = new RelativeLayout.LayoutParams(width, width);
	}

	@Override
	public int getCount() {
		// Exactly one cell per app, with no trailing cell.
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		// null only for an index outside the list.
		return position < 0 || appList.size() <= 0 || position >= appList.size() ? null
				: appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_compound_app,
					null);

			// 初始化view
			vh.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
			vh.ivAppLogo = (ImageView) convertView.findViewById(R.id.iv_logo);

			vh.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
			vh.llContent.setLayoutParams(lp);

			vh.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
			vh.ivLocked = (ImageView) convertView.findViewById(R.id.iv_lock);
			vh.newMsgPrompt = convertView.findViewById(R.id.iv_new_msg_prompt);
			// Stored under a resource-id key so the view's plain tag stays free.
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);

		// 按棋盘格交替设置背景
		if ((position % 2 == 0 && position / 4 % 2 == 0) ||
				(position % 2 == 1 && position / 4 % 2 == 1)) {
			convertView.setBackgroundResource(R.drawable.compound_app_even_item_bg_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.compound_app_odd_item_bg_selector);
		}

		if (position < appList.size()) {
			vh.llContent.setVisibility(View.VISIBLE);
			ZyApp app = appList.get(position);

			// Editable apps show the delete icon and mark the cell selected for the selector
			// background.
			if (app.isEditable()) {
				vh.ivDel.setVisibility(View.VISIBLE);
				convertView.setSelected(true);
			} else {
				convertView.setSelected(false);
				vh.ivDel.setVisibility(View.GONE);
			}

			if (app.isNeedShowLockedIcon()) {
				vh.ivLocked.setVisibility(View.VISIBLE);
			} else {
				vh.ivLocked.setVisibility(View.GONE);
			}

			// The unread dot appears only on an app of type 1 with alias "weibo", while any
			// organization has unread weibo.
			if (app.getType() == 1 && app.getAppAlias().equals("weibo")) {
				if (PollHelper.getInstance().getNewMessageCount().
						getAllWeiboCount() > 0)
					vh.newMsgPrompt.setVisibility(View.VISIBLE);
				else
					vh.newMsgPrompt.setVisibility(View.GONE);
			} else {
				vh.newMsgPrompt.setVisibility(View.GONE);
			}


			vh.tvAppName.setText(app.getAppName());
			// The default logo is passed for both drawable arguments while the large icon loads.
			LoadImageUtil.loadImage(context,
					app.getLargeIconUrl(),
					R.drawable.default_app_logo,
					R.drawable.default_app_logo,
					vh.ivAppLogo);
		} else if (position == appList.size()) {
			vh.newMsgPrompt.setVisibility(View.GONE);
			vh.ivDel.setVisibility(View.GONE);
			vh.ivLocked.setVisibility(View.GONE);
			convertView.setSelected(false);
			vh.llContent.setVisibility(View.VISIBLE);
			vh.tvAppName.setText("");
			vh.ivAppLogo.setImageResource(R.drawable.icon_app_add);
		} else {
			convertView.setBackgroundResource(R.drawable.transparent);

			vh.newMsgPrompt.setVisibility(View.GONE);
			convertView.setSelected(false);
			vh.ivDel.setVisibility(View.GONE);
			vh.ivLocked.setVisibility(View.GONE);
			vh.llContent.setVisibility(View.INVISIBLE);
		}

		// Tagged on every call, after recycling, so the shared listener reads the current
		// position.
		vh.ivDel.setTag(R.string.convertview_clicklistener_tag, position);
		vh.ivDel.setOnClickListener(onDeleteAppListener);

		return convertView;
	}

	/**
	 * Attached to delete icons as getView runs; cells already on screen keep the listener they
	 * had.
	 */
	public void setOnDeleteAppListener(
			View.OnClickListener onDeleteAppListener) {
		this.onDeleteAppListener = onDeleteAppListener;
	}
}
