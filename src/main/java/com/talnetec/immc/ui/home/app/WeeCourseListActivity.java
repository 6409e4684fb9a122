/*
 * Hosts a paged, searchable list of organizations that WeeCourseListView loads, with a header
 * category window that switches isGetAll between the all and my modes. The activity only hands the
 * key, the mode and the app id to the view and calls refreshNew. The view runs the query and
 * reports back through onSearchSuccess, which resets the search button. The button's label flips
 * between search and cancel as the text box changes. Separately, groupList, which backs the
 * adapter, follows organization changes from the public callbacks and from InsertOrUpdateOrgEvent,
 * and the adapter is notified after each change.
 */
package com.talnetec.immc.ui.home.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.group.CreateGroupActivity;
import com.talnetec.immc.ui.home.app.group.GroupListAdapter;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOrgEvent;
import com.talnetec.immc.util.OnSearchSuccessListener;
import com.talnetec.immc.widget.window.ActionItem;
import com.talnetec.immc.widget.window.CommonCategoryWindow;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class WeeCourseListActivity extends BaseHeaderActivity implements OnSearchSuccessListener {
    private WeeCourseListView lvGroup;
    private List<BaseModel> groupList;
    private TextView tvSearch;
    private EditText edtSearch;

    /**
     * True while the box holds text; decides whether a tap on the button submits the text or
     * cancels.
     */
    private boolean isSerchMode;

    private boolean isGetAll;

    private GroupListAdapter adapter;

    public WeeCourseListActivity() {
        groupList = new ArrayList<BaseModel>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wee_course);

        // Defaults to true, so without the extra the list starts in all mode.
        isGetAll = getIntent().getBooleanExtra("key_boolean", true);

        setHeaderCenterTextRes(isGetAll ? R.string.all_wee_course : R.string.my_wee_course);

        // 设置图标
        Drawable dright = getResources().getDrawable(R.drawable.show_category_arrow_selector);  // 获取drawable对象
        // 确定这个图片的显示范围
        dright.setBounds(0, 0, dright.getMinimumWidth(), dright.getMinimumHeight());
        // 设置图标
        tvHeaderCenter.setCompoundDrawables(null, null, dright, null);
        tvHeaderCenter.setOnClickListener(this);

        // Only users whose type is 1 get the right header button. onClickHeaderRight checks the
        // same condition again before opening CreateGroupActivity.
        if (App.getCurrentUser().getUserType() == 1) {
            setHeaderRightBgRes(R.drawable.quick_selector);
        }

        init();
    }

    @Override
    protected void onClickHeaderRight() {
        if (App.getCurrentUser().getUserType() == 1) {
            Intent i = new Intent(this, CreateGroupActivity.class);
            i.putExtra("create_group_for_wee_course", true);
            startActivity(i);
        }
    }

    private void init() {
        tvSearch = (TextView) findViewById(R.id.tv_search);
        edtSearch = (EditText) findViewById(R.id.edt_search);

        tvSearch.setOnClickListener(this);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text labels the button cancel and leaves search mode; any other text
                // labels it search. Changing the text never reloads the list; only the button
                // does.
                if (s.length() == 0) {
                    tvSearch.setText(R.string.cancel);
                    isSerchMode = false;
                } else {
                    tvSearch.setText(R.string.search);
                    isSerchMode = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box brings back the button that cancelling or onSearchSuccess may
                // have hidden.
                if (hasFocus) {
                    if (tvSearch.getVisibility() == View.GONE) {
                        tvSearch.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        lvGroup = (WeeCourseListView) findViewById(R.id.lv_group);
        String appId = getIntent().getStringExtra("app_id");
        lvGroup.setAppId(appId);
        lvGroup.setGetAllServing(isGetAll);
        // Makes this activity the receiver of onSearchSuccess after each refresh that the view
        // reports with operateType 1.
        lvGroup.setOnSearchCanceledListener(this);

        adapter = new GroupListAdapter(groupList, this);
        lvGroup.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_center:
                showCategoryWindow(v);
                break;
            case R.id.tv_search:
                SoftInputUtil.hideSoftKeyboard(edtSearch);
                // Trace: typing abc and tapping sets key abc and reloads, and on success the label
                // turns to cancel. A second tap finds curKey abc, so it clears the key and
                // reloads. That success sees an empty key, hides the button and empties the box.
                // Tapping cancel when no key was ever applied only hides the button and moves
                // focus to the list.
                if (isSerchMode) {
                    lvGroup.setKey(edtSearch.getText().toString());
                    lvGroup.refreshNew();
                } else {
                    // curKey is the key of the last successful load, not the text currently typed.
                    if (lvGroup.getCurKey().equals("")) {
                        tvSearch.setVisibility(View.GONE);
                        lvGroup.requestFocus();
                    } else {
                        lvGroup.setKey("");
                        lvGroup.refreshNew();
                    }
                }
                break;
            default:
                break;
        }
    }


    private void showCategoryWindow(View view) {
        List<ActionItem> itemList = new ArrayList<ActionItem>();
        ActionItem item = new ActionItem(R.string.all_wee_course);
        item.setSelected(isGetAll);
        itemList.add(item);
        ActionItem item1 = new ActionItem(R.string.my_wee_course);
        item1.setSelected(!isGetAll);
        itemList.add(item1);

        new CommonCategoryWindow(this, itemList) {
            @Override
            public void onActionItemClick(int position) {
                // Position 0 is all and 1 is my, matching the item order above. Choosing the
                // active mode again returns before any reload.
                switch (position) {
                    case 0:
                        if (!isGetAll) {
                            isGetAll = true;
                        } else {
                            return;
                        }
                        break;
                    case 1:
                        if (isGetAll) {
                            isGetAll = false;
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }

                setHeaderCenterTextRes(isGetAll ? R.string.all_wee_course : R.string.my_wee_course);
                // Unlike the key, a new mode takes effect at once with a fresh load.
                lvGroup.setGetAllServing(isGetAll);
                lvGroup.refreshNew();
            }
        }.show(view);
    }

    public void onCreateOrgAgreed(Organization org) {
        // A newly created organization goes to the top of the list.
        groupList.add(0, org);
        adapter.notifyDataSetChanged();
    }

    public void onJoinOrgAgreed(Organization org) {
        // Lookups use indexOf, so matching follows Organization's equals, and an organization that
        // is not in the list is ignored. The join callbacks write state 1 or 0 as given.
        int index = groupList.indexOf(org);
        if (index != -1) {
            ((Organization) groupList.get(index)).setState(1);
            adapter.notifyDataSetChanged();
        }
    }

    public void onJoinOrgDisagreed(Organization org) {
        int index = groupList.indexOf(org);
        if (index != -1) {
            ((Organization) groupList.get(index)).setState(0);
            adapter.notifyDataSetChanged();
        }
    }

    public void onExitOrg(Organization org) {
        int index = groupList.indexOf(org);
        if (index != -1) {
            ((Organization) groupList.get(index)).setState(0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchSuccess() {
        // Only a successful load with an empty key collapses the search UI. Clearing the text
        // fires onTextChanged, which again sets the label to cancel and isSerchMode to false.
        if (lvGroup.getKey().equals("")) {
            tvSearch.setVisibility(View.GONE);
            edtSearch.setText("");
            lvGroup.requestFocus();
        }

        isSerchMode = false;
        tvSearch.setText(R.string.cancel);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateOrgEvent(InsertOrUpdateOrgEvent event) {
        Organization org = event.getOrg();
        int joinState = org.getState();

        // 需要删除
        if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_ORG) {
            groupList.remove(org);

        } else {
            // 需要新增，并且还没显示
            int index = groupList.indexOf(org);
            // An organization not yet listed is added at the top only when its state is 1. A
            // listed one is replaced in place whatever its state, so it stays listed with the new
            // data.
            if (index == -1) {
                // 需要显示
                if (joinState == 1) {
                    groupList.add(0, org);
                }
            }
            // 不需要新增
            else {
                // 则代表是需要更新信息
                groupList.set(index, org);
            }
        }

        // Notifies even when the event changed nothing, such as an unlisted organization whose
        // state is not 1.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returns true; the onInsertOrUpdateOrgEvent handler relies on this activity being
        // registered on the event bus.
        return true;
    }
}
