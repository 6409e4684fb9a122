/*
 * Lets the user choose members to remove from a group personal letter and sends the removal. The
 * group arrives as the "pl_group" serializable extra, and its member list, minus the current user,
 * fills allMembers. Tapping a row toggles that user in selectedMembers; the adapter holds both
 * lists by reference and redraws from them. The header's right button joins the selected ids with
 * commas and runs the kick task. The task saves the returned group and its last message locally,
 * then posts an InsertOrUpdatePlMsgGroupAndPlMsgEvent and closes the screen.
 */
package com.talnetec.immc.ui.message.pl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.PersonalLetterBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.PLMsgDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.PersonalLetterStruct;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PersonalLetterDeleteMembersActivity extends BaseHeaderActivity {

	private ListView lvPlDeleteMembers;
	/**
	 * The adapter is given this exact instance, so filling it later in initData still shows up in
	 * the list.
	 */
	private ArrayList<User> allMembers = new ArrayList<User>();
	private ArrayList<User> selectedMembers = new ArrayList<User>();
	private PersonalLetterDeleteMembersAdapter plDeleteMemberAdapter;

	private PLMessage plGroup;

	private PLMsgDao plMsgDao = PLMsgDao.getInstance();
	private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl_delete_members);

		setHeaderCenterTextRes(R.string.group_delete_members);
		setHeaderRightTextRes(R.string.delete);

		initData();
		initViews();
		initListeners();
	}

	private void initData() {
		Intent intent = getIntent();
		// The adapter is built before allMembers is filled. This works only because it keeps a
		// reference to the list rather than a copy.
		plDeleteMemberAdapter = new PersonalLetterDeleteMembersAdapter(allMembers, this);
		plDeleteMemberAdapter.setSelectedMembers(selectedMembers);

		plGroup = (PLMessage) intent.getSerializableExtra("pl_group");
		allMembers.clear();
		allMembers.addAll(plGroup.getMemberList());
        // Removal uses User.equals, so the current user is hidden only if equals matches the copy
        // in the member list.
        allMembers.remove(App.getCurrentUser());       // 删除成员界面不显示当前登录用户
	}

	private void initViews() {
		lvPlDeleteMembers = (ListView) findViewById(R.id.lv_pl_delete_members);
		lvPlDeleteMembers.setAdapter(plDeleteMemberAdapter);
	}

	private void initListeners() {
		lvPlDeleteMembers.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User currentSelectedUser = allMembers.get(position);
				// Selecting an already selected user removes it again, so each tap toggles that
				// row.
				if (selectedMembers.indexOf(currentSelectedUser) != -1) {
					selectedMembers.remove(currentSelectedUser);
				} else {
					selectedMembers.add(currentSelectedUser);
				}

				plDeleteMemberAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void onClickHeaderRight() {
		// Nothing is sent when no user is selected.
		if (selectedMembers.isEmpty()) {
			return;
		}
		StringBuffer selectedMemberIds = new StringBuffer();
		for (User user : selectedMembers) {
			selectedMemberIds.append(user.getId() + ",");
		}
		String uids = selectedMemberIds.toString();
		// Strips the trailing comma. Example: ids 3 and 7 give "3,7," and then "3,7".
		uids = uids.substring(0, uids.length() - 1);

        kickMember(uids);

	}

    BizDataAsyncTask<PersonalLetterStruct> kickTask = null;
    private void kickMember(final String uids) {
        kickTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
            @Override
            protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                PersonalLetterStruct result = PersonalLetterBiz.kickMemberForPush(plGroup.getGroupId(), uids);
                // The group is replaced with the server's updated version, and its last message is
                // set before the group row is saved.
                plGroup = result.getPLMessage();
                plGroup.setLastMessage(result.getPersonalLetter());
                plMsgDao.insertOrUpdatePersonlLetter(result.getPersonalLetter());
                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct result) {
                // The event carries the server result, flagged PL_GROUP_CHANGE_MEMBER, so
                // listeners can update the group.
                EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
                        result.getPLMessage(), result.getPersonalLetter()).setExtraAction(ExtraAction.PL_GROUP_CHANGE_MEMBER));
                finish();
            }
        };

        kickTask.execute();
    }
}
