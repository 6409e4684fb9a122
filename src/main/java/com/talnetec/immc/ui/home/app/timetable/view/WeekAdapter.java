/*
 * Feeds a RecyclerView with one row per week. Each row has a "第N周" label with the number enlarged,
 * a bitmap thumbnail drawn from that week's grid data, and a background that marks the selected
 * week ahead of the real current week. Selected and current weeks are compared against position +
 * 1, while the label uses the WeekCell's own week number. Row taps go to the listener set through
 * setOnItemClickListener, which must be set before any row is tapped.
 */
package com.talnetec.immc.ui.home.app.timetable.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.home.app.timetable.model.WeekCell;
import com.talnetec.immc.ui.home.app.timetable.util.WeekCellUtil;

import java.util.List;

public class WeekAdapter  extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder>  {

    private Context context;
    private List<WeekCell> weekcells;

    private int selectedWeek;//当前选中的周
    private int currentWeek;//真实的现在的周（用于标记）

    private  OnItemClickListener onItemClickListener;

    public  WeekAdapter(Context context,List<WeekCell> weekcells, int selectedWeek, int currentWeek){
        this.weekcells = weekcells;
        this.context = context;
        this.selectedWeek = selectedWeek;
        this.currentWeek = currentWeek;
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_timetable_weeks,viewGroup,false);
        WeekViewHolder wvh = new WeekViewHolder(v);
        return wvh;
    }

    @Override
    public void onBindViewHolder(final WeekViewHolder vh, final int position) {

        //设置textview
        int weekNum = position + 1;//资料中的周数
        // The label uses the WeekCell's week number, while the highlighting below uses position +
        // 1, so the two agree only if the list starts at week 1 and runs in order.
        String week = "第" + weekcells.get(position).getWeekNumber() + "周";
        SpannableString sStr = new SpannableString(week);
        // Enlarges only the digits to 20dp: for "第5周" (length 3) the span covers index 1 to 2, and
        // for "第12周" (length 4) it covers index 1 to 3.
        if (week.length() == 3) {
            sStr.setSpan(new AbsoluteSizeSpan(20,true), 1, 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sStr.setSpan(new AbsoluteSizeSpan(20,true), 1, 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        vh.tvName.setText(sStr);

        //设置图片
        int[][] data = weekcells.get(position).getWeekdatas();
        // A new bitmap is drawn on every bind from the week's two-dimensional data.
        Bitmap bitmap = WeekCellUtil.getSyllabusBitmap(context,data);
        vh.ivWeekcell.setImageBitmap(bitmap);

        //设置色块背景
        int bgRes = 0;
        // Selected takes precedence: if the current week is also the selected one, it gets the
        // selected background.
        if (weekNum == selectedWeek) {
            bgRes = R.drawable.item_timetable_selected_week_bg;
        } else {
            if (weekNum == currentWeek) {
                bgRes = R.drawable.item_timetable_current_week_bg;
            }else{
                bgRes = R.drawable.transparent;
            }
        }
        vh.itemView.setBackgroundResource(bgRes);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; the listener must be set by now or the tap
                // throws NullPointerException.
                onItemClickListener.itemClickLstener(v,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return weekcells.size();
    }

    public class WeekViewHolder extends RecyclerView.ViewHolder{
        //自定义的ViewHolder，持有每个Item的的所有界面元素
        TextView tvName;
        ImageView ivWeekcell;

        public WeekViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_week);
            ivWeekcell = (ImageView) itemView.findViewById(R.id.iv_weekcell);
        }
    }


    //处理条目点击回调
    public interface OnItemClickListener {
        void itemClickLstener(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getSelectedWeek() {
        return selectedWeek;
    }

    /**
     * Only stores the value; rows already bound keep their background until the adapter rebinds
     * them.
     */
    public void setSelectedWeek(int selectedWeek) {
        this.selectedWeek = selectedWeek;
    }

    public int getCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(int currentWeek) {
        this.currentWeek = currentWeek;
    }
}
