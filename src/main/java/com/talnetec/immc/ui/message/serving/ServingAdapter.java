/*
 * Binds each Serving in the list to a row showing its logo, name, organisation and subscriber
 * count, with a button that subscribes or unsubscribes. Rows are recycled through a Holder stored
 * as the view's tag. Button clicks run subscribe or unsubscribe in a BizDataAsyncTask, which calls
 * ServingBiz, updates ServingDao and ServingMessageDao and changes the Serving object itself.
 * Afterwards the adapter redraws and posts an InsertOrUpdateServingAndServingMessageEvent on the
 * default EventBus. Tapping a row opens ServingMessageActivity1 for subscribed servings and
 * ServingDetailActivity otherwise.
 */
package com.talnetec.immc.ui.message.serving;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.ServingBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.local.data.ServingMessageDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.model.ServingMessage;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ServingAdapter extends ZYAdapter {
	
	/**
	 * The same list passed to the superclass. getView casts each element to Serving, so any other
	 * BaseModel here fails with a ClassCastException.
	 */
	private List<BaseModel> baseModels;
	public ServingAdapter(List<BaseModel> list, Activity act) {
		super(list, act);
		this.baseModels = list;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated and its child views looked up once; recycled rows reuse the Holder
		// kept in the tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_serving, null);
			holder = new Holder();
			holder.ivServingLogo = (ImageView) convertView.findViewById(R.id.iv_serving_item_logo);
			holder.tvServingName = (TextView) convertView.findViewById(R.id.tv_serving_name);
			holder.tvSubCount = (TextView) convertView.findViewById(R.id.tv_sub_count);
			holder.tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
			holder.btnServing = (Button) convertView.findViewById(R.id.btn_serving_item_state);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final Serving serving = (Serving) baseModels.get(position);
		
		// An empty logo shows the default image directly; otherwise LoadImageUtil loads the logo
		// into the row's image view.
		if (!StringUtil.isEmpty(serving.getLogo())) {
			LoadImageUtil.loadImage(context, serving.getLogo(), R.drawable.default_serving_logo, R.drawable.default_serving_logo, holder.ivServingLogo);
		} else {
			holder.ivServingLogo.setImageResource(R.drawable.default_serving_logo);
		}
		holder.tvServingName.setText(serving.getName());
		holder.tvOrgName.setText(serving.getOrgName());
		// The count is wrapped in a colored font tag and followed by the person_sub string, so 12
		// subscribers render as a colored 12 followed by that text.
		holder.tvSubCount.setText(Html.fromHtml("<font color='#a91000'>" + serving.getSubCount() + "</font>" + context.getString(R.string.person_sub)));

		// Background, text and visibility are set on every branch because a recycled row may still
		// show another serving's state. A subscribed serving that cannot be unfollowed keeps its
		// layout space but hides the button.
		if (serving.isSubscribed()) {
			holder.btnServing.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
			holder.btnServing.setText(R.string.tuiding);
			if (!serving.canUnfollow()) {
				holder.btnServing.setVisibility(View.INVISIBLE);
			}
			else {
				holder.btnServing.setVisibility(View.VISIBLE);
			}
		}
		else {
			holder.btnServing.setBackgroundResource(R.drawable.btn_subscribe_selector);
			holder.btnServing.setText(R.string.dingyue);
			holder.btnServing.setVisibility(View.VISIBLE);
		}
		
		
		// Listeners are reattached on every bind so they capture the serving at the current
		// position, not the one the recycled row showed before.
		holder.btnServing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (serving.isSubscribed()) {
					unsubscribe(serving);
						
				}
				else {
					subscribe(serving);
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (serving.isSubscribed()) {
					Intent intent = new Intent(context, ServingMessageActivity1.class);
					intent.putExtra("serving", serving);
					context.startActivity(intent);
				}
				else {
					Intent intent = new Intent(context, ServingDetailActivity.class);
					intent.putExtra("serving", serving);
					context.startActivity(intent);
				}
				
			}
		});
		
		
		return convertView;
	}
	
	
	private void subscribe(final Serving serving){
		new BizDataAsyncTask<ServingMessage>(getSimpleLoadingView()) {
			@Override
			protected ServingMessage doExecute() throws ZYException,
					BizFailure {
				// The serving's fields change only after ServingBiz.subscribe returns, so a
				// failure there leaves the flag and count untouched. The same object sits in
				// baseModels, which is why notifyDataSetChanged afterwards shows the new state.
				int currentUserId = App.getCurrentUser().getId();
				ServingDao dao = ServingDao.getInstance();
				ServingMessageDao smDao=ServingMessageDao.getInstance();
				int servingId = serving.getId();
				ServingMessage sm=ServingBiz.subscribe(serving.getId(), currentUserId);
				serving.setSubscribed(true);
				serving.setSubCount(serving.getSubCount() + 1);
				serving.setNewMessageCount(1);
				// A null message leaves the last message and modify time as they were and stores
				// no message row, but the serving row is still saved.
				if (sm != null) {
					serving.setLastMessage(sm);
					serving.setModifyTime(sm.getMakeDate());
					smDao.insertOrUpdateServingMessage(sm,servingId);
				}
				dao.insertOrUpdateServing(serving);
				return sm;
			}

			@Override
			protected void onExecuteSucceeded(ServingMessage result) {
					notifyDataSetChanged();
					EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, null));
			}

		}.execute();
	}
	
	private void unsubscribe(final Serving serving){
		new BizDataAsyncTask<ServingMessage>(getSimpleLoadingView()) {
			@Override
			protected ServingMessage doExecute() throws ZYException,
					BizFailure {
				int currentUserId = App.getCurrentUser().getId();
				ServingDao dao = ServingDao.getInstance();
				ServingMessageDao smDao=ServingMessageDao.getInstance();
				int servingId = serving.getId();
				ServingBiz.unSubscribe(serving.getId(), currentUserId);
				// Local messages are deleted before the serving row. The subscribed flag is
				// cleared only after the remote call and both deletes have completed without
				// throwing.
				smDao.deleteServingMessages(servingId);
				dao.deleteServing(servingId);
				serving.setSubscribed(false);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(ServingMessage result) {
					notifyDataSetChanged();
					EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, null));
			}

		}.execute();
	}
	
	private class Holder {
		
		ImageView ivServingLogo = null;
		
		TextView tvServingName = null;
		
		TextView tvSubCount = null;
		
		TextView tvOrgName = null;
		
		Button btnServing = null;
	}
}
