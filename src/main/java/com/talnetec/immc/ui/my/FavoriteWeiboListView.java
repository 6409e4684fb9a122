/*
 * List view for favourite weibo posts; it spaces rows with a 9dp divider and supplies the two
 * fetch hooks of BaseListView.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FavoriteBiz;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.List;

public class FavoriteWeiboListView extends BaseListView {

	public FavoriteWeiboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(
				R.drawable.weibo_list_divider));
		setDividerHeight(DensityUtil.dip2px(context, 9));
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return FavoriteBiz.retrieveFavoriteWeibos();
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Pages by the weibo id of the last loaded item, so the loaded list must be non-empty and
		// end in a Weibo, or the index or cast fails.
		return FavoriteBiz.retrieveFavoriteWeibos(((Weibo)listData.get(listData.size()-1)).getWeiboId());
	}

}
