/*
 * Renders live-interaction posts in a list with two row layouts: ordinary messages (avatar, text,
 * forwarded post, pictures and videos, audio, file count) and card items (title, time, read
 * marker). getView picks the layout with getItemViewType, caches sub-views in a view holder stored
 * under a keyed tag, then binds the Weibo at that position. The click listeners are shared fields;
 * each reads its item back from a tag set during binding, so every bind step must tag before a tap
 * can occur. Marking a card read, audio status changes and like toggles all end in
 * notifyDataSetChanged, which rebinds rows from the changed model objects.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.jobs.event.WillReplayLiveMessageEvent;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.AttachAudio;
import com.talnetec.immc.model.AttachFile;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.CardWeibo;
import com.talnetec.immc.model.LiveInteractionMessage;
import com.talnetec.immc.model.SharedSource;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.home.CardWeiboDetailActivity;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.WeiboMoreOperationUtil;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;
import com.talnetec.immc.widget.BetterHorizontalScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveInteractionMessageAdapter extends ZYAdapter {

	/**
	 * Keyed View tags need an app resource id, so string resources serve as keys; the index key is
	 * the same id as the row's view-holder key but is only set on picture views, never on the row
	 * itself.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.convertview_viewholder_tag;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.convertview_clicklistener_tag;

	/**
	 * Caches the sub-views of the message layout so a recycled row skips every findViewById call.
	 */
	public class ViewHolder1 {
		TextView tvCreatorTip;
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvWeiboTimeAndFrom;
		TextView tvWeiboContent;
		TextView tvTransWeiboHasDedeted;
		TextView tvAttachFileCount;
		RelativeLayout rlAudio;
		ImageView ivStartPlay;
		RotatableImageView ivLoading;
		AudioPlayingImageView ivPlaying;
		TextView tvDuration;
		HorizontalScrollView hsAttachPicModule;
		Button btnShowDetail;
		LinearLayout llTranspondModule;// 转发微博对象

	}

	/**
	 * Caches the sub-views of the card layout, used when the item has a CardWeibo.
	 */
	public class ViewHolder2 {
		RelativeLayout rlRead;
		ImageView ivRead;
		TextView tvTitle;
		TextView tvTime;
	}

	/**
	 * ListView requires every value from getItemViewType to lie in 0 to getViewTypeCount() minus
	 * 1, so these two types pair with a count of 2.
	 */
	private static final int ITEM_VIEW_TYPE_FIRST = 0;
	private static final int ITEM_VIEW_TYPE_SECOND = 1;
	private static final int ITME_VIEW_TYPE_COUNT = 2;

	public LiveInteractionMessageAdapter(List<BaseModel> baseModels,
			Context context) {
		super(baseModels, context);
	}

	/**
	 * Every list element is cast to Weibo, so the list may hold only Weibo objects; any element of
	 * another type fails here with ClassCastException.
	 */
	@Override
	public int getItemViewType(int position) {
		Weibo weibo = (Weibo) baseModelList.get(position);
		return (weibo.getCardWeibo() != null) ? ITEM_VIEW_TYPE_SECOND
				: ITEM_VIEW_TYPE_FIRST;
	}

	@Override
	public int getViewTypeCount() {
		return ITME_VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder1 vh1 = null;
		ViewHolder2 vh2 = null;
		// The type decides both which layout is inflated and which holder class the tag is cast
		// to, so the two branches below must stay in step.
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == ITEM_VIEW_TYPE_FIRST) {
				convertView = View.inflate(context,
						R.layout.item_live_interaction_msg, null);
				vh1 = new ViewHolder1();
				vh1.tvCreatorTip = (TextView) convertView
						.findViewById(R.id.tv_creator_tip);
				vh1.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				vh1.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_name);
				vh1.tvWeiboTimeAndFrom = (TextView) convertView
						.findViewById(R.id.tv_time_and_frome);
				vh1.tvWeiboContent = (TextView) convertView
						.findViewById(R.id.tv_weibo_content);
				vh1.btnShowDetail = (Button) convertView
						.findViewById(R.id.btn_show_detail);
				vh1.llTranspondModule = (LinearLayout) convertView
						.findViewById(R.id.ll_trans_weibo_module);
				vh1.hsAttachPicModule = (HorizontalScrollView) convertView
						.findViewById(R.id.hs_attach_pic_module);
				vh1.rlAudio = (RelativeLayout) convertView
						.findViewById(R.id.rl_audio_module);
				vh1.ivStartPlay = (ImageView) convertView
						.findViewById(R.id.iv_start_play);
				vh1.ivLoading = (RotatableImageView) convertView
						.findViewById(R.id.iv_loading);
				vh1.ivPlaying = (AudioPlayingImageView) convertView
						.findViewById(R.id.iv_audio_playing);
				vh1.tvDuration = (TextView) convertView
						.findViewById(R.id.tv_audio_durantion);
				vh1.tvAttachFileCount = (TextView) convertView
						.findViewById(R.id.tv_attach_file_count);
				vh1.tvTransWeiboHasDedeted = (TextView) convertView
						.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
				// The holder goes under a keyed tag so that the clicklistener key on the same row
				// can hold the bound Weibo at the same time.
				convertView.setTag(R.string.convertview_viewholder_tag, vh1);
			} else {
				vh2 = new ViewHolder2();
				convertView = View.inflate(context,
						R.layout.item_home_list_card, null);
				vh2.rlRead = (RelativeLayout) convertView
						.findViewById(R.id.rl_read);
				vh2.ivRead = (ImageView) convertView.findViewById(R.id.iv_read);
				vh2.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_summary);
				vh2.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(R.string.convertview_viewholder_tag, vh2);
			}
		} else {
			// ListView only hands back a convertView built for the same view type, which is what
			// makes this cast match the holder stored above.
			if (type == ITEM_VIEW_TYPE_FIRST) {
				vh1 = (ViewHolder1) convertView
						.getTag(R.string.convertview_viewholder_tag);
			} else {
				vh2 = (ViewHolder2) convertView
						.getTag(R.string.convertview_viewholder_tag);
			}
		}

		final Weibo weibo = (Weibo) baseModelList.get(position);
		// generalConvertViewListener and cardConvertViewListener read the item back from this tag
		// when the row is tapped.
		convertView.setTag(R.string.convertview_clicklistener_tag, weibo);

		int weiboId = weibo.getWeiboId();
		if (type == ITEM_VIEW_TYPE_FIRST) {

			LoadImageUtil.loadImage(context, weibo.getUserface(),
					R.drawable.default_avatar, R.drawable.default_avatar,
					vh1.ivAvatar);
			vh1.ivAvatar.setTag(R.integer.global_image_tag_one, weibo);
			vh1.ivAvatar.setOnClickListener(avatarListener);

			vh1.tvUsername.setText(weibo.getUsername());
			// A negative id marks a post still being sent, so the sending label replaces the time
			// line; for example id -3 shows sending_weibo, id 120 shows time and source.
			if (weiboId < 0) {
				vh1.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
			} else {
				vh1.tvWeiboTimeAndFrom
						.setText(genSecondLineTextViewContent(weibo));
			}

			WeiboContentUtil.setWeiboDetailContent(context, weibo,
					vh1.tvWeiboContent, false);
			// The content view gets its own tag and listener because it consumes taps, so the
			// row-level reply/copy dialog must also be reachable from it.
			vh1.tvWeiboContent.setTag(R.string.convertview_clicklistener_tag,
					weibo);
			vh1.tvWeiboContent.setOnClickListener(generalConvertViewListener);

			final SharedSource ss = weibo.getSharedSource();
			// The button is hidden only for a common post without a shared source; any other post,
			// or one with a shared source, shows it.
			if (weibo.isCommonWeibo() && ss == null) {
				vh1.btnShowDetail.setVisibility(View.GONE);
			} else {
				vh1.btnShowDetail.setVisibility(View.VISIBLE);

				// 1、有新浪微博原文地址时，打开网页查看
				if (weibo.getSinaWeiboUrl() != null) {
					vh1.btnShowDetail
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(context,
											WebActivity.class);
									i.putExtra("url",
											weibo.getSinaWeiboUrl());
									context.startActivity(i);
								}
							});
				}
				// 2、没有原文地址时，到相应的模块里面查看详情
				else {
					vh1.btnShowDetail
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The shared source wins over the post's own relevance id and
									// type when both exist.
									if (ss != null) {
										showDetail(ss.getSourceId(),
												ss.getSourceType());
									} else {
										showDetail(weibo.getRevelancy(),
												weibo.getRelType());
									}
								}
							});
				}
			}

			Weibo transpond = weibo.getTranspond();
			if (transpond != null) {
				vh1.llTranspondModule.setVisibility(View.VISIBLE);
				setTranspondWeibo(weibo, transpond, vh1.llTranspondModule);
			} else {
				vh1.llTranspondModule.setVisibility(View.GONE);
			}

			// 转发的微博如果被删除了,显示提示消息
			if (weibo.isTransWbHasDel()) {
				vh1.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
			} else {
				vh1.tvTransWeiboHasDedeted.setVisibility(View.GONE);
			}

			ArrayList<AttachPic> pics = weibo.getAttachPics();
			// Pictures show here only for a post that forwards nothing and whose forwarded post is
			// not deleted; a forwarded post's pictures are drawn inside the forwarding module
			// instead.
			if (transpond == null && !weibo.isTransWbHasDel()
					&& (pics.size() > 0 || weibo.getAttachVideos().size() > 0)) {
				vh1.hsAttachPicModule.setVisibility(View.VISIBLE);
				// setAttachPicView reads the Weibo back from this tag, so the tag must be set
				// before the call.
				vh1.hsAttachPicModule.setTag(weibo);
				setAttachPicView(vh1.hsAttachPicModule, pics,
						weibo.getAttachVideos());
			} else {
				vh1.hsAttachPicModule.setVisibility(View.GONE);
			}

			weibo.getComment();

			final ZYAudio audio = weibo.getAudio();

			if (audio == null) {
				vh1.rlAudio.setVisibility(View.GONE);
			} else {
				vh1.rlAudio.setVisibility(View.VISIBLE);
				// audioClickList reads the ZYAudio from this tag; the playing state lives on that
				// object, so rebinding shows it correctly.
				vh1.rlAudio.setTag(audio);
				vh1.rlAudio.setOnClickListener(audioClickList);
				// The duration is followed by a double-quote mark, so 12 shows as 12".
				vh1.tvDuration.setText(audio.getDuration() + "\"");
				// Each known status sets all three icons, so a recycled row does not keep the
				// previous row's icon state.
				if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
					vh1.ivStartPlay.setVisibility(View.VISIBLE);
					vh1.ivPlaying.hide();
					vh1.ivLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
					vh1.ivStartPlay.setVisibility(View.GONE);
					vh1.ivPlaying.show();
					vh1.ivLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
					vh1.ivStartPlay.setVisibility(View.GONE);
					vh1.ivPlaying.hide();
					vh1.ivLoading.showStartAnim();
				}
			}

			// 附件显示设置
			int fileCount = weibo.getAttacheFiles().size()
					+ weibo.getAttachAudios().size();
			if (fileCount > 0) {
				vh1.tvAttachFileCount.setVisibility(View.VISIBLE);
				// Files and audios are added, so 2 files and 1 audio show "3".
				vh1.tvAttachFileCount.setText(fileCount + "");
			} else {
				vh1.tvAttachFileCount.setVisibility(View.GONE);
			}
			// bottomOperationListener dispatches on the view id; for this view it opens the
			// attachment list of the tagged post.
			vh1.tvAttachFileCount.setTag(weibo);
			vh1.tvAttachFileCount.setOnClickListener(bottomOperationListener);

			if (weiboId < 0) {
				// 正在发送的微博，不响应点击事件
				convertView.setOnClickListener(null);
			} else {
				// 点击列表行，弹出回复/复制选项
				convertView.setOnClickListener(generalConvertViewListener);
			}
		} else {
			CardWeibo cw = weibo.getCardWeibo();

			// cardReadStateListener reads the post with the untagged getTag, so this plain tag
			// must hold the Weibo.
			vh2.rlRead.setTag(weibo);
			// A read card gets no listener, so tapping its marker again does not repeat the server
			// call.
			if (weibo.isRead()) {
				vh2.rlRead.setOnClickListener(null);
				vh2.ivRead.setImageResource(R.drawable.card_weibo_have_been_read);
			} else {
				vh2.ivRead.setImageResource(R.drawable.card_weibo_to_read);
				vh2.rlRead.setOnClickListener(cardReadStateListener);
			}

			vh2.tvTitle.setText(cw.getTitle());
			vh2.tvTime.setText(DatetimeUtil.toTimeString(cw.getTime()));
			// Any tap elsewhere on a card row opens the card detail screen.
			convertView.setOnClickListener(cardConvertViewListener);
		}

		return convertView;
	}

	/**
	 * Opens a two-item dialog whose item order must match the switch: index 0 posts a reply event,
	 * index 1 copies the text.
	 */
	View.OnClickListener generalConvertViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When the static isWordClicked flag is true the tap is not shown as a dialog, so a
			// tap on a clickable word in the text does not also open reply/copy.
			if (WeiboContentUtil.MyClickableSpan.isWordClicked == false) {
				final LiveInteractionMessage msg = (LiveInteractionMessage) v
						.getTag(R.string.convertview_clicklistener_tag);
				android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
						context);
				String[] items = { context.getString(R.string.reply),
						context.getString(R.string.copy) };
				b.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The event carries the tapped message; a subscriber registered on the
							// default EventBus handles the reply.
							EventBus.getDefault().post(
									new WillReplayLiveMessageEvent(msg));
							break;
						case 1:
							doCopy(context, msg);
							break;
						}
					}
				});
				android.app.AlertDialog dialog = b.create();
				dialog.show();
			}
		}
	};

	/**
	 * Copies the post text to the clipboard after removing every token made of digits between
	 * double colons, then reports copy_success through App.Logger.t.
	 */
	private static void doCopy(Context context, Weibo weibo) {
		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The pattern removes tokens such as "::12::", so "hi::12::there" is copied as "hithere".
		String content = weibo.getContent().replaceAll("::[0-9]+::", "");
		clip.setText(content);
		App.Logger.t(context, R.string.copy_success);
	}

	View.OnClickListener cardConvertViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Weibo weibo = (Weibo) v
					.getTag(R.string.convertview_clicklistener_tag);
			// The full Weibo goes to the detail screen as the "weibo" extra.
			Intent i = new Intent(context, CardWeiboDetailActivity.class);
			i.putExtra("weibo", weibo);
			context.startActivity(i);
		}
	};

	View.OnClickListener cardReadStateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Weibo weibo = (Weibo) v.getTag();
			setRead(weibo);
		}
	};

	/**
	 * 将一个卡片微博放到以读卡片末尾 根据ID从大到小排序
	 * 
	 * @param weibo
	 */
	private void changeCardWeiboPosition(Weibo weibo) {
		// Removing first lets the card be re-placed; size is taken after removal and stays valid
		// because nothing is inserted before the loop ends.
		baseModelList.remove(weibo);
		int weiboId = weibo.getWeiboId();
		int size = baseModelList.size();
		// Inserts the card at the first read item whose id it exceeds, or between two adjacent
		// read items whose ids bracket it; unread items are skipped. If no such spot exists (for
		// example, no read items, or its id is smaller than every read id), the card goes just
		// after the last read item, or at the end of the list when there is none.
		for (int i = 0; i < size; i++) {
			// Example list [unread 50, read 40, read 20, unread 5] with card 30: at index 1, 30 is
			// not above 40, the next item 20 is read and 30 lies between, so the card is inserted
			// before 20. A card 45 would instead go before 40 at index 1.
			Weibo wb1 = (Weibo) baseModelList.get(i);
			if (wb1.isRead()) {
				// 如果到了列表最后一项了
				if (i == size - 1) {
					if (weiboId > wb1.getWeiboId()) {
						baseModelList.add(baseModelList.indexOf(wb1), weibo);
						break;
					}
				}
				// 中间的某一项
				else if (i < size - 1) {
					// 当前项大于则直接插入，不需要在比较后面一项了，因为是倒序
					if (weiboId > wb1.getWeiboId()) {
						baseModelList.add(baseModelList.indexOf(wb1), weibo);
						break;
					} else {
						Weibo wb2 = (Weibo) baseModelList.get(i + 1);
						if (wb1.isRead() && wb2.isRead()) {
							if (weiboId < wb1.getWeiboId()
									&& weiboId > wb2.getWeiboId()) {
								baseModelList.add(baseModelList.indexOf(wb2),
										weibo);
								break;
							}
						}
					}
				}
			}
		}
		// No insertion happened in the loop. Example: [unread 50, unread 5] holds no read item, so
		// pos stays size and the card is appended at the end.
		if (!baseModelList.contains(weibo)) {
			int pos = size;
			for (int i = size - 1; i >= 0; i--) {
				if (((Weibo) baseModelList.get(i)).isRead()) {
					pos = i + 1;
					break;
				}
			}
			baseModelList.add(pos, weibo);
		}
	}

	/**
	 * Needs a loading view: the adapter's baseFragment when set, otherwise context must be a
	 * BaseActivity or the cast fails.
	 */
	private void setRead(final Weibo weibo) {
		SimpleLoadingView waitingView;
		if (baseFragment != null) {
			waitingView = baseFragment.getWaitView();
		} else {
			waitingView = ((BaseActivity) context).getSimpleLoadingView();
		}
		final SimpleLoadingView view = waitingView;
		new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The loading view is shown before the work and hidden in onPostExecute.
				view.show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The server call comes first, so if it throws, the local flag and the stored row
				// stay unread.
				WeiboBiz.setCardWeiboRead(weibo.getWeiboId());

				weibo.setRead(true);
				WeiboDao.getInstance().updateOneWeibo(weibo);

				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				view.hide();
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The card is moved among the read items only after success, then the list is
				// redrawn with its new read marker.
				changeCardWeiboPosition(weibo);
				notifyDataSetChanged();
			}
		}.execute();
	}

	View.OnClickListener avatarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The avatar carries its Weibo under global_image_tag_one, set in getView.
			Weibo weibo = (Weibo) v.getTag(R.integer.global_image_tag_one);
			CommonOperation.showUserInfo(weibo.getUid(), context);
		}
	};

	/**
	 * Chooses an action from the tapped view's id and reads the post from its plain tag; in this
	 * adapter it is set only on the attachment count view.
	 */
	View.OnClickListener bottomOperationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Weibo weibo = (Weibo) v.getTag();
			switch (v.getId()) {

			// 点击转发
			case R.id.ll_wb_action_transpond:
				// Transpond and comment require an Activity context because they start
				// CreateWeiboActivity for a result.
				Intent iTranspond = new Intent(context,
						CreateWeiboActivity.class);
				iTranspond.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
				iTranspond.putExtra("data", weibo);
				((Activity) context).startActivityForResult(iTranspond, 10);
				break;

			// 点击评论
			case R.id.ll_wb_action_comment:
				Intent icomment = new Intent(context, CreateWeiboActivity.class);
				icomment.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
				icomment.putExtra("data", weibo);
				((Activity) context).startActivityForResult(icomment, 11);
				break;

			case R.id.ll_wb_action_like:
				changeLikeStatus(weibo);
				break;

			case R.id.ll_wb_action_more: {
				SimpleLoadingView waitingView;
				if (baseFragment != null) {
					// Uses the same loading-view choice as setRead: the fragment's view, else
					// context cast to BaseActivity.
					waitingView = baseFragment.getWaitView();
				} else {
					waitingView = ((BaseActivity) context)
							.getSimpleLoadingView();
				}
				WeiboMoreOperationUtil.showMoreOperationDialog(context,
						waitingView, weibo,
						new WeiboMoreOperationUtil.onWeiboChangedListener() {

							@Override
							public void onWeiboChanged(Weibo weibo) {
								// A deleted post is removed from the list before the redraw; any
								// other change only triggers a redraw.
								if (weibo.isDel()) {
									baseModelList.remove(weibo);
								}
								notifyDataSetChanged();
							}
						});
				break;
			}
			case R.id.tv_attach_file_count:
				showAttachFileDialog(weibo.getAttacheFiles(),
						weibo.getAttachAudios());
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示附件列表,一个dialog显示附件和音频两种文件
	 */
	private void showAttachFileDialog(final List<AttachFile> files,
			final List<AttachAudio> audios) {
		android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
				context);
		String[] fileNameArray = new String[files.size() + audios.size()];
		int i;
		for (i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
		// 音频排在附件之后
		for (i = 0; i < audios.size(); i++) {
			fileNameArray[i + files.size()] = audios.get(i).getName();
		}
		b.setItems(fileNameArray,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With 2 files and 3 audios, which 0 and 1 open files, and which 3 opens
						// audios.get(1) because 3 minus 2 is 1.
						if (which <= files.size() - 1) {
							CommonOperation.openAttachFile(context,
									files.get(which));
						} else {
							CommonOperation.openAttachAudio(context,
									audios.get(which - files.size()));
						}
					}
				});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Fills the horizontal strip with videos first and pictures after, each sized
	 * ATTACH_PIC_MAX_SIZE square; the first item has no left margin and each later item has a 10dp
	 * left margin.
	 */
	private void setAttachPicView(View vAttachPicModel,
			ArrayList<AttachPic> pics, ArrayList<AttachVideo> videos) {

		Weibo weibo = (Weibo) vAttachPicModel.getTag();
		int weiboId = weibo.getWeiboId();
		LinearLayout llImageContainer = (LinearLayout) vAttachPicModel
				.findViewById(R.id.ll_attach_pic_cotainer);
		// The strip belongs to a recycled row, so old items are cleared before adding this post's
		// attachments.
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// 设置图片间的间隔
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);

		List<BaseModel> attachList = new ArrayList<BaseModel>();
		attachList.addAll(videos);
		attachList.addAll(pics);
		View item = null;
		for (int i = 0; i < attachList.size(); i++) {
			BaseModel bm = attachList.get(i);
			if (bm instanceof AttachPic) {
				AttachPic pic = (AttachPic) bm;
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setFocusable(false);
				// The index is the picture's place within pics alone: with 1 video and 2 pictures,
				// i 1 and 2 become 0 and 1, matching the list passed to the image browser.
				imageView.setTag(ATTACH_PIC_INDEX_TAG, i - videos.size());
				imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
				LoadImageUtil.loadImage(context, pic.getThumbMiddleUrl(),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image, imageView);
				// A post with a non-positive id is unsent, so its pictures and videos get no click
				// action.
				if (weiboId > 0) {
					imageView.setOnClickListener(attachPicListener);
				} else {
					imageView.setOnClickListener(null);
				}
				item = imageView;
			} else if (bm instanceof AttachVideo) {
				AttachVideo video = (AttachVideo) bm;
				// 视频的界面使用一个专门的布局文件
				View videoItem = View.inflate(context,
						R.layout.item_video_in_weibo_list, null);
				ImageView imageView = (ImageView) videoItem
						.findViewById(R.id.iv_image);
				LoadImageUtil.loadImage(context, video.getImageUrl(),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image, imageView);
				videoItem.setTag(video);
				if (weibo.getWeiboId() > 0) {
					videoItem.setOnClickListener(attachVideoListener);
				} else {
					videoItem.setOnClickListener(null);
				}
				item = videoItem;
			}
			// Only the item at index 0 uses the zero-margin params, which keeps the strip flush
			// with its start.
			if (i == 0) {
				llImageContainer.addView(item, firstImageLp);
			} else {
				llImageContainer.addView(item, imageLp);
			}
		}
	}

	/**
	 * Opens the image browser at the tapped picture's index with the post's full picture list.
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ImageBrowserActivity.class);
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putExtra("pics",
					(ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			((Activity) context).startActivity(i);
		}
	};

	/**
	 * Plays the tapped video, passing its play url and name as the title.
	 */
	View.OnClickListener attachVideoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AttachVideo video = (AttachVideo) v.getTag();
			Intent ii = new Intent(context, PlayVideoActivity.class);
			ii.putExtra("url", video.getVideoPlayUrl());
			ii.putExtra("title", video.getName());
			context.startActivity(ii);
		}
	};

	/**
	 * 音频点击事件
	 */
	View.OnClickListener audioClickList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ZYAudio audio = (ZYAudio) v.getTag();
			ZYAudioPlayer.getInstance().manageAudio(audio, audioStatusChangeLis);
		}
	};

	/**
	 * Every status change redraws the list, and getView then sets the icons from each audio's
	 * current status.
	 */
	private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {

		@Override
		public void onAudioStatusChange(ZYAudio audio) {
			notifyDataSetChanged();
		}
	};

	/**
	 * Joins the converted timestamp and the source text with two spaces.
	 */
	protected String genSecondLineTextViewContent(Weibo weibo) {
		return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  "
				+ weibo.getFromString();
	}

	/**
	 * Binds the forwarded post inside its module, using views found by id on each call rather than
	 * a holder.
	 */
	private void setTranspondWeibo(final Weibo originalWeibo,
			final Weibo transWeibo, LinearLayout llTransWeibo) {

		TextView tvContent = (TextView) llTransWeibo
				.findViewById(R.id.tv_trans_weibo_content);

		// 转发微博的查看源，相对于被转发微博的查看源。
		Button btnShowDetail = (Button) llTransWeibo
				.findViewById(R.id.btn_trans_show_detail);

		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
				.findViewById(R.id.hs_trans_attach_pic_module);

		TextView tvAttachFileCount = (TextView) llTransWeibo
				.findViewById(R.id.tv_trans_attach_file_count);

		RelativeLayout rlAudio = (RelativeLayout) llTransWeibo
				.findViewById(R.id.rl_trans_audio_module);
		TextView tvDuration = (TextView) llTransWeibo
				.findViewById(R.id.tv_trans_audio_durantion);
		ImageView ivStartPlay = (ImageView) llTransWeibo
				.findViewById(R.id.iv_trans_start_play);
		AudioPlayingImageView ivPlaying = (AudioPlayingImageView) llTransWeibo
				.findViewById(R.id.iv_trans_audio_playing);
		RotatableImageView ivLoading = (RotatableImageView) llTransWeibo
				.findViewById(R.id.iv_trans_loading);

		final ZYAudio audio = transWeibo.getAudio();
		if (audio == null) {
			rlAudio.setVisibility(View.GONE);
		} else {
			rlAudio.setVisibility(View.VISIBLE);
			rlAudio.setTag(audio);
			rlAudio.setOnClickListener(audioClickList);

			tvDuration.setText(audio.getDuration() + "\"");
			if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
				ivStartPlay.setVisibility(View.VISIBLE);
				ivPlaying.hide();
				ivLoading.hideFinishAnim();
			} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
				ivStartPlay.setVisibility(View.GONE);
				ivPlaying.show();
				ivLoading.hideFinishAnim();
			} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
				ivStartPlay.setVisibility(View.GONE);
				ivPlaying.hide();
				ivLoading.showStartAnim();
			}
		}

		// 附件显示设置
		tvAttachFileCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示附件列表
				showAttachFileDialog(transWeibo.getAttacheFiles(),
						transWeibo.getAttachAudios());
			}
		});
		// The content is set to the raw text and then passed to WeiboContentUtil with its flag set
		// to true.
		tvContent.setText(transWeibo.getContent());
		WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent,
				true);
		// The outer post is tagged, so reply and copy from the forwarded text act on the message
		// that forwarded it.
		tvContent.setTag(R.string.convertview_clicklistener_tag, originalWeibo);
		tvContent.setOnClickListener(generalConvertViewListener);

		final SharedSource ss = transWeibo.getSharedSource();
		if (transWeibo.isCommonWeibo() && ss == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);

			// 1、有新浪微博原文地址时，打开网页查看
			if (transWeibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WebActivity.class);
						i.putExtra("url",
								transWeibo.getSinaWeiboUrl());
						((Activity) context).startActivity(i);
					}
				});
			}
			// 2、没有原文地址时，到相应的模块里面查看详情
			else {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(transWeibo.getRevelancy(),
									transWeibo.getRelType());
						}
					}
				});
			}
		}

		// The strip is shown only when the forwarded post has at least one picture; its videos are
		// then added before the pictures.
		if (transWeibo.getAttachPics().size() > 0) {
			hsPics.setVisibility(View.VISIBLE);
			hsPics.setTag(transWeibo);
			setAttachPicView(hsPics, transWeibo.getAttachPics(),
					transWeibo.getAttachVideos());
		} else {
			hsPics.setVisibility(View.GONE);
		}

		int count = transWeibo.getAttacheFiles().size()
				+ transWeibo.getAttachAudios().size();
		if (count > 0) {
			tvAttachFileCount.setVisibility(View.VISIBLE);
			tvAttachFileCount.setText(count + "");
		} else {
			tvAttachFileCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the supply/demand detail screen with the id under "id": type 10 passes SUPPLY and type
	 * 11 passes DEMAND as "from"; any other type does nothing.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
		/**
		 * 供应
		 */
		case 10:
			intent.setClass(context, SupplyDemandDetailActivity.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			((Activity) context).startActivity(intent);
			break;
		case 11:
			intent.setClass(context, SupplyDemandDetailActivity.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			((Activity) context).startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Updates the like state before the server call: the flag and count change, are stored and
	 * redrawn at once, then the server is told.
	 */
	private void changeLikeStatus(final Weibo weibo) {

		// The prior state is kept so the server call matches the toggle: a liked post with 5 likes
		// shows 4 and calls unlikeWeibo; an unliked one shows 6 and calls likeWeibo.
		final boolean tag = weibo.hasLike();

		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}

		WeiboDao.getInstance().updateOneWeibo(weibo);
		notifyDataSetChanged();

		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (tag) {
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				} else {
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
			}
		}.execute();
	}
}
