/*
 * Binds Meeting items from a shared list to recycled row views, and sends row taps to one of two
 * screens. getView inflates item_meeting only when no recycled view is given, caches its child
 * views in a Holder stored as the view's tag, then fills the logo, name, address, time and state
 * text from the Meeting at that position. A tap opens MeetingMessageActivity1 for a subscribed
 * meeting and MeetingDetailActivity otherwise, passing the Meeting under the "meeting" key.
 */
package com.talnetec.immc.ui.message.meeting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Meeting;

import java.util.List;

/**
 * 功能描述：会议的适配器
 */
public class MeetingAdapter extends ZYAdapter {

    /**
     * Same list instance given to the superclass; getView reads it directly, so whoever changes
     * the list must call notifyDataSetChanged for rows to update.
     */
    private List<BaseModel> baseModels;

    public MeetingAdapter(List<BaseModel> baseModels, Activity context) {
        super(baseModels, context);
        this.baseModels = baseModels;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means no row can be reused, so the child lookups run once here and
        // later binds read them from the tag.
        if (convertView == null) {
            convertView=View.inflate(context,R.layout.item_meeting,null);
            holder = new Holder();
            holder.ivServingLogo = (ImageView) convertView.findViewById(R.id.iv_serving_item_logo);
            holder.tvServingName = (TextView) convertView.findViewById(R.id.tv_serving_name);
            // The time text goes into the view with id tv_sub_count, and the address into
            // tv_org_name on the next line.
            holder.tvBeginEndTime = (TextView) convertView.findViewById(R.id.tv_sub_count);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_org_name);
            holder.tvFinished = (TextView) convertView.findViewById(R.id.tv_finished);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every element is cast to Meeting, so a different BaseModel subtype in the list throws
        // ClassCastException.
        final Meeting serving = (Meeting) (baseModels.get(position));
        // With an empty logo the loader is skipped and the default drawable is set directly; this
        // also clears an image left by a previous row, since rows are recycled.
        if (!StringUtil.isEmpty(serving.getLogo())) {
            LoadImageUtil.loadImage(
                    context,
                    serving.getLogo(),
                    R.drawable.default_serving_logo,
                    R.drawable.default_serving_logo,
                    holder.ivServingLogo
            );
        } else {
            holder.ivServingLogo.setImageResource(R.drawable.default_serving_logo);
        }
        holder.tvServingName.setText(serving.getName());

        holder.tvAddress.setText(serving.getAddress());
        holder.tvBeginEndTime.setText(serving.getAtime());

        holder.tvFinished.setText(serving.getStateStringRes());
        // The listener is replaced on every bind, so the captured serving always matches the row's
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (serving.isSubscribed()) {
                    Intent intent = new Intent(context, MeetingMessageActivity1.class);
                    // The "meeting" key must match what MeetingDetailActivity reads with
                    // getSerializableExtra.
                    intent.putExtra("meeting", serving);
                    ActivityUtil.startActivity(context, intent);
                } else {
                    Intent intent = new Intent(context, MeetingDetailActivity.class);
                    intent.putExtra("meeting", serving);
                    ActivityUtil.startActivity(context, intent);
                }
            }
        });

        return convertView;
    }

    private class Holder {
        ImageView ivServingLogo = null;
        TextView tvServingName = null;
        TextView tvBeginEndTime = null;
        TextView tvAddress = null;
        TextView tvFinished = null;
    }


}
