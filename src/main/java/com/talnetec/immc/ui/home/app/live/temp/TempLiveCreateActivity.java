/*
 * Screen that either creates a new live broadcast or edits an existing one, depending on whether a
 * LiveVideoInfo arrives in the intent. init fills the form from that info, or from an image file
 * passed in, and seeds one shared Calendar with the current time. The date and time pickers write
 * into that Calendar and into the two text fields. Tapping the icon starts a single-image
 * selection whose result comes back through the event bus and replaces the local icon file. Submit
 * checks the title, then a background task uploads the icon when needed and calls create or
 * update; a successful create opens the recording screen.
 */
package com.talnetec.immc.ui.home.app.live.temp;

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
import com.talnetec.immc.api.biz.TempLiveBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.live.LiveVideoRecordActivity;
import com.talnetec.immc.ui.home.app.model.LiveVideoInfo;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TempLiveCreateActivity extends BaseHeaderActivity {

    /**
     * Uses colons as the date separator, so the date shows as year:month:day with two-digit month
     * and day.
     */
    private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy:MM:dd");
    /**
     * "HH" is the 24-hour clock, so 14:30 shows as 14:30:00, matching the HOUR_OF_DAY the
     * picker sets.
     */
    private SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss");

    private ImageView ivIcon;
    private TextView tvSubmit;
    private EditText edtLiveTitle, edtLiveDesc, edtLiveStartDate, edtLiveStartTime;
    /**
     * Holds the chosen start moment. Both pickers take their initial values from it and write back
     * into it, so a date choice keeps the time already chosen, and a time choice keeps the date.
     */
    private Calendar calendar;
    /**
     * Id returned when image selection starts; it is compared with each selection event so only
     * this screen's own request updates the icon.
     */
    private long requesterId;

    /**
     * Local icon image to upload. In create mode it comes from the intent; in edit mode it stays
     * null until the user picks a new image, and updateLive uses that null to decide whether to
     * upload.
     */
    private File iconLocalFile;

    /**
     * Live being edited, or null in create mode; this choice sets the header text, the form
     * contents and the submit action.
     */
    private LiveVideoInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_create_temp);
        info = (LiveVideoInfo) getIntent().getSerializableExtra("live_video_info");
        setHeaderCenterTextRes(info == null ? R.string.create_live :
                R.string.edit_live);

        init();
    }

    private void init() {
        // Gives the icon container full width and a height of the screen width minus twice the
        // double margin, e.g. 1080 - 2 * 32 = 1016 px on a 1080 px screen with a 32 px margin.
        findViewById(R.id.rl_icon_container).setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, App.getScreenWidth() -
                getResources().getDimensionPixelSize(R.dimen.double_common_margin) * 2));
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvSubmit = (TextView) findViewById(R.id.tv_create);
        edtLiveTitle = (EditText) findViewById(R.id.edt_live_title);
        edtLiveDesc = (EditText) findViewById(R.id.edt_live_desc);
        edtLiveStartDate = (EditText) findViewById(R.id.edt_live_start_date);
        edtLiveStartTime = (EditText) findViewById(R.id.edt_live_start_time);
        // Edit mode shows the existing thumbnail and title; the description field is left as laid
        // out.
        if (info != null) {
            LoadImageUtil.loadImage(this, info.getThumbImageUrl(),
                    R.drawable.icon_create_group, R.drawable.icon_create_group,
                    ivIcon, false, false);
            edtLiveTitle.setText(info.getTitle());
            tvSubmit.setText(R.string.submit);
        } else {
            // Create mode requires the caller to pass the picked image under "file";
            // getAbsolutePath below needs it to be non-null.
            iconLocalFile = (File) getIntent().getSerializableExtra("file");
            LoadImageUtil.loadImage(
                    this, LoadImageUtil.PREFIX_FILE + iconLocalFile.getAbsolutePath(),
                    R.drawable.icon_create_group, R.drawable.icon_create_group, ivIcon,
                    false, false
            );
            tvSubmit.setText(R.string.create_live);
        }
        Date date = new Date(System.currentTimeMillis());
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Seconds are zeroed because the pickers set only hours and minutes, so the time reads
        // with :00 seconds.
        calendar.set(Calendar.SECOND, 0);
        edtLiveStartDate.setText(sfDate.format(calendar.getTime()));
        edtLiveStartTime.setText(sfTime.format(calendar.getTime()));

        // The activity itself handles these clicks and dispatches them by view id in onClick.
        ivIcon.setOnClickListener(this);
        edtLiveStartDate.setOnClickListener(this);
        edtLiveStartTime.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_icon: {
                SoftInputUtil.hideSoftKeyboard(edtLiveTitle);
                // Keeps the request id so onSelectImageMultipleResultEvent accepts only the result
                // of this request.
                requesterId = SelectImageUtil.selectImageSingle(this, true);
                break;
            }
            case R.id.edt_live_start_date: {
                setLiveStartDate();
                break;
            }
            case R.id.edt_live_start_time: {
                setLiveStartTime();
                break;
            }
            case R.id.tv_create: {
                SoftInputUtil.hideSoftKeyboard(edtLiveTitle);
                // A null info means a new live is created; otherwise the live being edited is
                // updated.
                if (info == null)
                    createLive();
                else updateLive();
                break;
            }
        }
    }


    private void setLiveStartDate() {
        // The dialog opens on the calendar's current date; confirming changes only year, month and
        // day.
        DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without
                // adjustment.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                edtLiveStartDate.setText(sfDate.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));

        d.show();
    }

    private void setLiveStartTime() {
        TimePickerDialog d = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                edtLiveStartTime.setText(sfTime.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        d.show();
    }


    /**
     * Returns true only when the trimmed title has five or more characters. An empty title and a
     * short one each show their own prompt; e.g. "  abcd " trims to 4 characters and fails.
     */
    private boolean checkForm() {
        boolean result = false;
        String title = edtLiveTitle.getText().toString().trim();
        if (StringUtil.isEmpty(title)) {
            App.Logger.t(this, R.string.live_title_none_prompt);
        } else if (title.length() < 5) {
            App.Logger.t(this, R.string.live_title_word_less_then_five_prompt);
        } else result = true;

        return result;
    }

    private void createLive() {
        if (!checkForm())
            return;
        // Runs the network calls off the main thread while the simple loading view is shown;
        // onExecuteSucceeded gets the returned LiveVideoInfo.
        new BizDataAsyncTask<LiveVideoInfo>(getSimpleLoadingView()) {

            @Override
            protected LiveVideoInfo doExecute() throws ZYException, BizFailure {
                // The upload has to finish first, because the string it returns is the icon
                // argument passed to createLive.
                String iconJson = TempLiveBiz.uploadPic(iconLocalFile);
                return TempLiveBiz.createLive(edtLiveTitle.getText().toString(), iconJson);
            }

            @Override
            protected void onExecuteSucceeded(LiveVideoInfo result) {
                App.Logger.t(TempLiveCreateActivity.this, R.string.create_live_success);
                // Passes the created live under the same live_video_info key this screen reads in
                // edit mode. finish() takes the form off the back stack.
                Intent i = new Intent(TempLiveCreateActivity.this, LiveVideoRecordActivity.class);
                i.putExtra("live_video_info", result);
                startActivity(i);
                finish();
            }
        }.execute();
    }

    private void updateLive() {
        if (!checkForm())
            return;
        new BizDataAsyncTask<LiveVideoInfo>(getSimpleLoadingView()) {

            @Override
            protected LiveVideoInfo doExecute() throws ZYException, BizFailure {
                String iconJson;
                // Without a newly picked image, the existing thumbnail URL is sent in place of an
                // upload result.
                if (iconLocalFile == null) {
                    iconJson = info.getThumbImageUrl();
                } else iconJson = TempLiveBiz.uploadPic(iconLocalFile);
                return TempLiveBiz.updateLive(info.getId(), edtLiveTitle.getText()
                        .toString(), iconJson);
            }

            @Override
            protected void onExecuteSucceeded(LiveVideoInfo result) {
                App.Logger.t(TempLiveCreateActivity.this, R.string.create_live_success);
                finish();
            }
        }.execute();
    }


    /**
     * 更新 头像信息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageSingleEvent event) {
        // Events from other selection requests carry a different id and are ignored. A match sets
        // iconLocalFile, so the next update uploads it.
        if (requesterId == event.getRequesterId()) {
            iconLocalFile = new File(event.getImage().getRealPath());
            LoadImageUtil.loadImage(this, event.getImage().getDisplayPath(),
                    R.drawable.icon_create_group, R.drawable.icon_create_group, ivIcon,
                    false, false
            );
        }
    }


    @Override
    protected boolean needRegisterEventBus() {
        // Registration lets the selected-image events reach the @Subscribe method on the main
        // thread.
        return true;
    }
}
