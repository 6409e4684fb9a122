/*
 * Shows a grid of hot topics in a header above a list of topics; tapping an entry in either opens
 * TopicWeiboActivity for that topic. onCreate gives the list view the app id and organization id
 * from the launching intent, adds the header, then starts retrieveHotTopics. The grid adapter, its
 * click handler and the list adapter are attached only when that load succeeds; if it fails, the
 * screen closes. Both tap paths forward the topic as #name# together with the organization id,
 * which defaults to AppConfig.OFFICIAL_ORG_ID.
 */
package com.talnetec.immc.ui.home.app.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Topic;
import com.talnetec.immc.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseHeaderActivity {

    private TopicListView lvTopics;
    /**
     * Backs TopicAdapter; init creates it empty.
     */
    private List<BaseModel> topics;
    private GridView gvHotTopic;
    private List<BaseModel> hotTopicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        setHeaderCenterTextRes(R.string.topic);
        init();

        retrieveHotTopics();
    }


    private void init() {
        lvTopics = (TopicListView) findViewById(R.id.lv_topics);
        String appId = getIntent().getStringExtra("app_id");
        lvTopics.setAppId(appId);
        topics = new ArrayList<BaseModel>();

        // A missing organization_id extra falls back to AppConfig.OFFICIAL_ORG_ID, the same
        // default used when a topic is opened.
        int orgId = getIntent().getIntExtra("organization_id", AppConfig.OFFICIAL_ORG_ID);
        lvTopics.setOrgId(orgId);
        initHeaderView();
    }


    private void initHeaderView() {
        View headerView = View.inflate(this, R.layout.topic_list_header_view, null);
        gvHotTopic = (GridView) headerView.findViewById(R.id.gv_hot_topic);
        // While the grid has no items it shows the tv_prompt_topic_none view instead, for example
        // when the hot-topic list comes back empty.
        gvHotTopic.setEmptyView(headerView.findViewById(R.id.tv_prompt_topic_none));
        // The header is added during onCreate, before any adapter is set, which older Android
        // versions require for ListView headers.
        lvTopics.addHeaderView(headerView);
    }


    private void retrieveHotTopics() {
        new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    finish();
                }
            }


            @Override
            protected List<BaseModel> doExecute() throws ZYException,
                    BizFailure {
                return WeiboBiz.retrieveSimpleHotTopics();
            }


            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                hotTopicList = result;

                gvHotTopic.setAdapter(new HotTopicAdapter(hotTopicList, TopicActivity.this));
                gvHotTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Grid positions map straight onto hotTopicList because the grid has no
                        // header rows; each entry is cast to Topic.
                        Topic topic = (Topic) hotTopicList.get(position);
                        Intent i = new Intent(TopicActivity.this, TopicWeiboActivity.class);
                        i.putExtra("topic", "#" + topic.getName() + "#");
                        i.putExtra("organization_id", getIntent().getIntExtra("organization_id", AppConfig.OFFICIAL_ORG_ID));
                        startActivity(i);
                    }
                });

                // The list adapter is attached only after the hot-topic load succeeds, over the
                // topics list created in init.
                lvTopics.setAdapter(new TopicAdapter(topics, TopicActivity.this));
            }
        }.execute();

    }


    public class HotTopicAdapter extends ZYAdapter {

        public HotTopicAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }


        @Override
        public View getView(int position, View v, ViewGroup parent) {
            TextView tv;
            if (v == null) {
                // The item layout's root is itself a TextView, so the inflated view is cast
                // directly and stored as its own tag.
                v = View.inflate(TopicActivity.this, R.layout.topic_list_header_view_item, null);
                tv = (TextView) v;

                v.setTag(tv);
            } else {
                tv = (TextView) v.getTag();
            }

            Topic topic = (Topic) baseModelList.get(position);
            tv.setText(topic.getName());
            return v;
        }
    }


    public class TopicAdapter extends ZYAdapter {

        public TopicAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }


        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder vh;

            if (v == null) {
                vh = new ViewHolder();
                v = View.inflate(context, R.layout.item_topic_list, null);
                vh.tvName = (TextView) v.findViewById(R.id.tv_topic_name);
                vh.tvWeibo = (TextView) v.findViewById(R.id.tv_weibo_content);
                vh.tvCreator = (TextView) v.findViewById(R.id.tv_creator_name);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }


            Topic topic = (Topic) baseModelList.get(position);
            String topicName = "#" + topic.getName() + "#";
            vh.tvName.setText(topicName);
            String weiboContent = topic.getWeiboContent();
            vh.tvWeibo.setText(weiboContent);
            vh.tvCreator.setText("@" + topic.getMakerName());

            // The display name is stored on the row under a resource-id key, as View.setTag(int,
            // Object) requires, so the shared listener can read back which topic was tapped.
            v.setTag(R.string.about, topicName);
            v.setOnClickListener(topicItemListener);
            return v;
        }


        /**
         * A single listener serves every row and reads the topic from the row's tag rather than
         * capturing a position.
         */
        View.OnClickListener topicItemListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String topic = (String) v.getTag(R.string.about);
                Intent i = new Intent(context, TopicWeiboActivity.class);
                i.putExtra("topic", topic);
                i.putExtra("organization_id", getIntent().getIntExtra("organization_id", AppConfig.OFFICIAL_ORG_ID));
                startActivity(i);
            }
        };
    }


    /**
     * Holds a row's three TextViews so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvWeibo;
        TextView tvCreator;
    }
}
