/*
 * Lists a teacher's files, each row showing a type icon and a file name, and opens the file when
 * tapped. Items come from ZYAdapter's baseModelList and must all be TFile objects. getView stores
 * each row's TFile under a tag key. The shared click listener reads it back and hands its media
 * URI and file name to CommonOperation.openDocument.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.model.TFile;
import com.talnetec.immc.util.CommonOperation;

import java.util.List;

public class TeacherOfMaterialAdapter extends ZYAdapter {

	public TeacherOfMaterialAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the file that getView tagged on this row, so a recycled row opens the file it
			// currently shows.
			TFile tFile = (TFile) v.getTag(R.string.convertview_clicklistener_tag);
			CommonOperation.openDocument(context, tFile.getMediaUri(),
					tFile.getFilename(), true);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_metrail_type, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}

		TFile tFile = (TFile) baseModelList.get(position);
		// getLessonTypeIcon is passed as a drawable resource id, so it must return one.
		holder.ivFileTypeIcon.setImageResource(tFile.getLessonTypeIcon());
		// The empty-string append makes a null file name display as the text null.
		holder.tvFileTitle.setText(tFile.getFilename() + "");
		convertView.setTag(R.string.convertview_clicklistener_tag, tFile);
		convertView.setOnClickListener(click);
		return convertView;
	}

	class ViewHolder {
		public ViewHolder(View treatingItemView) {
			ivFileTypeIcon = (ImageView) treatingItemView.findViewById(R.id.iv_file_type_icon);
			tvFileTitle = (TextView) treatingItemView.findViewById(R.id.tv_file_title);
		}

		ImageView ivFileTypeIcon;

		TextView tvFileTitle;

	}

}
