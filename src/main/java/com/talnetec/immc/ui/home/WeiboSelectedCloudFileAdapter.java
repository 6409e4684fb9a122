/*
 * Shows the cloud files picked for a new post, each with an icon chosen from its file name, its
 * name and a delete button. Tapping delete looks up the row's CloudNode from the button's tag and
 * passes it to OnCloudFileItemClickListener. The adapter itself removes nothing, so any removal
 * and refresh is left to that listener. The adapter reads the caller's list directly, so getCount
 * and getView reflect whatever that list holds.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.FileUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;

import java.util.List;

/**
 * 发布微博中选择的云盘文件适配器
 */
public class WeiboSelectedCloudFileAdapter extends BaseAdapter {
    private Context context;
    private List<CloudNode> cloudNodes;
    private OnCloudFileItemClickListener onCloudFileItemClickListener;

    public WeiboSelectedCloudFileAdapter(Context context,
                                         List<CloudNode> cloudNodes) {
        this.context = context;
        // Keeps the caller's list reference, so changes to that list show once the adapter is
        // notified.
        this.cloudNodes = cloudNodes;
    }

    public void setOnCloudFileItemClickListener(OnCloudFileItemClickListener onCloudFileItemClickListener) {
        this.onCloudFileItemClickListener = onCloudFileItemClickListener;
    }

    @Override
    public int getCount() {
        return cloudNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return cloudNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_create_weibo_chosen_cloud_file, null);
            vh = new ViewHolder(convertView);
            // The holder is kept on the row view under a key so a reused row skips the
            // findViewById lookups.
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        CloudNode cloudFile = cloudNodes.get(position);
        // The icon resource is chosen from the file name alone, through FileUtil.
        vh.ivCloudFileIcon.setImageResource(FileUtil.getFileTypeIcon(cloudFile.getName()));
        vh.tvCloudFileName.setText(cloudFile.getName());
        // Rewritten on every bind because a recycled row may now show another file; a single
        // shared listener serves all rows.
        vh.ivDeleteCloudFile.setTag(R.string.convertview_clicklistener_tag, cloudFile);
        vh.ivDeleteCloudFile.setOnClickListener(click);

        return convertView;
    }

    class ViewHolder {
        ImageView ivCloudFileIcon;
        TextView tvCloudFileName;
        ImageView ivDeleteCloudFile;

        public ViewHolder(View itemView) {
            ivCloudFileIcon = (ImageView) itemView.findViewById(R.id.iv_cloud_file_icon);
            tvCloudFileName = (TextView) itemView.findViewById(R.id.tv_cloud_file_name);
            ivDeleteCloudFile = (ImageView) itemView.findViewById(R.id.iv_delete_cloud_file);
        }
    }

    /**
     * Shared by every delete button; it calls the listener field with no null check, so
     * setOnCloudFileItemClickListener must be called before any delete can be tapped.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloudNode cloudFile = (CloudNode) v.getTag(R.string.convertview_clicklistener_tag);
            onCloudFileItemClickListener.onCloudFileClick(cloudFile);
        }
    };

    public interface OnCloudFileItemClickListener {
        void onCloudFileClick(CloudNode cloudFile);
    }
}
