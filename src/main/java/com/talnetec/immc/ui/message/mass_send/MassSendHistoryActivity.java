/*
 * Lists past mass sends and lets the user delete one, resend one, open its pictures, play its
 * audio, or start a new mass send. BizDataAsyncTask reads historyList from MassSendDao, and only
 * on success are the adapter built and the list shown, so historyList and adapter stay null until
 * then. Three paths change historyList and refresh the adapter: the load task, the long-press
 * delete and the new-send event. HistoryAdapter picks one of three row layouts per record. Audio
 * rows are redrawn whenever ZYAudioPlayer reports a status change through audioStatusChangeLis.
 */
package com.talnetec.immc.ui.message.mass_send;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.event.OnPostCreateOneMassSendEvent;
import com.talnetec.immc.local.data.MassSendDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.MassSendHistory;
import com.talnetec.immc.ui.BaseSensorHeaderActivity;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.widget.AudioPlayingImageView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MassSendHistoryActivity extends BaseSensorHeaderActivity {

	private ListView lv;
	/**
	 * Set by the load task's doExecute; the long-press delete and the new-send event then edit it
	 * in place and refresh the adapter.
	 */
	private List<BaseModel> historyList;
	/**
	 * Created in onExecuteSucceeded, so it is null until the history load has succeeded.
	 */
	private HistoryAdapter adapter;
	private BizDataAsyncTask<Void> getHistoryListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_send_history);
		setHeaderCenterTextRes(R.string.mass_send_history);
		init();
	}

	private void init() {
		findViewById(R.id.btn_create_new_mass_send).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_history);

		// Long press opens a dialog built from R.array.delete; the captured position is the row
		// later removed from historyList.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MassSendHistoryActivity.this);
				final MassSendHistory history = (MassSendHistory) historyList
						.get(position);
				final int index=position;
				
				builder.setItems(R.array.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The onClick ignores which, so choosing any entry of the array
								// deletes the record: first from the DAO, then from the in-memory
								// list at the captured index, then the list view is refreshed.
								MassSendDao.getInstance().deleteOnHistory(history);

								historyList.remove(index);
								adapter.notifyDataSetChanged();
								
							}
						});
				builder.create().show();

				// Returns false, so the long press is not reported as consumed.
				return false;
			}
		});

		getHistoryList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_create_new_mass_send:
			Intent i = new Intent(this, MassSendStuctActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	/**
	 * doExecute fills historyList, and onExecuteSucceeded builds the adapter from it, so the
	 * adapter only ever sees a loaded list.
	 */
	private void getHistoryList() {

		getHistoryListTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected void onExecuteSucceeded(Void result) {

				adapter = new HistoryAdapter(historyList,
						MassSendHistoryActivity.this);
				lv.setAdapter(adapter);

				// Jumps to the last row; for an empty list this is setSelection(-1).
				lv.setSelection(historyList.size() - 1);
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				 
				historyList = MassSendDao.getInstance().getHistoryList();
				return null;
			}
		};
		getHistoryListTask.execute();
	}

	/**
	 * Handed to ZYAudioPlayer.manageAudio by audio rows; any status change redraws every row so
	 * the play, loading and playing indicators follow the audio's current status.
	 */
	private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {

		@Override
		public void onAudioStatusChange(ZYAudio audio) {
			adapter.notifyDataSetChanged();
		}
	};


	private class HistoryAdapter extends ZYAdapter {

		private static final int TYPE_TEXT = 0;
		private static final int TYPE_PIC = 1;
		private static final int TYPE_AUDIO = 2;

		/**
		 * Audio takes precedence: a record with both audio and a picture list is an audio row. Any
		 * non-null picture list, even an empty one, makes a picture row.
		 */
		@Override
		public int getItemViewType(int position) {
			MassSendHistory history = (MassSendHistory) baseModelList
					.get(position);

			if (history.getAudio() != null) {
				return TYPE_AUDIO;
			} else if (history.getAttachPicList() != null) {
				return TYPE_PIC;
			}

			return TYPE_TEXT;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of TYPE_ constants so ListView keeps one recycle pool per
			// layout and only passes back a convertView of the same type.
			return 3;
		}

		/**
		 * Shared by every row type: the record comes from the view's R.id.cli1 tag, and its struct
		 * list is sent to CreateMassSendActivity under "struct_list" as an ArrayList so it can
		 * travel as a Serializable extra.
		 */
		private View.OnClickListener sendAgainClickLis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MassSendHistory history = (MassSendHistory) v.getTag(R.id.cli1);
				Intent i = new Intent(HistoryAdapter.this.context,
						CreateMassSendActivity.class);
				i.putExtra("struct_list", (ArrayList<?>) history.getStructList());
				HistoryAdapter.this.context.startActivity(i);

			}
		};

		public HistoryAdapter(List<BaseModel> list, Context context) {
			super(list, context);
		}

		/**
		 * Each type stores its holder under its own tag key (vh1, vh2, vh3). Because recycled
		 * views share the requested type, the getTag lookup in the else branch finds the matching
		 * holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder1 vh1 = null;
			ViewHolder2 vh2 = null;
			ViewHolder3 vh3 = null;
			int type = this.getItemViewType(position);
			

			if (convertView == null) {
				if (type == TYPE_TEXT) {
					convertView = View.inflate(context,
							R.layout.item_mass_send_history_text, null);
					vh1 = new ViewHolder1();
					vh1.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					vh1.tvSendto = (TextView) convertView
							.findViewById(R.id.tv_send_to);
					vh1.tvContent = (TextView) convertView
							.findViewById(R.id.tv_content);
					vh1.tvSendAgain = (TextView) convertView
							.findViewById(R.id.tv_send_again);

					convertView.setTag(R.id.vh1, vh1);
				} else if (type == TYPE_PIC) {
					convertView = View.inflate(context,
							R.layout.item_mass_send_history_pic, null);
					vh2 = new ViewHolder2();
					vh2.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					vh2.tvSendto = (TextView) convertView
							.findViewById(R.id.tv_send_to);
					vh2.ivImage = (ImageView) convertView
							.findViewById(R.id.iv_image);
					vh2.tvSendAgain = (TextView) convertView
							.findViewById(R.id.tv_send_again);

					convertView.setTag(R.id.vh2, vh2);
				} else if (type == TYPE_AUDIO) {
					convertView = View.inflate(context,
							R.layout.item_mass_send_history_audio, null);
					vh3 = new ViewHolder3();
					vh3.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					vh3.tvSendto = (TextView) convertView
							.findViewById(R.id.tv_send_to);
					vh3.rlAudio = (RelativeLayout) convertView
							.findViewById(R.id.rl_audio_module);
					vh3.tvSendAgain = (TextView) convertView
							.findViewById(R.id.tv_send_again);

					vh3.ivStartPlay = (ImageView) convertView
							.findViewById(R.id.iv_start_play);
					vh3.ivLoading = (RotatableImageView) convertView
							.findViewById(R.id.iv_loading);
					vh3.ivPlaying = (AudioPlayingImageView) convertView
							.findViewById(R.id.iv_audio_playing);
					vh3.tvDuration = (TextView) convertView
							.findViewById(R.id.tv_audio_durantion);

					convertView.setTag(R.id.vh3, vh3);
				}

			} else {

				if (type == TYPE_TEXT) {
					vh1 = (ViewHolder1) convertView.getTag(R.id.vh1);
				} else if (type == TYPE_PIC) {
					vh2 = (ViewHolder2) convertView.getTag(R.id.vh2);
				} else if (type == TYPE_AUDIO) {
					vh3 = (ViewHolder3) convertView.getTag(R.id.vh3);
				}
			}

			MassSendHistory history = (MassSendHistory) baseModelList
					.get(position);

			if (type == TYPE_TEXT) {
				vh1.tvTime.setText(DatetimeUtil.convertDateTime(history
						.getCtime()));
				vh1.tvSendto.setText(history.genSendToString());
				vh1.tvContent.setText(history.getContent());

				// Each clickable view carries its record under R.id.cli1, so the shared listeners
				// know which record was tapped.
				vh1.tvSendAgain.setTag(R.id.cli1, history);
				vh1.tvSendAgain.setOnClickListener(sendAgainClickLis);
			} else if (type == TYPE_PIC) {
				vh2.tvTime.setText(DatetimeUtil.convertDateTime(history
				.getCtime()));
				vh2.tvSendto.setText(history.genSendToString());
				// Only the first picture is shown in the row; default_attach_image is passed for
				// both of the loader's placeholder arguments.
				LoadImageUtil.loadImage(context, history.getAttachPicList()
				.get(0).getPicUrl(),
				R.drawable.default_attach_image,
				R.drawable.default_attach_image, vh2.ivImage);

				vh2.ivImage.setTag(R.id.cli1, history);
				vh2.ivImage.setOnClickListener(attachPicListener);

				vh2.tvSendAgain.setTag(R.id.cli1, history);
				vh2.tvSendAgain.setOnClickListener(sendAgainClickLis);
			} else if (type == TYPE_AUDIO) {
				vh3.tvTime.setText(DatetimeUtil.convertDateTime(history
						.getCtime()));
				vh3.tvSendto.setText(history.genSendToString());

				vh3.tvSendAgain.setTag(R.id.cli1, history);
				vh3.tvSendAgain.setOnClickListener(sendAgainClickLis);

				vh3.rlAudio.setTag(R.id.cli1, history);
				vh3.rlAudio.setOnClickListener(audioClickList);

				ZYAudio audio = history.getAudio();
				// Duration followed by a double-quote mark, e.g. a duration of 12 shows as 12".
				vh3.tvDuration.setText(audio.getDuration() + "\"");

				// IDLE shows only the start icon, PLAYING only the playing animation, LOADING only
				// the spinning loader. Any other status leaves the indicators as the recycled view
				// had them.
				if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
					vh3.ivStartPlay.setVisibility(View.VISIBLE);
					vh3.ivPlaying.hide();
					vh3.ivLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
					vh3.ivStartPlay.setVisibility(View.GONE);
					vh3.ivPlaying.show();
					vh3.ivLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
					vh3.ivStartPlay.setVisibility(View.GONE);
					vh3.ivPlaying.hide();
					vh3.ivLoading.showStartAnim();
				}

			}

			return convertView;
		}

		/**
		 * Passes the tapped record's audio to the player together with the activity's status
		 * listener, which then refreshes the rows.
		 */
		View.OnClickListener audioClickList = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MassSendHistory history = (MassSendHistory) v
						.getTag(R.id.cli1);
				ZYAudio audio = history.getAudio();
				ZYAudioPlayer.getInstance().manageAudio(audio,
						audioStatusChangeLis);

			}
		};

		private class ViewHolder1 {
			TextView tvTime;
			TextView tvSendto;
			TextView tvContent;
			TextView tvSendAgain;
		}

		private class ViewHolder2 {

			TextView tvTime;
			TextView tvSendto;
			ImageView ivImage;
			TextView tvSendAgain;
		}

		private class ViewHolder3 {

			TextView tvTime;
			TextView tvSendto;
			RelativeLayout rlAudio;
			TextView tvSendAgain;

			ImageView ivStartPlay;
			RotatableImageView ivLoading;
			AudioPlayingImageView ivPlaying;

			TextView tvDuration;

		}

		View.OnClickListener attachPicListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MassSendHistory history = (MassSendHistory) v
						.getTag(R.id.cli1);
				Intent i = new Intent(HistoryAdapter.this.context, ImageBrowserActivity.class);
				// Opens the browser at the first picture and passes the whole picture list.
				i.putExtra("index", 0);
				i.putExtra("pics",
						(ArrayList<AttachPic>) history.getAttachPicList());

				((Activity) (HistoryAdapter.this.context)).startActivity(i);

			}
		};

	}

	/**
	 * Delivered on the main thread, so the list can be changed directly. The new record is
	 * appended and scrolled into view.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onPostCreateOneMassSendEvent(OnPostCreateOneMassSendEvent event) {
		historyList.add(event.getHistory());
		adapter.notifyDataSetChanged();
		
		lv.setSelection(historyList.size() - 1);
	}

	/**
	 * Opts this activity into event-bus registration, which onPostCreateOneMassSendEvent depends
	 * on.
	 */
	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
}
