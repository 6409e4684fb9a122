/*
 * Lists the posts for one topic and keeps that list in step with posts created, edited or deleted
 * elsewhere. init reads the topic, organization id and app id from the intent, passes them to
 * TopicWeiboListView, and binds TopicWeiboAdapter over weiboList. onInsertOrUpdateWeiboEvent then
 * changes weiboList in place for matching events. The adapter labels the first row as the
 * creator's and the second as a participant's.
 */
package com.talnetec.immc.ui.home.app.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.CreateWeiboActivity;
import com.talnetec.immc.ui.home.HomeAdapter;
import com.talnetec.immc.ui.home.event.InsertOrUpdateWeiboEvent;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class TopicWeiboActivity extends BaseHeaderActivity {

    private String topic;
    private ZYAdapter adapter;
    private List<BaseModel> weiboList;
    private TopicWeiboListView lvWeibos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_weibo);
        init();
    }


    private void init() {
        topic = getIntent().getStringExtra("topic");
        // Declared final so the create-post click handler can pass it on.
        final int orgId = getIntent().getIntExtra("organization_id", AppConfig.OFFICIAL_ORG_ID);

        setHeaderCenterTextStr(topic);

        findViewById(R.id.tv_creat_weibo_for_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicWeiboActivity.this, CreateWeiboActivity.class);
                intent.putExtra("topic", topic);
                intent.putExtra("organization_id", orgId);
                startActivity(intent);
            }
        });


        lvWeibos = (TopicWeiboListView) findViewById(R.id.lv_topic_weibo);
        String appId = getIntent().getStringExtra("app_id");
        lvWeibos.setAppId(appId);
        lvWeibos.setTopic(topic);
        lvWeibos.setOrgID(orgId);

        weiboList = new ArrayList<BaseModel>();
        adapter = new TopicWeiboAdapter(weiboList, this);
        lvWeibos.setAdapter(adapter);
    }


    /**
     * ThreadMode.MainThread delivers the event on the UI thread, so weiboList and the adapter can
     * be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateWeiboEvent(InsertOrUpdateWeiboEvent event) {
        Weibo weiboTemp = event.getWeibo();
        if (weiboTemp == null)
            return;

        // Only posts whose text contains the topic string, # marks included as passed in, belong
        // on this list; for topic #abc#, a post that mentions abc without the marks is skipped.
        if (TextUtils.isEmpty(weiboTemp.getContent()) || !weiboTemp.getContent().contains(topic))
            return;

        //登录用户在不同企业号下，无法及时更新列表，需判断是否本条微博可以显示在当前微博列表
        if (App.getCurrentUser().getDefaultOrg().getId() != weiboTemp.getCompanyId())
            return;

        if (weiboTemp.isDel()) {
            // Removal and the indexOf below match entries with Weibo's equals, not by reference.
            weiboList.remove(weiboTemp);
            adapter.notifyDataSetChanged();
        } else {

            int index = weiboList.indexOf(weiboTemp);
            // A post not yet in the list is added only for a publish event. An update to an
            // unlisted post is dropped, though the adapter is still refreshed.
            if (index == -1) {
                if (event.isPublishNewWeiboOperate()) {
                    // New posts go in at index 1, just below the first row, which the adapter
                    // marks as the creator's; on an empty list the post becomes the first row.
                    weiboList.add(Math.min(1, weiboList.size()), weiboTemp);
                }
            } else {
                weiboList.set(index, weiboTemp);
            }

            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }


    /**
     * Reuses HomeAdapter's rows and only sets the role label on each one.
     */
    public class TopicWeiboAdapter extends HomeAdapter {

        public TopicWeiboAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }


        @Override
        public View getView(int position, View v, ViewGroup parent) {
            v = super.getView(position, v, parent);
            // The holder is read from the row's tag under convertview_viewholder_tag and cast to
            // ViewHolder1.
            ViewHolder1 vh = (ViewHolder1) v.getTag(R.string.convertview_viewholder_tag);

            if (position == 0) {
                vh.tvCreatorTip.setVisibility(View.VISIBLE);
                vh.tvCreatorTip.setText(R.string.creator_no_colon);
            } else if (position == 1) {
                vh.tvCreatorTip.setVisibility(View.VISIBLE);
                vh.tvCreatorTip.setText(R.string.participant);
            } else {
                // Rows from index 2 on hide the label, which also clears it from a recycled row
                // that once sat at index 0 or 1.
                vh.tvCreatorTip.setVisibility(View.GONE);
            }

            return v;
        }

    }

}
