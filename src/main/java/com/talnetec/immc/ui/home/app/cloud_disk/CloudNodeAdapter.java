/*
 * Renders cloud disk entries, giving folders and files separate row layouts, and handles taps
 * according to the hosting activity. A folder tap pushes a new CloudNodeFragment for that folder's
 * id. In the chooser a file tap toggles the file in the shared selection list; when browsing, it
 * fetches a download key and opens the file. The selection list and token come from setters and
 * must be set before rows are bound or tapped.
 */
package com.talnetec.immc.ui.home.app.cloud_disk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

public class CloudNodeAdapter extends ZYAdapter {

    /**
     * These ids also serve as indexes for getViewTypeCount, so they must stay 0 and 1.
     */
    private static final int ITEM_TYPE_DIR = 0;
    private static final int ITEM_TYPE_FILE = 1;

    private List<CloudNode> selectedCloudNodeList;
    private String token;

    public CloudNodeAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }


    @Override
    public int getItemViewType(int position) {
        CloudNode node = (CloudNode) baseModelList.get(position);
        return node.isDir() ? ITEM_TYPE_DIR : ITEM_TYPE_FILE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is only handed back for the same type, so a reused convertView already
        // has the matching layout and a ViewHolder stored under its tag.
        int type = getItemViewType(position);
        ViewHolder vh;
        if (convertView == null) {
            switch (type) {
                case ITEM_TYPE_DIR:
                    convertView = View.inflate(context, R.layout.item_cloud_node_dir, null);
                    break;
                case ITEM_TYPE_FILE:
                    convertView = View.inflate(context, R.layout.item_cloud_node_file, null);
                    break;
            }
            vh = new ViewHolder(convertView);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        CloudNode node = (CloudNode) baseModelList.get(position);
        vh.tvName.setText(node.getName());
        vh.tvTime.setText(DatetimeUtil.convertDateTime(node.getCtime()));

        // Only file rows set the type icon and the selection mark; folder rows leave both as laid
        // out.
        switch (type) {
            case ITEM_TYPE_FILE:
                vh.ivIcon.setImageResource(FileUtil.getFileTypeIcon(node.getName()));
                if (context instanceof ChooseCloudFileActivity) {
                    vh.ivSelectedMark.setVisibility(View.VISIBLE);
                    // The check uses contains, so it relies on CloudNode equality; outside the
                    // chooser the mark is hidden.
                    vh.ivSelectedMark.setSelected(selectedCloudNodeList.contains(node));
                } else {
                    vh.ivSelectedMark.setVisibility(View.GONE);
                }
                break;
        }

        // The node is stored on the row so that the single shared listener can tell which entry
        // was tapped.
        convertView.setTag(R.string.convertview_clicklistener_tag, node);
        convertView.setOnClickListener(onClick);
        return convertView;
    }

    /**
     * One listener instance serves every row.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloudNode node = (CloudNode) v.getTag(R.string.convertview_clicklistener_tag);
            if (node.isDir()) {
                CloudNodeFragment fragment = new CloudNodeFragment();
                fragment.setNodeId(node.getId());
                if (context instanceof ChooseCloudFileActivity)
                    ((ChooseCloudFileActivity) context).showNextFragment(fragment);
                else if (context instanceof MyCloudFileActivity)
                    ((MyCloudFileActivity) context).showNextFragment(fragment);
            } else {
                if (context instanceof ChooseCloudFileActivity) {
                    int index = selectedCloudNodeList.indexOf(node);
                    if (index == -1) {
                        // Picks are capped at nine: with nine already selected, tapping a new file
                        // does nothing, while unselecting still works. Afterwards the rows redraw
                        // and the activity updates its OK count.
                        if (selectedCloudNodeList.size() == 9)
                            return;
                        selectedCloudNodeList.add(node);
                    } else
                        selectedCloudNodeList.remove(index);
                    notifyDataSetChanged();
                    ((ChooseCloudFileActivity) context).onUpdateSelectedNode();
                } else if (context instanceof MyCloudFileActivity) {
                    openFile(node);
                }

            }
        }
    };

    /**
     * Builds the file's download address from a fetched key, then opens the file on success. When
     * the host gives a non-zero teacher id, the key comes from TeachingBiz1 for that teacher;
     * otherwise FileBiz uses this adapter's token. The id is sent inside brackets, so id 42
     * becomes "[42]".
     */
    private void openFile(final CloudNode file) {
        new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                int teacherId = 0;
                if (context instanceof MyCloudFileActivity)
                    teacherId = ((MyCloudFileActivity)context).getTeacherId();
                if (teacherId != 0)
                    file.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
                            + "?sk=" + TeachingBiz1.getDownloadKey("[" + file.getId() + "]", teacherId));
                else
                    file.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
                            + "?sk=" + FileBiz.getDownloadKey(token, "[" + file.getId() + "]", teacherId));
                // onExecuteSucceeded does not read this Boolean result.
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Boolean result) {
                CommonOperation.openDocument(context, file.getUrl(), file.getName());

            }
        }.execute();
    }

    /**
     * Looks up the row's subviews once and stores itself under the viewholder tag so that getView
     * can reuse them.
     */
    private class ViewHolder {
        public ViewHolder(View convertView) {
            ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            ivSelectedMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
            convertView.setTag(R.string.convertview_viewholder_tag, this);
        }


        ImageView ivIcon;
        TextView tvName;
        TextView tvTime;
        TextView tvSize;
        ImageView ivSelectedMark;
    }

    public void setSelectedCloudNodeList(List<CloudNode> selectedCloudNodeList) {
        this.selectedCloudNodeList = selectedCloudNodeList;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
