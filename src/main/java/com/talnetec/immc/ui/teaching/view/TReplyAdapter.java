/*
 * Binds each reply to a row with the author's name, the reply text and the time. Taps and
 * long-presses on the row are handed to an OnReplyItemClickListener set by the caller. A tap on
 * the author's name opens UserInfoActivity for that user instead. The row carries its TReply and
 * the name view carries the TUser1, both under convertview_clicklistener_tag.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.my.UserInfoActivity;
import com.talnetec.immc.ui.teaching.model.TReply;
import com.talnetec.immc.ui.teaching.model.TUser1;

import java.util.List;

public class TReplyAdapter extends ZYAdapter {
    /**
     * Callback for row taps and long-presses. Each method receives the reply of the pressed row.
     */
    public interface OnReplyItemClickListener {

        void onReplyItemLongClick(final TReply reply);

        void onReplyItemClick(final TReply reply);

    }

    /**
     * Must be set before any row is tapped or long-pressed, because both row handlers call it
     * directly.
     */
    private OnReplyItemClickListener onReplyItemClickListener;

    public void setOnReplyItemClickListener(OnReplyItemClickListener onReplyItemClickListener) {
        this.onReplyItemClickListener = onReplyItemClickListener;
    }

    public TReplyAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    /**
     * Reuses rows through the cached ViewHolder. Items in baseModelList must be TReply instances.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teaching_all_reply, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.string.convertview_viewholder_tag);
        }

        TReply tReply = (TReply) baseModelList.get(position);

        String usernamm = tReply.getReplyUser().getName();
        holder.tvReplyUserName.setText(usernamm + "：");

        // The name view gets the reply's user rather than the reply, so usernameclick can read the
        // id directly.
        holder.tvReplyUserName.setTag(R.string.convertview_clicklistener_tag, tReply.getReplyUser());

        holder.tvReplyUserName.setOnClickListener(usernameclick);

        holder.tvReplyContent.setText(tReply.getReplyText());

        holder.tvReplyDate.setText(DatetimeUtil.convertDateTime(tReply.getAddTime()));

        // The row tag is the reply itself, read back by replyclick and replyLongClick.
        convertView.setTag(R.string.convertview_clicklistener_tag, tReply);
        convertView.setOnClickListener(replyclick);
        convertView.setOnLongClickListener(replyLongClick);
        return convertView;
    }

    /**
     * Passes the tapped row's reply to onReplyItemClick.
     */
    private View.OnClickListener replyclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TReply tReply = (TReply) v
                    .getTag(R.string.convertview_clicklistener_tag);
            onReplyItemClickListener.onReplyItemClick(tReply);
        }
    };

    private View.OnLongClickListener replyLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            TReply tReply = (TReply) v
                    .getTag(R.string.convertview_clicklistener_tag);
            onReplyItemClickListener.onReplyItemLongClick(tReply);
            // Returns true, so the long-press is reported as consumed.
            return true;
        }
    };

    /**
     * Opens UserInfoActivity with the author's id under key_user_id. The name view has its own
     * click listener, so a tap on the name reaches this handler instead of replyclick.
     */
    private View.OnClickListener usernameclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            TUser1 user = (TUser1) v.getTag(R.string.convertview_clicklistener_tag);

            Intent i = new Intent(context, UserInfoActivity.class);
            i.putExtra("key_user_id", user.getId());

            context.startActivity(i);
        }
    };

    /**
     * Caches the three text views looked up once per inflated row.
     */
    class ViewHolder {

        TextView tvReplyUserName;
        TextView tvReplyDate;
        TextView tvReplyContent;

        public ViewHolder(View itemView) {
            tvReplyUserName = (TextView) itemView
                    .findViewById(R.id.tv_reply_user_name);
            tvReplyDate = (TextView) itemView.findViewById(R.id.tv_reply_date);
            tvReplyContent = (TextView) itemView
                    .findViewById(R.id.tv_reply_content);

        }
    }

}
