/*
 * Offers a "more actions" dialog for one post and carries out the chosen action.
 * showMoreOperationDialog builds the option labels from the post and the current user, and its
 * listener maps the tapped position to sharing, messaging, favoriting, copying or deleting.
 * Favorite toggling updates the Weibo object and the local WeiboDao at once, then calls the server
 * in a BizDataAsyncTask. Deletion waits for the server and only then notifies the callback and
 * updates the local store.
 */
package com.talnetec.immc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.FavoriteBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.home.OrganizationSelectActivity;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;

import java.util.ArrayList;
import java.util.List;

public class WeiboMoreOperationUtil {
	public static void showMoreOperationDialog(
			final Context context,
			final SimpleLoadingView waitingView,
			final Weibo weibo, final onWeiboChangedListener callback) {
		// Delegates with groupId -1, which makes the share-to-organization screen receive
		// filter_current_org true.
		showMoreOperationDialog(context, waitingView, weibo, callback, -1);
	}

	/**
	 * 
	 * 显示“更多操作”对话框
	 * 
	 */
	public static void showMoreOperationDialog(
			final Context context,
			final SimpleLoadingView waitingView,
			final Weibo weibo, final onWeiboChangedListener callback,
			final int groupId) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);

		b.setTitle(R.string.more_actions);

		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position in optionArray; rows 0 to 3 are always share
				// to organization, share to private message, the favorite toggle and copy, since
				// those four labels are always added first.
				switch (which) {

				case 0:
					Intent intent = new Intent(context,
							OrganizationSelectActivity.class);
					intent.putExtra("share_action_key", 13);
					intent.putExtra("weibo",
							weibo);
					// Only the -1 default sets filter_current_org true; any real group id passes
					// false.
					if (groupId == -1) {
						intent.putExtra("filter_current_org", true);
					} else {
						intent.putExtra("filter_current_org", false);
					}
					context.startActivity(intent);
					break;

				case 1:
					Intent sendIntent = new Intent(context,
							CreateMessageActivity.class);
					sendIntent.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
					sendIntent.putExtra("weibo", weibo);
					context.startActivity(sendIntent);
					break;

				case 2:
					changeFavoriteStatus(context, weibo);
					
					break;
				case 3:
					doCopy(context, weibo);
					break;

				case 4:
					// 删除前提示用户确认是否真的要删除。
					new PromptOkCancel(context) {
						@Override
						protected void onOk() {
							deleteWeibo(context, weibo, waitingView, callback);
						}
					}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
					break;
				case 5:
					Intent i = new Intent(context,
							OrganizationSelectActivity.class);
					i.putExtra("share_action_key", 16);
					i.putExtra("weibo",
							weibo);
					context.startActivity(i);
					break;
				}
			}

			
		};

		List<String> optionList = new ArrayList<String>();
		optionList.add(context.getString(R.string.share_to_org));
    	optionList.add(context.getString(R.string.share_to_pl));
		
		// The label follows the current state, e.g. an already favorited post shows the unfavorite
		// text.
		if (weibo.isFavorited()) {
			optionList.add(context.getString(R.string.unfavorite_weibo));
		} else {
			optionList.add(context.getString(R.string.favorite_weibo));
		}
		
		optionList.add(context.getString(R.string.copy));
		
		// 删除按钮只有发布者本人和管理员能看到
		if (weibo.getUid() == App.getCurrentUser().getId()
				|| App.getCurrentUser().isAdmin()) {
			optionList.add(context.getString(R.string.delete));
		}
		
		if (AppConfig.IS_WEIBO_CONTAINS_TRANSFER && App.getCurrentUser().isAdmin()) {
			optionList.add(context.getString(R.string.transfer));
		}

		// Copies the labels into an array for AlertDialog.Builder.setItems.
		String[] optionArray = new String[optionList.size()];
		for (int i = 0; i < optionList.size(); i++) {
			optionArray[i] = optionList.get(i);
		}

		b.setItems(optionArray, lis);

		AlertDialog dialog = b.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	/**
	 * 
	 * 从网络端和本地改变微博的收藏状态。
	 * 
	 * @param weibo 当前操作的微博
	 * 
	 */
	static void changeFavoriteStatus(final Context context, final Weibo weibo) {
		// tag keeps the state from before the toggle, so the background call and the toast use the
		// original direction: a favorited post (true) is flipped to false locally, unFavorite is
		// called, and success shows already_unfavorite_weibo.
		final boolean tag = weibo.isFavorited();
		// 立即切换并更新数据库中该微博的收藏状态
		weibo.setFavorited(!weibo.isFavorited());
		// The local copy is saved before the network call, so the new state is visible
		// immediately.
		WeiboDao.getInstance().updateOneWeibo(weibo);
		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				//如果取消收藏，调用取消API
				if (tag) {
					FavoriteBiz.unFavorite(weibo.getWeiboId());
				} else {
					FavoriteBiz.favorite(weibo.getWeiboId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				if (tag) {
					App.Logger.t(context, R.string.already_unfavorite_weibo);
				} else {
					App.Logger.t(context, R.string.already_favorite_weibo);
				}
			}
		}.execute();
	}

	/**
	 * 
	 * 删除微博
	 * 
	 */
	static void deleteWeibo(final Context context, final Weibo weibo,
			final SimpleLoadingView waitingView, final onWeiboChangedListener callback) {
		// Unlike the favorite toggle, nothing local changes until the server delete succeeds.
		new BizDataAsyncTask<Void>(waitingView) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				WeiboBiz.deleteWeibo(weibo.getWeiboId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(context, R.string.delete_success);
				// Marks the object deleted before notifying the callback, so the listener sees the
				// deleted flag; the local row is removed afterwards.
				weibo.setDel(true);
				callback.onWeiboChanged(weibo);
				WeiboDao.getInstance().deleteOneWeibo(weibo.getWeiboId());
			}
		}.execute();
	}

	private static void transferWeibo(final Context context, final Weibo weibo, final SimpleLoadingView waitingView, final onWeiboChangedListener callback) {
		new BizDataAsyncTask<Void>(waitingView) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				WeiboBiz.deleteWeibo(weibo.getWeiboId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(context, R.string.delete_success);
				weibo.setDel(true);
				callback.onWeiboChanged(weibo);
				WeiboDao.getInstance().deleteOneWeibo(weibo.getWeiboId());
			}
		}.execute();
	}
	
	/**
	 * 
	 * 将微博内容复制到系统剪切板。
	 * 
	 */
	static void doCopy(Context context, Weibo weibo) {
		// Uses android.text.ClipboardManager, whose setText stores plain text; its deprecation
		// warning is suppressed here.
		@SuppressWarnings("deprecation")
		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		String content = weibo.getContent();

		// 将微博内容复制到系统剪切板
		clip.setText(content);
		
		App.Logger.t(context, R.string.copy_success);
	}

	/**
	 * Callers implement this to learn that a post changed; deleteWeibo calls it with the post
	 * marked deleted.
	 */
	public interface onWeiboChangedListener {
		void onWeiboChanged(Weibo weibo);
	}
}
