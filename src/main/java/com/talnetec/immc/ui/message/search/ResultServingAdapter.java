/*
 * Binds a list of serving models into rows showing each logo and name, using the default app logo
 * while loading and on failure. Rows are recycled through a holder stored under one tag key, while
 * the bound serving sits under a second key. A single shared click listener reads that second tag
 * to choose the target: subscribed servings open ServingMessageActivity1 and the rest open
 * ServingDetailActivity. In both cases the serving is passed as the "serving" extra.
 */
package com.talnetec.immc.ui.message.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.ui.message.serving.ServingDetailActivity;
import com.talnetec.immc.ui.message.serving.ServingMessageActivity1;

import java.util.List;

public class ResultServingAdapter extends ZYAdapter {
	private class ViewHolde {
		ImageView ivLogo;
		TextView tvName;
	}

	public ResultServingAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolde vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_result_serving,
					null);
			vh = new ViewHolde();
			vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			// Keyed setTag requires an application resource id, which is why string resource ids
			// serve as keys; two distinct keys let the holder and the model live on the same view.
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolde) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		Serving serving = (Serving) baseModelList.get(position);
		LoadImageUtil.loadImage(context, serving.getLogo(),
				R.drawable.default_app_logo, R.drawable.default_app_logo,
				vh.ivLogo);
		vh.tvName.setText(serving.getName());

		// Re-tagging on every bind keeps a recycled row's click pointing at the serving it
		// currently shows, not the one it showed when it was inflated.
		convertView.setTag(R.string.convertview_clicklistener_tag, serving);
		convertView.setOnClickListener(clickLis);
		return convertView;
	}

	private View.OnClickListener clickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Serving serving = (Serving) v
					.getTag(R.string.convertview_clicklistener_tag);
			Intent i;
			// 点击后根据是否订阅，若已订阅进入具体消息列表。但未订阅进入详情界面。
			if (serving.isSubscribed()) {
				i = new Intent(context, ServingMessageActivity1.class);
			} else {
				i = new Intent(context, ServingDetailActivity.class);
			}
			i.putExtra("serving", serving);
			context.startActivity(i);
		}
	};

}
