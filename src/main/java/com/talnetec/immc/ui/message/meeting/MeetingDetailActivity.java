/*
 * Shows one meeting, received as the serializable "meeting" extra, and lets the user toggle a
 * per-meeting notification setting. onCreate sets the layout and title, reads the extra, then init
 * fills the logo, creator row, name, remark, time and address. The switch starts from the value
 * AppLocalCache stores for the meeting id; each change writes it back and posts an
 * OnCachedMessageDraftEvent on the default EventBus.
 */
package com.talnetec.immc.ui.message.meeting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.SwitchButton;

import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.util.CommonOperation;

import de.greenrobot.event.EventBus;

/**
 * 功能描述：会议详情界面
 */
public class MeetingDetailActivity extends BaseHeaderActivity {
    /**
     * Assigned in onCreate before init runs; init dereferences it without a null check, so the
     * activity needs the "meeting" extra.
     */
    private Meeting serving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        setHeaderCenterTextRes(R.string.meeting_detail);
        // Must come before init, which reads every field from serving.
        serving = (Meeting) getIntent().getSerializableExtra("meeting");
        init();
        setServingData();
    }

    @SuppressLint("SimpleDateFormat")
    private final void init() {
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_serving_detail_logo);
        // The default drawable serves as both the placeholder and the image shown if loading
        // fails.
        LoadImageUtil.loadImage(
                this,

                serving.getLogo(),
                R.drawable.default_serving_logo,
                R.drawable.default_serving_logo,
                ivLogo
        );
        LinearLayout llCreator = (LinearLayout) findViewById(R.id.ll_creator);
        // The creator row is shown only when a creator name exists; tapping it opens the user info
        // for getCreatorId.
        if (serving.getCreatorName() != null) {
            llCreator.setVisibility(View.VISIBLE);
            TextView tvCretorName = (TextView) findViewById(R.id.tv_creator);
            tvCretorName.setText(serving.getCreatorName());
            llCreator.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    CommonOperation.showUserInfo(serving.getCreatorId(), MeetingDetailActivity.this);
                }
            });
        } else {
            llCreator.setVisibility(View.GONE);
        }

        TextView tvServingName = (TextView) findViewById(R.id.tv_serving_detail_name);
        tvServingName.setText(serving.getName());
        TextView tvServingRemak = (TextView) findViewById(R.id.tv_serving_detail_content);
        tvServingRemak.setText(serving.getRemark());
        TextView tvBeginTime = (TextView) findViewById(R.id.tv_begin_time);
        tvBeginTime.setText(serving.getAtime());

        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setText(serving.getAddress());

        final SwitchButton swNoticeNewSm = (SwitchButton) findViewById(R.id.switch_new_pl_notice);
        // The stored state is applied before the listener is attached, so this setChecked does not
        // trigger a save or an event.
        boolean noticeSwitch = AppLocalCache.getMeetingIfNotify(serving.getId());
        swNoticeNewSm
                .setChecked(noticeSwitch);
        swNoticeNewSm
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The value is saved before the event is posted, so subscribers that read
                        // the cache see the new setting.
                        AppLocalCache.saveMeetingIfNotify(serving.getId(), isChecked);
                        EventBus.getDefault().post(
                                new OnCachedMessageDraftEvent());
                    }
                });

    }


    private final void setServingData() {

    }


}
