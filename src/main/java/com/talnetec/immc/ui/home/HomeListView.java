/*
 * List of Weibo posts in one of two modes, organization or followed, chosen with setOperateType
 * and limited by appId. A pull-to-refresh fetches the newest posts, and loading more at the footer
 * fetches posts after the last one shown. In organization mode a refresh also updates the Weibo
 * cache. A successful organization refresh also updates that organization's unread count and posts
 * UpdateNewMessageCountEvent, which HomeFragment passes on to redraw the app grid.
 */
package com.talnetec.immc.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.listview.BaseListView;
import com.talnetec.immc.util.poll.PollHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeListView extends BaseListView {

    /**
     * Mode values for mOperateType; with any other value, neither refresh path makes a request.
     */
    public static final int OPERATE_TYPE_ORG = 10;
    public static final int OPERATE_TYPE_FOLLOW = 11;
    private int mOperateType;

    private String appId;

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(context.getResources().getDrawable(R.drawable.weibo_list_divider));
        setDividerHeight(DensityUtil.dip2px(context, 9));
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels,
                                    int operateType) {
        super.onRefreshSucceed(baseModels, operateType);

        // 操作类型为机构微博时，更新微博的未读数
        if (operateType == 1
                && mOperateType != OPERATE_TYPE_FOLLOW
                && mOperateType == OPERATE_TYPE_ORG) {
            PollHelper.getInstance().getNewMessageCount().updateWeiboCountByOrgId(App.getCurrentUser().getDefaultOrgId());
            EventBus.getDefault().post(new UpdateNewMessageCountEvent());
        }

    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure,
            ZYException {
        List<BaseModel> weibos = null;
        // A mode other than the two constants returns null.
        if (mOperateType == OPERATE_TYPE_ORG) {
            weibos = WeiboBiz.retrieveWeibos(1, appId);
            WeiboDao.getInstance().updateWeiboCache(weibos);
        } else if (mOperateType == OPERATE_TYPE_FOLLOW) {
            weibos = WeiboBiz.retrieveFriendsWeibos(0, 1, appId);
        }
        return weibos;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure,
            ZYException {
        // An empty list returns an empty list without making a request.
        int size = listData.size();
        if (size > 0) { // 若数据列表不为空，从最后一条微博开始取
            Weibo currentLastWeibo = (Weibo) listData.get(size - 1);
            // For a pinned last post the second argument is 1; otherwise the calls below pass 0
            // with the same post id.
            if (currentLastWeibo.isTop()) { // 如果是置顶微博，则需要取置顶消息后续的消息列表
                if (mOperateType == OPERATE_TYPE_ORG) {
                    return WeiboBiz.retrieveWeibos(
                            currentLastWeibo.getWeiboId(), 1, appId);
                } else if (mOperateType == OPERATE_TYPE_FOLLOW) {
                    return WeiboBiz.retrieveFriendsWeibos(
                            currentLastWeibo.getWeiboId(), 1, appId);
                }
            }

            // Also reached when the last post is pinned but the mode matches neither constant;
            // nothing matches here either, and the empty list is returned.
            if (mOperateType == OPERATE_TYPE_ORG) {
                return WeiboBiz.retrieveWeibos(currentLastWeibo.getWeiboId(),
                        0, appId);
            } else if (mOperateType == OPERATE_TYPE_FOLLOW) {
                return WeiboBiz.retrieveFriendsWeibos(
                        currentLastWeibo.getWeiboId(), 0, appId);
            }
        }

        return new ArrayList<BaseModel>();
    }

    /**
     * 取消刷新任务
     */
    public void cancelRefreshTask() {
        // Does nothing when there is no refresh task; otherwise it cancels the task and calls
        // stopRefresh.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            stopRefresh();
        }
    }

    public int getOperateType() {
        return mOperateType;
    }

    public void setOperateType(int operateType) {
        mOperateType = operateType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


}
