/*
 * Binds each answer in the adapter's list to a row showing the answerer's avatar, name, time and
 * text, with a preview of up to two replies and a "more" line when there are more. Each clickable
 * view carries the TAnswer under convertview_clicklistener_tag and, where needed, a reply index
 * under tag1. The shared listener fields read these tags back instead of holding per-row state.
 * Taps open AllReplyActivity with the answer and the course. A long-press offers deletion when
 * PermissionDetector allows it, and a confirmed delete runs a BizDataAsyncTask before the local
 * list changes and redraws.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.course.AllReplyActivity;
import com.talnetec.immc.ui.teaching.model.TAnswer;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TReply;
import com.talnetec.immc.ui.teaching.util.PermissionDetector;
import com.talnetec.immc.ui.teaching.util.TProblemUtil;

import java.util.List;

/**
 * Uses ZYAdapter's baseModelList and context fields. Every item in baseModelList must be a
 * TAnswer, or the cast in getView fails.
 */
public class TAnswerAdapter extends ZYAdapter {

    /**
     * Course the answers belong to. Its creator's id is one of the two ids given to
     * detectDeletePermission, and the course is sent as the tcourse extra to AllReplyActivity.
     */
    private TCourse1 course;

    public TAnswerAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    /**
     * The list may pass back a previously used row as convertView. Each bind therefore resets the
     * visibility, texts, tags and listeners that an earlier answer may have changed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // On first use the layout is inflated and a ViewHolder is cached on the view under its own
        // tag key, so later binds skip the findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_teaching_all_answer, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.string.convertview_viewholder_tag);
        }
        TAnswer tAnswer = (TAnswer) baseModelList.get(position);

        LoadImageUtil.loadImage(context, tAnswer.getAnswerUser().getFace(),
                R.drawable.default_avatar, R.drawable.default_avatar,
                holder.ivQuizzerFace);
        holder.tvQuizzerName.setText(tAnswer.getAnswerUser().getName());
        holder.tvQuizzerDate.setText(DatetimeUtil.convertDateTime(tAnswer
                .getAddTime()));

        holder.tvAnswerText.setText(tAnswer.getAnswerText());

        // 回复
        List<TReply> replies = tAnswer.getReplies();

        // The block is shown by default and hidden again only when there are no replies, because a
        // reused row may arrive with it hidden.
        holder.llReply.setVisibility(View.VISIBLE);
        // LinkMovementMethod lets clickable spans inside the two reply lines respond to taps.
        holder.tvReplyOne.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tvReplyTwo.setMovementMethod(LinkMovementMethod.getInstance());
        // The branch depends on the reply count: 0 hides the block, 1 or 2 show that many lines,
        // and 3 or more show the first two lines plus a "more" line. For example, 5 replies show
        // replies 0 and 1 and a more line formatted with 5.
        if (replies.size() == 0) {
            holder.llReply.setVisibility(View.GONE);
        } else if (replies.size() == 1) {
            holder.llReply.setVisibility(View.VISIBLE);
            String username = replies.get(0).getReplyUser().getName();
            int userId = replies.get(0).getReplyUser().getId();
            // The name and a full-width colon go through setReplyContentOnEdit with the user id,
            // and the reply text is appended after it, so the line reads name：text.
            holder.tvReplyOne.setText(TProblemUtil.setReplyContentOnEdit(
                    username + "：", userId, context));
            holder.tvReplyOne.append(replies.get(0).getReplyText());
            holder.tvReplyOne.setTag(R.string.convertview_clicklistener_tag,
                    tAnswer);
            // tag1 holds the reply's position in tAnswer.getReplies(). replyClick and
            // replyLongClick use it to look the reply up again.
            holder.tvReplyOne.setTag(R.integer.tag1, 0);
            holder.tvReplyOne.setOnClickListener(replyClick);
            holder.tvReplyOne.setOnLongClickListener(replyLongClick);
            // With one reply, the second line and the more line are hidden, since a reused row may
            // still show them.
            holder.tvReplyTwo.setVisibility(View.GONE);
            holder.tvReplyMore.setVisibility(View.GONE);
        } else if (replies.size() == 2) {
            holder.llReply.setVisibility(View.VISIBLE);
            String username = replies.get(0).getReplyUser().getName();
            int userId = replies.get(0).getReplyUser().getId();
            holder.tvReplyOne.setText(TProblemUtil.setReplyContentOnEdit(
                    username + "：", userId, context));
            holder.tvReplyOne.append(replies.get(0).getReplyText());
            holder.tvReplyOne.setTag(R.string.convertview_clicklistener_tag,
                    tAnswer);
            holder.tvReplyOne.setTag(R.integer.tag1, 0);
            holder.tvReplyOne.setOnClickListener(replyClick);

            // Made visible explicitly because a row last bound to a one-reply answer left it GONE.
            holder.tvReplyTwo.setVisibility(View.VISIBLE);
            username = replies.get(1).getReplyUser().getName();
            userId = replies.get(1).getReplyUser().getId();
            holder.tvReplyTwo.setText(TProblemUtil.setReplyContentOnEdit(
                    username + "：", userId, context));
            holder.tvReplyTwo.append(replies.get(1).getReplyText());
            holder.tvReplyTwo.setTag(R.string.convertview_clicklistener_tag,
                    tAnswer);
            holder.tvReplyTwo.setTag(R.integer.tag1, 1);
            holder.tvReplyTwo.setOnClickListener(replyClick);

            // 长按回复内容
            holder.tvReplyOne.setOnLongClickListener(replyLongClick);

            holder.tvReplyTwo.setOnLongClickListener(replyLongClick);

            holder.tvReplyMore.setVisibility(View.GONE);

        } else {
            holder.llReply.setVisibility(View.VISIBLE);
            String username = replies.get(0).getReplyUser().getName();
            int userId = replies.get(0).getReplyUser().getId();
            holder.tvReplyOne.setText(TProblemUtil.setReplyContentOnEdit(
                    username + "：", userId, context));
            holder.tvReplyOne.append(replies.get(0).getReplyText());
            holder.tvReplyOne.setTag(R.string.convertview_clicklistener_tag,
                    tAnswer);
            holder.tvReplyOne.setTag(R.integer.tag1, 0);
            holder.tvReplyOne.setOnClickListener(replyClick);

            // 长按回复内容
            holder.tvReplyOne.setOnLongClickListener(replyLongClick);

            holder.tvReplyTwo.setVisibility(View.VISIBLE);
            username = replies.get(1).getReplyUser().getName();
            userId = replies.get(1).getReplyUser().getId();
            holder.tvReplyTwo.setText(TProblemUtil.setReplyContentOnEdit(
                    username + "：", userId, context));
            holder.tvReplyTwo.append(replies.get(1).getReplyText());
            holder.tvReplyTwo.setTag(R.string.convertview_clicklistener_tag,
                    tAnswer);
            holder.tvReplyTwo.setTag(R.integer.tag1, 1);
            holder.tvReplyTwo.setOnClickListener(replyClick);

            // 长按回复内容
            holder.tvReplyTwo.setOnLongClickListener(replyLongClick);

            // Only this branch shows the more line. Its text is filled from the total reply count,
            // and index -1 marks that no single reply is meant.
            holder.tvReplyMore.setVisibility(View.VISIBLE);
            holder.tvReplyMore.setText(context.getString(
                    R.string.teaching_more_reply, replies.size()));
            holder.tvReplyMore.setTag(R.string.convertview_clicklistener_tag,
                    tAnswer);
            holder.tvReplyMore.setTag(R.integer.tag1, -1);
            // MoreReplyclick opens the full reply list without checking the span flag or any reply
            // index.
            holder.tvReplyMore.setOnClickListener(MoreReplyclick);
        }

        // The more-operation icon shares replyClick. Index -1 makes it open AllReplyActivity with
        // no preset reply target.
        holder.ivMoreOperation.setTag(R.string.convertview_clicklistener_tag,
                tAnswer);
        holder.ivMoreOperation.setTag(R.integer.tag1, -1);
        holder.ivMoreOperation.setOnClickListener(replyClick);

        // The whole row carries the answer so that convertViewLongClick can tell which answer to
        // delete.
        convertView.setTag(R.string.convertview_clicklistener_tag, tAnswer);

        // 长按事件
        convertView.setOnLongClickListener(convertViewLongClick);
        return convertView;
    }

    /**
     * Handles a long-press on the row by offering to delete the answer when detectDeletePermission
     * allows it for the answerer's id and the course creator's id. It returns false, so the press
     * is reported as not consumed.
     */
    private View.OnLongClickListener convertViewLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            final TAnswer tAnswer = (TAnswer) v
                    .getTag(R.string.convertview_clicklistener_tag);

