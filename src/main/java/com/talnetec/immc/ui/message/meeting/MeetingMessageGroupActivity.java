/*
 * Lists the user's meeting message groups. loadCache reads them from MeetingDao on a background
 * task, sorts them and binds them to a MessageGroupAdapter over a list the activity holds.
 * Event-bus handlers on the main thread then edit that same list and redraw it, so meeting changes
 * appear without a reload.
 */
package com.talnetec.immc.ui.message.meeting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.local.data.MeetingDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.MessageGroupAdapter;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeetingMessageGroupActivity extends BaseHeaderActivity {
	private MessageGroupAdapter adapter;
	private ListView lv;
	private List<BaseModel> allBaseMessageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meeting_message_group);

		setHeaderCenterTextRes(R.string.app_meeting);

		lv = (ListView) findViewById(R.id.lv);

		// The empty view is added to the ListView's parent because setEmptyView only toggles its
		// visibility, so it must already be in the view hierarchy to show.
		TextView emptyView = (TextView) View.inflate(this, R.layout.message_group_list_empty_view, null);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(R.string.no_meeting_message_current);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv.getParent()).addView(emptyView);
		lv.setEmptyView(emptyView);

		allBaseMessageList = new ArrayList<>();
		loadCache();
	}

	private void loadCache() {
		new EasyLocalTask<Void, List<MessageGroup>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				getSimpleLoadingView().show();
			}

			@Override
			protected void onPostExecute(List<MessageGroup> result) {
				super.onPostExecute(result);
				getSimpleLoadingView().hide();
				// The adapter wraps allBaseMessageList itself, so later edits to that list appear
				// after notifyDataSetChanged.
				allBaseMessageList.addAll(result);
				adapter = new MessageGroupAdapter(allBaseMessageList, MeetingMessageGroupActivity.this);
				lv.setAdapter(adapter);
			}

			@Override
			protected List<MessageGroup> doInBackground(Void... params) {
				List<MessageGroup> bms = MeetingDao.getInstance().getServings();
				Collections.sort(bms);
				return bms;
			}
		}.execute();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onCachedMessageDraftEvent(OnCachedMessageDraftEvent event) {
		// Events that arrive before the cached load finishes are dropped, since no adapter exists
		// yet.
		if (adapter == null) {
			return;
		}
		adapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateMeetingAndMeetingMessageEvent(InsertOrUpdateMeetingAndMeetingMessageEvent event) {
		if (adapter == null) {
			return;
		}
		if (App.getCurrentUser() != null) {
			Meeting meeting = event.getMeeting();
			if (meeting != null) {
				// Matching relies on Meeting equality. A deleted meeting is removed, a new one
				// goes to the top without sorting, and an existing one is replaced before the list
				// is sorted again.
				if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_MEETING) {
					allBaseMessageList.remove(meeting);
				} else {
					int index = allBaseMessageList.indexOf(meeting);
					if (index == -1) {
						allBaseMessageList.add(0, meeting);
					} else {
						allBaseMessageList.set(index, meeting);
						Collections.sort(allBaseMessageList);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		// Returning true requests event-bus registration, which the two Subscribe handlers need in
		// order to receive events.
		return true;
	}
}
