/*
 * A user-search screen: the search button or the keyboard's search action takes the trimmed
 * keyword, runs it through UserBiz.searchUser in a BizDataAsyncTask and shows the matches in a
 * ListView. Each match is wrapped as Employee and then MemberItem before display. Arguments decide
 * the contact mode given to the adapter and whether the screen is choosing users; in that choosing
 * mode the host must be a CreateMessageActivity, whose selected-member list is shared with this
 * fragment. The running search task is cancelled in onDestroy.
 */
package com.talnetec.immc.ui.message.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.model.MemberItem;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends NodeFragment {

    /**
     * Read from the "contact_mode" argument, defaulting to 0, and passed to every adapter this
     * fragment creates.
     */
    protected int contactMode;

    private EditText edtSearchUserKey;

    private ListView lv;


    @Override
    protected int getContentViewID() {
        return R.layout.fragment_search_user;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void onActivityCreated() {
        // Missing arguments behave like an empty bundle: choose mode on and contact mode 0.
        Bundle args = getArguments();
        if (args != null) {
            contactMode = args.getInt("contact_mode", 0);
            forChooseUser = args.getBoolean("for_choose_user", true
            );
        } else {
            forChooseUser = true;
            contactMode = 0;
        }

        // In choose mode the host activity is cast to CreateMessageActivity, so hosting this
        // fragment elsewhere with choose mode on throws ClassCastException.
        if (forChooseUser) {
            curSelMemberList = ((CreateMessageActivity) getActivity())
                    .getCurSelectedMemberItemList();
        }
        lv = (ListView) findViewById(R.id.lv_member_list);
        edtSearchUserKey = (EditText) findViewById(R.id.edt_search);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftKeyboard(edtSearchUserKey);
                searchUser();
            }
        });

        edtSearchUserKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; any other editor action returns false, so
                // the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftKeyboard(edtSearchUserKey);
                    searchUser();
                    handled = true;
                }
                return handled;
            }
        });

        edtSearchUserKey.requestFocus();
        SoftInputUtil.showSoftKeyboard(edtSearchUserKey);
    }


    /**
     * Only the most recent task is kept; starting a new search replaces the reference, so
     * onDestroy cancels just the latest one.
     */
    private BizDataAsyncTask<List<BaseModel>> searchUserTask;

    private void searchUser() {
        // Trimming makes an all-space keyword count as empty, which shows the "please input" toast
        // instead of searching.
        final String key = edtSearchUserKey.getText().toString().trim();
        if (!StringUtil.isEmpty(key)) {
            searchUserTask = new BizDataAsyncTask<List<BaseModel>>(((BaseActivity) getActivity()).getSimpleLoadingView()) {
                @Override
                protected List<BaseModel> doExecute() throws ZYException,
                        BizFailure {
                    List<BaseModel> bms = UserBiz.searchUser(key);
                    List<BaseModel> result = new ArrayList<BaseModel>();
                    // 移除自己；选择用户时也移除 id 为 -10000 的账号
                    int curUid = App.getCurrentUser().getId();
                    for (BaseModel bm : bms) {
                        // Every search result is cast to User; anything else in the list throws
                        // ClassCastException.
                        User user = (User) bm;
                        // Example: current user 5 and results 5, 7, -10000 give only 7 in choose
                        // mode, and 7 plus -10000 otherwise.
                        if (user.getId() != curUid && !(forChooseUser && user.getId() == -10000)) {
                            Employee emp = new Employee(user, null);
                            MemberItem item = new MemberItem(emp);
                            result.add(item);
                        }
                    }
                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void onExecuteSucceeded(List<BaseModel> result) {
                	// An empty result still replaces the list below, so results from the previous
                	// search are cleared.
                	if(result.size()==0){
                		App.Logger.t(getActivity(), R.string.search_none_data);
                	}
                	// The first success builds the adapter around this list; later searches refill
                	// the same list in place so the adapter's reference stays valid.
                	if (baseModeList == null) {
                		
                        baseModeList = result;
                        adapter = new NodeAdapter(baseModeList, getActivity());
                        adapter.setContactMode(contactMode);
                        adapter.setNeedShowCode(true);
                        lv.setAdapter(adapter);
                    } else {
                        baseModeList.clear();
                        baseModeList.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            searchUserTask.execute();
        } else {
            App.Logger.t(getActivity(), R.string.please_input_content);
            edtSearchUserKey.requestFocus();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).getSimpleLoadingView().hide();
        SoftInputUtil.hideSoftKeyboard(edtSearchUserKey);
    }


    @Override
    public void onDestroy() {
        // Passing true lets the task interrupt a search that is already running.
        if (searchUserTask != null) {
            searchUserTask.cancel(true);
        }
        super.onDestroy();
    }
}
