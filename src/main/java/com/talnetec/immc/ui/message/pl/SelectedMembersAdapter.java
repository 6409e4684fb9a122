/*
 * Shows a list of member items as rows with an avatar and a name, and passes each row click to one
 * registered listener. The adapter keeps the list reference given to its constructor, so the
 * caller must change that list and then notify the adapter for rows to update. Click positions are
 * read when the click happens, not when the row is bound.
 */
package com.talnetec.immc.ui.message.pl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.model.MemberItem;

import java.util.List;

public class SelectedMembersAdapter extends RecyclerView.Adapter<SelectedMembersAdapter.SelectedMembersViewHolder>{
    private List<MemberItem> memberItems;
    private Context context;

    public  SelectedMembersAdapter(Context context, List<MemberItem> memberItems){
        this.context=context;
        this.memberItems=memberItems;


    }
    @Override
    public SelectedMembersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root, the layout_* attributes on the item's root view are not applied, and
        // the RecyclerView supplies default layout params.
        View v=View.inflate(context, R.layout.item_selected_member,null);
        return new SelectedMembersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SelectedMembersViewHolder vh, final int position) {
        MemberItem memberItem=memberItems.get(position);
        // The employee's userface is loaded into the avatar view, and default_avatar is passed for
        // both drawable arguments.
        LoadImageUtil.loadImage(context,memberItem.getEmployee().getUserface(),R.drawable.default_avatar,R.drawable.default_avatar,vh.ivAvatar);
        vh.tvName.setText(memberItem.getEmployee().getName());
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position read again at the moment of the click, not the one captured
                // at bind time.
                int adapterPosition=vh.getAdapterPosition();
                // The holder has no adapter position if its item was removed or the data changed
                // before the next layout, so the click is dropped rather than reporting -1.
                if(adapterPosition==RecyclerView.NO_POSITION){
                    return;
                }
                // The listener gets the live adapter position and looks up the member in its own
                // copy of the data.
                onItemClickListener.itemClickLstener(v,adapterPosition);
            }
        });


    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's size on every call.
        return memberItems.size();
    }

    public  class SelectedMembersViewHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        ImageView ivAvatar;
        public SelectedMembersViewHolder(View itemView) {
            super(itemView);
            tvName=(TextView)itemView.findViewById(R.id.tv_name);
            ivAvatar=(ImageView)itemView.findViewById(R.id.iv_avatar);

        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener{
        void itemClickLstener(View view,int position);
    }
}
