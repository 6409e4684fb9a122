/*
 * Lets the user pick a topic to insert. Topics load once through WeiboBiz.retrieveTopics, the
 * search box filters them on each keystroke, and a tap returns the chosen text wrapped as #name#
 * with result code 32. Typing also shows a row that offers the typed text itself as a topic.
 * topicListAll keeps the loaded list and curTopicList is what the current adapter shows; both the
 * filter and the load install a new ChooseTopicAdapter rather than notifying the old one.
 */
package com.talnetec.immc.ui.home;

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

    /**
     * The list bound to the current adapter; it may be the same object as topicListAll.
     */
    private List<Topic> curTopicList;
    private List<Topic> topicListAll;
    private ChooseTopicAdapter adapter;
    private BizDataAsyncTask<List<Topic>> topicTask;
    private ListView lvTopils;
    private EditText edtSearchTopicKey;
    private TextView tvInputTopic;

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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // searchTopic may return either the shared full list or a new one, so a new
                // adapter is set each time instead of notifying the old one.
                curTopicList = searchTopic(s.toString());
                adapter = new ChooseTopicAdapter(ChooseTopicActivity.this, curTopicList);
                lvTopils.setAdapter(adapter);
                // The untrimmed text drives the free-text row: any non-empty text, even spaces
                // only, shows it as #text#.
                if (s.toString().equals("")) {
                    tvInputTopic.setVisibility(View.GONE);
                } else {
                    tvInputTopic.setVisibility(View.VISIBLE);
                    tvInputTopic.setText("#" + s.toString() + "#");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvInputTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Returns the label as shown, # marks included, which matches what a tap on a list
                // row returns.
                i.putExtra("topic", tvInputTopic.getText().toString());
                setResult(32, i);
                finish();
                overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
            }
        });

        getTopics();

    }

    @Override
    protected void onClickHeaderLeft() {
        // Header back, system back and a pick all use the same exit animation.
        finish();
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    /**
     * An empty key returns the shared full list, with category rows included, not a copy. Any
     * other key returns a new list of non-category topics whose name contains the key. The match
     * is case-sensitive. If topics have not loaded yet, topicListAll is null and this returns an
     * empty list.
     */
    private List<Topic> searchTopic(String searchKey) {
        List<Topic> topicList;

        if (topicListAll == null) {
            return new ArrayList<Topic>();
        }

        if (searchKey.equals("")) {
            topicList = topicListAll;
        } else {
            topicList = new ArrayList<Topic>();
            for (Topic topic : topicListAll) {
                if (!topic.isCategory() && topic.getName().contains(searchKey)) {
                    topicList.add(topic);
                }
            }
        }

        return topicList;
    }

    private void getTopics() {
        topicTask = new BizDataAsyncTask<List<Topic>>(getSimpleLoadingView()) {

            @Override
            protected List<Topic> doExecute() throws ZYException, BizFailure {
                return WeiboBiz.retrieveTopics();
            }

            @Override
            protected void onExecuteSucceeded(List<Topic> result) {
                // Shows the full list once loaded; any search text typed during the load is not
                // applied again here.
                topicListAll = result;

                curTopicList = topicListAll;
                adapter = new ChooseTopicAdapter(ChooseTopicActivity.this, curTopicList);
                lvTopils.setAdapter(adapter);
            }
        };
        topicTask.execute();
    }

    /**
     * Draws each topic as either a category header or a selectable row, keeping the row's TextView
     * in the view tag so reused views skip findViewById.
     */
    public class ChooseTopicAdapter extends BaseAdapter {

        private Context context;
        private List<Topic> topics;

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
            // Ids are list positions, so they change whenever the list is filtered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView name;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_choose_topic_list, null);
                name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(name);
            } else {
                name = (TextView) convertView.getTag();
            }

            final Topic topic = topics.get(position);

            // A recycled view can switch between header and topic, so each branch resets padding,
            // background, text size, enabled state and click listener.
            if (topic.isCategory()) {
                name.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
                name.setBackgroundResource(R.drawable.topic_category_bg);
                name.setTextSize(16);
                name.setEnabled(false);
                name.setText(topic.getName());
                // Clears any listener left on this view by a topic row it showed before.
                name.setOnClickListener(null);
            } else {
                name.setBackgroundResource(R.drawable.topic_item_selector);
                name.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
                name.setTextSize(18);
                name.setText("#" + topic.getName() + "#");
                name.setEnabled(true);
                // The listener captures this row's topic, so a recycled view gets a new listener
                // on every bind.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (topicTask != null) {
            // Cancels the topic load if getTopics started one.
            topicTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the keyboard on the search box every time the screen resumes.
        SoftInputUtil.showSoftKeyboard(edtSearchTopicKey);
    }
}
