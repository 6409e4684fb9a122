/*
 * Renders a feed of Weibo items in a list, with two row layouts: ordinary posts and card posts.
 * getView picks the layout from getItemViewType, reuses rows through a ViewHolder stored on the
 * row, then fills avatar, text, media grid, voice clip, attachment count, forwarded post and
 * action bar through the set…View helpers. Every clickable piece carries its Weibo under the
 * R.integer.tag1 tag, and two shared listeners read it back to open details, forward, comment,
 * like or mark a card as read. Changes made by those actions are written to the list or local
 * store and shown by calling notifyDataSetChanged, which re-runs getView.
 */
package com.talnetec.immc.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.android.view.ninegrid.NineGridView;
import cn.ixvaren.android.view.ninegrid.NineGridViewAdapter;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.CardWeibo;
import com.talnetec.immc.model.SharedSource;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.fragment.BaseFragment;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.util.CommonOperation;
import com.talnetec.immc.util.WeiboMoreOperationUtil;
import com.talnetec.immc.util.WeiboMoreOperationUtil.onWeiboChangedListener;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudio.AudioStatus;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.audio.ZYAudioPlayer.OnAudioStatusChangeListener;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over baseModelList, whose entries are all cast to Weibo, so the list must hold only
 * Weibo objects.
 */
public class HomeAdapter1 extends ZYAdapter {

    /**
     * View type codes; they must stay within 0 to getViewTypeCount() - 1, because the list uses
     * them to pick which recycled rows to hand back.
     */
    private static final int TYPE_COMMEN = 0;
    private static final int TYPE_CARD = 1;

    @Override
    public int getItemViewType(int position) {
        // A row is a card row exactly when the Weibo carries a CardWeibo; everything else uses the
        // ordinary layout.
        Weibo weibo = (Weibo) baseModelList.get(position);
        if (weibo.getCardWeibo() != null)
            return TYPE_CARD;
        else
            return TYPE_COMMEN;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 2;
    }

