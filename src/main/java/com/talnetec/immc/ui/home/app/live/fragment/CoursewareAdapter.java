/*
 * Binds courseware items to list rows and opens the tapped item. getView reuses row views through
 * a ViewHolder kept in one view tag and puts the row's LiveRoomCourseware in a second tag. The
 * single shared click listener reads that second tag to know which item was tapped.
 */
package com.talnetec.immc.ui.home.app.live.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.live.model.LiveRoomCourseware;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

public class CoursewareAdapter extends ZYAdapter {

    public CoursewareAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_courseware_list, null);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            // Two distinct resource ids key the tags, so the holder and the bound item sit on the
            // same view without overwriting each other.
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        // Every item in the list must be a LiveRoomCourseware, or this cast throws.
        LiveRoomCourseware lrcw = (LiveRoomCourseware) baseModelList.get(position);
        vh.tvName.setText(lrcw.getName());
        vh.tvTime.setText(DatetimeUtil.convertDateTime(lrcw.getUploadTime()));
        vh.tvSize.setText(StringUtil.getFileSize(lrcw.getFileSize()));
        vh.ivIcon.setImageResource(lrcw.getFileTypeImageRes());
        // The item tag is rewritten on each bind, so a recycled row opens the item it shows now,
        // not the one it showed before.
        convertView.setTag(R.string.convertview_clicklistener_tag, lrcw);
        convertView.setOnClickListener(clickLis);
        return convertView;
    }

    /**
     * One listener instance serves every row and depends on getView having set the item tag first.
     */
    private View.OnClickListener clickLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LiveRoomCourseware lrcw = (LiveRoomCourseware) v.getTag(R.string.convertview_clicklistener_tag);
            CommonOperation.openCourseware(context, lrcw);
        }
    };

    private class ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvSize;
        ImageView ivIcon;
    }
}
