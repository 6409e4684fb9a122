/*
 * Each row is inflated or reused by getView, its two views are cached in a ViewHolder, and that
 * holder goes with the position to the subclass's setView.
 */
package com.talnetec.immc.ui.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;

import java.util.List;

/**
 * 适配器基类 - 用户信息中的内容列表（群组、组织、服务）：每一行是一个图标加一个名字，
 * 子类在 setView 中填入自己的数据
 */
public abstract class UserInfoContentAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Kept as the caller's own list, not copied, so changes show after notifyDataSetChanged; it
     * must not be null, as getCount reads its size.
     */
    protected List<BaseModel> listData;

    public UserInfoContentAdapter(Context context, List<BaseModel> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_user_info_content, null);
            vh = new ViewHolder();
            vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(vh);
        } else {
            // A reused row always carries the holder set in its tag when it was inflated.
            vh = (ViewHolder) convertView.getTag();
        }
        setView(vh, position);
        return convertView;
    }

    /**
     * 把第 position 项的数据填到这一行
     */
    protected abstract void setView(ViewHolder vh, int position);

    protected static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
