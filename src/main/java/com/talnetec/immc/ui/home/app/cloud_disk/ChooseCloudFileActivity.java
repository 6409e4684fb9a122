/*
 * Lets the user browse a cloud disk, pick up to nine files and hand the picks back through the
 * event bus. On create it reads the caller's request id and any prior selection, then logs in. The
 * returned token goes to the root list, its adapter and every folder or search fragment stacked on
 * top. All of these share one selection list by reference, so a toggle made in any layer shows up
 * in the OK count. Back pops the fragment stack before it finishes the activity.
 */
package com.talnetec.immc.ui.home.app.cloud_disk;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.immc.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChooseCloudFileActivity extends BaseHeaderActivity {

    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;

    private TextView tvOk;

    private CloudNodeListView lv;
    /**
     * Fragments shown over the root list, in push order. Its size decides whether back pops a
     * layer or finishes, and whether the header shows a back button.
     */
    private List<CloudNodeFragment> fragmentCache = new ArrayList<CloudNodeFragment>();

    private BizDataAsyncTask<String> loginTask;
    private LoadingView loadingView;

    private String token;
    /**
     * The single selection list, shared by reference with every adapter and fragment. They add and
     * remove nodes in this same object, which is why onUpdateSelectedNode only needs to read its
     * size.
     */
    private List<CloudNode> curSelectedCloudFileList = new ArrayList<CloudNode>();

    /**
     * Echoed back in OnSelectedCloudFileOkEvent so the receiver can match the result to its
     * request; it is -1 when the caller passed none.
     */
    private long requestId;

    @Override
    protected int getHeaderViewRes() {
        return R.layout.create_message_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_cloud_file);

        setHeaderCenterTextRes(R.string.my_file);
        setHeaderRightTextRes(R.string.cancel);

        init();
        login();
    }

    private void init() {
        Intent intent = getIntent();
        requestId = intent.getLongExtra("key_string", -1);
        ArrayList<CloudNode> currentSelectedCloudFiles = (ArrayList<CloudNode>) intent.getSerializableExtra("current_selected_cloud_files");

        tvOk = (TextView) findViewById(R.id.tv_ok);
        // A non-empty prior selection is copied in and shown in the OK label; for example, 3 files
        // give the ok text followed by "(3)".
        if (currentSelectedCloudFiles != null && currentSelectedCloudFiles.size() != 0) {
            curSelectedCloudFileList.addAll(currentSelectedCloudFiles);
            tvOk.setText(getString(R.string.ok) + "(" + curSelectedCloudFileList.size() + ")");
        }
        tvOk.setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);

        lv = (CloudNodeListView) findViewById(R.id.lv);

        loadingView = (LoadingView) findViewById(R.id.prompt_view);
        loadingView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                // Retry repeats the whole login, since the list has no token to work with until
                // login succeeds.
                login();
            }
        });
    }


    private void login() {
        loginTask = new BizDataAsyncTask<String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result)
                    loadingView.hide();
                else
                    loadingView.showForError();
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                // Logs in with the current user's code and the locally cached password; the result
                // is the session token.
                return UserBiz.login(App.getCurrentUser().getCode(), AppLocalCache.getPassword());
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                // The adapter starts empty and gets the shared selection list and the token before
                // it is attached to the list view.
                token = result;
                lv.setToken(token);
                List<BaseModel> nodeList = new ArrayList<BaseModel>();
                CloudNodeAdapter adapter = new CloudNodeAdapter(nodeList, ChooseCloudFileActivity.this);
                adapter.setSelectedCloudNodeList(curSelectedCloudFileList);
                adapter.setToken(token);
                lv.setAdapter(adapter);
            }
        };

        loginTask.execute();
    }

    /**
     * Pushes a folder or search layer: the fragment gets the shared selection and the token, is
     * added with slide animations and is recorded in fragmentCache. The first push turns the
     * header's left button into a labelled back button. Call this only after login succeeds, or
     * the token is still null.
     */
    public void showNextFragment(CloudNodeFragment fragment) {
        fragment.setCurSelectedCloudNodeList(curSelectedCloudFileList);
        fragment.setToken(token);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
        t.add(FRAGMENT_CONTAINER_ID, fragment);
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

    /**
     * Recomputes the OK label from the shared list's size; the adapter calls it after each toggle.
     */
    public void onUpdateSelectedNode() {
        int count = curSelectedCloudFileList.size();
        if (count == 0)
            tvOk.setText(R.string.ok);
        else
            tvOk.setText(getString(R.string.ok) + "(" + count + ")");
    }


    @Override
    protected void onClickHeaderLeft() {
        doBack();
    }


    @Override
    protected void onClickHeaderRight() {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Search opens a layer like a folder. OK with nothing selected shows a notice and keeps
        // the screen open; otherwise it posts the selection with requestId and closes.
        switch (v.getId()) {
            case R.id.ll_search:
                CloudNodeSearchFragment fragment = new CloudNodeSearchFragment();
                fragment.setToken(token);
                showNextFragment(fragment);
                break;
            case R.id.tv_ok:
                if (curSelectedCloudFileList.size() == 0) {
                    App.Logger.t(ChooseCloudFileActivity.this, R.string.no_selected_any_file);
                } else {
                    EventBus.getDefault().post(new OnSelectedCloudFileOkEvent(requestId, curSelectedCloudFileList));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes only the topmost layer, and once the stack is empty the header button reverts to its
     * plain style. With nothing stacked, back closes the activity without posting any selection.
     */
    private void doBack() {
        if (fragmentCache.size() == 0) {
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            t.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
            t.remove(fragmentCache.get(fragmentCache.size() - 1));
            fragmentCache.remove(fragmentCache.size() - 1);
            if (fragmentCache.size() == 0) {
                tvHeaderLeft.setText("");
                tvHeaderLeft.setCompoundDrawables(null, null, null, null);
                tvHeaderLeft.setBackgroundResource(R.drawable.btn_return_white_1_selector);
            }
            t.commit();
        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

}
