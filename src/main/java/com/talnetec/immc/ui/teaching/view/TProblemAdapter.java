/*
 * Binds each question in the list to a row showing the asker's avatar, name, time, answer count,
 * title and text. The row view carries its TProblem under convertview_clicklistener_tag. A tap
 * opens TProblemDetailActivity with the question and course, and a long-press may offer deletion
 * through a confirm prompt. A confirmed delete calls TeachingBiz1 in a BizDataAsyncTask, then
 * drops the question from the list and redraws. setCourse must be called before any long-press,
 * because the permission check reads the course creator.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.talnetec.immc.ui.teaching.course.TProblemDetailActivity;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TProblem;
import com.talnetec.immc.ui.teaching.util.PermissionDetector;

import java.util.List;

public class TProblemAdapter extends ZYAdapter {

    /**
     * Course for the listed questions. It is sent as the tcourse extra and supplies the creator
     * side of the delete permission check. It stays null until setCourse is called.
     */
    private TCourse1 tCourse;

    public TProblemAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    public void setCourse(TCourse1 tCourse) {
        this.tCourse=tCourse;
    }

    /**
     * Reuses convertView with its cached ViewHolder. Every shown field is rewritten on each bind,
     * so no text from a previously shown question remains.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_teaching_all_problem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.string.convertview_viewholder_tag);
        }

        // Items in baseModelList must be TProblem instances for this cast to succeed.
        TProblem tProblem = (TProblem) baseModelList.get(position);

        LoadImageUtil.loadImage(context, tProblem.getUser().getFace(),
                R.drawable.default_avatar, R.drawable.default_avatar,
                holder.ivQuizzerFace);

        holder.tvQuizzerName.setText(tProblem.getUser().getName());
        holder.tvQuizzerDate.setText(DatetimeUtil.convertDateTime(tProblem
                .getAddTime()));
        // The theaching_answerer_number string resource is formatted with the question's answer
        // count as its argument.
        holder.tvAnswererNumber.setText(context.getString(
                R.string.theaching_answerer_number, tProblem.getAnswerCount()));
        holder.tvQuizzerTitle.setText(tProblem.getTitle());
        holder.tvQuizzerSummury.setText(tProblem.getProblemText());

        // The tag lets the shared click and long-click listeners find the question for whichever
        // row was pressed.
        convertView.setTag(R.string.convertview_clicklistener_tag, tProblem);
        convertView.setOnClickListener(click);
        convertView.setOnLongClickListener(longClick);

        return convertView;
    }

    /**
     * Sends the question and course to the detail screen under the keys tproblem and tcourse.
     * tCourse is sent as it is, null included if setCourse was never called.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TProblem tProblem = (TProblem) v
                    .getTag(R.string.convertview_clicklistener_tag);

            Intent i = new Intent(context,
                    TProblemDetailActivity.class);
            i.putExtra("tproblem", tProblem);
            i.putExtra("tcourse",tCourse);

            context.startActivity(i);
        }
    };

    /**
     * A long-press offers deletion only if detectDeletePermission allows it for the problem's
     * author and the course creator. It consumes the event only when the delete prompt is shown.
     */
    private View.OnLongClickListener longClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final TProblem tProblem = (TProblem) v
                    .getTag(R.string.convertview_clicklistener_tag);

            //当前用户为问题创建者，或课程创建者
            boolean isPermitted = PermissionDetector.detectDeletePermission(tProblem.getUser().getId(),
                    tCourse.getCreateUser().getId());
            if (isPermitted) {
                new PromptOkCancel(context, true) {
                    @Override
                    protected void onOk() {
                        // Runs only after the user confirms the prompt.
                        deleteQqestion(tProblem);
                    }
                }.show(R.string.prompt, R.string.confirm_delete_question);
            }
            return isPermitted;
        }
    };

    /**
     * Holds the six subviews found once when the row layout is inflated.
     */
    class ViewHolder {
        ImageView ivQuizzerFace;
        TextView tvQuizzerName;
        TextView tvAnswererNumber;
        TextView tvQuizzerDate;
        TextView tvQuizzerTitle;
        TextView tvQuizzerSummury;

        public ViewHolder(View treatingItemView) {
            ivQuizzerFace = (ImageView) treatingItemView
                    .findViewById(R.id.iv_quizzer_face);
            tvQuizzerName = (TextView) treatingItemView
                    .findViewById(R.id.tv_quizzer_name);
            tvAnswererNumber = (TextView) treatingItemView
                    .findViewById(R.id.tv_answerer_number);
            tvQuizzerDate = (TextView) treatingItemView
                    .findViewById(R.id.tv_quizzer_date);
            tvQuizzerTitle = (TextView) treatingItemView
                    .findViewById(R.id.tv_quizzer_title);
            tvQuizzerSummury = (TextView) treatingItemView
                    .findViewById(R.id.tv_quizzer_summury);
        }
    }

    /**
     * Deletes the question by id on the server. The question leaves baseModelList and the list is
     * redrawn in onExecuteSucceeded, so the row disappears only after the delete call.
     */
    private void deleteQqestion(final TProblem problem) {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TeachingBiz1.deleteQuestion(problem.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                baseModelList.remove(problem);
                notifyDataSetChanged();
            }
        }.execute();
    }

}
