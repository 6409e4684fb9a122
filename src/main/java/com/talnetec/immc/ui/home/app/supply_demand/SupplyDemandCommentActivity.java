/*
 * Posts a comment or reply on a supply/demand item, configured entirely from launch extras: from,
 * app_id, app_uid and an optional toid. The header's right button checks that the text is not
 * blank, then runs SquareBiz.comment in a BizDataAsyncTask. On success it sets a result whose code
 * and payload depend on the "where" extra, then finishes. onPreFinish cancels the pending task.
 */
package com.talnetec.immc.ui.home.app.supply_demand;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.SquareBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.AppComment;
import com.talnetec.immc.ui.BaseHeaderActivity;

/**
 * 供需评论视图
 * 
 */
public class SupplyDemandCommentActivity extends BaseHeaderActivity {

	/**
	 * Result extra key under which the created AppComment is returned to the detail screen.
	 */
	public static final String KEY_COMMENT_INFO = "comment_info";

	public static final String TOID = "toid";

	public static final String WHERE = "where";

	//供需条目ID
	public static final String KEY_APP_ITEM_ID = "app_id";
	
	//供需列表
	public static final int FROM_SUPPLY_DEMAND_LIST = 3;

	//供需详情
	public static final int FROM_SUPPLY_DEMAND_DETAIL = 4;

	/**
	 * Name of the user being replied to, used only to build the reply prefix when toid is nonzero.
	 */
	public static final String KEY_USER_NAME = "user_name";
	
	//作者ID
	public static final String KEY_APP_ITEM_UID = "app_uid";
	
	private EditText edtContent;
	private BizDataAsyncTask<AppComment> commentTask;
	
	private int from = 0;

	private int appItemId = 0;
	private int appuid = 0;
	
	/**
	 * 0 means a plain comment on the item; any other value makes this a reply to that target.
	 */
	private int toid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_comment);

		setHeaderCenterTextRes(R.string.reply_comment);
		setHeaderRightTextRes(R.string.send);

		init();
	}

	public void init() {
		edtContent = (EditText) findViewById(R.id.edt_comment_content);
		Intent i = getIntent();
		from = i.getIntExtra("from", 0);
		appItemId = i.getIntExtra("app_id", 0);
		toid = i.getIntExtra("toid", 0);
		appuid = i.getIntExtra("app_uid", 0);

		// For a reply, the box is prefilled with "回复<name>: " and the cursor moved to the end. The
		// prefix is sent as part of the comment text, so it also passes the blank check in
		// comment().
		if (toid != 0) {
			edtContent.setText("回复" + getIntent().getStringExtra(KEY_USER_NAME)
					+ ": " + " ");
			Editable ea = edtContent.getText();
			Selection.setSelection(ea, ea.length());
			setHeaderCenterTextRes(R.string.reply_comment);
		} else
			setHeaderCenterTextRes(R.string.comment);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard visible every time the screen resumes.
		SoftInputUtil.setSoftInputAlwaysVisiable(this);
	}

	// 回复
	@Override
	protected void onClickHeaderRight() {
		comment();
	}

	private void comment() {

		// Whitespace-only input shows a toast and sends nothing; otherwise the untrimmed text is
		// sent.
		if (edtContent.getText().toString().trim().length() == 0) {
			App.Logger.t(this, R.string.please_input_content);
		} else {
			doComment();
		}
	}

	private void doComment() {
		commentTask = new BizDataAsyncTask<AppComment>(getSimpleLoadingView()) {

			@Override
			protected AppComment doExecute() throws ZYException, BizFailure {
				return SquareBiz.comment(from, appItemId, appuid,
						edtContent.getText().toString(),toid);
			}

			@Override
			protected void onExecuteSucceeded(AppComment result) {
				App.Logger.t(SupplyDemandCommentActivity.this,
						 R.string.comment_weibo_success);
				
				//信息回传ui
				Intent i1 = new Intent();
				// where=3 returns code 37 with the list position (default 0). where=4 returns code
				// 38 with the new comment. Any other value sets no result, so the caller receives
				// the default cancelled result.
				int i = getIntent().getIntExtra(WHERE, 0);
				switch (i) {
				case FROM_SUPPLY_DEMAND_LIST: //供需列表
					int supplyDemandPosition = getIntent().getIntExtra(SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, 0);
					i1.putExtra(SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, supplyDemandPosition);
					setResult(37, i1);
					break;
				case FROM_SUPPLY_DEMAND_DETAIL: //供需详情
					i1.putExtra(KEY_COMMENT_INFO, result);
					setResult(38, i1);
					break;
				}

				finish();
			}

		};
		commentTask.execute();
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();

		// Requests cancellation of a request still running when the screen closes. commentTask is
		// null if no send was attempted.
		if (commentTask != null) {
			commentTask.cancel(true);
		}
	}
}