    public HomeAdapter1(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    public HomeAdapter1(List<BaseModel> baseModels, BaseFragment baseFragment) {
        super(baseModels, baseFragment);
    }

    /**
     * Builds or reuses a row, then binds it; a recycled convertView always has the layout of the
     * same type, so its stored ViewHolder holds the views this type needs.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        int type = getItemViewType(position);
        // A new row gets a ViewHolder, whose constructor looks up all child views once and stores
        // itself on the row, so later reuse skips the lookups.
        if (convertView == null) {
            switch (type) {
                case TYPE_COMMEN:
                    convertView = View.inflate(context, R.layout.item_weibo_list,
                            null);
                    vh = new ViewHolder(convertView);
                    break;
                case TYPE_CARD:
                    convertView = View.inflate(context, R.layout.item_card_weibo_list1,
                            null);
                    vh = new ViewHolder(convertView);
                    break;
            }
        } else {
            // Reads back the holder under the same key the ViewHolder constructor used to store
            // it.
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        Weibo weibo = (Weibo) baseModelList.get(position);
        final int weiboId = weibo.getWeiboId();
        switch (type) {
            case TYPE_COMMEN:
                // 初始化数据
                LoadImageUtil.loadImage(context, weibo.getUserface(),
                        R.drawable.default_avatar,
                        R.drawable.default_avatar, vh.ivAvatar);
                // The avatar carries its Weibo so the action listener can open that user's info by
                // uid.
                vh.ivAvatar.setTag(R.integer.tag1, weibo);
                vh.ivAvatar.setOnClickListener(weiboActionClickListener);

                vh.tvUsername.setText(weibo.getUsername());
                // A negative id marks a post still being sent: the row shows the sending text
                // instead of time and source, and BaseWeiboClickListener ignores taps on it.
                if (weiboId < 0)
                    vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
                else
                    vh.tvWeiboTimeAndFrom
                            .setText(genSecondLineTextViewContent(weibo));


                // An empty body hides the text view entirely so no blank line is left in the row.
                if (StringUtil.isEmpty(weibo.getContent()))
                    vh.tvWeiboContent.setVisibility(View.GONE);
                else {
                    vh.tvWeiboContent.setVisibility(View.VISIBLE);
                    WeiboContentUtil.setWeiboDetailContent(context, weibo,
                            vh.tvWeiboContent, false);
                }
                // Tapping the body text opens the detail page through weiboClickListener.
                vh.tvWeiboContent.setTag(R.integer.tag1, weibo);
                vh.tvWeiboContent.setOnClickListener(weiboClickListener);

                vh.ivMoreAction.setTag(R.integer.tag1, weibo);
                vh.ivMoreAction.setOnClickListener(weiboActionClickListener);

                // 设置微博的视频和图片
                setVideoAndPicView(weibo, vh.nineGridView);

                // 设置语音区域
                setVoiceView(weibo, vh.voiceView);

                // 来源，有分享来源时显示查看详情
                final SharedSource ss = weibo.getSharedSource();
                // The detail link appears only when the post has a shared source; its click opens
                // that source through showDetail.
                if (ss == null) {
                    vh.tvShowAppDetail.setVisibility(View.GONE);
                } else {
                    vh.tvShowAppDetail.setVisibility(View.VISIBLE);
                    vh.tvShowAppDetail.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        }
                    });
                }

                setAttachFileCountPromptView(weibo, vh.attachFilePromptView);

                // 转发微博是否被删除
                if (weibo.isTransWbHasDel())
                    vh.tvPromptTransWeiboHasDel.setVisibility(View.VISIBLE);
                else
                    vh.tvPromptTransWeiboHasDel.setVisibility(View.GONE);

                // 设置转发微博内容
                setTranspondWeiboView(weibo, vh.transpondWeiboView);

                // 设置动作view(like, comment, transpond)
                setWeiboActionView(weibo, vh.weiboActionView);
                break;
            case TYPE_CARD:
                final CardWeibo cw = weibo.getCardWeibo();
                // A read card shows the selected state and has its listener removed, so it cannot
                // be marked read again; an unread card gets the Weibo tag needed by the
                // confirm-and-mark flow.
                if (weibo.isRead()) {
                    vh.ivCardWeiboState.setOnClickListener(null);
                    vh.ivCardWeiboState.setSelected(true);
                } else {
                    vh.ivCardWeiboState.setSelected(false);
                    vh.ivCardWeiboState.setTag(R.integer.tag1, weibo);
                    vh.ivCardWeiboState.setOnClickListener(weiboActionClickListener);
                }
                vh.tvCardWeiboTitle.setText("     " + cw.getTitle());
                vh.tvCardWeiboMessage.setText(cw.getContent());
                vh.tvCardWeiboTime
                        .setText(DatetimeUtil.toTimeString(cw.getTime()));
                break;
        }

        // Tapping anywhere else on the row opens the post; this listener also reads the Weibo from
        // tag1, so the tag must be set before the click can happen.
        convertView.setTag(R.integer.tag1, weibo);
        convertView.setOnClickListener(weiboClickListener);
        return convertView;
    }

    // 设置微博附带的视频和图片
    private void setVideoAndPicView(Weibo weibo, NineGridView nineGridView) {
        // The grid is hidden when the post forwards another one (the forwarded post's own grid
        // shows its media), when the forwarded post was deleted, or when there is no media.
        if (weibo.getTranspond() != null || weibo.isTransWbHasDel()
                || weibo.getVideoAndPicList().size() <= 0) {
            nineGridView.setVisibility(View.GONE);
            return;
        }

        nineGridView.setVisibility(View.VISIBLE);
        // All grids share one NineGridImageAdapter, which holds no per-post state; the data comes
        // from setData.
        nineGridView.setAdapter(nineGridImageAdapter);
        nineGridView.setData(weibo.getVideoAndPicList());

    }


    /**
     * Shows or hides the voice strip and picks the indicator from the clip's current status: IDLE
     * shows the play icon, PLAYING the animated playing icon, LOADING the spinning loader.
     */
    private void setVoiceView(Weibo weibo, final View voiceView) {
        final ZYAudio audio = weibo.getAudio();
        if (audio == null) {
            voiceView.setVisibility(View.GONE);
        } else {
            voiceView.setVisibility(View.VISIBLE);
            TextView tvDuration = (TextView) voiceView
                    .findViewById(R.id.tv_audio_durantion);
            ImageView ivStartPlay = (ImageView) voiceView
                    .findViewById(R.id.iv_start_play);
            RotatableImageView ivLoading = (RotatableImageView) voiceView
                    .findViewById(R.id.iv_loading);
            AudioPlayingImageView ivPlaying = (AudioPlayingImageView) voiceView
                    .findViewById(R.id.iv_audio_playing);

            // The clip itself is stored as the view's plain tag, which audioClickList reads on
            // tap.
            voiceView.setTag(audio);
            voiceView.setOnClickListener(audioClickList);
            // Concatenating with a string keeps setText on its CharSequence overload; an int
            // argument would be taken as a resource id.
            tvDuration.setText(audio.getDuration() + "\"");

            if (audio.getStatus() == AudioStatus.IDLE) {
                ivStartPlay.setVisibility(View.VISIBLE);
                ivPlaying.hide();
                ivLoading.hideFinishAnim();
            } else if (audio.getStatus() == AudioStatus.PLAYING) {
                ivStartPlay.setVisibility(View.GONE);
                ivPlaying.show();
                ivLoading.hideFinishAnim();
            } else if (audio.getStatus() == AudioStatus.LOADING) {
                ivStartPlay.setVisibility(View.GONE);
                ivPlaying.hide();
                ivLoading.showStartAnim();
            }

        }

    }

    /**
     * Hands the tapped clip to the shared player together with the status listener below; the
     * player decides whether to start, load or stop it.
     */
    View.OnClickListener audioClickList = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            ZYAudio audio = (ZYAudio) arg0.getTag();
            ZYAudioPlayer.getInstance().manageAudio(audio, audioStatusChangeLis);
        }
    };

    /**
     * Each status change redraws the list, so setVoiceView reads the new status and swaps the
     * indicators, which closes the loop click → player → status → redraw.
     */
    private OnAudioStatusChangeListener audioStatusChangeLis = new OnAudioStatusChangeListener() {

        @Override
        public void onAudioStatusChange(ZYAudio audio) {
            notifyDataSetChanged();
        }
    };

    // 设置微博的附件文件数
    private void setAttachFileCountPromptView(Weibo weibo,
                                              View attachFilePromptView) {
        // Counts only attachments whose display type is file; zero hides the prompt, otherwise the
        // count text comes from StringUtil.genNewMsgCountStringMax99.
        int attachFileCount = weibo.getTypeDataListOfDisplayTypeFile().size();
        if (attachFileCount == 0) {
            attachFilePromptView.setVisibility(View.GONE);
        } else {
            attachFilePromptView.setVisibility(View.VISIBLE);
            TextView tvCount = (TextView) attachFilePromptView
                    .findViewById(R.id.tv_attach_file_count);
            tvCount.setText(StringUtil.genNewMsgCountStringMax99(attachFileCount));
        }
    }

    // 设置微博动作视图，转发，评论，喜欢
    private void setWeiboActionView(Weibo weibo, View weiboActionView) {
        // Subclasses can turn the action bar off through needSetWeiboAction.
        if (!needSetWeiboAction()) {
            weiboActionView.setVisibility(View.GONE);
        } else {
            weiboActionView.setVisibility(View.VISIBLE);
            View transpondView = weiboActionView
                    .findViewById(R.id.ll_transpond);
            View commentView = weiboActionView
                    .findViewById(R.id.ll_comment);
            View likeView = weiboActionView.findViewById(R.id.ll_like);

            // Each of the three buttons carries the Weibo so weiboActionClickListener can tell by
            // view id which action to run on which post.
            transpondView.setTag(R.integer.tag1, weibo);
            transpondView.setOnClickListener(weiboActionClickListener);
            commentView.setTag(R.integer.tag1, weibo);
            commentView.setOnClickListener(weiboActionClickListener);
            likeView.setTag(R.integer.tag1, weibo);
            likeView.setOnClickListener(weiboActionClickListener);

            TextView tvTranspondCount = (TextView) weiboActionView
                    .findViewById(R.id.tv_transpond_count);
            TextView tvCommentCount = (TextView) weiboActionView
                    .findViewById(R.id.tv_comment_count);
            TextView tvLikeCount = (TextView) weiboActionView
                    .findViewById(R.id.tv_like_count);
            // The empty-string concatenation turns the counts into text; passing the int directly
            // would be read as a resource id.
            tvTranspondCount.setText(weibo.getTranspondCount() + "");
            tvCommentCount.setText(weibo.getComment() + "");
            tvLikeCount.setText(weibo.getLikes() + "");

            ImageView ivLikeState = (ImageView) weiboActionView
                    .findViewById(R.id.iv_like_state);
            // The selected state of the like icon reflects whether the current user already likes
            // the post.
            ivLikeState.setSelected(weibo.hasLike());
        }
    }


    // 设置转发微博对应的View
    private void setTranspondWeiboView(Weibo weibo, View transWeiboView) {
        // Fills the embedded forwarded-post block by reusing the same helpers as the main row,
        // applied to the forwarded Weibo and its own child views.
        final Weibo transWeibo = weibo.getTranspond();
        if (transWeibo != null) {
            transWeiboView.setVisibility(View.VISIBLE);

            // 设置转发微博的文字内容
            TextView tvContent = (TextView) transWeiboView
                    .findViewById(R.id.tv_trans_weibo_content);
            WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent, true);
            tvContent.setTag(R.integer.tag1, transWeibo);
            tvContent.setOnClickListener(weiboClickListener);

            // 设置转发微博的视频和图片
            setVideoAndPicView(transWeibo, (NineGridView) transWeiboView.findViewById(R.id.trans_weibo_image));

            // 设置转发微博的语音
            setVoiceView(transWeibo,
                    transWeiboView.findViewById(R.id.trans_weibo_voice_view));

            // 来源，有分享来源或不是普通微博时显示查看详情
            final SharedSource ss = transWeibo.getSharedSource();
            TextView tvShowAppDetail = (TextView) transWeiboView.findViewById(R.id.tv_show_app_detail);
            // For the forwarded post the detail link also shows when it is not a common post; the
            // click prefers the shared source and otherwise falls back to the post's revelancy id
            // and relType.
            if (transWeibo.isCommonWeibo() && ss == null) {
                tvShowAppDetail.setVisibility(View.GONE);
            } else {
                tvShowAppDetail.setVisibility(View.VISIBLE);
                tvShowAppDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ss != null)
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        else
                            showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
                    }
                });
            }

            // 设置转发微博的文件数
            View rlTransWbAttachContainer = transWeiboView
                    .findViewById(R.id.rl_trans_weibo_attach_container);
            setAttachFileCountPromptView(transWeibo, rlTransWbAttachContainer);
        } else {
            transWeiboView.setVisibility(View.GONE);
        }
    }

    /**
     * Second line text, for example a converted timestamp, two spaces, then the source string;
     * subclasses may override it.
     */
    protected String genSecondLineTextViewContent(final Weibo weibo) {
        return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  "
                + weibo.getFromString();
    }

    /**
     * 点击喜欢，改变喜欢的状态
     */
    private void changeLikeStatus(final Weibo weibo) {
        // The state before the flip is captured here because doExecute runs after hasLike has
        // already changed and must know which call to send.
        final boolean tag = weibo.hasLike();

        if (weibo.hasLike()) {
            weibo.setHasLike(false);
            weibo.setLikes(weibo.getLikes() - 1);
        } else {
            weibo.setHasLike(true);
            weibo.setLikes(weibo.getLikes() + 1);
        }

        // Persisting to WeiboDao keeps the new count when the feed is later read back from the
        // local store.
        WeiboDao.getInstance().updateOneWeibo(weibo);
        notifyDataSetChanged();

        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                if (tag)
                    WeiboBiz.unlikeWeibo(weibo.getWeiboId());
                else
                    WeiboBiz.likeWeibo(weibo.getWeiboId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {

            }
        }.execute();
    }

    /**
     * Card posts open the card detail page; other posts open the normal detail page for a result
     * with request code 30, so context must be an Activity.
     */
    private OnClickListener weiboClickListener = new BaseWeiboClickListener() {
        public void onClickWeibo(Weibo weibo, View v) {
            if (weibo.getCardWeibo() != null) {
                Intent i = new Intent(context, CardWeiboDetailActivity1.class);
                i.putExtra("weibo", weibo);
                context.startActivity(i);
            } else {
                // The flag set by a clickable span in the text stops a tap on a link word from
                // also opening the detail page; the player is reset so no clip keeps playing
                // behind the new page.
                if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
                    ZYAudioPlayer.getInstance().resetPlayer();
                    Intent i = new Intent(context, WeiboDetailActivity1.class);
                    i.putExtra("weibo", weibo);
                    ((Activity) context).startActivityForResult(i, 30);
                }
            }
        }
    };


    /**
     * 微博上的各种动作，喜欢，评论，转发，阅读卡片微博等
     */
    private OnClickListener weiboActionClickListener = new BaseWeiboClickListener() {
        @Override
        public void onClickWeibo(final Weibo weibo, View v) {

            switch (v.getId()) {
                case R.id.iv_avatar:
                    CommonOperation.showUserInfo(weibo.getUid(), context);
                    break;
                case R.id.ll_transpond: {
                    // Forwarding and commenting both open CreateWeiboActivity with the post as
                    // data; action code 51 with request 10 is forward, action code 52 with request
                    // 11 is comment.
                    Intent i = new Intent(context, CreateWeiboActivity.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
                    i.putExtra("data", weibo);
                    ((Activity) context).startActivityForResult(i, 10);
                    break;
                }
                case R.id.ll_comment:

                    Intent i1 = new Intent(context, CreateWeiboActivity.class);
                    i1.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
                    i1.putExtra("data", weibo);
                    ((Activity) context).startActivityForResult(i1, 11);
                    break;
                case R.id.ll_like:
                    changeLikeStatus(weibo);
                    break;
                case R.id.iv_card_weibo_state:
                    // Marking a card read needs confirmation; setRead runs only when the user
                    // confirms.
                    new PromptOkCancel(context) {
                        protected void onOk() {
                            setRead(weibo);
                        }

                        ;
                    }.show(R.string.card_weibo_read_prompt);
                    break;
                case R.id.iv_more_action:
                    // The waiting view comes from the hosting fragment when there is one,
                    // otherwise context must be a BaseActivity.
                    SimpleLoadingView waitingView;
                    if (baseFragment != null)
                        waitingView = baseFragment.getWaitView();
                    else
                        waitingView = ((BaseActivity) context)
                                .getSimpleLoadingView();

                    WeiboMoreOperationUtil.showMoreOperationDialog(context,
                            waitingView, weibo, new onWeiboChangedListener() {

                                @Override
                                public void onWeiboChanged(Weibo weibo) {
                                    // A post the dialog deleted is dropped from the list before
                                    // redrawing; other changes only need the redraw.
                                    if (weibo.isDel())
                                        baseModelList.remove(weibo);
                                    notifyDataSetChanged();
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };
    private NineGridImageAdapter nineGridImageAdapter = new NineGridImageAdapter();


    /**
     * Reads the Weibo stored under tag1 and forwards the click only for posts with a non-negative
     * id, so rows still being sent do nothing when tapped.
     */
    private abstract class BaseWeiboClickListener implements OnClickListener {
        public static final int WEIBO_OBJ_TAG = R.integer.tag1;

        @Override
        public void onClick(View v) {
            Weibo weibo = (Weibo) v.getTag(WEIBO_OBJ_TAG);

            if (weibo.getWeiboId() >= 0)
                onClickWeibo(weibo, v);
        }

        public abstract void onClickWeibo(Weibo weibo, View v);
    }

    // 是否需要设置微博动作(喜欢，评论，转发)，子类可覆盖
    protected boolean needSetWeiboAction() {
        return true;
    }

    /**
     * One holder class serves both layouts; findViewById gives null for ids not in the inflated
     * layout, so card fields are null in ordinary rows and the other way round, and getView
     * touches only the fields of the row's own type.
     */
    private class ViewHolder {
        TextView tvUsername;
        ImageView ivAvatar;
        TextView tvWeiboContent;
        TextView tvWeiboTimeAndFrom;
        ImageView ivMoreAction;
        NineGridView nineGridView;
        View voiceView;
        TextView tvShowAppDetail;
        TextView tvPromptTransWeiboHasDel;
        View transpondWeiboView;
        View weiboActionView;
        View attachFilePromptView;

        TextView tvCardWeiboTitle;
        TextView tvCardWeiboMessage;
        TextView tvCardWeiboTime;
        ImageView ivCardWeiboState;

        public ViewHolder(View convertView) {
            tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            tvWeiboContent = (TextView) convertView
                    .findViewById(R.id.tv_weibo_content);
            tvWeiboTimeAndFrom = (TextView) convertView
                    .findViewById(R.id.tv_time_and_from);
            ivMoreAction = (ImageView) convertView
                    .findViewById(R.id.iv_more_action);
            nineGridView = (NineGridView) convertView.findViewById(R.id.nine_grid_view);
            voiceView = convertView.findViewById(R.id.voice_view);
            tvShowAppDetail = (TextView) convertView
                    .findViewById(R.id.tv_show_app_detail);
            tvPromptTransWeiboHasDel = (TextView) convertView
                    .findViewById(R.id.tv_prompt_trans_weibo_is_del);
            transpondWeiboView = convertView
                    .findViewById(R.id.transpond_weibo_view);
            weiboActionView = convertView
                    .findViewById(R.id.weibo_action_view);
            attachFilePromptView = convertView
                    .findViewById(R.id.attach_file_prompt_view);

            tvCardWeiboTitle = (TextView) convertView
                    .findViewById(R.id.tv_card_weibo_title);
            tvCardWeiboMessage = (TextView) convertView
                    .findViewById(R.id.tv_card_weibo_message);
            tvCardWeiboTime = (TextView) convertView
                    .findViewById(R.id.tv_card_weibo_ctime);
            ivCardWeiboState = (ImageView) convertView
                    .findViewById(R.id.iv_card_weibo_state);
            // The holder is kept under a string resource key, separate from the tag1 key that
            // holds the Weibo.
            convertView.setTag(R.string.convertview_viewholder_tag, this);
        }
    }



    /**
     * 以下是设置为阅读的部分
     */

    private void setRead(final Weibo weibo) {

        SimpleLoadingView waitingView;
        if (baseFragment != null)
            waitingView = baseFragment.getWaitView();
        else
            waitingView = ((BaseActivity) context).getSimpleLoadingView();

        final SimpleLoadingView view = waitingView;

        new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                view.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                WeiboBiz.setCardWeiboRead(weibo.getWeiboId());
                weibo.setRead(true);
                WeiboDao.getInstance().updateOneWeibo(weibo);
                return null;
            }

            // Hides the waiting view in onPostExecute, which takes the Boolean result that
            // BizDataAsyncTask passes to it.
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                view.hide();
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The card is moved before the redraw so the list appears in its new order.
                changeCardWeiboPosition(weibo);
                notifyDataSetChanged();
            }
        }.execute();
    }


    /**
     * Removes the card and reinserts it among read posts ordered by id from largest to smallest,
     * falling back to just after the last read post seen. Example: after removal [unread 50, read
     * 40, read 20, unread 10], card 30: index 0 is skipped, at index 1 the card is not above 40
     * but lies between 40 and 20, so it goes before 20, giving 50, 40, 30, 20, 10.
     */
    private void changeCardWeiboPosition(Weibo weibo) {
        baseModelList.remove(weibo);
        final int weiboId = weibo.getWeiboId();
        int size = baseModelList.size();
        // With no read posts at all the fallback is the end of the list.
        int insertIndex = size;
        for (int i = 0; i < size; i++) {
            Weibo wb1 = (Weibo) baseModelList.get(i);
            // 按id从大到小，将该卡片插到已读微博中的对应位置
            if (wb1.isRead()) {
                // Remembers the slot after this read post so the fallback lands behind the last
                // read post seen.
                insertIndex = i + 1;
                // At the last element no next item exists, so the card is only compared with this
                // post.
                if (i == size - 1) {
                    if (weiboId > wb1.getWeiboId())
                        baseModelList.add(baseModelList.indexOf(wb1),
                                weibo);
                } else if (i < size - 1) {
                    if (weiboId > wb1.getWeiboId()) {
                        baseModelList.add(baseModelList.indexOf(wb1),
                                weibo);
                        break;
                    } else {
                        Weibo wb2 = (Weibo) baseModelList.get(i + 1);

                        if (wb1.isRead()
                                && wb2.isRead()
                                && weiboId < wb1.getWeiboId()
                                && weiboId > wb2.getWeiboId()) {
                            baseModelList.add(
                                    baseModelList.indexOf(wb2),
                                    weibo);
                            break;
                        }
                    }
                }
            }
        }
        // Nothing inserted in the loop means the card goes to the fallback index.
        if (!baseModelList.contains(weibo))
            baseModelList.add(insertIndex, weibo);
    }

    /**
     * 微博的九宫格图片和视频部分
     */

    public static class NineGridImageAdapter extends NineGridViewAdapter<Object> {

        @Override
        protected void onItemClick(Context context, View item, int index, List<Object> list) {
            super.onItemClick(context, item, index, list);
            // A video opens the player with its play url and name; a picture opens the image
            // browser with just the pictures and the index among them.
            Object obj = list.get(index);

            if (obj instanceof AttachVideo) {
                AttachVideo video = (AttachVideo) obj;
                Intent ii = new Intent(context, PlayVideoActivity.class);
                ii.putExtra("url", video.getVideoPlayUrl());
                ii.putExtra("title", video.getName());
                context.startActivity(ii);
            } else if (obj instanceof AttachPic) {
                Intent i = new Intent(context, ImageBrowserActivity.class);
                ArrayList<AttachPic> picList = new ArrayList<AttachPic>();

                // A leading video is not in the picture list, so the index shifts by one. Example:
                // [video, picA, picB] and a tap on index 2 sends index 1 and [picA, picB]; any
                // later entry that is not an AttachPic makes the cast throw.
                if (list.get(0) instanceof AttachVideo) {
                    i.putExtra("index", index - 1);
                    for (int j = 1; j < list.size(); j++) {
                        picList.add((AttachPic) list.get(j));
                    }
                } else {
                    i.putExtra("index", index);
                    for (int j = 0; j < list.size(); j++) {
                        picList.add((AttachPic) list.get(j));
                    }
                }
                i.putExtra("pics", picList);
                ((Activity) context).startActivity(i);
            }
        }

        @Override
        protected void onDisplayItem(Context context, View item, Object t) {
            ImageView ivPic = (ImageView) item.findViewById(R.id.iv_pic);
            ImageView ivMarkVideo = (ImageView) item.findViewById(R.id.iv_video_mark);
            // Sizes both the image and the video mark to the cell's current size so the mark
            // covers the picture exactly.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    item.getWidth(), item.getHeight());
            ivPic.setLayoutParams(rlp);
            ivMarkVideo.setLayoutParams(rlp);
            // A video shows its cover image plus the mark; a picture hides the mark and loads the
            // middle-size thumbnail.
            if (t instanceof AttachVideo) {
                AttachVideo video = (AttachVideo) t;
                ivMarkVideo.setVisibility(View.VISIBLE);
                LoadImageUtil.loadImage(context, video.getImageUrl(),
                        R.drawable.default_attach_image, R.drawable.default_attach_image, ivPic);
            } else if (t instanceof AttachPic) {
                ivMarkVideo.setVisibility(View.GONE);
                AttachPic pic = (AttachPic) t;
                LoadImageUtil.loadImage(context, pic.getThumbMiddleUrl(),
                    R.drawable.default_attach_image, R.drawable.default_attach_image, ivPic);
            }

        }

        @Override
        protected View genItemView(Context context) {
            // Each grid cell is inflated from the grid item layout holding iv_pic and
            // iv_video_mark, which onDisplayItem looks up.
            @SuppressLint("InflateParams") View v = View.inflate(context, R.layout.weibo_video_and_pic_attach_ning_grid_item, null);
            return v;
        }
    }

    /**
     * 跳转到供求具体页面
     */

    private void showDetail(int relevancy, int relType) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("id", relevancy);
        switch (relType) {
            case 10:
                intent.setClass(context, SupplyDemandDetailActivity.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
                intent.putExtras(b);
                ((Activity) context).startActivity(intent);
                break;
            case 11:
                intent.setClass(context, SupplyDemandDetailActivity.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
                intent.putExtras(b);
                ((Activity) context).startActivity(intent);
                break;

            default:
                break;
        }
    }


}
