/*
 * Shows one folder's contents as a layer in the cloud disk screens. The host sets the node id, the
 * token and the shared selection list before the fragment is added. onActivityCreated then builds
 * a list view and adapter from them. When the host is MyCloudFileActivity, its teacher id is also
 * passed on, so listings are fetched for that teacher.
 */
package com.talnetec.immc.ui.home.app.cloud_disk;

import android.os.Bundle;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.fragment.BaseFilterFragment;
import com.talnetec.immc.ui.home.app.cloud_disk.event.OnUpdatedSelectedCloudFileListEvent;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class CloudNodeFragment extends BaseFilterFragment {
    protected CloudNodeListView lv;
    protected CloudNodeAdapter adapter;
    protected long nodeId;
    protected String token;
    /**
     * The same list object the activity owns, so selection changes made here are seen by every
     * layer.
     */
    protected List<CloudNode> curSelectedCloudNodeList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }


    protected void init() {
        lv = (CloudNodeListView) findViewById(R.id.lv);
        lv.setNodeId(nodeId);
        lv.setToken(token);
        if (getActivity() instanceof MyCloudFileActivity)
            lv.setTeacherId(((MyCloudFileActivity)getActivity()).getTeacherId());
        adapter = new CloudNodeAdapter(new ArrayList<BaseModel>(), getActivity());
        adapter.setSelectedCloudNodeList(curSelectedCloudNodeList);
        adapter.setToken(token);
        lv.setAdapter(adapter);
    }


    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_cloud_node;
    }

    /**
     * Registration lets this fragment receive the selection-update event handled below.
     */
    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    public void setCurSelectedCloudNodeList(List<CloudNode> curSelectedCloudNodeList) {
        this.curSelectedCloudNodeList = curSelectedCloudNodeList;
    }

    /**
     * Redraws the rows so their selection marks are rebuilt from the shared list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdatedSelectedCloudFileListEvent(OnUpdatedSelectedCloudFileListEvent event) {
        adapter.notifyDataSetChanged();
    }
}
