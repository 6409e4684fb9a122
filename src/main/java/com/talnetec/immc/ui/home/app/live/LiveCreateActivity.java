/*
 * A form that creates or edits a live room. With a "live_video_info" extra it is in edit mode: the
 * title and thumbnail are prefilled and submit calls updateLive. Without that extra it is in
 * create mode: the initial icon comes from the "file" extra, and submit uploads it, creates the
 * room and opens LiveVideoRecordActivity1. Tapping the icon starts image selection, and the chosen
 * image returns as an EventBus event matched against requesterId. The date and time pickers keep
 * one shared Calendar and the two text fields in sync.
 */
package com.talnetec.immc.ui.home.app.live;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.LiveBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.LiveRoom;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.model.LiveVideoInfo;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LiveCreateActivity extends BaseHeaderActivity {
	
	private ImageView ivIcon;
	private EditText edtLiveTitle;
	private EditText edtLiveDesc;
	private EditText edtLiveStartDate;
	private EditText edtLiveStartTime;
	private TextView tvSubmit;
	/**
	 * Holds the chosen start date and time. Both pickers read from and write to this one Calendar.
	 */
	private Calendar calendar;
	/**
	 * Both patterns are display-only; HH is the 24-hour field, so a start time of 14:30 shows as
	 * 14:30:00.
	 */
	private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy:MM:dd");
	private SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Set from the intent in create mode. In edit mode it stays null until the user picks an
	 * image.
	 */
	private File iconLocalFile;
	/**
	 * The id returned by selectImageSingle, used to ignore image events meant for other
	 * requesters.
	 */
	private long requesterId;
	private File curCameraImage;
	private LiveVideoInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_create);
		
		info = (LiveVideoInfo) getIntent().getSerializableExtra("live_video_info");
		setHeaderCenterTextRes(info == null ? R.string.create_live : R.string.edit_live);
		init();
	}

	private void init() {
		// The icon area's height is the screen width minus twice double_common_margin. For
		// example, a 1080 px width and a 32 px margin give 1016 px.
		findViewById(R.id.rl_icon_container).setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						App.getScreenWidth()
								- getResources().getDimensionPixelSize(
										R.dimen.double_common_margin)
								* 2));
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		tvSubmit = (TextView) findViewById(R.id.tv_create);
		edtLiveTitle = (EditText) findViewById(R.id.edt_live_title);
		edtLiveDesc = (EditText) findViewById(R.id.edt_live_desc);
		edtLiveStartDate = (EditText) findViewById(R.id.edt_live_start_date);
		edtLiveStartTime = (EditText) findViewById(R.id.edt_live_start_time);
		
		if (info != null) {
			LoadImageUtil.loadImage(this, info.getThumbImageUrl(),
					R.drawable.icon_create_group, R.drawable.icon_create_group,
					ivIcon, false, false);
			edtLiveTitle.setText(info.getTitle());
			tvSubmit.setText(R.string.submit);
		} else {
			// Create mode requires the "file" extra. If it is absent, getAbsolutePath throws a
			// NullPointerException.
			iconLocalFile = (File) getIntent().getSerializableExtra("file");
			LoadImageUtil.loadImage(
					this,
					LoadImageUtil.PREFIX_FILE + iconLocalFile.getAbsolutePath(),
					R.drawable.icon_create_group, R.drawable.icon_create_group,
					ivIcon, false, false);
			tvSubmit.setText(R.string.create_live);
		}
		
		Date date = new Date(System.currentTimeMillis());
		calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Seconds are zeroed so the initial time field shows ":00", for example 09:41:00.
		calendar.set(Calendar.SECOND, 0);
		edtLiveStartDate.setText(sfDate.format(calendar.getTime()));
		edtLiveStartTime.setText(sfTime.format(calendar.getTime()));

		ivIcon.setOnClickListener(this);
		edtLiveStartDate.setOnClickListener(this);
		edtLiveStartTime.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_icon:
			SoftInputUtil.hideSoftKeyboard(edtLiveTitle);
			// Selection runs elsewhere, and its result returns through
			// onSelectImageMultipleResultEvent.
			requesterId = SelectImageUtil.selectImageSingle(this, true);
			break;
		case R.id.edt_live_start_date:
			setLiveStartDate();
			break;
		case R.id.edt_live_start_time:
			setLiveStartTime();
			break;
		case R.id.tv_create:
			SoftInputUtil.hideSoftKeyboard(edtLiveTitle);		
			if (info == null) {
				createLive();
			} else {
				updateLive();
			}
			break;
		default:
			break;
		}
	}

	private void setLiveStartDate() {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view,
							int year, int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						// DatePicker months are zero-based like Calendar.MONTH, so they pass
						// through unchanged; March arrives as 2.
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						edtLiveStartDate.setText(sfDate.format(calendar
								.getTime()));
					};
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void setLiveStartTime() {
		TimePickerDialog dialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view,
							int hourOfDay, int minute) {
						// The picker is built in 24-hour mode, matching the HH pattern, so 2 pm is
						// stored and shown as 14.
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						edtLiveStartTime.setText(sfTime.format(calendar
								.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar
						.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/**
	 * 检查表单合法性
	 */
	private boolean checkForm() {
		// The checks run on trimmed text: empty fails first, then fewer than 5 characters. For
		// example, "  abcd " trims to 4 characters and is rejected. The submitted title is the
		// untrimmed text.
		String title = edtLiveTitle.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			App.Logger.t(this, R.string.live_title_none_prompt);
			return false;
		}
		if (title.length() < 5) {
			App.Logger.t(this, R.string.live_title_word_less_then_five_prompt);
			return false;
		}
		return true;
	}

	/**
	 * 创建直播间
	 */
	private void createLive() {
		// validate the form
		boolean isValid = checkForm();
		if (!isValid)
			return;

		// biz
		new BizDataAsyncTask<LiveRoom>(getSimpleLoadingView()) {
			protected LiveRoom doExecute() throws ZYException, BizFailure {
				// The upload runs first, and its returned string is sent as the icon. If the
				// upload throws, createLive is never called.
				String iconJson = LiveBiz.uploadPic(iconLocalFile);

				return LiveBiz.createLive(
						edtLiveTitle.getText().toString(), iconJson);
			};

			protected void onExecuteSucceeded(LiveRoom result) {
				App.Logger.t(LiveCreateActivity.this,
						R.string.create_live_success);

				// The created room is handed to the recording screen, and this form finishes so
				// Back does not return to it.
				Intent i = new Intent(LiveCreateActivity.this,
						LiveVideoRecordActivity1.class);
				i.putExtra("live_room", result);
				startActivity(i);

				finish();
			};
		}.execute();
	}

	private void updateLive() {
		boolean isValid = checkForm();
		if (!isValid) {
			return;
		}
		new BizDataAsyncTask<LiveRoom>(getSimpleLoadingView()) {
			protected LiveRoom doExecute() throws ZYException, BizFailure {
				String iconJson;
				// iconLocalFile is null in edit mode until a new image is picked, so the existing
				// thumbnail URL is sent back unchanged.
				if (iconLocalFile == null) { // 用网络图片
					iconJson = info.getThumbImageUrl();
				} else {
					iconJson = LiveBiz.uploadPic(iconLocalFile);
				}

				// Edits keep the room id from the LiveVideoInfo passed in, and send only the title
				// and icon.
				return LiveBiz.updateLive(info.getId(), edtLiveTitle.getText()
						.toString(), iconJson);
			};

			protected void onExecuteSucceeded(LiveRoom result) {
				// Shows the same success message as create, then closes the form.
				App.Logger.t(LiveCreateActivity.this,
						R.string.create_live_success);
				finish();
			};
		}.execute();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageMultipleResultEvent(OnSelectImageSingleEvent event) {
		// Shows the selected image and makes it the icon that create or edit uploads.
		if (requesterId == event.getRequesterId()) {
			// The real path is kept for the later upload, and the display path is used only to
			// show the preview.
			iconLocalFile = new File(event.getImage().getRealPath());
			LoadImageUtil.loadImage(this, event.getImage().getDisplayPath(),
					R.drawable.icon_create_group, R.drawable.icon_create_group,
					ivIcon, false, false);
		}
	}

	@Override
	protected boolean needRegisterEventBus() {
		// The @Subscribe handler above depends on this activity being registered with EventBus,
		// which this flag requests.
		return true;
	}
}
