package com.talnetec.immc.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.RoundImageView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.BaseBiz;
import com.talnetec.immc.api.biz.OneStepRelationBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.api.biz.task.EasyLocalTask;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.local.data.ClassroomDao;
import com.talnetec.immc.local.data.MeetingDao;
import com.talnetec.immc.local.data.OneStepRelationDao;
import com.talnetec.immc.local.data.PLMsgGroupDao;
import com.talnetec.immc.local.data.ServingDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.FoldingMessageWrapper;
import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MessageGroup;
import com.talnetec.immc.model.NewMessageCount;
import com.talnetec.immc.model.OneStepRelation;
import com.talnetec.immc.model.PLMessage;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.ui.home.HomeActivity;
import com.talnetec.immc.ui.main.BaseMainTabFragment;
import com.talnetec.immc.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.immc.ui.main.model.MainTabItemTag;
import com.talnetec.immc.ui.message.event.ExtraAction;
import com.talnetec.immc.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;
import com.talnetec.immc.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.immc.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.immc.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.immc.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.immc.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.immc.ui.message.event.OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent;
import com.talnetec.immc.ui.message.search.SearchActivity;
import com.talnetec.immc.util.ShowQuickActionWindowUtil;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageFragment extends BaseMainTabFragment implements View.OnClickListener {

    private ListView lv;
    private MessageGroupAdapter adapter;
    private View headerView1;
    private RoundImageView ivLastWeiboAvatar;
    private ImageView ivPromptNewWeibo;
    private List<BaseModel> allBaseMessageList;
    private FoldingMessageWrapper fmwClassroom, fmwMeeting;
    private int firstIndex;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.ll_header_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainAct, SearchActivity.class);
                mainAct.startActivity(intent);
            }
        });

        findViewById(R.id.tv_sign_or_ctr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowQuickActionWindowUtil.showQuickActionWindowGridStyle(mainAct, v);
            }
        });


        lv = (ListView) findViewById(R.id.lv_msg_group);
        ivLastWeiboAvatar = (RoundImageView) findViewById(R.id.iv_last_weibo_creator_avatar);
        ivPromptNewWeibo = (ImageView) findViewById(R.id.iv_prompt_new_weibo);
        ivPromptNewWeibo.setVisibility(View.GONE);
        headerView1 = new View(mainAct);
        headerView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseBiz.CURRENT_APP_ID = "YOUR_APP_ID";
                App.updateCacheUser(AppConfig.OFFICIAL_ORG_ID);
                Intent intent = new Intent(mainAct, HomeActivity.class);
                MessageFragment.this.startActivity(intent);

            }
        });

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, mainAct.getResources().getDimensionPixelSize(R.dimen.message_fragment_xysq_header_height));

        headerView1.setLayoutParams(lp);
        lv.addHeaderView(headerView1);

        // firstIndex is taken while the list is still empty, so it is 0: new groups are inserted
        // at the top, before anything loaded from cache.
        allBaseMessageList = new ArrayList<>();
        //赋值firstIndex必须是当前位置，不能是addAll位置
        firstIndex = allBaseMessageList.size();


        adapter = new MessageGroupAdapter(allBaseMessageList, this);
        lv.setAdapter(adapter);

        updateRegularmessagelist();
        loadCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    /**
     * 从本地恢复数据
     */
    private void loadCache() {
        // Reads every cached group off the main thread. The result is merged into
        // allBaseMessageList only in onPostExecute, on the main thread.
        new EasyLocalTask<Void, List<MessageGroup>>() {
            @Override
            protected List<MessageGroup> doInBackground(Void... params) {
                PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();
                ServingDao servingDao = ServingDao.getInstance();
                List<MessageGroup> bms = plMsgGroupDao.getPlMsgGroups();
                bms.addAll(servingDao.getServings());
                if (getResources().getBoolean(R.bool.is_support_one_step_relation)) {
                    bms.addAll(OneStepRelationDao.getInstance().getDisplayRelations());
                }

                //折叠的会议列表，类型0
                fmwMeeting = new FoldingMessageWrapper(0, MeetingDao.getInstance().getServings());
                bms.add(fmwMeeting);

                //折叠的课室列表，类型1
                fmwClassroom = new FoldingMessageWrapper(1, ClassroomDao.getInstance().getServings());
                bms.add(fmwClassroom);

                // Sorted once after all sources are merged, so the list order follows
                // MessageGroup's natural ordering and not load order.
                Collections.sort(bms);
                return bms;
            }

            @Override
            protected void onPostExecute(List<MessageGroup> result) {
                super.onPostExecute(result);
                allBaseMessageList.addAll(result);


                adapter.notifyDataSetChanged();
                notifyMainActivityUpdateMessageTabView();

                // The relation sync starts only after the cached list is in place, so server
                // results can replace cached entries by equals instead of being added twice.
                if (getResources().getBoolean(R.bool.is_support_one_step_relation)) {
                    updateOnrStepRelations();
                }

            }
        }.execute();
    }


    /**
     * 从服务器更新关系列表并同步到本地
     */
    private void updateOnrStepRelations() {
        // Reconciles server relations with local ones. Relations the server no longer returns are
        // deleted locally, and kept ones inherit the local extra params.
        new BizDataAsyncTask<List<OneStepRelation>>(true) {
            @Override
            protected List<OneStepRelation> doExecute() throws ZYException, BizFailure {
                List<OneStepRelation> newestRelationList = OneStepRelationBiz.getRelationList();
                OneStepRelationDao dao = OneStepRelationDao.getInstance();
                List<OneStepRelation> localRelationList = dao.getAllRelations();

                if (localRelationList.size() > 0) {
                    for (OneStepRelation localRelationTemp : localRelationList) {
                        int index = newestRelationList.indexOf(localRelationTemp);
                        //删除了
                        if (index == -1) {
                            dao.deleteRelation(localRelationTemp.getId());
                            // This removes from the UI list on the worker thread, alongside the
                            // DAO delete.
                            allBaseMessageList.remove(localRelationTemp);
                        } else {//继续订阅
                            //把老的参数更新到新的relation中
                            OneStepRelation newestRelationoTemp = newestRelationList.get(index);
                            newestRelationoTemp.updateExtraParam(localRelationTemp);
                        }
                    }
                }

                //只把订阅中的relation更新到本地
                dao.insertOrUpdateRelations(newestRelationList);
                return newestRelationList;
            }

            @Override
            protected void onExecuteSucceeded(List<OneStepRelation> result) {
                // An empty server result leaves the UI list untouched. Local relations missing
                // from the server have still been deleted above.
                if (result == null || result.size() == 0) {
                    return;
                }

                // Each relation replaces an equal entry or is appended, then the whole list is
                // re-sorted. Repeated syncs therefore never duplicate a relation.
                for (OneStepRelation oneStepRelation : result) {
                    int index = allBaseMessageList.indexOf(oneStepRelation);
                    if (index == -1) {
                        allBaseMessageList.add(oneStepRelation);
                    } else {
                        allBaseMessageList.set(index, oneStepRelation);
                    }
                }

                Collections.sort(allBaseMessageList);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    public void updateRegularmessagelist() {
    }

    @Override
    public void autoRefresh() {
    }


    /**
     * Sums unread counts across every top-level row, the folded wrappers included. Every element
     * must be a MessageGroup or the cast throws.
     */
    @Override
    public int getNewMessageCount() {
        int count = 0;
        for (BaseModel baseModel : allBaseMessageList) {
            count += ((MessageGroup) baseModel).getNewMessageCount();
        }

        return count;
    }

    private void updateUI() {
        NewMessageCount nmc = PollHelper.getInstance().getNewMessageCount();
        if (nmc != null) {
            if (StringUtil.isEmpty(nmc.getLastWeiboAvatar())) {
                ivLastWeiboAvatar.setVisibility(View.GONE);
            } else {
                ivLastWeiboAvatar.setVisibility(View.VISIBLE);
                LoadImageUtil.loadImage(this, nmc.getLastWeiboAvatar(), R.drawable.default_avatar, R.drawable.default_avatar, ivLastWeiboAvatar);
            }

            if (nmc.getWeiboCountByOrgId(AppConfig.OFFICIAL_ORG_ID) > 0) {
                ivPromptNewWeibo.setVisibility(View.VISIBLE);
            } else {
                ivPromptNewWeibo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_message;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Counts are zeroed in memory and the list redrawn first, so the UI updates at once. The
     * cached counts are reset afterwards on a background task.
     */
    public void clearNewMessage() {
        for (BaseModel baseModel : allBaseMessageList) {
            ((MessageGroup) baseModel).resetNewMessageCount();
        }
        adapter.notifyDataSetChanged();

        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (BaseModel baseModel : allBaseMessageList) {
                    ((MessageGroup) baseModel).resetNewMessageCache();
                }

                return null;
            }
        }.execute();
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent(OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent event) {
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCachedMessageDraftEvent(OnCachedMessageDraftEvent event) {
        adapter.notifyDataSetChanged();
    }


    /**
     * 响应常规群聊更新或新建事件
     * 每个用于响应event的方法都需要注解，不然不能findsubscribers
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void insertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event) {
        // Events arriving while no user is logged in are ignored.
        if (App.getCurrentUser() != null) {
            PLMessage plMessage = event.getPlMessage();
            if (plMessage != null) {
                //在常规群聊界面执行退出群聊
                if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.EXIT_PL_GROUP) {
                    // indexOf returns -1 if the group is not in the list, and remove(-1) then
                    // throws IndexOutOfBoundsException. The exit action assumes the group is
                    // present.
                    allBaseMessageList.remove(allBaseMessageList.indexOf(plMessage));
                    adapter.notifyDataSetChanged();
                } else {
                    int index = allBaseMessageList.indexOf(plMessage);
                    if (index == -1) {
                        // A new group goes to firstIndex without sorting, so it stays on top until
                        // some later event re-sorts the list.
                        allBaseMessageList.add(firstIndex, plMessage);//群聊放在最上
                    } else {
                        // An existing group is replaced in place and then re-sorted, because its
                        // new message may change its order.
                        allBaseMessageList.set(index, plMessage);
                        Collections.sort(allBaseMessageList);
                    }


                    adapter.notifyDataSetChanged();
                    notifyMainActivityUpdateMessageTabView();
                }
            }
        }
    }

    /**
     * 响应关系更新或新建事件
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void InsertOrUpdateOneStepRelationAndMessageEvent(InsertOrUpdateOneStepRelationAndMessageEvent event) {
        if (App.getCurrentUser() != null) {
            OneStepRelation relation = event.getRelation();
            if (relation != null) {
                int index = allBaseMessageList.indexOf(relation);
                if (index == -1) {
                    allBaseMessageList.add(firstIndex, relation);//放在最上
                } else {
                    allBaseMessageList.set(index, relation);
                    Collections.sort(allBaseMessageList);
                }
                adapter.notifyDataSetChanged();
                notifyMainActivityUpdateMessageTabView();
            }
        }
    }

    /**
     * 响应服务更新或新建事件
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateServingAndSevingMessageEvent(
            InsertOrUpdateServingAndServingMessageEvent event) {
        if (App.getCurrentUser() != null) {
            Serving serving = event.getServing();
            if (serving != null) {
                // An unsubscribed serving is removed, and remove by object does nothing if it is
                // absent.
                if (!serving.isSubscribed()) {
                    allBaseMessageList.remove(serving);
                } else {
                    int index = allBaseMessageList.indexOf(serving);
                    if (index == -1) {
                        // If a serving is not listed and only its params changed, the event does
                        // not add it as a new row, and no refresh is sent.
                        if (event.isServingParamsHasChanged()) {
                            return;
                        }

                        allBaseMessageList.add(firstIndex, serving);
                    } else {
                        allBaseMessageList.set(index, serving);
                        Collections.sort(allBaseMessageList);
                    }
                }

                adapter.notifyDataSetChanged();
                notifyMainActivityUpdateMessageTabView();
            }
        }
    }

    /**
     * 响应会议更新或新建事件
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateMeetingAndMeetingMessageEvent(
            InsertOrUpdateMeetingAndMeetingMessageEvent event) {
        if (App.getCurrentUser() != null) {
            Meeting meeting = event.getMeeting();
            if (meeting != null) {
                // Meetings live inside the folded wrapper, so changes go to its inner list. The
                // top-level list is re-sorted afterwards because the wrapper's order may depend on
                // its contents.
                List<MessageGroup> mgList = fmwMeeting.getMessageGroupList();
                if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_MEETING) {
                    mgList.remove(meeting);
                } else {
                    int index = mgList.indexOf(meeting);
                    if (index == -1) {
                        // firstIndex is 0, so this puts the meeting at the top of the folded list.
                        mgList.add(firstIndex, meeting);
                    } else {
                        mgList.set(index, meeting);
                        Collections.sort(mgList);
                    }
                }

                Collections.sort(allBaseMessageList);
                adapter.notifyDataSetChanged();
                notifyMainActivityUpdateMessageTabView();
            }
        }
    }

    /**
     * 响应课室群聊更新或新建事件
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInsertOrUpdateClassroomAndClassroomMessageEvent(
            InsertOrUpdateClassroomAndClassroomMessageEvent event) {
        if (App.getCurrentUser() != null) {
            Classroom classroom = event.getClassroom();
            if (classroom != null) {
                List<MessageGroup> mgList = fmwClassroom.getMessageGroupList();

                // Deleting and unsubscribing both drop the classroom from the folded list.
                if (event.getExtraAction() != null && event.getExtraAction() == ExtraAction.DELETE_CLASSROOM) {
                    mgList.remove(classroom);
                } else if (!classroom.isSubscribed()) {
                    mgList.remove(classroom);
                } else {
                    int index = mgList.indexOf(classroom);
                    if (index == -1) {
                        // Same rule as servings: a params-only change for a classroom that is not
                        // listed adds nothing and returns before any refresh.
                        if (event.isClassroomParamsHasChanged()) {
                            return;
                        }

                        mgList.add(firstIndex, classroom);
                    } else {
                        mgList.set(index, classroom);
                        Collections.sort(mgList);
                    }
                }

                // The wrapper's inner list changed, so the top-level list is re-sorted to
                // reposition the classroom wrapper row.
                Collections.sort(allBaseMessageList);
                adapter.notifyDataSetChanged();
                notifyMainActivityUpdateMessageTabView();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateNewMessageCountEvent(UpdateNewMessageCountEvent event) {
        updateUI();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Required so the @Subscribe handlers above receive events.
        return true;
    }


    /**
     * Asks the main activity to redraw the message tab, for example its unread badge, after counts
     * change.
     */
    private void notifyMainActivityUpdateMessageTabView() {
        EventBus.getDefault().post(new UpdateOneMainTabViewEvent(MainTabItemTag.MESSAGE));
    }
}
