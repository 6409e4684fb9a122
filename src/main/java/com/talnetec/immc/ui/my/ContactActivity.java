/*
 * Shows a contacts screen: a list whose header holds search categories, a search entry and recent
 * contacts. The recent contacts are loaded from the local store in the background and appear only
 * in the view-user mode. The mode comes from the "contact_mode" extra and is passed on to every
 * fragment opened here. Tapping a category or the search entry adds a fragment over the list.
 * fragmentCache keeps those fragments in push order, so the header-left button and the back key
 * remove them top first before the activity finishes.
 */
package com.talnetec.immc.ui.my;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.local.data.RecentlyContactDao;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.contacts.ContactAdapterInTab;
import com.talnetec.immc.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.immc.ui.message.fragment.NodeFragment;
import com.talnetec.immc.ui.message.fragment.SearchUserFragment;
import com.talnetec.immc.util.ShowQuickActionWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {

	private TextView tvHeaderLeft;
	private ListView lvContact;
	private List<User> recentContactList;
	private ContactAdapterInTab adapter;
	private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;
	public static final int SHOW_USER_DETAIL_MODE = 0;//查看用户模式
	public static final int SINGLE_SELECTED_FOR_INSTRUCTOR_MODE = 1;//单选模式：选择导师
	public static final int SINGLE_SELECTED_FOR_HEAD_TEACHER_MODE = 2;//单选模式：选择班主任
	/**
	 * Fragments added on top of the list, oldest first; its size decides whether going back pops a
	 * level or closes the activity.
	 */
	private List<NodeFragment> fragmentCache = new ArrayList<NodeFragment>();
	private int currentMode;//当前模式

	private View headerRight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contacts);
		init();
		getRecentContact();
	}

	/**
	 * When the extra is absent, currentMode defaults to the view-user mode; it is set before
	 * setHeaderView, which reads it.
	 */
	private void init() {
		//确定当前使用模式
		currentMode = getIntent().getIntExtra("contact_mode", SHOW_USER_DETAIL_MODE);
		tvHeaderLeft = (TextView) findViewById(R.id.header_left);
		tvHeaderLeft.setVisibility(View.VISIBLE);
		lvContact = (ListView) findViewById(R.id.lv_contact);
		setHeaderView();
		tvHeaderLeft.setOnClickListener(this);
		headerRight = findViewById(R.id.tv_sign_or_ctr);
		// 添加点击事件
		headerRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(ContactActivity.this,v);
			}
		});
	}

	/**
	 * Each inner group of categories is laid out in order, with a spacer inserted before every
	 * group except the first, so three groups give two spacers.
	 */
	private void setHeaderView() {
		LinearLayout headerView = (LinearLayout) View.inflate(
				this, R.layout.contacts_fragment_list_view_header,null);
		LinearLayout llCategoryContainer = (LinearLayout) headerView
				.findViewById(R.id.ll_category_container);
		List<List<ContactsSearchCategory>> categoryListGroup = ContactsSearchCategory
				.getCategoryListGroup();
		for (int i = 0; i < categoryListGroup.size(); i++) {
			List<ContactsSearchCategory> categoryList = categoryListGroup
					.get(i);
			if (i != 0) {
				llCategoryContainer.addView(View
						.inflate(this,
								R.layout.contacts_fragment_list_view_header_item_space, null));
			}
			for (int j = 0; j < categoryList.size(); j++) {
				ContactsSearchCategory category = categoryList.get(j);
				View item = genHeaderViewItem(category);
				llCategoryContainer.addView(item);
			}
		}
		//搜索区域点击事件，选择模式下隐藏“最近联系人”部分
		headerView.findViewById(R.id.ll_search_user).setOnClickListener(this);
		TextView tvSearchUser = (TextView) headerView.findViewById(R.id.tv_search_user);
		LinearLayout llRecentlyContact = (LinearLayout) headerView.findViewById(R.id.ll_recently_contact);
		// Both single-select modes change the search hint and hide the recent-contacts section;
		// any other mode value shows it.
		if(currentMode == SINGLE_SELECTED_FOR_INSTRUCTOR_MODE || currentMode == SINGLE_SELECTED_FOR_HEAD_TEACHER_MODE) {
			tvSearchUser.setHint(R.string.personal_profile_select_header_hint);
			llRecentlyContact.setVisibility(View.GONE);
		} else {
			tvSearchUser.setHint(R.string.search_user);
			llRecentlyContact.setVisibility(View.VISIBLE);
		}
		// The header is attached here, before getRecentContact sets the adapter; ListView on older
		// platform versions refuses headers added after setAdapter.
		lvContact.addHeaderView(headerView);
	}

	/**
	 * The item's id comes from the category, so onClick can choose its branch, and the category is
	 * stored as its tag, so onClick can read its key. The padding is 15dp horizontally and 5dp
	 * vertically, converted to pixels.
	 */
	private View genHeaderViewItem(ContactsSearchCategory category) {
		View item = View.inflate(
				this, R.layout.contacts_fragment_list_view_header_item, null);
		item.setBackgroundResource(category.getItemBgId());
		item.setId(category.getItemViewId());
		item.setTag(category);
		ImageView ivIcon = (ImageView) item.findViewById(R.id.iv_item_icon);
		ivIcon.setImageResource(category.getIconId());
		TextView tvName = (TextView) item.findViewById(R.id.tv_item_name);
		tvName.setText(category.getNameId());
		item.setOnClickListener(this);
		int left = DensityUtil.dip2px(this, 15f);
		int top = DensityUtil.dip2px(this, 5f);
		item.setPadding(left, top, left, top);
		return item;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall to default and do nothing.
		switch (v.getId()) {
		case R.id.header_left:
			doBack();
			break;

		case R.id.item_find_from_same_class:
		case R.id.item_find_from_my_roommates:
		case R.id.item_find_from_my_fellows:
		case R.id.item_find_from_my_colleague:
		case R.id.item_find_from_my_teacher:
		case R.id.item_find_stu_by_class:
		case R.id.item_find_stu_by_course:
		case R.id.item_find_tec_by_dept:
		case R.id.item_find_tec_by_college:
			// The tag set in genHeaderViewItem supplies the key passed on as "find_type".
			ContactsSearchCategory category = (ContactsSearchCategory) v
			.getTag();
			Bundle bundle = new Bundle();
			bundle.putInt("contact_mode", currentMode);
			bundle.putString("find_type", category.getKey());
			showNextFragment(bundle, new NodeFragment());
			break;

		case R.id.item_find_from_follow_and_group:
			bundle = new Bundle();
			Struct struct = new Struct(null, null, true);
			bundle.putInt("contact_mode", currentMode);
			bundle.putSerializable("struct", struct);
			showNextFragment(bundle, new NodeFragment());
			break;

		case R.id.ll_search_user:
			bundle = new Bundle();
			bundle.putInt("contact_mode", currentMode);
			// SearchUserFragment is accepted as a NodeFragment, so it joins the same stack and
			// back handling.
			showNextFragment(bundle, new SearchUserFragment());
			break;
		default:
					break;
		}
	}

	/**
	 * The fragment is added rather than replaced, so earlier fragments stay underneath, and it is
	 * appended to fragmentCache to match. Its struct listener pushes a further NodeFragment with
	 * the clicked struct, its type and the current mode, so drilling down can nest to any depth.
	 */
	public void showNextFragment(Bundle bundle, final NodeFragment fragment) {
		bundle.putBoolean("for_choose_user", false);
		fragment.setArguments(bundle);
		fragment.setOnClickStructListener(new NodeFragment.onClickStructListener() {
			@Override
			public void onClickStruct(Struct struct, String type) {
				Bundle bundle = new Bundle();
				bundle.putString("find_type", type);
				bundle.putInt("contact_mode", currentMode);
				bundle.putSerializable("struct", struct);
				showNextFragment(bundle,new NodeFragment());
			}
		});
		FragmentTransaction t = getSupportFragmentManager()
		.beginTransaction();
		t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
				R.anim.right_to_left, R.anim.left_to_right);
		t.add(FRAGMENT_CONTAINER_ID, fragment);
		// Only the first push turns the header-left view into a back button with text and icon.
		if (fragmentCache.size() == 0) {
			tvHeaderLeft.setText(R.string.back);
			Drawable d = getResources().getDrawable(R.drawable.btn_return_white_selector);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			tvHeaderLeft.setCompoundDrawables(d, null, null, null);
			tvHeaderLeft.setBackgroundDrawable(null);
		}
		fragmentCache.add(fragment);
		t.commit();
	}

	//自定义的后退逻辑
	public void doBack() {
		// With nothing pushed the activity finishes; otherwise the top fragment is removed from
		// both the fragment manager and fragmentCache, keeping the two in step.
		if (fragmentCache.size() == 0) {
			finish();
		} else {
			FragmentTransaction t = getSupportFragmentManager()
			.beginTransaction();
			t.setCustomAnimations(R.anim.right_to_left,
					R.anim.left_to_right, R.anim.right_to_left,
					R.anim.left_to_right);
			t.remove(fragmentCache.get(fragmentCache.size() - 1));
			fragmentCache.remove(fragmentCache.size() - 1);
			if (fragmentCache.size() == 0) {
				tvHeaderLeft.setText("");
			} else {
				tvHeaderLeft.setText(R.string.back);
			}
			t.commit();
			SoftInputUtil.hideSoftKeyboard(lvContact);
		}
	}
	@Override
	public void onBackPressed() {
		// Routes the system back key through the same stack, popping fragments before leaving.
		doBack();
	}

	private void getRecentContact() {
		new EasyLocalTask<Void,List<User>>() {

			@Override
			protected List<User> doInBackground(Void... arg0) {
				return RecentlyContactDao.getInstance().getContactList();
			}
			@Override
			protected void onPostExecute(List<User> result) {
				//如果是展示用户模式则尝试获取联系人，否则拒绝显示任何联系人
				if(currentMode == SHOW_USER_DETAIL_MODE) {
					recentContactList = result;
				} else {
					recentContactList = new ArrayList<User>();
				}
				// The adapter is created only here, once the background load ends; in the
				// single-select modes it gets an empty list, so only the header shows.
				adapter = new ContactAdapterInTab(ContactActivity.this,
						recentContactList);
				lvContact.setAdapter(adapter);
			}
		}.execute();

	}
}
