/*
 * Shows every member of a one-step relation in a paging list. onCreate reads the relation passed
 * as the "one_step_relation" extra and builds an empty member list with its adapter. It then gives
 * the relation to the custom list view before attaching the adapter, so the list view has the
 * relation it needs for its member fetches.
 */
package com.talnetec.immc.ui.message.osr;

import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class OneStepRelationAllMemberActivity extends BaseHeaderActivity {
	
	private OneStepRelationAllMemberListView lvOneStepRelationMember;
	private OneStepRelationAllMemberAdapter adapter;
	private List<BaseModel> members;
	private OneStepRelation relation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_step_relation_all_member);
		initOneStepRelationAllMemberData();
		initOneStepRelationAllMemberViews();
	}
	
	private void initOneStepRelationAllMemberData(){
		setHeaderCenterTextRes(R.string.course_all_member);
		// The extra key matches the one OneStepRelationMemberAdapter puts when it opens this
		// screen.
		relation = (OneStepRelation) getIntent().getSerializableExtra("one_step_relation");
		members = new ArrayList<BaseModel>();
		adapter = new OneStepRelationAllMemberAdapter(members, this);
	}
	
	private void initOneStepRelationAllMemberViews(){
		lvOneStepRelationMember = (OneStepRelationAllMemberListView) findViewById(R.id.lv_one_step_relation_member);
		// Set before the adapter because the list view's fetches read the relation's id and name.
		lvOneStepRelationMember.setRelation(relation);
		lvOneStepRelationMember.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
