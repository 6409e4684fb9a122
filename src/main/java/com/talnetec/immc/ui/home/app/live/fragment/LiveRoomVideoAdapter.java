/*
 * Binds a live room's videos to list rows with a 16:9 cover, title, duration and play count, and
 * opens PlayVideoActivity with the video's URL and name when a row is tapped. Rows are reused
 * through a ViewHolder in one tag, while a second tag carries the bound LiveRoomVideo for the
 * shared click listener.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.live.model.LiveRoomVideo;

import java.util.List;

public class LiveRoomVideoAdapter extends ZYAdapter {
    /**
     * Cover height is screen width * 9 / 16 with integer division, so a 1080 px wide screen gives
     * 607 px. This one LayoutParams instance is built when the adapter is created and is given to
     * every cover.
     */
    private RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.getScreenWidth() * 9 / 16);

    public LiveRoomVideoAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_live_room_video_list, null);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            vh.tvPlayNum = (TextView) convertView.findViewById(R.id.tv_play_num);
            vh.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
            vh.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            // The params are applied only when a row is inflated; recycled rows keep the ones they
            // already have.
            vh.ivCover.setLayoutParams(rlp);
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        // Every item in the list must be a LiveRoomVideo, or this cast throws.
        LiveRoomVideo video = (LiveRoomVideo) baseModelList.get(position);
        vh.tvTitle.setText(video.getName());
        vh.tvDuration.setText(StringUtil.genTimeString(video.getDuration()));
        vh.tvPlayNum.setText(context.getString(R.string.play_times_format, video.getWatchCount()));
        // The same default icon is passed for both placeholder slots of the image load.
        LoadImageUtil.loadImage(context, video.getCover(), R.drawable.default_video_icon, R.drawable.default_video_icon, vh.ivCover);
        // The item tag is rewritten on each bind, so a recycled row opens the video it shows now.
        convertView.setTag(R.string.convertview_clicklistener_tag, video);
        convertView.setOnClickListener(clickLis);
        return convertView;
    }

    /**
     * getView sets this listener and the click tag on each row, so tapping a row opens the
     * video player.
     */
    private View.OnClickListener clickLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LiveRoomVideo video = (LiveRoomVideo) v.getTag(R.string.convertview_clicklistener_tag);
            Intent i = new Intent(context, PlayVideoActivity.class);
            // These extra keys are the ones PlayVideoActivity.init reads.
            i.putExtra("url", video.getUrl());
            i.putExtra("title", video.getName());
            context.startActivity(i);
        }
    };

    private class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvPlayNum;
        TextView tvDuration;
    }
}
