/*
 * Lets the user choose target structures for a mass send by drilling down through
 * MassSendStructFragment levels. A column of search-category items is built at start, and tapping
 * one pushes a fragment onto a stack kept in fragmentCache. Back, from the header or the system,
 * pops the top fragment, or finishes the activity once the stack is empty. Next step takes the
 * selection from the top fragment only and opens CreateMassSendActivity with it. The header-left
 * button turns into a labelled back button while the stack is non-empty.
 */
package com.talnetec.immc.ui.message.mass_send;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.immc.ui.message.fragment.MassSendStructFragment;

import java.util.ArrayList;
import java.util.List;

public class MassSendStuctActivity extends BaseHeaderActivity {

	private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;
	private LinearLayout llSearchcategoryContainer;

	/**
	 * Stack of pushed fragments in push order; the last element is the visible one. Pushes and
	 * pops must keep it in step with the fragment transactions.
	 */
	private List<MassSendStructFragment> fragmentCache = new ArrayList<MassSendStructFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_send_struct);
		setHeaderCenterTextRes(R.string.mass_send);
		setHeaderRightTextRes(R.string.next_step);
		init();
	}

	@Override
	protected void onClickHeaderRight() {
		// Both an empty stack and an empty selection in the top fragment show the
		// never_choose_any_dept message instead of moving on.
		if (fragmentCache.size() == 0) {
			App.Logger.t(this, R.string.never_choose_any_dept);
		} else {
			MassSendStructFragment fragment = fragmentCache.get(fragmentCache
					.size() - 1);

			ArrayList<Struct> lastStructList = fragment.genSelectedStructList();

			if (lastStructList.size() == 0) {
				App.Logger.t(this, R.string.never_choose_any_dept);
			} else {
				// 跳去编辑要群发的消息
				Intent i = new Intent(this, CreateMassSendActivity.class);
				// Uses the same "struct_list" key as the resend path in the history screen.
				i.putExtra("struct_list", lastStructList);
				startActivity(i);
			}
		}
	}

	private void init() {
		llSearchcategoryContainer = (LinearLayout) findViewById(R.id.ll_searchcategory_container);
		initSearchcategoryView();
	}

	private void initSearchcategoryView() {

		// Every item gets a bottom margin of common_margin. The last item's params are then
		// replaced so the column ends without one.
		LinearLayout.LayoutParams commonItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		commonItemLp.setMargins(0, 0, 0,
				getResources().getDimensionPixelSize(R.dimen.common_margin));
		LinearLayout.LayoutParams lastItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		List<List<ContactsSearchCategory>> categoryListGroup = ContactsSearchCategory
				.getCategoryListGroup(true);

		// Flattens the category groups into one list in group order.
		for (int i = 0; i < categoryListGroup.size(); i++) {
			List<ContactsSearchCategory> categoryList = categoryListGroup
					.get(i);

			for (int j = 0; j < categoryList.size(); j++) {
				ContactsSearchCategory category = categoryList.get(j);
				View item = genSearchcategoryViewItem(category);
				llSearchcategoryContainer.addView(item, commonItemLp);
			}
		}

		llSearchcategoryContainer.getChildAt(
				llSearchcategoryContainer.getChildCount() - 1).setLayoutParams(
				lastItemLp);

	}

	private View genSearchcategoryViewItem(ContactsSearchCategory category) {
		View item = View.inflate(this,
				R.layout.contacts_fragment_list_view_header_item, null);
		// The category's view id is what onClick switches on, and the tag carries the category for
		// reading its key.
		item.setId(category.getItemViewId());
		item.setTag(category);
		ImageView ivIcon = (ImageView) item.findViewById(R.id.iv_item_icon);
		ivIcon.setImageResource(category.getIconId());
		TextView tvName = (TextView) item.findViewById(R.id.tv_item_name);
		tvName.setText(category.getNameId());
		item.setOnClickListener(this);

		return item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			doBack();
			break;
		case R.id.header_right:
			onClickHeaderRight();
			break;
		// The four category cases are identical: each passes the category key as "find_type" and
		// an empty "struct_list" to a fresh fragment.
		case R.id.item_find_stu_by_class: {
			ContactsSearchCategory category = (ContactsSearchCategory) v
					.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("find_type",
					category.getKey());
			bundle.putSerializable("struct_list",
					new ArrayList<Struct>());
			showNextFragment(bundle, new MassSendStructFragment());

		}
			break;
		case R.id.item_find_stu_by_course: {
			ContactsSearchCategory category = (ContactsSearchCategory) v
					.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("find_type",
					category.getKey());
			bundle.putSerializable("struct_list",
					new ArrayList<Struct>());

			showNextFragment(bundle, new MassSendStructFragment());
		}
			break;
		case R.id.item_find_tec_by_dept: {
			ContactsSearchCategory category = (ContactsSearchCategory) v
					.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("find_type",
					category.getKey());
			bundle.putSerializable("struct_list",
					new ArrayList<Struct>());

			showNextFragment(bundle, new MassSendStructFragment());

		}
			break;
		case R.id.item_find_tec_by_college: {
			ContactsSearchCategory category = (ContactsSearchCategory) v
					.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("find_type",
					category.getKey());
			bundle.putSerializable("struct_list",
					new ArrayList<Struct>());
			showNextFragment(bundle, new MassSendStructFragment());

		}
			break;
		case R.id.item_find_from_follow_and_group:
		{

			// Unlike the other cases, no find_type is passed; the fragment instead receives a new
			// Struct(null, null, true) under "struct".
			ContactsSearchCategory tag = (ContactsSearchCategory) v.getTag();

			Bundle bundle = new Bundle();
			Struct struct = new Struct(null, null, true);
			bundle.putSerializable("struct", struct);
			bundle.putSerializable("struct_list",
					new ArrayList<Struct>());
			showNextFragment(bundle, new MassSendStructFragment());
		}
			break;
		}

	}

	/**
	 * Uses add rather than replace, so earlier levels remain underneath and doBack can uncover
	 * them by removing the top one.
	 */
	public void showNextFragment(Bundle bundle, MassSendStructFragment fragment) {

		fragment.setArguments(bundle);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
				R.anim.right_to_left, R.anim.left_to_right);
		t.add(FRAGMENT_CONTAINER_ID, fragment);

		// Only the first push switches the header-left view to the back label and icon. setBounds
		// is required because setCompoundDrawables draws with the drawable's own bounds.
		if (fragmentCache.size() == 0) {
			tvHeaderLeft.setText(R.string.back);
			Drawable d = getResources().getDrawable(
					R.drawable.btn_return_white_selector);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			tvHeaderLeft.setCompoundDrawables(d, null, null, null);
			tvHeaderLeft.setBackgroundDrawable(null);
		}

		// The fragment is recorded before commit, so fragmentCache already counts it once this
		// method returns.
		fragmentCache.add(fragment);
		t.commit();
	}

	/**
	 * Pops the top level with the same animations used when it was pushed. When the last level
	 * goes, the header-left view returns to its icon-only background.
	 */
	private void doBack() {
		if (fragmentCache.size() == 0) {
			finish();
		} else {
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
					R.anim.right_to_left, R.anim.left_to_right);
			t.remove(fragmentCache.get(fragmentCache.size() - 1));
			fragmentCache.remove(fragmentCache.size() - 1);

			if (fragmentCache.size() == 0) {
				tvHeaderLeft.setText("");
				tvHeaderLeft.setCompoundDrawables(null, null, null, null);
				tvHeaderLeft
						.setBackgroundResource(R.drawable.btn_return_white_1_selector);
			}

			t.commit();
		}
	}

	/**
	 * Routes the system back key through doBack so it pops one level instead of always leaving the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		doBack();
	}
}
