/*
 * Feeds a list view with two row layouts for posts: an ordinary layout, and a card layout for
 * posts whose getCardWeibo is non-null. getView inflates a row or reuses a recycled one, keeps its
 * child views in a holder stored as a view tag, and then binds the avatar, text, forwarded post,
 * attachments, audio state, counters and click listeners. Every listener reads its post, audio or
 * attachment back from view tags written during binding, so binding must set those tags before a
 * click can happen. Audio status changes, like toggles, deletions and marking a card read all
 * change shared state and then call notifyDataSetChanged to rebind the rows.
 */
package com.talnetec.immc.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.adapter.ZYAdapter;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.WeiboDao;
import com.talnetec.immc.model.AttachAudio;
import com.talnetec.immc.model.AttachFile;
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
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.util.ui.WebActivity;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.image.ImageZoomUtil;
import com.talnetec.immc.widget.AudioPlayingImageView;
import com.talnetec.immc.widget.BetterHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends ZYAdapter {
    /**
     * String resource ids are reused as keys for View.setTag(int, Object), which needs keys that
     * are resource ids. This key has the same value as convertview_viewholder_tag, but it is set
     * only on picture image views, never on a row, so it never overwrites a row's holder.
     */
    public static final int ATTACH_PIC_INDEX_TAG = R.string.convertview_viewholder_tag;
    /**
     * Has the same value as convertview_clicklistener_tag. On a picture image view it holds the
     * picture list instead of a post; attachPicListener is the only code that reads it there.
     */
    public static final int ATTACH_PIC_LISTENER_TAG = R.string.convertview_clicklistener_tag;
    /**
     * getViewTypeCount returns 2, so getItemViewType must return only 0 or 1. If a third layout is
     * added, the count must grow with it.
     */
    private static final int ITEM_VIEW_TYPE_FIRST = 0;
    private static final int ITEM_VIEW_TYPE_SECOND = 1;
    private static final int ITME_VIEW_TYPE_COUNT = 2;

    public HomeAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    public HomeAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
        super(baseModels, baseFragment);
    }

    @Override
    public int getItemViewType(int position) {
        // Every list entry is cast to Weibo, so the list must hold only Weibo objects or a
        // ClassCastException follows. A post gets the card layout exactly when its card part is
        // non-null.
        Weibo weibo = (Weibo) baseModelList.get(position);
        return weibo.getCardWeibo() != null ? ITEM_VIEW_TYPE_SECOND : ITEM_VIEW_TYPE_FIRST;
    }

    @Override
    public int getViewTypeCount() {
        return ITME_VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is worked out once and picks the holder class. A recycled convertView is
        // expected to match this type, because the list pools rows by getItemViewType, so the
        // holder cast in the else branch below fits.
        int type = getItemViewType(position);
        ViewHolder1 vh1 = null;
        ViewHolder2 vh2 = null;
        // A new row is inflated and its child views are looked up once, so later binds of a
        // recycled row skip findViewById.
        if (convertView == null) {
            if (type == ITEM_VIEW_TYPE_FIRST) {
                convertView = View.inflate(context, R.layout.item_home_list, null);
                vh1 = new ViewHolder1();
                vh1.tvCreatorTip = (TextView) convertView.findViewById(R.id.tv_creator_tip);
                vh1.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                vh1.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
                vh1.tvWeiboTimeAndFrom = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
                vh1.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
                vh1.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
                vh1.llTranspondModule = (LinearLayout) convertView.findViewById(R.id.ll_trans_weibo_module);
                vh1.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
                vh1.tvActionTranspond = (TextView) convertView.findViewById(R.id.tv_wb_action_transpond);
                vh1.tvActionComment = (TextView) convertView.findViewById(R.id.tv_wb_action_comment);
                vh1.tvActionLike = (TextView) convertView.findViewById(R.id.tv_wb_action_like);
                vh1.tvActionMore = (TextView) convertView.findViewById(R.id.tv_wb_action_more);
                vh1.rlAudio = (RelativeLayout) convertView.findViewById(R.id.rl_audio_module);
                vh1.ivStartPlay = (ImageView) convertView.findViewById(R.id.iv_start_play);
                vh1.ivLoading = (RotatableImageView) convertView.findViewById(R.id.iv_loading);
                vh1.ivPlaying = (AudioPlayingImageView) convertView.findViewById(R.id.iv_audio_playing);
                vh1.tvDuration = (TextView) convertView.findViewById(R.id.tv_audio_durantion);
                vh1.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
                vh1.tvTransWeiboHasDedeted = (TextView) convertView.findViewById(R.id.tv_trans_wb_has_deleted_prompt);

                vh1.llActionTranspond = (LinearLayout) convertView.findViewById(R.id.ll_wb_action_transpond);
                vh1.llActionComment = (LinearLayout) convertView.findViewById(R.id.ll_wb_action_comment);
                vh1.llActionLike = (LinearLayout) convertView.findViewById(R.id.ll_wb_action_like);
                vh1.llActionMore = (LinearLayout) convertView.findViewById(R.id.ll_wb_action_more);
                vh1.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);

                // The holder is stored under a keyed tag, not setTag(Object). The plain tag slot
                // of several child views is used for other data below.
                convertView.setTag(R.string.convertview_viewholder_tag, vh1);
            } else {
                vh2 = new ViewHolder2();
                convertView = View.inflate(context, R.layout.item_home_list_card, null);
                vh2.rlRead = (RelativeLayout) convertView.findViewById(R.id.rl_read);
                vh2.ivRead = (ImageView) convertView.findViewById(R.id.iv_read);
                vh2.tvTitle = (TextView) convertView.findViewById(R.id.tv_summary);
                vh2.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(R.string.convertview_viewholder_tag, vh2);
            }
        } else {
            // Reused row: the holder saved at creation is fetched under the same key. The other
            // holder stays null, and only the branch that matches the type uses its holder.
            if (type == ITEM_VIEW_TYPE_FIRST) {
                vh1 = (ViewHolder1) convertView.getTag(R.string.convertview_viewholder_tag);
            } else {
                vh2 = (ViewHolder2) convertView.getTag(R.string.convertview_viewholder_tag);
            }
        }

        Weibo weibo = (Weibo) baseModelList.get(position);
        convertView.setTag(R.string.convertview_clicklistener_tag, weibo);// 设置用于onClick中判断
        // A negative id marks a post that is still being sent. The second line then shows the
        // sending text instead of time and source, and all four action areas are disabled. Each
        // area is re-enabled explicitly in the else branch, because a recycled row may carry the
        // disabled state.
        final int weiboId = weibo.getWeiboId();
        if (type == ITEM_VIEW_TYPE_FIRST) {
            LoadImageUtil.loadImage(context, weibo.getUserface(), R.drawable.default_avatar, R.drawable.default_avatar,
                    vh1.ivAvatar);
            // avatarListener reads the post back from this tag to get the user id it opens.
            vh1.ivAvatar.setTag(R.integer.global_image_tag_one, weibo);
            vh1.ivAvatar.setOnClickListener(avatarListener);
            vh1.tvUsername.setText(weibo.getUsername());

            if (weiboId < 0) {
                vh1.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
                vh1.llActionComment.setEnabled(false);
                vh1.llActionLike.setEnabled(false);
                vh1.llActionMore.setEnabled(false);
                vh1.llActionTranspond.setEnabled(false);
            } else {
                vh1.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(weibo));
                vh1.llActionComment.setEnabled(true);
                vh1.llActionLike.setEnabled(true);
                vh1.llActionMore.setEnabled(true);
                vh1.llActionTranspond.setEnabled(true);
            }
            WeiboContentUtil.setWeiboDetailContent(context, weibo, vh1.tvWeiboContent, false);
            // 设置clicklistener判断是否点击的是文字
            vh1.tvWeiboContent.setTag(R.string.convertview_clicklistener_tag, weibo);
            // The content view gets its own tag and listener so that a tap on the text opens the
            // detail page. Tapping a link span inside the text does not open it, because the
            // listener checks isWordClicked.
            vh1.tvWeiboContent.setOnClickListener(generalConvertViewListener);

            // The detail button shows only for posts with a shared source. Its listener is
            // replaced on every bind so that a recycled row never keeps the target of an earlier
            // post.
            final SharedSource ss = weibo.getSharedSource();
            // 这个是当前的微博默认互动加载出来的微博
            if (ss == null) {
                vh1.btnShowDetail.setVisibility(View.GONE);
            } else {
                vh1.btnShowDetail.setVisibility(View.VISIBLE);
                // When a web address is present, the button opens WebActivity with that address
                // under "url". Otherwise it goes through showDetail with the source id and type,
                // which acts only for types 10 and 11.
                if (weibo.getSinaWeiboUrl() != null) {
                    vh1.btnShowDetail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, WebActivity.class);
                            i.putExtra("url", weibo.getSinaWeiboUrl());
                            context.startActivity(i);
                        }
                    });
                } else {
                    vh1.btnShowDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        }
                    });
                }
            }

            // A forwarded post is drawn inside the nested module by setTranspondWeibo. The module
            // is hidden when there is none, so a recycled row does not show stale forwarded
            // content.
            Weibo transpond = weibo.getTranspond();
            if (transpond != null) {
                vh1.llTranspondModule.setVisibility(View.VISIBLE);
                setTranspondWeibo(weibo, transpond, vh1.llTranspondModule);
            } else {
                vh1.llTranspondModule.setVisibility(View.GONE);
            }

            if (weibo.isTransWbHasDel()) {
                vh1.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
            } else {
                vh1.tvTransWeiboHasDedeted.setVisibility(View.GONE);
            }
            // 出现图片的条件：1.非互动微博，transpond == null, 2.转发的微博未被删除, 3.当前微博有图片或视频
            ArrayList<AttachPic> pics = weibo.getAttachPics();
            // The own-picture strip shows only when three things hold: there is no forwarded post,
            // the forwarded post is not flagged deleted, and there is at least one picture or
            // video. For example, a post with 0 pictures and 1 video and no forward shows the
            // strip with one video item. The module's tag must be set before setAttachPicView,
            // because that method reads the post from it.
            if (transpond == null && !weibo.isTransWbHasDel()
                    && (pics.size() > 0 || weibo.getAttachVideos().size() > 0)) {
                vh1.hsAttachPicModule.setVisibility(View.VISIBLE);
                vh1.hsAttachPicModule.setTag(weibo);
                setAttachPicView(vh1.hsAttachPicModule, pics, weibo.getAttachVideos());
            } else {
                vh1.hsAttachPicModule.setVisibility(View.GONE);
            }

            // Each counter is capped for display: 100 or more shows "99+", so 150 becomes "99+"
            // while 99 shows "99". The same rule is repeated for forwards and likes below.
            int commentCount = weibo.getComment();
            if (commentCount >= 100)
                vh1.tvActionComment.setText("99+");
            else
                vh1.tvActionComment.setText(commentCount + "");

            int transpondCount = weibo.getTranspondCount();
            if (transpondCount >= 100)
                vh1.tvActionTranspond.setText("99+");
            else
                vh1.tvActionTranspond.setText(transpondCount + "");

            int likeCount = weibo.getLikes();
            if (likeCount >= 100)
                vh1.tvActionLike.setText("99+");
            else
                vh1.tvActionLike.setText(likeCount + "");

            // The audio block is shown only when the post has audio. The block's tag holds the
            // audio object, which audioClickList passes to the player.
            ZYAudio audio = weibo.getAudio();
            if (audio == null) {
                vh1.rlAudio.setVisibility(View.GONE);
            } else {
                vh1.rlAudio.setVisibility(View.VISIBLE);
                vh1.rlAudio.setTag(audio);
                vh1.rlAudio.setOnClickListener(audioClickList);
                vh1.tvDuration.setText(audio.getDuration() + "\"");


                // The audio status picks exactly one indicator: the start icon for IDLE, the
                // playing animation for PLAYING, and the spinning loader for LOADING. Each branch
                // sets all three views, because a recycled row may show another state. The list is
                // rebound on every status change, so these branches follow playback.
                if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
                    vh1.ivStartPlay.setVisibility(View.VISIBLE);
                    vh1.ivPlaying.hide();
                    vh1.ivLoading.hideFinishAnim();
                } else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                    vh1.ivStartPlay.setVisibility(View.GONE);
                    vh1.ivPlaying.show();
                    vh1.ivLoading.hideFinishAnim();
                } else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
                    vh1.ivStartPlay.setVisibility(View.GONE);
                    vh1.ivPlaying.hide();
                    vh1.ivLoading.showStartAnim();
                }
            }

            // fileCount
            int fileCount = weibo.getAttacheFiles().size() + weibo.getAttachAudios().size();
            // Files and audio attachments are counted together. For example, 2 files and 1 audio
            // shows "3", and tapping the count opens a dialog listing all three. A count of zero
            // hides the view.
            if (fileCount > 0) {
                vh1.tvAttachFileCount.setVisibility(View.VISIBLE);
                vh1.tvAttachFileCount.setText(fileCount + "");
            } else {
                vh1.tvAttachFileCount.setVisibility(View.GONE);
            }

            // The like text and icon share the selected state, so both reflect hasLike after the
            // optimistic toggle in changeLikeStatus.
            vh1.tvActionLike.setSelected(weibo.hasLike());
            vh1.ivLike.setSelected(weibo.hasLike());

            // 这些控件需要绑定weibo对象，以便向CreateWeiboActivity传该对象
            vh1.llActionComment.setTag(weibo);
            // bottomOperationListener reads the post from the plain tag of whichever view was
            // clicked and branches on that view's id, so every view wired to it needs both this
            // tag and a matching case.
            vh1.llActionTranspond.setTag(weibo);
            vh1.llActionLike.setTag(weibo);
            vh1.llActionMore.setTag(weibo);
            vh1.tvAttachFileCount.setTag(weibo);

            vh1.llActionComment.setOnClickListener(bottomOperationListener);
            vh1.llActionTranspond.setOnClickListener(bottomOperationListener);
            vh1.llActionLike.setOnClickListener(bottomOperationListener);
            vh1.llActionMore.setOnClickListener(bottomOperationListener);
            vh1.tvAttachFileCount.setOnClickListener(bottomOperationListener);

            // A row for a post still being sent gets no click listener, so it cannot open a detail
            // page for a post with no server id yet.
            if (weiboId < 0) {
                convertView.setOnClickListener(null);
            } else {
                convertView.setOnClickListener(generalConvertViewListener);
            }
        } else {
            // Card row. An already read card has no listener on its read marker, so it cannot be
            // marked again. An unread card opens a confirmation through cardReadStateListener.
            CardWeibo cw = weibo.getCardWeibo();
            vh2.rlRead.setTag(weibo);
            if (weibo.isRead()) {
                vh2.rlRead.setOnClickListener(null);
                vh2.ivRead.setImageResource(R.drawable.card_weibo_have_been_read);
            } else {
                vh2.ivRead.setImageResource(R.drawable.card_weibo_to_read);
                vh2.rlRead.setOnClickListener(cardReadStateListener);
            }

            vh2.tvTitle.setText(cw.getTitle());
            vh2.tvTime.setText(DatetimeUtil.toTimeString(cw.getTime()));
            // Opening the card detail depends on the row tag set before the type branch.
            convertView.setOnClickListener(cardConvertViewListener);
        }

        return convertView;
    }

    /**
     * Caches the child views of an ordinary post row. They are filled once when the row is
     * inflated and reused on every later bind of that row.
     */
    public class ViewHolder1 {
        public TextView tvCreatorTip;
        ImageView ivAvatar;
        TextView tvUsername;
        TextView tvWeiboTimeAndFrom;
        TextView tvWeiboContent;
        HorizontalScrollView hsAttachPicModule;
        Button btnShowDetail;
        ImageView ivLike;
        LinearLayout llTranspondModule;

        // 音频
        RelativeLayout rlAudio;
        ImageView ivStartPlay;
        RotatableImageView ivLoading;
        AudioPlayingImageView ivPlaying;
        TextView tvDuration;
        TextView tvAttachFileCount;
        TextView tvTransWeiboHasDedeted;

        LinearLayout llActionTranspond;
        LinearLayout llActionComment;
        LinearLayout llActionLike;
        LinearLayout llActionMore;

        TextView tvActionTranspond;
        TextView tvActionComment;
        TextView tvActionLike;
        TextView tvActionMore;
    }

    /**
     * Caches the read marker, title and time views of a card row.
     */
    public class ViewHolder2 {
        RelativeLayout rlRead;
        ImageView ivRead;
        TextView tvTitle;
        TextView tvTime;
    }

    /**
     * Builds the text under the user name: the converted timestamp, two spaces, then the source
     * string. It is protected, so a subclass can replace this line.
     */
    protected String genSecondLineTextViewContent(Weibo weibo) {
        return new StringBuilder().append(DatetimeUtil.convertDateTime(weibo.getTimestamp())).append("  ")
                .append(weibo.getFromString()).toString();
    }

    /**
     * Binds the forwarded post inside the given module. Its child views are looked up on every
     * call because no holder covers them. Audio, the content text, the detail button, pictures and
     * the attachment count are all taken from the forwarded post, while a tap on the text opens
     * the outer post.
     */
    private void setTranspondWeibo(final Weibo originalWeibo, final Weibo transWeibo, LinearLayout llTransWeibo) {
        TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
        Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);
        BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
                .findViewById(R.id.hs_trans_attach_pic_module);
        TextView tvAttachFileCount = (TextView) llTransWeibo.findViewById(R.id.tv_trans_attach_file_count);
        RelativeLayout rlAudio = (RelativeLayout) llTransWeibo.findViewById(R.id.rl_trans_audio_module);
        TextView tvDuration = (TextView) llTransWeibo.findViewById(R.id.tv_trans_audio_durantion);
        ImageView ivStartPlay = (ImageView) llTransWeibo.findViewById(R.id.iv_trans_start_play);
        AudioPlayingImageView ivPlaying = (AudioPlayingImageView) llTransWeibo.findViewById(R.id.iv_trans_audio_playing);
        RotatableImageView ivLoading = (RotatableImageView) llTransWeibo.findViewById(R.id.iv_trans_loading);

        // ----------------------------------------------------------------语音
        ZYAudio audio = transWeibo.getAudio();
        // Same three-state audio indicator logic as the outer post, applied to the forwarded
        // post's own audio views.
        if (audio == null) {
            rlAudio.setVisibility(View.GONE);
        } else {
            rlAudio.setVisibility(View.VISIBLE);
            rlAudio.setTag(audio);
            rlAudio.setOnClickListener(audioClickList);
            tvDuration.setText(audio.getDuration() + "\"");
            if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
                ivStartPlay.setVisibility(View.VISIBLE);
                ivPlaying.hide();
                ivLoading.hideFinishAnim();
            } else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                ivStartPlay.setVisibility(View.GONE);
                ivPlaying.show();
                ivLoading.hideFinishAnim();
            } else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
                ivStartPlay.setVisibility(View.GONE);
                ivPlaying.hide();
                ivLoading.showStartAnim();
            }
        }

        // The listener is attached even when there are no attachments. In that case the count view
        // is hidden further down, so it cannot be tapped.
        tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachFileDialog(transWeibo.getAttacheFiles(), transWeibo.getAttachAudios());
            }
        });

        tvContent.setText(transWeibo.getContent());
        WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent, true);
        // 传 originalWeibo，点击后打开原微博的详情
        tvContent.setTag(R.string.convertview_clicklistener_tag, originalWeibo);
        // The tag holds the outer post, not the forwarded one, so generalConvertViewListener opens
        // the post that did the forwarding.
        tvContent.setOnClickListener(generalConvertViewListener);

        final SharedSource ss = transWeibo.getSharedSource();
        // The button is hidden only for a common forwarded post with no shared source. In every
        // other case it shows. When it has neither a web address nor a shared source, it falls
        // back to the forwarded post's own relation id and type.
        if (transWeibo.isCommonWeibo() && ss == null) {
            btnShowDetail.setVisibility(View.GONE);
        } else {
            btnShowDetail.setVisibility(View.VISIBLE);
            if (transWeibo.getSinaWeiboUrl() != null) {
                btnShowDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebActivity.class);
                        i.putExtra("url", transWeibo.getSinaWeiboUrl());
                        ((Activity) context).startActivity(i);
                    }
                });
            } else {
                btnShowDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ss != null) {
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        } else {
                            showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
                        }
                    }
                });
            }
        }

        // Unlike the outer post, this strip shows only when the forwarded post has pictures. A
        // forwarded post that has only videos shows no strip.
        if (transWeibo.getAttachPics().size() > 0) {
            hsPics.setVisibility(View.VISIBLE);
            hsPics.setTag(transWeibo);
            setAttachPicView(hsPics, transWeibo.getAttachPics(), transWeibo.getAttachVideos());
        } else {
            hsPics.setVisibility(View.GONE);
        }

        // Same count rule as the outer post: files plus audio attachments, hidden when the sum is
        // zero.
        int count = transWeibo.getAttacheFiles().size() + transWeibo.getAttachAudios().size();
        if (count > 0) {
            tvAttachFileCount.setVisibility(View.VISIBLE);
            tvAttachFileCount.setText(count + "");
        } else {
            tvAttachFileCount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows every attachment name in one dialog and opens the tapped one. Names are laid out with
     * files first and then audio, so the tapped index maps back by subtracting the file count.
     */
    private void showAttachFileDialog(final List<AttachFile> files, final List<AttachAudio> audios) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        String[] fileNameArray = new String[files.size() + audios.size()];
        // Slots 0 to files.size() - 1 get file names. The next loop fills the remaining slots with
        // audio names, offset by the file count.
        for (int i = 0; i < files.size(); i++) {
            fileNameArray[i] = files.get(i).getName();
        }

        // 音频名排在文件名之后
        for (int i = 0, size = files.size(); i < audios.size(); i++) {
            fileNameArray[i + size] = audios.get(i).getName();
        }

        b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index below files.size() is a file. Otherwise it is shifted into the audio
                // list: with 2 files and 3 audios, which = 3 opens audios.get(1).
                if (which <= files.size() - 1)
                    CommonOperation.openAttachFile(context, files.get(which));
                else
                    CommonOperation.openAttachAudio(context, audios.get(which - files.size()));
            }
        });
        b.setTitle(R.string.attachfile_list);
        b.setCancelable(true);
        b.create().show();
    }

    /**
     * Fills a horizontal strip with video items first and picture items after. It reads the post
     * from the module's plain tag, so every caller sets that tag beforehand. Items only react to
     * taps when the post id is positive, so neither a sending post nor a zero id opens a viewer.
     */
    private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics, ArrayList<AttachVideo> videos) {
        final Weibo weibo = (Weibo) attachPicModule.getTag();
        final int weiboId = weibo.getWeiboId();
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        // The strip is recycled with its row, so old thumbnails are cleared before new ones are
        // added.
        llImageContainer.removeAllViews();
        // Every item is a square of the fixed attachment size. Every item but the first gets a 10
        // dp left margin, so the strip starts flush with its container.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        firstImageLp.setMargins(0, 0, 0, 0);

        // Videos go in first, so picture k sits at position videos.size() + k in this combined
        // list.
        List<BaseModel> attachList = new ArrayList<BaseModel>();
        attachList.addAll(videos);
        attachList.addAll(pics);
        View item = null;
        for (int i = 0; i < attachList.size(); i++) {
            BaseModel bm = attachList.get(i);
            if (bm instanceof AttachPic) {
                AttachPic pic = (AttachPic) bm;
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The index tag turns the combined position back into a position in the picture
                // list. With 2 videos, the first picture is at i = 2 and stores index 0, which is
                // the index ImageBrowserActivity receives.
                imageView.setFocusable(false);
                // 在图片查看器Activity中用来判定点击的是第几个
                imageView.setTag(ATTACH_PIC_INDEX_TAG, i - videos.size());
                // 图片列表，传给图片查看器
                imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
                LoadImageUtil.loadImage(context, pic.getThumbMiddleUrl(), R.drawable.default_attach_image,
                        R.drawable.default_attach_image, imageView);
                // 发布状态下没有该事件
                if (weiboId > 0)
                    imageView.setOnClickListener(attachPicListener);
                else
                    imageView.setOnClickListener(null);

                // The chosen view, picture or video, is added after the type checks, with margins
                // that depend only on its position.
                item = imageView;
            } else if (bm instanceof AttachVideo) {
                AttachVideo video = (AttachVideo) bm;

                View videoItem = View.inflate(context, R.layout.item_video_in_weibo_list, null);
                ImageView imageView = (ImageView) videoItem.findViewById(R.id.iv_image);
                LoadImageUtil.loadImage(context, video.getImageUrl(), R.drawable.default_attach_image,
                        R.drawable.default_attach_image, imageView);
                videoItem.setTag(video);
                if (weibo.getWeiboId() > 0) {
                    videoItem.setOnClickListener(attachVideoListener);
                } else {
                    videoItem.setOnClickListener(null);
                }
                item = videoItem;
            }
            // Only position 0 uses the margin-free params, whether that item is a video or a
            // picture.
            if (i == 0)
                llImageContainer.addView(item, firstImageLp);
            else
                llImageContainer.addView(item, imageLp);
        }
    }

    /**
     * Moves a post that was just marked read from its old place into the read part of the list. It
     * is inserted before the first read post with a smaller id, or between two adjacent read posts
     * whose ids surround its own, and appended at the end when no such place exists.
     */
    private void changeCardWeiboPosition(Weibo weibo) {
        baseModelList.remove(weibo);
        int weiboId = weibo.getWeiboId();
        int size = baseModelList.size();

        // Example: [unread 9, read 7, read 3] with id 5. Index 0 is skipped because it is unread.
        // At index 1, 5 is not above 7, but 5 falls between 7 and 3, so the post goes before 3,
        // giving [9, 7, 5, 3].
        for (int i = 0; i < size; i++) {
            Weibo wb1 = (Weibo) baseModelList.get(i);
            if (wb1.isRead() == true) {
                // At the last read item, the weibo is inserted before it only when its id is
                // larger. If no read item has a smaller id, the weibo is appended to the end of
                // the list after the loop.
                if (i == size - 1) {
                    if (weiboId > wb1.getWeiboId())
                        baseModelList.add(baseModelList.indexOf(wb1), weibo);
                } else if (i < size - 1) {
                    // A larger id than this read post means it goes straight before it. With id 10
                    // in the example above, it would land before 7.
                    if (weiboId > wb1.getWeiboId()) {
                        baseModelList.add(baseModelList.indexOf(wb1), weibo);
                        break;
                    } else {
                        // The next entry is read only when i < size - 1, so get(i + 1) stays
                        // inside the list.
                        Weibo wb2 = (Weibo) baseModelList.get(i + 1);
                        if (wb1.isRead() == true && wb2.isRead() == true) {
                            if (weiboId < wb1.getWeiboId() && weiboId > wb2.getWeiboId()) {
                                baseModelList.add(baseModelList.indexOf(wb2), weibo);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // If no read post gave a place, for example id 1 against read posts 7 and 3, the post is
        // appended at the end.
        if (!baseModelList.contains(weibo))
            baseModelList.add(weibo);
    }

    /**
     * Opens the detail of the post stored under the click-listener tag, which is either the row's
     * post or, for forwarded text, the outer post. The context is cast to Activity, so this
     * adapter must be built with an Activity context for the result request code 30 to work.
     */
    View.OnClickListener generalConvertViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 这个field的值会在MyClickableSpan中改变
            if (WeiboContentUtil.MyClickableSpan.isWordClicked == false) {
                // Any playing audio is reset before leaving the list for the detail page.
                ZYAudioPlayer.getInstance().resetPlayer();
                Weibo weibo = (Weibo) v.getTag(R.string.convertview_clicklistener_tag);
                Intent i = new Intent(context, WeiboDetailActivity.class);
                i.putExtra("weibo", weibo);
                ((Activity) context).startActivityForResult(i, 30);
            }

        }
    };

    /**
     * Opens the card detail page for the post stored on the card row.
     */
    View.OnClickListener cardConvertViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Weibo weibo = (Weibo) v.getTag(R.string.convertview_clicklistener_tag);
            Intent i = new Intent(context, CardWeiboDetailActivity.class);
            i.putExtra("weibo", weibo);
            context.startActivity(i);
        }
    };

    /**
     * Asks for confirmation first and marks the card read only when the user presses OK.
     */
    View.OnClickListener cardReadStateListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final Weibo weibo = (Weibo) v.getTag();
            new PromptOkCancel(context) {
                @Override
                protected void onOk() {
                    setRead(weibo);
                }
            }.show(R.string.card_weibo_read_prompt);
        }
    };

    /**
     * Opens the poster's profile using the uid of the post tagged on the avatar.
     */
    View.OnClickListener avatarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Weibo weibo = (Weibo) v.getTag(R.integer.global_image_tag_one);
            CommonOperation.showUserInfo(weibo.getUid(), context);
        }
    };

    /**
     * Marks a card as read on the server, stores the flag locally, then moves the card and
     * refreshes the list. The server call comes first in doExecute, so if it throws, neither the
     * read flag nor the local store is changed.
     */
    private void setRead(final Weibo weibo) {
        SimpleLoadingView waitingView;
        // The loading view comes from the fragment when the adapter was built with one. Otherwise
        // the context must be a BaseActivity.
        if (baseFragment != null) {
            waitingView = baseFragment.getWaitView();
        } else {
            waitingView = ((BaseActivity) context).getSimpleLoadingView();
        }
        final SimpleLoadingView view = waitingView;
        // The loading view is shown in onPreExecute and hidden in onPostExecute. The list is
        // reordered only in onExecuteSucceeded.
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

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                view.hide();
            }

            @Override
            protected void onExecuteSucceeded(Void v) {
                // The card is moved into the read part of the list before notifyDataSetChanged, so
                // one rebind shows both the new marker and the new position.
                changeCardWeiboPosition(weibo);
                notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Dispatches the bottom actions by the id of the clicked view, with the post taken from that
     * view's plain tag. Ids with no case do nothing.
     */
    View.OnClickListener bottomOperationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Weibo weibo = (Weibo) v.getTag();
            switch (v.getId()) {
                case R.id.ll_wb_action_transpond:
                    Intent i = new Intent(context, CreateWeiboActivity.class);
                    // Action code 51 with request code 10 forwards the post. The comment case
                    // below uses 52 with request code 11. Both pass the post under "data" and need
                    // an Activity context.
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
                    i.putExtra("data", weibo);
                    ((Activity) context).startActivityForResult(i, 10);
                    break;
                case R.id.ll_wb_action_comment:
                    i = new Intent(context, CreateWeiboActivity.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
                    i.putExtra("data", weibo);
                    ((Activity) context).startActivityForResult(i, 11);
                    break;
                case R.id.ll_wb_action_like:
                    changeLikeStatus(weibo);
                    break;
                case R.id.tv_attach_file_count:
                    showAttachFileDialog(weibo.getAttacheFiles(), weibo.getAttachAudios());
                    break;
                // The more-actions dialog gets a loading view chosen the same way as in setRead,
                // plus a callback that reacts when the dialog changes the post.
                case R.id.ll_wb_action_more:
                    SimpleLoadingView waitingView;
                    if (baseFragment != null) {
                        waitingView = baseFragment.getWaitView();
                    } else {
                        waitingView = ((BaseActivity) context).getSimpleLoadingView();
                    }
                    WeiboMoreOperationUtil.showMoreOperationDialog(context, waitingView, weibo,
                            new WeiboMoreOperationUtil.onWeiboChangedListener() {

                                @Override
                                public void onWeiboChanged(Weibo weibo) {
                                    // A post flagged deleted is removed from the list. The list is
                                    // refreshed either way, so other changes also show.
                                    if (weibo.isDel())
                                        baseModelList.remove(weibo);
                                    notifyDataSetChanged();
                                }
                            });
                    break;
            }
        }
    };


    // 查看某张图的大图
    View.OnClickListener attachPicListener = new View.OnClickListener() {
        // Opens the picture browser at the tapped picture, using the index and picture list set on
        // the image view in setAttachPicView.
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, ImageBrowserActivity.class);
            i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
            i.putExtra("pics", (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
            ((Activity) context).startActivity(i);
        }
    };

    /**
     * Plays the tapped video, passing its play address and name from the AttachVideo stored on the
     * item view.
     */
    View.OnClickListener attachVideoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AttachVideo video = (AttachVideo) v.getTag();
            Intent ii = new Intent(context, PlayVideoActivity.class);
            ii.putExtra("url", video.getVideoPlayUrl());
            ii.putExtra("title", video.getName());
            context.startActivity(ii);
        }
    };

    /**
     * Hands the tapped audio to the shared player, together with the listener below.
     */
    View.OnClickListener audioClickList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ZYAudio audio = (ZYAudio) v.getTag();
            ZYAudioPlayer.getInstance().manageAudio(audio, audioStatusChangeLis);
        }
    };
    /**
     * Each status change the player reports triggers a full rebind, so the IDLE, LOADING and
     * PLAYING indicators in getView follow playback.
     */
    private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {

        @Override
        public void onAudioStatusChange(ZYAudio audio) {
            HomeAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * Opens the supply or demand detail page for a related id. Type 10 opens it as supply and type
     * 11 as demand, with the id under "id" and the kind under "from". Any other type does nothing.
     */
    private void showDetail(int relevancy, int relType) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("id", relevancy);
        switch (relType) {
            case 10:
                // 供应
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
        }
    }

    /**
     * Toggles the like optimistically: the flag and count change at once, are stored locally and
     * redrawn, and the server is told afterwards. The prior state is captured first so that the
     * request matches the change. For example, 4 likes and not liked becomes 5 liked, then
     * likeWeibo is called.
     */
    private void changeLikeStatus(final Weibo weibo) {
        final boolean tag = weibo.hasLike();
        if (weibo.hasLike()) {
            weibo.setHasLike(false);
            weibo.setLikes(weibo.getLikes() - 1);
        } else {
            weibo.setHasLike(true);
            weibo.setLikes(weibo.getLikes() + 1);
        }

        // The local store is updated before the refresh, so the new state survives a reload from
        // it even before the server replies.
        WeiboDao.getInstance().updateOneWeibo(weibo);
        notifyDataSetChanged();


        // 之后网络访问更改状态
        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Uses the captured prior state, not hasLike, which already holds the new value:
                // liked before means unlike now.
                if (tag) {
                    WeiboBiz.unlikeWeibo(weibo.getWeiboId());
                } else {
                    WeiboBiz.likeWeibo(weibo.getWeiboId());
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
            }
        }.execute();
    }
}
