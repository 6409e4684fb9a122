/*
 * Renders a list of TNote items, each row showing the author's face and name, the formatted time,
 * the praise count and state, the note text and its origin, and wires three row actions. A tap on
 * the praise icon sends a praise request and writes the returned state back into the note. A tap
 * on a row opens AddNoteActivity, but only for the current user's own notes. A long press, when
 * PermissionDetector allows it, asks for confirmation and then deletes the note. Each listener is
 * one shared instance that reads its note back from the view tag set in getView, and the course
 * given to setCourse is shared by the click, long-press and delete paths.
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

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.course.AddNoteActivity;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.event.NoteActionEvent;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TNote;
import com.talnetec.immc.ui.teaching.model.TUser1;
import com.talnetec.immc.ui.teaching.util.PermissionDetector;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 对应的布局文件：R.layout.item_talk_space 笔记列表所用的adapter
 *
 */
public class NoteSpaceAdapter extends ZYAdapter {

	/**
	 * Set through setCourse. The long-press and delete paths dereference it, so it has to be set
	 * before rows can be long-pressed.
	 */
	private TCourse1 tCourse;

	public NoteSpaceAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then recycled. The ViewHolder is kept under its own tag key,
		// so the note tag set later does not overwrite it.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_talk_space, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}

		TNote note = (TNote) baseModelList.get(position);
		TUser1 user = note.getUser();

		LoadImageUtil.loadImage(context, user.getFace(),
				R.drawable.teaching_topic_course,
				R.drawable.teaching_topic_course, holder.ivNoteFace);

		holder.tvNoteCreator.setText(user.getName());
		holder.tvNoteTime.setText(DatetimeUtil.convertDateTime(note.getTime()));
		holder.tvNotePraiseCount.setText(note.getPraise());

		if (note.isPraise()) {
			holder.ivNotePraise.setSelected(true);
		} else {
			holder.ivNotePraise.setSelected(false);
		}

		// The note is re-tagged on every bind, so a recycled praise icon always hands the listener
		// the note of the row it now shows, not an earlier one.
		holder.ivNotePraise.setTag(R.string.convertview_clicklistener_tag, note);
		holder.ivNotePraise.setOnClickListener(click);

		holder.tvNoteContent.setText(note.getNoteText());

		holder.tvNoteOrigination.setText(context.getString(R.string.teaching_origin,
				note.getMappingName()));

		// This uses the same tag key as the praise icon but on a different view, so the two tags
		// do not clash.
		convertView.setTag(R.string.convertview_clicklistener_tag, note);
		convertView.setOnLongClickListener(convertViewLongClick);
		convertView.setOnClickListener(convertViewOnClick);
		return convertView;
	}

	/**
	 * 删除笔记
	 *
	 * @param note
	 */
	private void deleteNote(TNote note) {
		// Nothing changes locally until the server call succeeds. On success the note is removed
		// from the backing list (List.remove drops the first equal element), the list redraws, and
		// a DELETE NoteActionEvent carrying the course id and the note is posted on the default
		// EventBus.
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				TeachingBiz1.deleteNote(note.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// 更新UI
				baseModelList.remove(note);                             //列表中删除
				notifyDataSetChanged();
				EventBus.getDefault().post(new NoteActionEvent(CommonAction.DELETE, tCourse.getId(), note));
			}
		}.execute();
	}

	/**
	 * 提交笔记点赞
	 *
	 * @param note
	 */
	private void commitPraise(final TNote note) {
		new BizDataAsyncTask<Void>(((BaseActivity) context)
				.getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The praise flag and the count are both copied from the returned note into the
				// listed instance rather than toggled locally, so the row shows what the server
				// reports.
				TNote note2 = TeachingBiz1
						.commitNoteWorkPraise(note.getId());
				note.setIsPraise(note2.getIsPraise());
				note.setPraise(note2.getPraise());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The note was already updated in doExecute, so a redraw is all that is needed for
				// getView to rebind the selected state and the count.
				notifyDataSetChanged();
			}
		}.execute();
	}

	public void setCourse(TCourse1 tCourse) {
		this.tCourse = tCourse;
	}

	class ViewHolder {
		ImageView ivNoteFace;
		TextView tvNoteCreator;
		TextView tvNoteTime;
		TextView tvNotePraiseCount;
		ImageView ivNotePraise;
		TextView tvNoteContent;
		TextView tvNoteOrigination; //来自哪个课程或主题

		public ViewHolder(View treatingItemView) {
			ivNoteFace = (ImageView) treatingItemView
					.findViewById(R.id.iv_comment_face);
			tvNoteCreator = (TextView) treatingItemView
					.findViewById(R.id.tv_comment_creator);
			tvNoteTime = (TextView) treatingItemView
					.findViewById(R.id.tv_comment_time);
			tvNotePraiseCount = (TextView) treatingItemView
					.findViewById(R.id.tv_comment_praise_count);
			ivNotePraise = (ImageView) treatingItemView
					.findViewById(R.id.iv_comment_praise);
			tvNoteContent = (TextView) treatingItemView
					.findViewById(R.id.tv_comment_content);
			tvNoteOrigination = (TextView) treatingItemView
					.findViewById(R.id.tv_comment_origination);
		}
	}

	/**
	 * 笔记点赞的点击事件
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TNote note = (TNote) v.getTag(R.string.convertview_clicklistener_tag);
			commitPraise(note);
		}
	};

	/**
	 * 点击each item，跳转到添加笔记的页面
	 */
	private View.OnClickListener convertViewOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TNote note = (TNote) v.getTag(R.string.convertview_clicklistener_tag);
			// Only the note's author gets the edit screen; for any other user the tap is ignored.
			// The note and the course travel as the "tnote" and "tcourse" extras.
			if (note.getUser().getId() == App.getCurrentUser().getId()) {
				Intent i = new Intent(context, AddNoteActivity.class);
				i.putExtra("tnote", note);
				i.putExtra("tcourse", tCourse);
				context.startActivity(i);
			}
		}
	};

	private View.OnLongClickListener convertViewLongClick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			final TNote note = (TNote) v
					.getTag(R.string.convertview_clicklistener_tag);
			// The permission check uses the note author's id and the course creator's id.
			// Returning false leaves the long press unconsumed and shows no dialog.
			boolean canDelete = PermissionDetector.detectDeletePermission(
					note.getUser().getId(), tCourse.getCreateUser().getId());
			if (!canDelete) {
				return false;
			}
			new PromptOkCancel(context, true) {

				@Override
				protected void onOk() {
					// Deletion runs only after the user confirms in the dialog.
					deleteNote(note);
				}
			}.show(R.string.prompt, R.string.confirm_delete_note);
			// Returns true after showing the dialog, so the long press is reported as consumed.
			return true;
		}
	};

}
