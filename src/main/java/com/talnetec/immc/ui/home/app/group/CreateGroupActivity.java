/*
 * Lets the user create a group or wee course, or edit an existing one passed in as the
 * "organization" extra, by entering a name, short name, summary and logo. Tapping the logo area
 * opens a single-image picker. The picked image arrives through an EventBus event matched by
 * requesterId, is uploaded, and the returned attachment is kept in logo. The OK button checks the
 * fields and runs a background task that calls one of four OrganizationBiz methods. On success it
 * posts an InsertOrUpdateOrgEvent and finishes. Leaving after editing the name or summary, or
 * after picking a logo, asks for confirmation first.
 */
package com.talnetec.immc.ui.home.app.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.OrganizationBiz;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.api.biz.task.FileTransferProgressTask;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOrgEvent;
import com.talnetec.immc.ui.model.AddedAttachment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends BaseHeaderActivity {

	private EditText edtName;
	private EditText edtShortName;
	private EditText edtSummary;
	private ImageView ivCamera;
	private ImageView ivLogo;
	private RelativeLayout rlLogo;
	private Button btnOk;

	/**
	 * Non-null only when editing; this choice between create and modify is made once in onCreate
	 * and drives the title, the required-logo check and which OrganizationBiz call is used.
	 */
	private Organization org;
	/**
	 * The uploaded logo attachment; it stays null until an upload succeeds, and getLogoUrl reads
	 * its JSON for the picture URL.
	 */
	private AddedAttachment logo;

	// 本次选择logo请求的id，用于接收选择器回调时判断是否为本次请求
	private long requesterId;

	private boolean isForWeeCourse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);

		Intent i = getIntent();
		org = (Organization) i.getSerializableExtra("organization");
		isForWeeCourse = i.getBooleanExtra("create_group_for_wee_course", false);
		
		if (org != null) {
			// When editing, the organization's own type overrides the intent flag, so an existing
			// wee course is always modified as a wee course.
			isForWeeCourse = org.isWeeCourse();
			setHeaderCenterTextRes(R.string.edit_info);
		} else {
			if (isForWeeCourse) {
				setHeaderCenterTextRes(R.string.create_wee_course);
			} else {
				setHeaderCenterTextRes(R.string.create_group);
			}
		}

		init();
	}

	private void init() {
		edtName = (EditText) findViewById(R.id.edt_group_name);
		edtShortName = (EditText) findViewById(R.id.edt_group_short_name);
		edtSummary = (EditText) findViewById(R.id.edt_group_summary);
		ivCamera = (ImageView) findViewById(R.id.iv_camera);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		rlLogo = (RelativeLayout) findViewById(R.id.rl_logo);
		btnOk = (Button) findViewById(R.id.btn_ok);

		// The logo and camera images are square, the screen width minus 74dp. For example, a
		// 1080px-wide screen at density 3 gives 1080 − 222 = 858px per side.
		int imageSize = App.getScreenWidth() - DensityUtil.dip2px(this, 74f);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				imageSize, imageSize);
		ivCamera.setLayoutParams(rlp);
		ivLogo.setLayoutParams(rlp);

		rlLogo.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		if (org != null) {
			edtName.setText(org.getName());
			edtShortName.setText(org.getShortName());
			edtSummary.setText(org.getRemark());
			LoadImageUtil.loadImage(this, org.getLogUrl(), R.drawable.default_group_logo,
							R.drawable.default_group_logo, ivLogo);
		}
	}

	@Override
	protected void onClickHeaderLeft() {
		back();
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Hides the keyboard before either action, so the picker or the loading view is not
		// covered by it.
		SoftInputUtil.hideSoftKeyboard(edtName);
		switch (v.getId()) {
		case R.id.rl_logo:
			setLogo();
			break;
		case R.id.btn_ok:
			publish();
			break;
		}
	}

	/**
	 * 设置logo，打开选图器
	 */
	private void setLogo() {
		// Keeps the id returned for this picker request; onSelectImageSingleResultEvent ignores
		// results carrying any other id.
		requesterId = SelectImageUtil.selectImageSingle(this, true);
	}

	/**
	 * 上传本地图片
	 * 
	 * @param file
	 *            图片文件
	 */
	private void uploadLogo(final File file) {
		new FileTransferProgressTask<AddedAttachment>(this,
				R.string.uploading, R.string.upload) {
			@Override
			protected AddedAttachment doExecute() throws ZYException {
				return WeiboBiz.uploadPic(file);
			}

			@Override
			protected void onExecuteSucceeded(AddedAttachment result) {
				// logo is set only when the upload succeeds; on failure it keeps its earlier
				// value, so a previously uploaded logo is still used.
				logo = result;
				ivLogo.setImageBitmap(Compress.compressPictureToBitmap(App
						.getAppContext(), file));
			}
		}.execute();
	}

	private void publish() {
		final String name = edtName.getText().toString();
		if (StringUtil.isEmpty(name)) {
			App.Logger.t(this, R.string.please_input_group_name);
			edtName.requestFocus();
			return;
		}
		final String shortName = edtShortName.getText().toString();
		if (StringUtil.isEmpty(shortName)) {
			App.Logger.t(this, R.string.please_input_group_short_name);
			edtShortName.requestFocus();
			return;
		}
		// Only the summary is trimmed before the empty check; the name and short name are checked
		// as typed.
		final String summary = edtSummary.getText().toString().trim();
		if (StringUtil.isEmpty(summary)) {
			App.Logger.t(this, R.string.please_input_group_content);
			edtSummary.requestFocus();
			return;
		}
		// A logo is required only when creating; when editing with no new upload, getLogoUrl falls
		// back to the existing logo URL.
		if (logo == null && org == null) {
			App.Logger.t(this, R.string.please_set_group_logo);
			return;
		}

		new BizDataAsyncTask<Organization>(getSimpleLoadingView()) {
			@Override
			protected Organization doExecute() throws ZYException,
					BizFailure {
				// Chooses between create and modify by whether org is null, then between wee
				// course and group by isForWeeCourse, giving four possible calls.
				return org == null ?
						isForWeeCourse ?
								OrganizationBiz.createWeeCourse(name, shortName, summary, getLogoUrl()) :
								OrganizationBiz.createOrg(name, shortName, summary, getLogoUrl()) :
						isForWeeCourse ?
								OrganizationBiz.modifyWeeCourse(org.getId(), name, shortName, summary, getLogoUrl()) :
								OrganizationBiz.modifyOrg(org.getId(), name, shortName, summary, getLogoUrl());
			}

			@Override
			protected void onExecuteSucceeded(Organization result) {
				if (org == null) {
					// 把当前用户创建为该群的创建者
					result.setState(1);
					result.setMemberCount(1);
					result.setCreatorId(App.getCurrentUser().getId());
					result.setCreatorName(App.getCurrentUser().getUserName());
					if (isForWeeCourse) {
						result.setGroupType("2");
					}
					
					EventBus.getDefault().post(new InsertOrUpdateOrgEvent(result));
					finish();
					App.Logger.t(CreateGroupActivity.this, R.string.create_org_loading_approve);
				} else {
					// The returned fields are copied onto the org object that was passed in, so
					// the posted event carries that same instance with its updated values.
					org.setName(result.getName());
					org.setShortName(result.getShortName());
					org.setLogUrl(result.getLogoRelativeUrl());
					org.setRemark(result.getRemark());
					
					EventBus.getDefault().post(new InsertOrUpdateOrgEvent(org));
					finish();
					App.Logger.t(CreateGroupActivity.this, R.string.modify_success);
				}
			}
		}.execute();
	}

	/**
	 * Precondition: logo or org is non-null, which the check in publish guarantees before this is
	 * called. Returns "picurl" from the upload's JSON, or "" if that JSON cannot be read. Without
	 * a new upload it returns the organization's relative logo URL.
	 */
	private String getLogoUrl() {
		String url = "";
		if (logo != null) {
			try {
				url = new JSONObject(logo.getJsonString())
						.getString("picurl");
			} catch (JSONException ignored) {
			}
		} else {
			url = org.getLogoRelativeUrl();
		}
		return url;
	}

	/**
	 * Only the logo, name and summary count as edits; a changed short name alone closes the screen
	 * without asking.
	 */
	private void back() {
		// 编辑过标题、内容或者选过图
		if (logo != null || !StringUtil.isEmpty(edtName.getText().toString())
				|| !StringUtil
						.isEmpty(edtSummary.getText().toString())) {

			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					CreateGroupActivity.this.finish();
				}
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		} else {
			finish();
		}
	}

	/**
	 * 选择结果回调，上传该图片
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
		// Results from picker requests made elsewhere carry other ids and are ignored, so only
		// this screen's request triggers an upload.
		if (requesterId == event.getRequesterId()) {
			uploadLogo(new File(event.getImage().getRealPath()));
		}
	}
}
