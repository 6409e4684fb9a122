/*
 * Lists classrooms in one of two modes, all classrooms or the user's own, chosen by the intent
 * extra "key_boolean" and changed through a popup under the header title. A search box toggles one
 * button between search and cancel, and ClassroomListView does the loading using the key, app id
 * and mode. The list view reports finished searches back through OnSearchSuccessListener. The
 * activity owns the list given to ClassroomAdapter and replaces items in it when an update event
 * arrives.
 */
package com.talnetec.immc.ui.message.classroom;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;
import com.talnetec.immc.util.OnSearchSuccessListener;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class ClassroomListActivity extends BaseHeaderActivity implements
		OnSearchSuccessListener {

	private ClassroomListView lvServing;
	private List<BaseModel> servingModels;
	private ClassroomAdapter servingAdapter;
	private TextView tvSearch;
	private EditText edtSearch;
	private boolean isGetAllClassroom;
	/**
	 * True while the search box holds text, which makes the button run a search rather than
	 * cancel.
	 */
	private boolean isSerchMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classroom_list);
		// A missing extra defaults to the all-classrooms mode.
		isGetAllClassroom = getIntent().getBooleanExtra("key_boolean", true);
		setHeaderCenterTextRes(isGetAllClassroom ? R.string.all_classroom
				: R.string.my_classroom);
		Drawable dright = getResources().getDrawable(
				R.drawable.show_category_arrow_selector);
		// setCompoundDrawables draws nothing unless bounds are set, so the arrow is sized to its
		// minimum width and height.
		dright.setBounds(0, 0, dright.getMinimumWidth(),
				dright.getMinimumHeight());
		tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
		tvHeaderCenter.setOnClickListener(this);
		init();
	}

	private final void init() {
		lvServing = (ClassroomListView) findViewById(R.id.mlv_serving);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);

		lvServing.setGetAllServing(isGetAllClassroom);

		servingModels = new ArrayList<>();
		servingAdapter = new ClassroomAdapter(servingModels, this);
		// The adapter uses this activity's loading view rather than creating its own.
		servingAdapter.setSimpleLoadingView(getSimpleLoadingView());
		lvServing.setAdapter(servingAdapter);

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box turns the button into cancel; any text turns it into search.
				if (s.length() == 0) {
					tvSearch.setText(R.string.cancel);
					isSerchMode = false;
				} else {
					tvSearch.setText(R.string.search);
					isSerchMode = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A button hidden after a cancel comes back once the box regains focus.
				if (hasFocus && tvSearch.getVisibility() == View.GONE)
					tvSearch.setVisibility(View.VISIBLE);
			}
		});

		String appId = getIntent().getStringExtra("app_id");

		tvSearch.setOnClickListener(this);

		lvServing.setAppId(appId);
		lvServing.setOnSearchCanceledListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_center:
			showCategoryWindow(v);
			break;
		case R.id.tv_search:
			SoftInputUtil.hideSoftKeyboard(edtSearch);
			if (isSerchMode) {
				lvServing.setKey(edtSearch.getText().toString());
				lvServing.refreshNew();
			} else {
				// With no active key there is nothing to clear, so the button is hidden and focus
				// leaves the box; otherwise the key is cleared and the full list reloads.
				if (lvServing.getCurKey().equals("")) {
					tvSearch.setVisibility(View.GONE);
					lvServing.requestFocus();
				} else {
					lvServing.setKey("");
					lvServing.refreshNew();
				}
			}
			break;
		default:
			break;
		}
	}

	private void showCategoryWindow(View view) {
		List<ActionItem> itemList = new ArrayList<>();
		ActionItem item = new ActionItem(R.string.all_classroom);
		item.setSelected(isGetAllClassroom);
		itemList.add(item);
		ActionItem item1 = new ActionItem(R.string.my_classroom);
		item1.setSelected(!isGetAllClassroom);
		itemList.add(item1);
		CommonCategoryWindow categoryWindow = new CommonCategoryWindow(this,
				itemList) {
			@Override
			public void onActionItemClick(int position) {
				// Picking the mode already active returns without a reload; a real change breaks
				// out of the switch to update the title and refresh.
				switch (position) {
				case 0:
					if (!isGetAllClassroom) {
						isGetAllClassroom = true;
						break;
					} else {
						return;
					}
				case 1:
					if (isGetAllClassroom) {
						isGetAllClassroom = false;
						break;
					} else {
						return;
					}
				}
				setHeaderCenterTextRes(isGetAllClassroom ? R.string.all_classroom
						: R.string.my_classroom);
				lvServing.setGetAllServing(isGetAllClassroom);
				lvServing.refreshNew();
			}
		};
		categoryWindow.show(view);
	}

	@Override
	public void onSearchSuccess() {
		// After a search finishes with an empty key, which is the cancel case, the button is
		// hidden and the box is cleared.
		if (lvServing.getKey().equals("")) {
			tvSearch.setVisibility(View.GONE);
			edtSearch.setText("");
			lvServing.requestFocus();
		}
		isSerchMode = false;
		tvSearch.setText(R.string.cancel);
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	/** Classroom/serving message update event */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onInsertOrUpdateClassroomAndClassroomMessageEvent(
			InsertOrUpdateClassroomAndClassroomMessageEvent event) {
		Classroom classroomTemp = event.getClassroom();
		if (classroomTemp == null)
			return;

		// indexOf depends on Classroom.equals, and an event for a classroom not in the current
		// list is ignored.
		int index = servingModels.indexOf(classroomTemp);
		if (index != -1) {
			// The event's instance replaces the matching item so the row redraws with the newest
			// state.
			servingModels.set(index, classroomTemp);
			servingAdapter.notifyDataSetChanged();
		}
	}

}
