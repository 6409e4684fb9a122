/*
 * Lets the user rename a private-letter group while a counter shows how many characters are left
 * out of MAX_TITLE_LENGTH. The group comes in as the "pl_group" extra and the header's right
 * button submits. A changed title is sent through PersonalLetterBiz, the returned group and letter
 * are saved through both DAOs, and an InsertOrUpdatePlMsgGroupAndPlMsgEvent is posted before the
 * screen closes.
 */
package com.talnetec.immc.ui.message.pl;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetterStruct;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;

import de.greenrobot.event.EventBus;

public class PlMessageTitleModifyActivity extends BaseHeaderActivity {
	public static final int MAX_TITLE_LENGTH = 20;
	/**
	 * Starting title, cut to MAX_TITLE_LENGTH; the submit check compares the new input against
	 * this cut value.
	 */
	private String rawTitle;
	
	private EditText edtTitle;
	private TextView tvWordsNum;
	
	private PLMessage plMessage;
	
	BizDataAsyncTask<PersonalLetterStruct> modifyTitleTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pl_group_title);
		setHeaderCenterTextRes(R.string.chatroom_name);
		setHeaderRightTextRes(R.string.save);
		
		plMessage = (PLMessage) getIntent().getSerializableExtra("pl_group");
		
		edtTitle = (EditText) findViewById(R.id.edt_pl_group_title);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);
		
		rawTitle = plMessage.getTitle();
		
		// A null or literal "null" title leaves the box empty and the counter at its layout
		// default. A longer title is cut: 25 characters become the first 20, and the counter shows
		// 0.
		if(rawTitle != null && !rawTitle.equals("null")) {
			 if(rawTitle.length()>MAX_TITLE_LENGTH) {
				 rawTitle = rawTitle.substring(0, MAX_TITLE_LENGTH);
			 }
			 edtTitle.setText(rawTitle);
			 edtTitle.setSelection(rawTitle.length());
			 tvWordsNum.setText(String.valueOf(MAX_TITLE_LENGTH - rawTitle.length()));
		}
		
		edtTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = s.length();
				// Remaining is MAX_TITLE_LENGTH minus the current length; for example, 14
				// characters show 6.
				tvWordsNum.setText(String.valueOf(MAX_TITLE_LENGTH - len));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	
	@Override
	protected void onClickHeaderRight() {
		modifyTitle();
	}
	
	private void modifyTitle() {
		// The input is trimmed before the checks, so whitespace-only input counts as empty.
		// Unchanged input closes without a request; because rawTitle may have been cut, a
		// 25-character title left at its 20 shown characters also closes without saving.
		String newTitle = edtTitle.getText().toString().trim();
		if(StringUtil.isEmpty(newTitle)) {
			App.Logger.t(this, R.string.chatroom_name_empty);//群聊标题为空
			SoftInputUtil.hideSoftKeyboard(edtTitle);
		}else if(StringUtil.trim(newTitle).equals(rawTitle)){
			finish();//如果和原有标题完全相同,也不用修改
		}else {
			doModifyTitle(newTitle);
		}
	}
	
	private void doModifyTitle(final String newTitle) {
		modifyTitleTask = new BizDataAsyncTask<PersonalLetterStruct>(
				getSimpleLoadingView()) {

			@Override
			protected PersonalLetterStruct doExecute() throws ZYException,
					BizFailure {
				
				PersonalLetterStruct struct = PersonalLetterBiz.modifyTitleForPush(plMessage.getGroupId(), newTitle);
				// The server's group replaces plMessage before it is stored along with the
				// returned letter.
				plMessage  = struct.getPLMessage();
				
				PLMsgDao.getInstance().insertOrUpdatePersonlLetter(struct.getPersonalLetter());
				PLMsgGroupDao.getInstance().insertOrUpdateOnePlMsgGroup(plMessage);
				return struct;
			}
			
			@Override
			protected void onExecuteSucceeded(PersonalLetterStruct result) {
				// PlMessageMembersActivity's subscriber uses this event to update the title it
				// shows.
				EventBus.getDefault().post(
						new InsertOrUpdatePlMsgGroupAndPlMsgEvent(result
								.getPLMessage(), result.getPersonalLetter()));
				
				finish();
			}
		};
		modifyTitleTask.execute();
	}

}
