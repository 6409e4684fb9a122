/*
 * Describes a notice that an approval request was agreed or disagreed, and builds its text for the
 * message group and the personal letter list. Both builders start from genDisplayContent, which
 * picks wording by whether the current user created the request and by approvalAction. They then
 * append the template name, and the list version also colours that name.
 */
package com.talnetec.immc.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PLCardNotificationApproval implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 申请id
	 */
	@Expose
	@SerializedName("id")
	private int approvalId;

	@Expose
	@SerializedName("creator")
	private int applyerId;

	@Expose
	@SerializedName("template_title")
	private String templateName;

	@Expose
	@SerializedName("approval_status")
	private int approvalAction;

	public PLCardNotificationApproval() {

	}

	/**
	 * Reads only id, creator and template_title; approvalAction changes only through
	 * setApprovalAction or Gson's "approval_status".
	 */
	public PLCardNotificationApproval(JSONObject jo) throws JSONException {
		approvalId = jo.getInt("id");
		applyerId = jo.getInt("creator");
		templateName = jo.getString("template_title");
	}

	public String genDisplayOnMsgGroupContent(String approverName) {
		String content = genDisplayContent(approverName);
		content += templateName;
		return content;
	}

	public SpannableString genDisplayOnPersonalLetterListContent(
			Context context, String approverName) {

		int color;
		// 0 uses 0xFFFF6060, 1 uses 0xFF29BEFF, and any other value 0xFFF88932.
		switch (approvalAction) {
		case 0:
			color = 0xFFFF6060;
			break;
		case 1:
			color = 0xFF29BEFF;
			break;
		default:
			color = 0xFFF88932;
		}

		String content = genDisplayContent(approverName);
		content += templateName;

		SpannableString result = new SpannableString(content);

		// 模板名部分着色
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		// The span covers the last templateName.length() characters, exactly the appended name:
		// with a 6-character prefix and a 4-character name, it colours indices 6 to 10.
		result.setSpan(span, content.length() - templateName.length(),
				content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return result;

	}

	private String genDisplayContent(String approverName) {
		Context context = App.getAppContext();
		// If the current user created the request, the text names the approver with agreed or
		// disagreed. Otherwise it addresses the current user with you_has_agreed or
		// you_has_disagreed. Values other than 0 and 1 in either branch fall through to the
		// approved string.
		if (applyerId == App.getCurrentUser().getId()) {
			switch (approvalAction) {
			case 0:
				return approverName + context.getString(R.string.disagreed);
			case 1:
				return approverName + context.getString(R.string.agreed);
			}

		} else {
			switch (approvalAction) {
			case 0:
				return context.getString(R.string.you_has_disagreed);
			case 1:
				return context.getString(R.string.you_has_agreed);
			}

		}

		return context.getString(R.string.approved);

	}

	public int getStateIcon() {
		int resId;

		// Values 0 and 1 get the state-4 and state-5 tip icons; any other value gets a transparent
		// drawable, so no icon shows.
		switch (approvalAction) {

		case 0:
			resId = R.drawable.icon_tip_approval_state_4;
			break;
		case 1:
			resId = R.drawable.icon_tip_approval_state_5;
			break;
		default:
			resId = R.drawable.transparent;
		}

		return resId;
	}

	public int getApprovalId() {
		return approvalId;
	}

	public void setApprovalId(int approvalId) {
		this.approvalId = approvalId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public int getApprovalAction() {
		return approvalAction;
	}

	public void setApprovalAction(int approvalAction) {
		this.approvalAction = approvalAction;
	}

	public int getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(int applyerId) {
		this.applyerId = applyerId;
	}

}
