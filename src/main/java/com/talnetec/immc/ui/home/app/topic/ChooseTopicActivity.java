/*
 * Lets the user pick a topic for a post, either from a list loaded in the background or by typing
 * a custom one, and returns it to the caller. getTopics fills topicListAll once. Each edit of the
 * search field then runs searchTopic over that list and binds a fresh ChooseTopicAdapter to the
 * list view, while the typed text is offered as a #text# row above it. Tapping that row or a topic
 * item sets result code 32 with the chosen #name# in the "topic" extra and closes the screen with
 * a slide-down animation.
 */
package com.talnetec.immc.ui.home.app.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.Topic;
import com.talnetec.immc.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooseTopicActivity extends BaseHeaderActivity {
    private EditText edtSearchTopicKey;
    private ListView lvTopils;
    private TextView tvInputTopic;
    /**
     * topicListAll stays null until the load succeeds, which searchTopic treats as no topics;
     * curTopicList is whatever the list currently shows.
     */
    private List<Topic> topicListAll, curTopicList;
    private BizDataAsyncTask<List<Topic>> topicTask;
    private ChooseTopicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_topic);
        setHeaderCenterTextRes(R.string.insert_topic);
        edtSearchTopicKey = (EditText) findViewById(R.id.edt_search_topic_key);
        tvInputTopic = (TextView) findViewById(R.id.tv_input_topic);
        lvTopils = (ListView) findViewById(R.id.lv_topics);
        edtSearchTopicKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The list is filtered and rebound on every change, so clearing the field brings
                // back the full list, category rows included.
                curTopicList = searchTopic(s.toString());
                adapter = new ChooseTopicAdapter(ChooseTopicActivity.this,
                        curTopicList);
                lvTopils.setAdapter(adapter);
                // The custom-topic row is hidden for empty input; for input abc it reads #abc#.
                if (s.toString().equals("")) {
                    tvInputTopic.setVisibility(View.GONE);
                } else {
                    tvInputTopic.setVisibility(View.VISIBLE);
                    tvInputTopic.setText("#" + s.toString() + "#");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvInputTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The row's text is sent as shown, so the surrounding # marks are already
                // included.
                i.putExtra("topic", tvInputTopic.getText().toString());
                // Result code 32 is used for every pick, whether it comes from this row or from a
                // list item.
                setResult(32, i);
                finish();
                overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
            }
        });
        getTopics();
    }

    @Override
    protected void onClickHeaderLeft() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    /**
     * 按关键字搜索
     */
    private List<Topic> searchTopic(String searchKey) {
        List<Topic> topicList;
        if (topicListAll == null) {
            return new ArrayList<Topic>();
        }
            // An empty key returns topicListAll itself rather than a copy. Any other key keeps
            // only non-category topics whose names contain it, case-sensitively: key ab over
            // Sports (category), abc and xab gives abc and xab.
            if (searchKey.equals("")) {
                topicList = topicListAll;
            } else {
                topicList = new ArrayList<Topic>();
                // topicListAll is not null here; the case before the topics arrive returned
                // above.
                for (Topic topic : topicListAll) {
                    if (!topic.isCategory()) {
                        if (topic.getName().contains(searchKey)) {
                            topicList.add(topic);
                        }
                    }
                }
            }
        return topicList;
    }

    /**
     * Binds topics to single TextView rows, drawing category entries as disabled headings and the
     * others as tappable #name# items that finish the screen.
     */
    public class ChooseTopicAdapter extends BaseAdapter {
        private List<Topic> topics;
        private Context context;

        public ChooseTopicAdapter(Context context, List<Topic> topics) {
            this.context = context;
            this.topics = topics;
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView name;
            // The row's TextView is cached as the view tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View
                        .inflate(context, R.layout.item_choose_topic_list, null);
                name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(name);
            } else {
                name = (TextView) convertView.getTag();
            }

            final Topic topic = topics.get(position);
            // Both branches set padding, background, text size, enabled state and listener,
            // because a recycled row may last have shown the other kind of entry. Clearing the
            // listener stops a heading reused from an item from still picking a topic.
            if (topic.isCategory()) {
                name.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
                name.setBackgroundResource(R.drawable.topic_category_bg);
                name.setTextSize(16);
                name.setEnabled(false);
                name.setText(topic.getName());
                name.setOnClickListener(null);
            } else {
                name.setBackgroundResource(R.drawable.topic_item_selector);
                // Items get 15dp left and 10dp top and bottom padding, converted to pixels for the
                // screen density, against 5dp left for headings.
                name.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
                name.setTextSize(18);
                name.setText("#" + topic.getName() + "#");
                name.setEnabled(true);
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.putExtra("topic", "#" + topic.getName() + "#");
                        setResult(32, i);
                        finish();
                        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
                    }
                });
            }
            return convertView;
        }

    }

    /**
     * 获取话题Task
     */
    private void getTopics() {
        // The task gets the loading view. doExecute fetches the topics, and onExecuteSucceeded
        // stores them and shows the whole list.
        topicTask = new BizDataAsyncTask<List<Topic>>(getSimpleLoadingView()) {

            @Override
            protected List<Topic> doExecute() throws ZYException, BizFailure {

                return WeiboBiz.retrieveTopics();
            }

            @Override
            protected void onExecuteSucceeded(List<Topic> result) {
                topicListAll = result;
                // Both fields point at the same list, which is also what an empty search key
                // returns.
                curTopicList = topicListAll;
                adapter = new ChooseTopicAdapter(ChooseTopicActivity.this,
                        curTopicList);
                lvTopils.setAdapter(adapter);
            }
        };
        topicTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-down exit as the header's left button and a topic pick.
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the topic load with interruption allowed, so a load still running when the
        // screen closes is asked to stop.
        if (topicTask != null) {
            topicTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the keyboard on the search field each time the screen comes to the front.
        SoftInputUtil.showSoftKeyboard(edtSearchTopicKey);
    }
}
