/*
 * Feeds a ListView with area names and handles taps on them. Each row shows its name, a "more"
 * arrow when areaMap holds a non-empty sub-list for it, and a mark when it equals
 * currentSelectedArea. The shared click listener reads the row's area from its tag and notifies
 * the OnAreaItemClickListener. For an area without sub-areas it marks that area and redraws;
 * otherwise it opens CityChooserActivity with the area and its sub-list and finishes the hosting
 * province chooser. Built with the two-argument constructor, areaMap stays null and every row is a
 * leaf, which is how the city list uses it.
 */
package com.talnetec.immc.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AreaItemAdapter extends BaseAdapter {
    /**
     * setTag(int, Object) needs keys that are app resource ids, so string ids serve as keys; the
     * two keys let one row view carry its holder and its current area name side by side.
     */
    public static final int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;
    public static final int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;

    private Context context;
    private List<String> areas;
    private OnAreaItemClickListener onAreaItemClickListener;
    private LinkedHashMap<String, ArrayList<String>> areaMap;
    private String currentSelectedArea;
    /**
     * One listener serves every row. It works only because getView rewrites the area tag each time
     * a row is bound, so a recycled view reports the area it now shows rather than the one it was
     * inflated for.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String area = (String) v.getTag(CONVERTVIEW_CLICKLISTENER_TAG);
            onAreaItemClickListener.clickAreaItem();
            // Leaf case, with no map or an empty sub-list: the choice stays on this screen, and
            // notifyDataSetChanged rebinds the rows so the mark moves to the new area.
            if (areaMap == null || areaMap.get(area).size() == 0) {
                currentSelectedArea = area;
                notifyDataSetChanged();
                return;
            }
            Intent intent = new Intent(context, CityChooserActivity.class);
            intent.putExtra("provice", area);
            intent.putStringArrayListExtra("cities", areaMap.get(area));
            context.startActivity(intent);
            ((ProvinceChooserActivity) context).finish();
            currentSelectedArea = "";
        }
    };

    public AreaItemAdapter(Context context, List<String> areaName) {
        this.context = context;
        this.areas = areaName;
    }

    public AreaItemAdapter(Context context, List<String> areaName, LinkedHashMap<String, ArrayList<String>> areaMap) {
        this.context = context;
        this.areas = areaName;
        this.areaMap = areaMap;
    }

    public void setOnAreaItemClickListener(OnAreaItemClickListener onAreaItemClickListener) {
        this.onAreaItemClickListener = onAreaItemClickListener;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public String getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder vh;
        // Standard recycling: a holder is built and cached only for freshly inflated rows, and
        // reused rows hand back their cached holder, so findViewById runs once per view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_area, null);
            vh = new ViewHoder(convertView);
            convertView.setTag(CONVERTVIEW_VIEWHOLDER_TAG, vh);
        } else {
            vh = (ViewHoder) convertView.getTag(CONVERTVIEW_VIEWHOLDER_TAG);
        }
        String area = areas.get(position);
        vh.tvAreaName.setText(area);
        // Same leaf test as the click listener, so the arrow appears exactly on rows that open a
        // sub-list when tapped.
        if (areaMap == null || areaMap.get(area).size() == 0) {
            vh.ivChooseAreaMore.setVisibility(View.GONE);
        } else {
            vh.ivChooseAreaMore.setVisibility(View.VISIBLE);
        }
        // Calling equals on area keeps this false while currentSelectedArea is null or has been
        // cleared to "".
        if (area.equals(currentSelectedArea)) {
            vh.ivSelectedMark.setVisibility(View.VISIBLE);
        } else {
            vh.ivSelectedMark.setVisibility(View.GONE);
        }
        convertView.setTag(CONVERTVIEW_CLICKLISTENER_TAG, area);
        convertView.setOnClickListener(click);
        return convertView;
    }

    public String getCurrentSelectedArea() {
        return currentSelectedArea;
    }

    public void setCurrentSelectedArea(String currentSelectedArea) {
        this.currentSelectedArea = currentSelectedArea;
    }

    class ViewHoder {
        TextView tvAreaName;
        ImageView ivChooseAreaMore;
        ImageView ivSelectedMark;

        public ViewHoder(View areaItem) {
            tvAreaName = (TextView) areaItem.findViewById(R.id.tv_choose_area_name);
            ivChooseAreaMore = (ImageView) areaItem.findViewById(R.id.iv_choose_area_more);
            ivSelectedMark = (ImageView) areaItem.findViewById(R.id.iv_selected_mark);
        }
    }

    public interface OnAreaItemClickListener {
        public void clickAreaItem();
    }

}
