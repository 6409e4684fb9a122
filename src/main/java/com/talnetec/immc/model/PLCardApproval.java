/*
 * Models an approval request shown as a chat card, built from a JSONObject or through Gson, with
 * its form entries held as nested FormField items. Helpers turn the entries and the numeric state
 * into styled text, plain text, string resources and icons. The card builder picks an "apply" or
 * "approve" title by comparing the creator id with the current user's id. Several methods read
 * App's context and current user, so the application must already be set up.
 */
package com.talnetec.immc.model;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLCardApproval implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Built once when the class loads, from App's context and a color resource, so the class must
	 * not load before the app context exists. The color int is written directly into the font tag.
	 */
	private static final String HTML_TAG_LEFT = "<font color='"
			+ App.getAppContext().getResources()
					.getColor(R.color.approval_card_text_form_color) + "'>";
	private static final String HTML_TAG_RIGHT = "</font>";

	/**
	 * 申请id
	 */
	@Expose
	private int id;

	@Expose
	@SerializedName("creator")
	private int applyerId;

	@Expose
	@SerializedName("template_title")
	private String templateName;

	@Expose
	@SerializedName("state")
	private int approveState;

	@Expose
	@SerializedName("form_data")
	private List<FormField> formFieldList;


	public PLCardApproval() {

	}

	/**
	 * The keys id, creator, template_title and form_data are required, and a missing one throws
	 * JSONException. The key state is optional; when it is absent, approveState stays 0.
	 */
	public PLCardApproval(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		applyerId = jo.getInt("creator");
		templateName = jo.getString("template_title");

		if (jo.has("state")) {
			approveState = jo.getInt("state");
		}

		JSONArray ja = jo.getJSONArray("form_data");
		formFieldList = new ArrayList<PLCardApproval.FormField>();
		for (int i = 0; i < ja.length(); i++) {
			formFieldList.add(new FormField(ja.getJSONObject(i)));
		}

	}

	/**
	 * One labelled value of the form; tid is the type that getDisplayFormContent checks to skip
	 * entries.
	 */
	public static class FormField implements Serializable {

		private static final long serialVersionUID = 1L;

		@Expose
		@SerializedName("tid")
		private int type;

		@Expose
		@SerializedName("title")
		private String lable;

		private String value;

		public FormField() {

		}

		/**
		 * All three keys are required; getString and getInt throw JSONException when one is
		 * missing.
		 */
		public FormField(JSONObject jo) throws JSONException {
			lable = jo.getString("title");
			value = jo.getString("value");
			type = jo.getInt("tid");
		}

		public String getLable() {
			return lable;
		}

		public void setLable(String lable) {
			this.lable = lable;
		}

	}

	/**
	 * 表单内容（HTML 格式），跳过类型 3 和 4 的字段
	 */
	public Spanned getDisplayFormContent() {

		String content = "";

		if (formFieldList != null && formFieldList.size() > 0) {
			for (FormField formField : formFieldList) {

				// Example: entries (tid 1, "Reason", " ill ") and (tid 3, …) give "<br>" + tag +
				// "Reason： " + closing tag + "ill". The tid 3 entry adds nothing.
				if (formField.type != 3 && formField.type != 4)
					content += ("<br>" + HTML_TAG_LEFT + formField.lable.trim()
							+ "： " + HTML_TAG_RIGHT + formField.value.trim());
			}
		}

		// 去掉开头的 "<br>"
		if (content.length() != 0)
			content = content.substring(4);
		// Runs after the leading four-character "<br>" has been cut, so the first entry starts on
		// the first line; an empty or null list yields empty styled text.
		return Html.fromHtml(content);
	}

	/**
	 * Plain text of every entry, including types 3 and 4, with one "label： value" per line. The
	 * final trim drops the trailing newline, so two entries give "A： 1\nB： 2".
	 */
	public String getRealFormContent() {
		String content = "";

		if (formFieldList != null && formFieldList.size() > 0) {
			for (FormField formField : formFieldList) {

				content += (formField.lable.trim() + "： " + formField.value
						.trim()) + "\n";

			}
		}

		return content.trim();

	}

	public String getRealStateString() {
		int res = R.string.approval_state_2;
		// States 2, 4 and 5 each have their own string; any other value, including 0, falls back
		// to the state-2 text.
		switch (approveState) {
		case 2:
			res = R.string.approval_state_2;
			break;
		case 4:
			res = R.string.approval_state_4;
			break;
		case 5:
			res = R.string.approval_state_5;
			break;
		default:
			res = R.string.approval_state_2;
		}
		return App.getAppContext().getString(res);
	}

	public Spanned getDisplayStateString() {
		Context context = App.getAppContext();
		Spanned spanned;
		// Same mapping as getRealStateString, with each label wrapped in a fixed font color:
		// #f88932 for 2 and unknown states, #ff6060 for 4, #29beff for 5.
		switch (approveState) {
		case 2:
			spanned = Html.fromHtml("<font color='#f88932'>"
					+ context.getString(R.string.approval_state_2) + "</font>");
			break;
		case 4:
			spanned = Html.fromHtml("<font color='#ff6060'>"
					+ context.getString(R.string.approval_state_4) + "</font>");
			break;
		case 5:
			spanned = Html.fromHtml("<font color='#29beff'>"
					+ context.getString(R.string.approval_state_5) + "</font>");
			break;
		default:
			spanned = Html.fromHtml("<font color='#f88932'>"
					+ context.getString(R.string.approval_state_2) + "</font>");
			break;
		}
		return spanned;
	}

	public int getStateIcon() {

		int resId = R.drawable.icon_approval_state_2;
		// Only states 4 and 5 change the icon; every other state keeps the state-2 drawable.
		switch (approveState) {

		case 4:
			resId = R.drawable.icon_approval_state_4;
			break;
		case 5:
			resId = R.drawable.icon_approval_state_5;
			break;
		}

		return resId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(int applyerId) {
		this.applyerId = applyerId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public List<FormField> getFormFieldList() {
		return formFieldList;
	}

	public void setFormFieldList(List<FormField> formFieldList) {
		this.formFieldList = formFieldList;
	}

	public int getApproveState() {
		return approveState;
	}

	public void setApproveState(int approveState) {
		this.approveState = approveState;
	}

	/**
	 * Requests created by the current user get the "apply" card; all others get the "approve"
	 * card. Both builders use the same layout and fill it the same way, apart from that title.
	 */
	public View genCardView(Context context) {
		if (applyerId == App.getCurrentUser().getId()) {
			return genRightCardView(context);
		}
		return genLeftCardView(context);
	}

	/**
	 * 审批
	 * 
	 * @param context
	 * @return
	 */
	private View genLeftCardView(Context context) {
		View item;
		item = View.inflate(context, R.layout.pl_card_approval, null);
		((TextView) item.findViewById(R.id.tv_card_name)).setText(R.string.approve);

		TextView tvTemplateName = (TextView) item
				.findViewById(R.id.tv_template_title);

		tvTemplateName.setText(getDisplayTemplateName());

		TextView tvFormData = (TextView) item.findViewById(R.id.tv_form_data);
		tvFormData.setText(getDisplayFormContent());
		return item;
	}

	/**
	 * 申请
	 * 
	 * @param context
	 * @return
	 */
	private View genRightCardView(Context context) {
		View item;
		item = View.inflate(context, R.layout.pl_card_approval, null);
		((TextView) item.findViewById(R.id.tv_card_name)).setText(R.string.apply);

		TextView tvTemplateName = (TextView) item
				.findViewById(R.id.tv_template_title);

		tvTemplateName.setText(getDisplayTemplateName());

		TextView tvFormData = (TextView) item.findViewById(R.id.tv_form_data);
		tvFormData.setText(getDisplayFormContent());
		return item;
	}

	public void updateCardStateView() {
	}

	/**
	 * The applicant sees the bare template name; anyone else sees it followed by the need_approve
	 * string.
	 */
	public String getDisplayTemplateName() {
		if (applyerId == App.getCurrentUser().getId())
			return templateName;
		return templateName
				+ App.getAppContext().getString(R.string.need_approve);
	}

}
