/*
 * Abstract ListView adapter backed by a list of BaseModel. Count and item come straight from that
 * list, and the position is used as the id. Subclasses get the context, an optional fragment and a
 * loading view from whichever host built them.
 */
package com.talnetec.immc.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.fragment.BaseFragment;

import java.util.List;

/**
 * 继承BaseAdapter，封装基本操作
 */
public abstract class ZYAdapter extends BaseAdapter {
    /**
     * String resource ids serve as unique keys for View.setTag(int, Object), which requires
     * resource ids as keys.
     */
    public static final int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;
    public static final int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;

    protected List<BaseModel> baseModelList;
    protected Context context;
    protected BaseFragment baseFragment;

    public ZYAdapter(List<BaseModel> baseModels, Context context) {
        this.baseModelList = baseModels;
        this.context = context;
        // init runs inside the superclass constructor, before subclass field initializers, so an
        // override must not rely on subclass fields.
        init();
    }

    public ZYAdapter(List<BaseModel> baseModels, BaseFragment baseFragment){
        this.baseModelList = baseModels;
        this.baseFragment = baseFragment;
        // getActivity returns null if the fragment is not yet attached.
        this.context = baseFragment.getActivity();
        init();
    }

    protected void init() {}

    @Override
    public int getCount() {
        return baseModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return baseModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得列表中的model集合
     * @return
     */
    public List<BaseModel> getBaseModelList() {
        return baseModelList;
    }

    /**
     * 设置列表中的model集合
     * @param baseModelList
     */
    public void setBaseModelList(List<BaseModel> baseModelList) {
        // Replaces the list without notifying the view, so callers must call notifyDataSetChanged.
        this.baseModelList = baseModelList;
    }

    protected SimpleLoadingView getSimpleLoadingView(){
        // Without a fragment, context must be a BaseActivity, or the cast throws
        // ClassCastException.
        if(baseFragment != null)
            return baseFragment.getWaitView();
        else
            return ((BaseActivity)context).getSimpleLoadingView();
    }
}