            // 答疑回答者或课程创建者可删除
            boolean isPermitted = PermissionDetector.detectDeletePermission(tAnswer.getAnswerUser().getId(),
                    course.getCreateUser().getId());
            if (isPermitted) {
                new PromptOkCancel(context, true) {

                    @Override
                    protected void onOk() {
                        // Runs only after the user confirms the prompt.
                        deleteAnswer(tAnswer);
                    }
                }.show(R.string.prompt, R.string.confirm_delete_answer);
            }
            return false;
        }
    };

    /**
     * Uses the same tanswer and tcourse extra keys as replyClick, so AllReplyActivity gets the
     * same extras from either path.
     */
    private View.OnClickListener MoreReplyclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TAnswer tAnswer = (TAnswer) v
                    .getTag(R.string.convertview_clicklistener_tag);

            Intent i = new Intent(context, AllReplyActivity.class);
            i.putExtra("tanswer", tAnswer);
            i.putExtra("tcourse", course);
            context.startActivity(i);
        }
    };

    /**
     * Handles a long-press on a reply line. It finds the reply from the answer and the index in
     * tag1, then offers deletion when detectDeletePermission allows it for the reply's user id and
     * the course creator. It returns isPermitted, so the press counts as consumed only when the
     * prompt was shown.
     */
    private View.OnLongClickListener replyLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final TAnswer tAnswer = (TAnswer) v
                    .getTag(R.string.convertview_clicklistener_tag);
            int index = (Integer) v.getTag(R.integer.tag1);

            final TReply reply = tAnswer.getReplies().get(index);
            boolean isPermitted = false;
            if (reply != null) {
                //删除回复权限
                isPermitted = PermissionDetector.detectDeletePermission(Integer.valueOf(reply.getUserId()), course.getCreateUser().getId());
                if (isPermitted) {
                    new PromptOkCancel(context, true) {
                        @Override
                        protected void onOk() {
                            // Runs only after the user confirms the prompt.
                            deleteReply(tAnswer, reply);
                        }
                    }.show(R.string.prompt, R.string.confirme_delete_reply);
                }
            }


            return isPermitted;
        }
    };

    /**
     * Handles a tap on a reply line or on the more-operation icon. It reads the static
     * isWordClicked flag on MyClickableSpan, and while that flag is true the tap is dropped.
     */
    private View.OnClickListener replyClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // 防止spanable在点击后事件向上传递
            if (TProblemUtil.MyClickableSpan.isWordClicked == false) {
                TAnswer tAnswer = (TAnswer) v
                        .getTag(R.string.convertview_clicklistener_tag);
                int index = (Integer) v.getTag(R.integer.tag1);

                Intent i = new Intent(context, AllReplyActivity.class);

                i.putExtra("tanswer", tAnswer);
                i.putExtra("tcourse", course);
                // Index -1, from the more-operation icon, sends no treply_user_name. For index 0
                // or 1 the extra is 回复, a space, that reply author's name and a full-width colon.
                if (index != -1) {
                    String typeUserName = "回复 " + tAnswer.getReplies().get(index)
                            .getReplyUser().getName() + "：";

                    i.putExtra("treply_user_name", typeUserName);

                }
                context.startActivity(i);

            }
        }
    };

    /**
     * Caches the row's subviews found once at inflation. It is stored on the row under
     * convertview_viewholder_tag, a different key from the one that carries the answer.
     */
    class ViewHolder {

        ImageView ivQuizzerFace;
        TextView tvQuizzerName;
        TextView tvQuizzerDate;

        TextView tvAnswerText;

        LinearLayout llReply;

        TextView tvReplyOne;

        TextView tvReplyTwo;

        TextView tvReplyMore;

        ImageView ivMoreOperation;

        public ViewHolder(View itemView) {
            ivQuizzerFace = (ImageView) itemView
                    .findViewById(R.id.iv_quizzer_face);
            tvQuizzerName = (TextView) itemView
                    .findViewById(R.id.tv_quizzer_name);
            tvQuizzerDate = (TextView) itemView
                    .findViewById(R.id.tv_quizzer_date);

            tvAnswerText = (TextView) itemView.findViewById(R.id.tv_answer_text);

            llReply = (LinearLayout) itemView.findViewById(R.id.ll_reply);
            tvReplyOne = (TextView) itemView.findViewById(R.id.tv_reply_one);
            tvReplyTwo = (TextView) itemView.findViewById(R.id.tv_reply_two);
            tvReplyMore = (TextView) itemView.findViewById(R.id.tv_reply_more);

            ivMoreOperation = (ImageView) itemView
                    .findViewById(R.id.iv_more_operation);
        }
    }

    /**
     * Deletes the answer by id through TeachingBiz1 inside a BizDataAsyncTask that shows the
     * simple loading view. The answer is removed from baseModelList and the list redrawn in
     * onExecuteSucceeded, not before the call.
     */
    private void deleteAnswer(final TAnswer answer) {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TeachingBiz1.deleteAnswer(answer.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                baseModelList.remove(answer);
                notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Deletes one reply by id. In onExecuteSucceeded the reply is removed from the answer's own
     * replies list, which getView reads, so notifyDataSetChanged picks the reply branch again. For
     * example, going from 3 replies to 2 hides the more line.
     */
    private void deleteReply(final TAnswer answer, final TReply reply) {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TeachingBiz1.deleteAnswerReply(reply.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                answer.getReplies().remove(reply);
                notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Returns the course last passed to setCourse, or null if none has been set.
     */
    public TCourse1 getCourse() {
        return course;
    }

    /**
     * Must be called before any long-press on a row or reply line, since both delete handlers read
     * the course creator's id.
     */
    public void setCourse(TCourse1 course) {
        this.course = course;
    }
}
