/*
 * Contacts tab that lists recently contacted users below a header of search categories and a
 * search box, and stacks drill-down fragments over that list. Tapping a category, the
 * follow-and-group entry or the search box pushes a fragment through showNextFragment. That method
 * also installs itself as each pushed fragment's struct listener, so deeper levels keep pushing.
 * fragmentCache mirrors the stack: doBack pops one level and restores the header once it is empty,
 * or defers to the main activity when nothing is stacked. The recent list loads off the main
 * thread and reloads whenever an insert-or-update event arrives.
 */
package com.talnetec.immc.ui.contacts;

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
import com.talnetec.immc.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.immc.ui.main.BaseMainTabFragment;
import com.talnetec.immc.ui.message.event.InsertOrUpdateRecentlyContactEvent;
import com.talnetec.immc.ui.message.fragment.NodeFragment;
import com.talnetec.immc.ui.message.fragment.SearchUserFragment;
import com.talnetec.immc.util.ShowQuickActionWindowUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseMainTabFragment implements View.OnClickListener {
    private ListView lvContact;
    private ContactAdapterInTab adapter;
    /**
     * This same list instance is handed to the adapter, so the event handler refills it in place
     * and only notifies. It stays null until the first load finishes.
     */
    private List<User> recentContactList;
    // 子fragment的容器
    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;
    /**
     * Becomes a back button while any fragment is stacked and is hidden again at the root.
     */
    private TextView tvHeaderLeft;
    /**
     * Hidden while any fragment is stacked.
     */
    private View headerRight;

    // 用于控制回退键
    private List<NodeFragment> fragmentCache = new ArrayList<NodeFragment>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init adds the list header before the asynchronous load sets the adapter, which older
        // ListView versions require.
        init();
        getRecentContact();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    private void init() {
        tvHeaderLeft = (TextView) findViewById(R.id.header_left);
        lvContact = (ListView) findViewById(R.id.lv_contact);
        setHeaderView();

        tvHeaderLeft.setOnClickListener(this);

        headerRight = findViewById(R.id.tv_sign_or_ctr);
        headerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(mainAct, v);
            }
        });
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_contacts;
    }

    private void setHeaderView() {
        LinearLayout headerView = (LinearLayout) View.inflate(mainAct, R.layout.contacts_fragment_list_view_header, null);
        LinearLayout llCategoryContainer = (LinearLayout) headerView.findViewById(R.id.ll_category_container);

        List<List<ContactsSearchCategory>> categoryListGroup = ContactsSearchCategory.getCategoryListGroup();
        // A spacer goes before every group except the first; for example, three groups get two
        // spacers.
        for (int i = 0; i < categoryListGroup.size(); i++) {
            List<ContactsSearchCategory> categoryList = categoryListGroup.get(i);
            if (i != 0) {
                llCategoryContainer.addView(View.inflate(mainAct, R.layout.contacts_fragment_list_view_header_item_space, null));
            }
            for (int j = 0; j < categoryList.size(); j++) {
                ContactsSearchCategory category = categoryList.get(j);
                View item = genHeaderViewItem(category);
                llCategoryContainer.addView(item);
            }
        }

        TextView tvSearchUser = (TextView) headerView.findViewById(R.id.tv_search_user);
        tvSearchUser.setHint(R.string.search_user);
        headerView.findViewById(R.id.ll_search_user).setOnClickListener(this);
        lvContact.addHeaderView(headerView);
    }

    private View genHeaderViewItem(ContactsSearchCategory category) {
        View item = View.inflate(mainAct, R.layout.contacts_fragment_list_view_header_item, null);
        item.setBackgroundResource(category.getItemBgId());
        // The id from the category lets onClick dispatch by view id, and the tag carries the
        // category for its key.
        item.setId(category.getItemViewId());
        item.setTag(category);

        ImageView ivIcon = (ImageView) item.findViewById(R.id.iv_item_icon);
        ivIcon.setImageResource(category.getIconId());

        TextView tvName = (TextView) item.findViewById(R.id.tv_item_name);
        tvName.setText(category.getNameId());

        item.setOnClickListener(this);

        // 15 dp horizontal and 5 dp vertical padding, converted to pixels for the screen density.
        int left = DensityUtil.dip2px(mainAct, 15);
        int top = DensityUtil.dip2px(mainAct, 5);
        item.setPadding(left, top, left, top);

        return item;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in this switch are ignored.
        switch (v.getId()) {
            case R.id.header_left: {
                doBack();
                break;
            }

            case R.id.item_find_from_same_class:
            case R.id.item_find_from_my_roommates:
            case R.id.item_find_from_my_fellows:
            case R.id.item_find_from_my_colleague:
            case R.id.item_find_from_my_teacher:
            case R.id.item_find_stu_by_class:
            case R.id.item_find_stu_by_course:
            case R.id.item_find_tec_by_dept:
            case R.id.item_find_tec_by_college: {
                ContactsSearchCategory category = (ContactsSearchCategory) v.getTag();
                Bundle bundle = new Bundle();
                // The category key travels to the NodeFragment as find_type.
                bundle.putString("find_type", category.getKey());
                showNextFragment(bundle, new NodeFragment());

                break;
            }

            case R.id.item_find_from_follow_and_group: {
                Bundle bundle = new Bundle();
                // Passes a Struct built from two nulls and a true flag under struct, with no
                // find_type.
                Struct struct = new Struct(null, null, true);
                bundle.putSerializable("struct", struct);
                showNextFragment(bundle, new NodeFragment());

                break;
            }

            case R.id.ll_search_user: {
                Bundle bundle = new Bundle();
                showNextFragment(bundle, new SearchUserFragment());
                break;
            }
        }
    }

    public void showNextFragment(Bundle bundle, final NodeFragment userNodeFragment) {
        // Every pushed fragment receives for_choose_user as false, whatever the caller put in the
        // bundle.
        bundle.putBoolean("for_choose_user", false);
        userNodeFragment.setArguments(bundle);
        // Recursive: a struct tap inside any pushed fragment pushes another NodeFragment carrying
        // the tapped type and struct.
        userNodeFragment.setOnClickStructListener(new NodeFragment.onClickStructListener() {
            @Override
            public void onClickStruct(Struct struct, String type) {
                Bundle bundle = new Bundle();
                bundle.putString("find_type", type);
                bundle.putSerializable("struct", struct);
                showNextFragment(bundle, new NodeFragment());
            }
        });

        FragmentTransaction t = mainAct.getSupportFragmentManager()
                .beginTransaction();
        t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                R.anim.right_to_left, R.anim.left_to_right);
        // Uses add rather than replace, so lower levels stay in the container underneath; there is
        // no back-stack entry, so fragmentCache alone drives back navigation.
        t.add(FRAGMENT_CONTAINER_ID, userNodeFragment);

        // The header is turned into a back button only on the first push, while the stack is still
        // empty.
        if (fragmentCache.size() == 0) {
            tvHeaderLeft.setText(R.string.back);
            Drawable d = getResources().getDrawable(R.drawable.btn_return_white_selector);
            // Bounds are set explicitly because setCompoundDrawables draws with the drawable's own
            // bounds.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tvHeaderLeft.setCompoundDrawables(d, null, null, null);
            tvHeaderLeft.setBackgroundDrawable(null);
        }

        headerRight.setVisibility(View.GONE);
        tvHeaderLeft.setVisibility(View.VISIBLE);

        // Recorded before commit, so a doBack that follows immediately still sees this fragment as
        // the top.
        fragmentCache.add(userNodeFragment);

        t.commit();
    }

    public void doBack() {
        // With nothing stacked, back handling goes to the main activity.
        if (fragmentCache.size() == 0) {
            mainAct.doBack();
        } else {
            FragmentTransaction t = mainAct.getSupportFragmentManager()
                    .beginTransaction();
            t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                    R.anim.right_to_left, R.anim.left_to_right);

            // Removes the top fragment in the transaction, then pops the matching cache entry.
            t.remove(fragmentCache.get(fragmentCache.size() - 1));
            fragmentCache.remove(fragmentCache.size() - 1);

            // Back at the root, the original header state is restored.
            if (fragmentCache.size() == 0) {
                tvHeaderLeft.setVisibility(View.GONE);
                headerRight.setVisibility(View.VISIBLE);
            }

            t.commit();

            // Hides any soft keyboard, using the list view's window, after the pop.
            SoftInputUtil.hideSoftKeyboard(lvContact);
        }
    }

    private void getRecentContact() {
        // The query runs in the background, and a fresh adapter is set on the main thread once it
        // returns.
        new EasyLocalTask<Void, List<User>>() {

            @Override
            protected List<User> doInBackground(Void... params) {
                return RecentlyContactDao.getInstance().getContactList();
            }

            @Override
            protected void onPostExecute(List<User> result) {
                recentContactList = result;
                adapter = new ContactAdapterInTab(mainAct, recentContactList);
                lvContact.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Does nothing for this tab; the list refreshes only through the event handler below.
     */
    @Override
    public void autoRefresh() {
    }

    /**
     * Assumes the initial load has already set recentContactList and adapter, because the result
     * is copied into that list in place.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateRecentlyContactEvent(InsertOrUpdateRecentlyContactEvent event) {
        new EasyLocalTask<Void, List<User>>() {

            @Override
            protected List<User> doInBackground(Void... params) {
                return RecentlyContactDao.getInstance().getContactList();
            }

            @Override
            protected void onPostExecute(List<User> result) {
                recentContactList.clear();
                recentContactList.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
