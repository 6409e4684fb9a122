/*
 * Builds the compose screen for publishing, forwarding or commenting on a weibo post, with text,
 * images, one video, one voice clip, cloud files, mentions, topics, emoji and sync targets. All
 * attachment state lives in a PublishWeiboHelper. This activity fills it from a saved draft or
 * from the launching intent, then asks it to publish or to save a draft. Pickers report back
 * either through onActivityResult request codes or through EventBus events matched by a request
 * id. The emoji and cloud-file panels sit in a bottom container sized to the last measured
 * keyboard height, and the content area's height is locked briefly while keyboard and panel swap.
 */
package com.talnetec.immc.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WeiboBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.local.data.WeiboDraftDao;
import com.talnetec.immc.model.AttachVideo;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.model.Weibo;
import com.talnetec.immc.model.WeiboDraft;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.ChooseCloudFileActivity;
import com.talnetec.immc.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.immc.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.immc.ui.home.app.live.PlayVideoActivity;
import com.talnetec.immc.ui.home.app.topic.ChooseTopicActivity;
import com.talnetec.immc.ui.home.event.OnUpdateOneWeiboDraftEvent;
import com.talnetec.immc.ui.home.publish.PublishWeiboHelper;
import com.talnetec.immc.ui.listview.RotatableImageView;
import com.talnetec.immc.ui.message.pl.CreateMessageActivity;
import com.talnetec.immc.ui.model.MemberItem;
import com.talnetec.immc.util.audio.ZYAudio;
import com.talnetec.immc.util.audio.ZYAudioPlayer;
import com.talnetec.immc.util.ui.WeiboContentUtil;
import com.talnetec.immc.util.ui.video.VideoInFolder;
import com.talnetec.immc.util.ui.video.VideoRecordActivity;
import com.talnetec.immc.util.ui.video.VideoSelectActivity;
import com.talnetec.immc.widget.AudioPlayingImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;

/**
 * @类名 CreateWeiboActivity.java
 * @包名 com.talnetec.immc.ui.home
 * @描述 发布微博
 */
@SuppressLint("UseSparseArrays")
public class CreateWeiboActivity extends BaseHeaderActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Limit checked against the trimmed text in the text watcher; the send button compares the
     * untrimmed length against it instead.
     */
    private static final int TEXT_MAX_COUNT = 10000;

    private LinearLayout llActionContainer;
    private LinearLayout llCloudFileContainer;
    private LinearLayout llContent;
    private LinearLayout llAddedImageContainer;
    private ImageView ivDeleteAudio; // 删除语音按钮
    private LinearLayout llEmojiContainer;
    private LinearLayout llEmojiController;
    /**
     * Built over the same cloudNodes list object, so changes to that list reach the list view only
     * after notifyDataSetChanged.
     */
    private WeiboSelectedCloudFileAdapter cloudFileAdapter;
    private LinearLayout llMarkModule;
    private FrameLayout flBottomContainer;
    private TextView tvMarkPromptInfo;
    private TextView tvCloudFileCount;
    private LinearLayout llAaudio;
    private ListView lvCloudFile;
    private TextView tvTextLeftCount; // 剩余可输入的字符
    private LinearLayout llHeaderView;
    private RelativeLayout rlAddCloudFile;
    private RelativeLayout rlAudio;
    private PublishWeiboHelper publishHelper;
    private RecordVoiceView recordVoiceView;
    private LinearLayout llRecordBtnContainer;
    private Button btnRecord;
    private EditText edtContent;
    private View parentLayout;


    /**
     * One shared 86 dp square size, reused for every thumbnail that setSelectedImageLisAndVideo
     * adds to the strip.
     */
    private LinearLayout.LayoutParams addedImageLp;
    private InputMethodManager mInputManager;// 软键盘管理类
    /**
     * View tag keys for the audio module. View.setTag(int, Object) only accepts application
     * resource ids as keys, so existing string ids are reused purely as unique keys and their text
     * is never shown.
     */
    private static final int TAG_AUDIO_OBJECT = R.string.about;
    private static final int TAG_START_PLAY_IMAGE_VIEW = R.string.address;
    private static final int TAG_PLAYING_IMAGE_VIEW = R.string.all;
    private static final int TAG_AUDIO_LOADING_IMAGE_IVEW = R.string.agree;
    /**
     * Id returned by SelectImageUtil for the latest image-picking request;
     * onSelectImageMultipleResultEvent ignores events carrying any other id.
     */
    private long requesterId;
    /**
     * Non-null only while a video upload runs. During that time onBackPressed refuses to leave and
     * onResume does not force the keyboard visible. onPostExecute sets it back to null.
     */
    private BizDataAsyncTask<AttachVideo> uploadVideoTask;

    /**
     * Timestamp sent to ChooseCloudFileActivity as key_string; onSelectCloudFileEvent applies only
     * an event whose request id equals it.
     */
    private long cloudFileRequestId;
    /**
     * Edited only in place (remove, clear, addAll), each time followed by notifyDataSetChanged,
     * because the adapter holds this same list.
     */
    private ArrayList<CloudNode> cloudNodes = new ArrayList<>();
    /**
     * Set by any OnSelectedCloudFileOkEvent, even one with a different request id. Only true is
     * ever assigned here, so once set, every later onResume reopens the cloud-file panel and keeps
     * the keyboard hidden.
     */
    private boolean isBackForChooseCloudFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_weibo);

        setHeaderRightTextRes(R.string.send);

        // Must run before init: it assigns parentLayout, which init dereferences on its first
        // line, and it starts caching the keyboard height that the bottom panels use.
        measureSoftInputHeight();
        addedImageLp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 86), DensityUtil.dip2px(this, 86));
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Created before init, because init hands it the EditText and mark icon and fills it from
        // the draft or the intent.
        publishHelper = new PublishWeiboHelper(this);
        initRecordModule();

        init();
    }

    private void init() {
        parentLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.cc7));

        llRecordBtnContainer = (LinearLayout) findViewById(R.id.ll_record_btn_container);
        findViewById(R.id.iv_opreation_mode_switcher).setOnClickListener(this);
        llActionContainer = (LinearLayout) findViewById(R.id.ll_action_container);
        edtContent = (EditText) findViewById(R.id.edt_weibo_content);
        publishHelper.setEdtContent(edtContent);
        llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
        llMarkModule = (LinearLayout) findViewById(R.id.ll_mark_module);

        ImageView ivMark = (ImageView) findViewById(R.id.iv_mark);
        publishHelper.setIvMark(ivMark);

        tvMarkPromptInfo = (TextView) findViewById(R.id.tv_mark_prompt_info);
        tvTextLeftCount = (TextView) findViewById(R.id.tv_text_left_count);
        llEmojiContainer = (LinearLayout) findViewById(R.id.ll_emoji_container);
        llCloudFileContainer = (LinearLayout) findViewById(R.id.ll_cloud_file_container);

        flBottomContainer = (FrameLayout) findViewById(R.id.fl_bottom_container);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        lvCloudFile = (ListView) findViewById(R.id.lv_cloud_file);
        // The header row of the cloud-file list is the choose-more entry; every path that changes
        // the selection hides it at exactly nine files and shows it otherwise.
        View lvHeaderView = View.inflate(this, R.layout.cloud_file_header_view, null);
        llHeaderView = (LinearLayout) lvHeaderView.findViewById(R.id.ll_chosen_more_more_cloud_files);
        llHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes panel and keyboard before leaving. A fresh timestamp id lets the returned
                // event be matched to this request, and the current selection is passed so the
                // chooser starts from it.
                hideBottomContainer();
                hideSoftInput();

                cloudFileRequestId = System.currentTimeMillis();
                Intent i = new Intent(CreateWeiboActivity.this, ChooseCloudFileActivity.class);
                i.putExtra("current_selected_cloud_files", cloudNodes);
                i.putExtra("key_string", cloudFileRequestId);
                startActivity(i);
            }
        });
        lvCloudFile.addHeaderView(lvHeaderView);

        cloudFileAdapter = new WeiboSelectedCloudFileAdapter(this, cloudNodes);
        cloudFileAdapter.setOnCloudFileItemClickListener(new WeiboSelectedCloudFileAdapter.OnCloudFileItemClickListener() {
            @Override
            public void onCloudFileClick(CloudNode cloudFile) {
                // Removes the tapped file, then brings the helper, list, badge and header row into
                // step. Example: going from 9 to 8 files shows the header again and the badge
                // reads 8; reaching 0 makes the badge INVISIBLE, which keeps its space.
                cloudNodes.remove(cloudFile);

                publishHelper.setAddedTempCloudFilelist(cloudNodes);

                cloudFileAdapter.notifyDataSetChanged();

                if (cloudNodes.size() == 0) {
                    tvCloudFileCount.setVisibility(View.INVISIBLE);
                } else {
                    tvCloudFileCount.setVisibility(View.VISIBLE);
                    tvCloudFileCount.setText("" + cloudNodes.size());
                }
                if (cloudNodes.size() == 9) {
                    llHeaderView.setVisibility(View.GONE);
                } else {
                    llHeaderView.setVisibility(View.VISIBLE);
                }
            }
        });
        lvCloudFile.setAdapter(cloudFileAdapter);


        llAaudio = (LinearLayout) findViewById(R.id.ll_audio_module);
        ivDeleteAudio = (ImageView) findViewById(R.id.iv_delete_audio);
        rlAudio = (RelativeLayout) findViewById(R.id.rl_audio_module);
        ivDeleteAudio.setOnClickListener(this);

        ivMark.setOnClickListener(this);
        tvMarkPromptInfo.setOnClickListener(this);

        LinearLayout llMic = (LinearLayout) findViewById(R.id.ll_mic);
        llMic.setOnClickListener(this);

        LinearLayout llAddPic = (LinearLayout) findViewById(R.id.ll_add_pic);
        llAddPic.setOnClickListener(this);

        LinearLayout llSyncTo = (LinearLayout) findViewById(R.id.ll_sync_to);
        llSyncTo.setOnClickListener(this);

        findViewById(R.id.ll_add_mention).setOnClickListener(this);
        findViewById(R.id.ll_add_topic).setOnClickListener(this);

        llEmojiController = (LinearLayout) findViewById(R.id.ll_add_emoji);
        llEmojiController.setOnClickListener(this);

        tvCloudFileCount = (TextView) findViewById(R.id.tv_cloud_file_count);

        rlAddCloudFile = (RelativeLayout) findViewById(R.id.rl_add_cloud_file);
        if (AppConfig.IS_SUPPORT_CLOUD_DISK) {
            rlAddCloudFile.setVisibility(View.VISIBLE);
        } else {
            rlAddCloudFile.setVisibility(View.GONE);
        }
        rlAddCloudFile.setOnClickListener(this);

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts trimmed characters on every change and shows the remainder only near or
                // past the limit, also telling the helper whether the text is out of range.
                // Example: 9995 shows 5 in grey, 10003 shows -3 in red and sets the flag, and 9000
                // hides the counter.
                int textCount = s.toString().trim().length();
                if (textCount > TEXT_MAX_COUNT) {
                    tvTextLeftCount.setVisibility(View.VISIBLE);
                    tvTextLeftCount.setTextColor(0xffff0000);
                    tvTextLeftCount.setText((int) (TEXT_MAX_COUNT - textCount) + "");
                    publishHelper.setTextOutRange(true);
                } else if ((TEXT_MAX_COUNT - textCount) <= 10) {
                    tvTextLeftCount.setVisibility(View.VISIBLE);
                    tvTextLeftCount.setTextColor(0xff888888);
                    tvTextLeftCount.setText((int) (TEXT_MAX_COUNT - textCount) + "");
                    publishHelper.setTextOutRange(false);
                } else {
                    tvTextLeftCount.setVisibility(View.INVISIBLE);
                    publishHelper.setTextOutRange(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each inserted piece of text, whether typed, pasted or set through setText, is replaced
        // by whatever WeiboContentUtil.setWeiboContentOnEdit returns for the whole source string;
        // the start/end range and the destination arguments are not consulted.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return WeiboContentUtil.setWeiboContentOnEdit(source.toString(), CreateWeiboActivity.this);
            }
        };
        InputFilter[] filterArray = {filter};
        edtContent.setFilters(filterArray);
        // Tapping the text leaves voice-record mode for the action row. If a bottom panel is open,
        // the content height is locked while the panel closes and the keyboard opens.
        // unlockContentHeightDelayed adds its own 200 ms to this one, so the weight returns about
        // 400 ms after the tap.
        edtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput();
                llRecordBtnContainer.setVisibility(View.GONE);
                llActionContainer.setVisibility(View.VISIBLE);

                if (flBottomContainer.isShown()) {
                    lockContentHeight();
                    hideBottomContainer();

                    edtContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            unlockContentHeightDelayed();
                        }
                    }, 200L);
                }
            }
        });

        // A draft extra takes priority, and the helper state is rebuilt from it. Otherwise the
        // action defaults to 50 and the target org to AppConfig.OFFICIAL_ORG_ID when the intent
        // lacks them.
        Intent i = getIntent();
        Weibo weibo = null;
        if (i.hasExtra("weibo_draft")) {
            WeiboDraft draft = (WeiboDraft) i.getSerializableExtra("weibo_draft");
            publishHelper.setDraft(draft);
            publishHelper.setTargetOrgId(draft.getTargetOrgId());
            String content = draft.getContent();
            edtContent.setText(content);
            ivMark.setSelected(draft.isMarkSelected());
            edtContent.setSelection(content.length());

            publishHelper.setAction(draft.getAction());
            weibo = draft.getWeibo();
            publishHelper.setWeibo(weibo);
            publishHelper.setVideoFile(draft.getVideo());
            if (draft.getAddedImageList() != null) {
                // Appended to the helper's existing image list rather than replacing it; a null
                // list in the draft adds nothing.
                publishHelper.getAddedTempImagelist().addAll(draft.getAddedImageList());
            }
            // Runs only after both the images and the video are in the helper, because
            // setSelectedImageLisAndVideo reads them from there.
            setSelectedImageLisAndVideo();

            if (draft.getSyncToOrgList() != null) {
                publishHelper.setSyncToOrgList((ArrayList<Organization>) draft.getSyncToOrgList());
                updateSyncToOrgCountPromptView();
            }

            ZYAudio audioFile = draft.getAudio();

            // A restored voice clip reappears as a playable module through the same setVoiceView
            // path as a fresh recording.
            if (audioFile != null) {
                publishHelper.setAudioFile(audioFile);
                llAaudio.setVisibility(View.VISIBLE);
                setVoiceView(audioFile, rlAudio);
            }

            // A null or empty list in the draft leaves the cloud-file UI untouched. Otherwise it
            // gets the same badge and header-row rules as a live selection.
            if (draft.getAddedCloudFile() != null && draft.getAddedCloudFile().size() != 0) {
                publishHelper.setAddedTempCloudFilelist(draft.getAddedCloudFile());
                cloudNodes.addAll(draft.getAddedCloudFile());
                cloudFileAdapter.notifyDataSetChanged();
                tvCloudFileCount.setVisibility(View.VISIBLE);
                tvCloudFileCount.setText("" + cloudNodes.size());
                if (cloudNodes.size() == 9) {
                    llHeaderView.setVisibility(View.GONE);
                } else {
                    llHeaderView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            int action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, 50);
            publishHelper.setAction(action);

            int targetOrgId = i.getIntExtra("organization_id", AppConfig.OFFICIAL_ORG_ID);
            publishHelper.setTargetOrgId(targetOrgId);

            weibo = (Weibo) i.getSerializableExtra("data");
            publishHelper.setWeibo(weibo);

        }

        // Each action reshapes the screen. For any value other than 50, 51 or 52, nothing is
        // hidden and no title is set.
        switch (publishHelper.getAction()) {
            case 50: // 发布微博
                llMarkModule.setVisibility(View.GONE);
                setHeaderCenterTextRes(R.string.publish_weibo);
                String content = null;
                if (i.hasExtra("topic")) {
                    content = i.getStringExtra("topic");
                }
                // When both the topic and @ extras are present, the @ text wins because it is read
                // last.
                if (i.hasExtra("@")) {
                    content = i.getStringExtra("@");
                }
                if (content != null) {
                    edtContent.setText(content);
                    edtContent.setSelection(content.length());
                }
                break;
            case 51: // 转发微博
                // Forwarding hides images, sync, voice and cloud files and shows the mark option
                // with its prompt.
                rlAddCloudFile.setVisibility(View.GONE);
                edtContent.setHint(R.string.share_weibo_hint);
                llMarkModule.setVisibility(View.VISIBLE);
                llAddPic.setVisibility(View.GONE);
                llSyncTo.setVisibility(View.GONE);
                llMic.setVisibility(View.GONE);
                // When the post itself forwards another, the current text is quoted as
                // //@name(uid):content and the caret goes to position 0, so the user's words come
                // before the quote. The mark prompt then names the author returned by getTranspond
                // instead.
                if (weibo.getTranspond() != null) {
                    edtContent.setText("//@" + weibo.getUsername() + "(" + weibo.getUid() + "):" + weibo.getContent());
                    edtContent.setSelection(0);
                    tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " "
                            + weibo.getTranspond().getUsername());
                } else {
                    tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " "
                            + weibo.getUsername());
                }
                setHeaderCenterTextRes(R.string.forward_weibo);
                break;
            case 52: // 评论微博
                // Commenting hides images, sync and cloud files but keeps the microphone, so a
                // comment can carry a voice clip.
                rlAddCloudFile.setVisibility(View.GONE);
                edtContent.setHint(R.string.comment_weibo_hint);
                llMarkModule.setVisibility(View.VISIBLE);
                llAddPic.setVisibility(View.GONE);
                llSyncTo.setVisibility(View.GONE);
                tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
                // Replying to a specific comment stores its id, prefills the reply prefix with the
                // username and puts the caret at the end. The inner break skips the plain comment
                // title.
                if (i.hasExtra("commentId")) {
                    publishHelper.setReplyCommentId(i.getIntExtra("commentId", 0));
                    edtContent.setText("回复@" + getIntent().getStringExtra("username"));
                    Editable ea = edtContent.getText();
                    Selection.setSelection(ea, ea.length());
                    setHeaderCenterTextRes(R.string.reply_comment);
                    break;
                }
                setHeaderCenterTextRes(R.string.comment_weibo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onClickHeaderLeft() {
        onBackPressed();
    }

    @Override
    protected void onClickHeaderRight() {
        // Uses the untrimmed length, while the counter uses the trimmed one. Text over the limit
        // when whitespace is counted is refused here with a toast, and publish is not called.
        if (edtContent.getText().toString().length() > TEXT_MAX_COUNT) {
            App.Logger.t(this, R.string.input_content_beyond);
        } else {
            publishHelper.publish();
        }
    }

    @Override
    public void onClick(View v) {
        // The mark toggle leaves the keyboard alone and the mode switcher shows it; every other
        // click hides the keyboard first and then dispatches on the view id.
        super.onClick(v);

        if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {// 切换勾选状态
            publishHelper.getIvMark().setSelected(
                    !publishHelper.getIvMark().isSelected());
        } else if (v.getId() == R.id.iv_opreation_mode_switcher) {
            llRecordBtnContainer.setVisibility(View.GONE);
            llActionContainer.setVisibility(View.VISIBLE);
            showSoftInput();
        } else {
            hideSoftInput();
            switch (v.getId()) {
                // Stops any playback before dropping the clip. In comment mode the mark option,
                // which is hidden while a clip is attached, comes back.
                case R.id.iv_delete_audio:
                    ZYAudioPlayer.getInstance().resetPlayer();
                    llAaudio.setVisibility(View.GONE);
                    publishHelper.setAudioFile(null);
                    if (publishHelper.getAction() == 52) { // 评论时删除语音后重新显示勾选项
                        llMarkModule.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.ll_mic:
                    hideBottomContainer();

                    llRecordBtnContainer.setVisibility(View.VISIBLE);
                    llActionContainer.setVisibility(View.GONE);

                    break;
                case R.id.ll_add_pic: // 添加图片按钮
                    hideBottomContainer();
                    showAddPicDialog();
                    break;
                case R.id.ll_add_mention: // 添加提及
                    hideBottomContainer();
                    // Request code 14 must match the mention branch in onActivityResult.
                    Intent i = new Intent(this, CreateMessageActivity.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 60);
                    ActivityUtil.startActivityForResult(this, i, 14, false);
                    overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
                    break;
                case R.id.ll_add_topic: // 添加话题
                    hideBottomContainer();
                    startActivityForResult(new Intent(this, ChooseTopicActivity.class), 15);
                    overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
                    break;
                case R.id.ll_add_emoji: // 添加表情
                    // Locks the height only if something already fills the bottom space, so
                    // swapping keyboard for panel does not resize the content. The emoji button
                    // works as a toggle: selected means the panel is open, so a second tap closes
                    // it and brings the keyboard back. The lock is released in both branches.
                    if (isSoftInputShown() || flBottomContainer.isShown()) {
                        lockContentHeight();// 锁定内容高度
                    }
                    showBottomContainer();
                    hideCloudFileContainer();
                    rlAddCloudFile.setSelected(false);
                    if (llEmojiController.isSelected()) {
                        llEmojiController.setSelected(false);
                        hideBottomContainer();
                        showSoftInput();
                    } else {
                        llEmojiController.setSelected(true);
                        showEmojiContainer();
                    }

                    unlockContentHeightDelayed();
                    break;
                case R.id.rl_add_cloud_file: // 添加云盘文件
                    // With no cloud files chosen there is nothing to show in the panel, so the
                    // chooser opens directly and the rest of the handler is skipped.
                    if (cloudNodes.size() == 0) {
                        cloudFileRequestId = System.currentTimeMillis();
                        Intent iii = new Intent(this, ChooseCloudFileActivity.class);
                        iii.putExtra("current_selected_cloud_files", cloudNodes);
                        iii.putExtra("key_string", cloudFileRequestId);
                        startActivity(iii);
                        return;
                    }
                    if (isSoftInputShown() || flBottomContainer.isShown()) {
                        lockContentHeight();// 锁定内容高度
                    }

                    // The same toggle as the emoji button, with rlAddCloudFile's selected state
                    // marking the open panel; opening this panel closes the emoji panel and clears
                    // its selection.
                    showBottomContainer();
                    hideEmojiContainer();
                    llEmojiController.setSelected(false);
                    if (rlAddCloudFile.isSelected()) {
                        rlAddCloudFile.setSelected(false);
                        hideBottomContainer();
                        showSoftInput();
                    } else {
                        rlAddCloudFile.setSelected(true);
                        showCloudFileContainer();
                        unlockContentHeightDelayed();
                    }
                    break;
                case R.id.ll_sync_to: // 同步到
                    // Passes the current sync list so the chooser starts from it; request 32 with
                    // result 47 replaces that list in onActivityResult.
                    Intent in = new Intent(this, SyncListActivity.class);
                    in.putExtra("need_filter_cur_org", true);
                    in.putExtra("org_list", publishHelper.getSyncToOrgList());
                    startActivityForResult(in, 32);
                    overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With a video attached, one slot is taken, so the cap is 8 images; otherwise it is 9.
     * Example: a video plus 8 images shows the attachment-count toast, 9 images without a video
     * shows the picture-count toast, and anything below returns true.
     */
    private boolean canAddedMoreImages() {
        boolean result = false;

        if (publishHelper.getVideoFile() != null && publishHelper.getAddedTempImagelist().size() >= 8) {
            App.Logger.t(this, R.string.attach_count_out_range);
        } else if (publishHelper.getAddedTempImagelist().size() >= 9) {
            App.Logger.t(this, R.string.pic_count_out_range);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * A new video needs a free slot, so nine images block it. An existing video does not count,
     * because the new one replaces it.
     */
    private boolean canAddedVideo() {
        boolean result = true;
        if (publishHelper.getAddedTempImagelist().size() >= 9) {
            App.Logger.t(this, R.string.attach_count_out_range);
            result = false;
        }
        return result;
    }

    private void showAddPicDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setItems(R.array.select_picture_and_video, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The which index follows the dialog's item order: 0 picks images, 1 records a
                // video, 2 selects one. Request codes 34 and 35 both lead to uploadVideo in
                // onActivityResult.
                switch (which) {
                    case 0: // 添加图片
                        if (canAddedMoreImages()) {
                            // The picker gets the current list and the same 8-or-9 cap, and the
                            // returned id is kept to match the result event.
                            requesterId = SelectImageUtil.selectImageMultiple(CreateWeiboActivity.this, publishHelper.getAddedTempImagelist(),
                                    publishHelper.getVideoFile() == null ? 9 : 8);
                        }
                        break;
                    case 1: // 录制视频
                        if (canAddedVideo()) {
                            // Replacing an attached video asks for confirmation first. The old one
                            // is swapped out only when the new upload succeeds.
                            if (publishHelper.getVideoFile() != null) {
                                new PromptOkCancel(CreateWeiboActivity.this) {
                                    @Override
                                    protected void onOk() {
                                        Intent i = new Intent(CreateWeiboActivity.this, VideoRecordActivity.class);
                                        startActivityForResult(i, 34);
                                    }
                                }.show(R.string.prompt, R.string.confirm_replace_video);
                            } else {
                                Intent i = new Intent(CreateWeiboActivity.this, VideoRecordActivity.class);
                                startActivityForResult(i, 34);
                            }
                        }
                        break;
                    case 2: // 选择视频
                        if (canAddedVideo()) {
                            if (publishHelper.getVideoFile() != null) {
                                new PromptOkCancel(CreateWeiboActivity.this) {
                                    @Override
                                    protected void onOk() {
                                        Intent i = new Intent(CreateWeiboActivity.this, VideoSelectActivity.class);
                                        startActivityForResult(i, 35);
                                    }
                                }.show(R.string.prompt, R.string.confirm_replace_video);
                            } else {
                                Intent i = new Intent(CreateWeiboActivity.this, VideoSelectActivity.class);
                                startActivityForResult(i, 35);
                            }
                        }
                        break;
                }
            }
        });

        b.create().show();
    }

    private void setSelectedImageLisAndVideo() {
        // Rebuilds the strip from the helper: image thumbnails in list order, then the video
        // thumbnail inserted at index 0 so it shows first. With neither images nor video, the
        // strip is only emptied and its visibility is left as it was.
        llAddedImageContainer.removeAllViews();
        if (publishHelper.getAddedTempImagelist().size() != 0 || publishHelper.getVideoFile() != null) {
            for (final IImage imageInFolder : publishHelper.getAddedTempImagelist()) {
                final View view = View.inflate(this, R.layout.item_added_image, null);
                ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                LoadImageUtil.loadImage(this, imageInFolder.getDisplayPath(), R.drawable.default_attach_image, R.drawable.default_attach_image, ivImage);
                // Removes both the view and the exact list entry captured by this closure, and
                // hides the strip once no image and no video remain.
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llAddedImageContainer.removeView(view);
                        publishHelper.getAddedTempImagelist().remove(imageInFolder);
                        if (publishHelper.getAddedTempImagelist().size() == 0 && publishHelper.getVideoFile() == null) {
                            llAddedImageContainer.setVisibility(View.GONE);
                        }
                    }
                });
                llAddedImageContainer.addView(view, addedImageLp);
            }

            if (publishHelper.getVideoFile() != null) {
                final View view = View.inflate(this, R.layout.item_added_image, null);
                ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                LoadImageUtil.loadImage(this, publishHelper.getVideoFile().getImageUrl(), R.drawable.default_attach_image, R.drawable.default_attach_image, ivImage);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llAddedImageContainer.removeView(view);
                        publishHelper.setVideoFile(null);
                        if (publishHelper.getAddedTempImagelist().size() == 0 && publishHelper.getVideoFile() == null) {
                            llAddedImageContainer.setVisibility(View.GONE);
                        }
                    }
                });

                ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_play_video);
                ivPlay.setVisibility(View.VISIBLE);
                // Plays the local file path that uploadVideo stored in tempLocalPath, titled with
                // the video's name.
                ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftInput();
                        hideBottomContainer();

                        Intent i = new Intent(CreateWeiboActivity.this, PlayVideoActivity.class);
                        AttachVideo videoFile = publishHelper.getVideoFile();
                        i.putExtra("title", videoFile.getName());
                        i.putExtra("url", videoFile.getTempLocalPath());
                        startActivity(i);
                    }
                });
                llAddedImageContainer.addView(view, 0, addedImageLp);
            }

            if (publishHelper.getAddedTempImagelist().size() > 0 || publishHelper.getVideoFile() != null) {
                llAddedImageContainer.setVisibility(View.VISIBLE);
            } else {
                llAddedImageContainer.setVisibility(View.GONE);
            }
        }
    }

    private void updateSyncToOrgCountPromptView() {
        publishHelper.getSyncToOrgList().size();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the helper's EditText, the same view stored in init. Each branch checks its own
        // result code, so a cancelled picker changes nothing, except that request 32 always calls
        // the count update.
        EditText edtContent = publishHelper.getEdtContent();
        switch (requestCode) {
            case 14:// 插入联系人
                if (resultCode == 33) {
                    ArrayList<MemberItem> members = (ArrayList<MemberItem>) data.getSerializableExtra("members");
                    String atStr = "";
                    // Each selected member becomes @name(id) followed by a space, and the whole
                    // string is inserted at the caret. Example: members N1 with id 3 and N2 with
                    // id 8 give "@N1(3) @N2(8) ".
                    for (MemberItem memberItem : members) {
                        atStr += "@" + memberItem.getEmployee().getName() + "(" + memberItem.getEmployee().getId()
                                + ")" + " ";
                    }
                    edtContent.getText().insert(edtContent.getSelectionStart(), atStr);
                }
                break;
            case 15:// 插入话题
                if (resultCode == 32) {
                    // The chosen topic text is inserted at the caret rather than appended.
                    int curIndex = edtContent.getSelectionStart();
                    String topic = data.getStringExtra("topic");
                    edtContent.getText().insert(curIndex, topic);
                }
                break;
            case 32: // 同步到
                if (resultCode == 47) {
                    ArrayList<Organization> orglist = (ArrayList<Organization>) data.getSerializableExtra("org_list");
                    publishHelper.setSyncToOrgList(orglist);
                }
                updateSyncToOrgCountPromptView();
                break;
            case 34:
                // Recorded (34) and picked (35) videos take the same path: upload first, and
                // attach only in the success callback.
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");
                    uploadVideo(video.getThumbImagePathForDisplay(), new File(video.getPath()));
                }
                break;
            case 35:
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data.getSerializableExtra("video_in_folder");
                    uploadVideo(video.getThumbImagePathForDisplay(), new File(video.getPath()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forces the keyboard hidden while uploading and visible again when done. On success, the
     * server's AttachVideo gets the local thumbnail and absolute file path before it is stored in
     * the helper, where the strip and the play button read them. The field is cleared in
     * onPostExecute, which is when onBackPressed allows leaving again.
     */
    private void uploadVideo(final String thumbPath, final File video) {
        uploadVideoTask = new BizDataAsyncTask<AttachVideo>(getSimpleLoadingView()) {
            @Override
            protected void onPreExecute() {
                SoftInputUtil.setSoftInputAlwaysHidden(CreateWeiboActivity.this);
                super.onPreExecute();
            }

            @Override
            protected AttachVideo doExecute() throws ZYException, BizFailure {
                return WeiboBiz.uploadVideo(video);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                SoftInputUtil.setSoftInputAlwaysVisiable(CreateWeiboActivity.this);
                uploadVideoTask = null;
            }

            @Override
            protected void onExecuteSucceeded(AttachVideo result) {
                result.setImageUrl(thumbPath);
                result.setTempLocalPath(video.getAbsolutePath());
                publishHelper.setVideoFile(result);
                setSelectedImageLisAndVideo();
            }
        };
        uploadVideoTask.execute();
    }

    @Override
    public void onBackPressed() {
        hideSoftInput();
        hideBottomContainer();

        // While an upload runs and is not cancelled, leaving is refused with a toast.
        if (uploadVideoTask != null && !uploadVideoTask.isCancelled()) {
            App.Logger.t(this, R.string.uploading_video_please_waiting);
            return;
        }

        // Closes at once only when the text, sync targets, images, audio, video and cloud files
        // are all empty. Anything else brings up the save or don't-save prompt; the mark state
        // alone does not count.
        if (StringUtil.isEmpty(publishHelper.getEdtContent().getText().toString())
                && (publishHelper.getSyncToOrgList() == null || publishHelper.getSyncToOrgList().size() <= 0)
                && publishHelper.getAddedTempImagelist().size() <= 0 && publishHelper.getAudioFile() == null
                && publishHelper.getVideoFile() == null
                && publishHelper.getAddedTempCloudFilelist().size() <= 0) {

            finish();
        } else {
            new PromptOkCancel(this) {
                @Override
                protected void onOk() {
                    // initDraft runs before getDraft so the stored draft reflects the current
                    // screen. The same draft is then broadcast as OnUpdateOneWeiboDraftEvent.
                    publishHelper.initDraft();

                    WeiboDraftDao.getInstance()
                            .insertOrUpdateOneDraft(publishHelper.getDraft());

                    EventBus.getDefault().post(new OnUpdateOneWeiboDraftEvent(
                            publishHelper.getDraft()));

                    finish();
                }

                @Override
                protected void onCancel() {
                    finish();
                }
            }.show(R.string.prompt, R.string.save_to_draft_or_not, R.string.save, R.string.not_save);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecordModule() {
        // Wires the hold-to-record button into RecordVoiceView. It is called from onCreate after
        // setContentView has inflated both views.
        btnRecord = (Button) findViewById(R.id.btn_record);
        recordVoiceView = (RecordVoiceView) findViewById(R.id.record_voice);
        // 初始化录音异步类
        recordVoiceView.setup(btnRecord);

        recordVoiceView.setCallback(new RecordVoiceView.RecordVoiceViewCallback() {

            @Override
            public void onRecordFinshed(final int recordTime, final File audio) {
                // A new recording replaces an attached clip only after confirmation. Either way
                // the clip keeps its file name, its duration and a URL made from
                // LoadImageUtil.PREFIX_FILE plus the absolute path. In comment mode the mark
                // option hides while a clip is attached, the reverse of the delete-audio branch.
                if (publishHelper.getAudioFile() != null) {
                    new PromptOkCancel(CreateWeiboActivity.this) {
                        @Override
                        protected void onOk() {
                            ZYAudio audioFile = new ZYAudio();
                            audioFile.setFileName(audio.getName());
                            audioFile.setDuration(recordTime);
                            audioFile.setAudioUrl(LoadImageUtil.PREFIX_FILE + audio.getAbsolutePath());
                            llAaudio.setVisibility(View.VISIBLE);
                            if (publishHelper.getAction() == 52) { // 回复评论的时候，录制语音
                                llMarkModule.setVisibility(View.GONE);
                            }
                            publishHelper.setAudioFile(audioFile);
                            setVoiceView(audioFile, rlAudio);
                        }
                    }.show(R.string.prompt, R.string.audio_replace_prompt);
                } else {
                    ZYAudio audioFile = new ZYAudio();
                    audioFile.setFileName(audio.getName());
                    audioFile.setDuration(recordTime);
                    audioFile.setAudioUrl(LoadImageUtil.PREFIX_FILE + audio.getAbsolutePath());
                    llAaudio.setVisibility(View.VISIBLE);
                    if (publishHelper.getAction() == 52) { // 回复评论的时候，录制语音
                        llMarkModule.setVisibility(View.GONE);
                    }
                    publishHelper.setAudioFile(audioFile);
                    setVoiceView(audioFile, rlAudio);
                }
            }

            @Override
            public void onPreRecord() {
                // 给个录音的背景
                btnRecord.setText(R.string.up_finish_record);
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_pre);
                // Resets the shared player as recording starts, so playback and recording do not
                // overlap.
                ZYAudioPlayer.getInstance().resetPlayer();
            }

            @Override
            public void onPostRecord() {
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
                btnRecord.setText(R.string.down_start_record);
            }
        });
    }

    /**
     * Shows the duration followed by a double quote, for example 12" for 12. It stores the child
     * views and the clip as tags on the module, so the one shared listener below finds everything
     * from the clicked view alone.
     */
    private void setVoiceView(ZYAudio audio, RelativeLayout rlAudioModule) {
        ImageView ivStartPlay = (ImageView) rlAudioModule
                .findViewById(R.id.iv_audio_start_play);
        RotatableImageView ivLoading = (RotatableImageView) rlAudioModule
                .findViewById(R.id.iv_audio_loading);
        AudioPlayingImageView ivPlaying = (AudioPlayingImageView) rlAudioModule
                .findViewById(R.id.iv_audio_playing);
        TextView tvAudioDuration = (TextView) rlAudioModule
                .findViewById(R.id.tv_audio_durantion);
        rlAudioModule.setVisibility(View.VISIBLE);
        tvAudioDuration.setText(audio.getDuration() + "\"");
        rlAudioModule.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
        rlAudioModule.setTag(TAG_PLAYING_IMAGE_VIEW, ivPlaying);
        rlAudioModule.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
        rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);
        rlAudioModule.setOnClickListener(onAudioClicklistener);
    }

    /**
     * Hands the clip to the shared ZYAudioPlayer, which reports each status change. IDLE, PLAYING
     * and LOADING each show exactly one of the start icon, the playing animation or the loading
     * spinner; any other status changes nothing.
     */
    private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
            final ImageView ivStartPlay = (ImageView) v
                    .getTag(TAG_START_PLAY_IMAGE_VIEW);
            final AudioPlayingImageView ivPlaying = (AudioPlayingImageView) v
                    .getTag(TAG_PLAYING_IMAGE_VIEW);
            final RotatableImageView ivLoading = (RotatableImageView) v
                    .getTag(TAG_AUDIO_LOADING_IMAGE_IVEW);

            ZYAudioPlayer.getInstance().manageAudio(audio,
                    new ZYAudioPlayer.OnAudioStatusChangeListener() {

                        @Override
                        public void onAudioStatusChange(ZYAudio audio) {
                            if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
                                ivStartPlay.setVisibility(View.VISIBLE); // 重置为可播放的状态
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
                    });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Both panels are closed on every return to the screen. The cloud panel then reopens, with
        // the keyboard kept hidden, once a cloud-file event has arrived.
        if (llEmojiController.isSelected()) {
            hideEmojiContainer();
            llEmojiController.setSelected(false);
        }

        if (rlAddCloudFile.isSelected()) {
            hideCloudFileContainer();
            rlAddCloudFile.setSelected(false);
        }

        // Forces the keyboard visible only when no upload is running and no cloud-file event has
        // arrived.
        if (uploadVideoTask == null && !isBackForChooseCloudFile) {
            SoftInputUtil.setSoftInputAlwaysVisiable(this);
        }

        if (isBackForChooseCloudFile) {
            showBottomContainer();
            showCloudFileContainer();
            rlAddCloudFile.setSelected(true);
            SoftInputUtil.setSoftInputAlwaysHidden(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is obtained through getInstance and shared, so it is reset here to drop this
        // screen's clip.
        ZYAudioPlayer.getInstance().resetPlayer();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks edit the helper's EditText through the emoji library's static
        // helpers.
        EmojiconsFragment.backspace(publishHelper.getEdtContent());
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(publishHelper.getEdtContent(), emojicon);
    }

    private void showEmojiContainer() {
        // The emoji and cloud-file panels take the last cached keyboard height, so showing one in
        // place of the keyboard keeps the content area the same size.
        int softInputHeight = AppLocalCache.getLastKeyboardHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llEmojiContainer.getLayoutParams();
        lp.height = softInputHeight;
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        llEmojiContainer.setLayoutParams(lp);
        llEmojiContainer.setVisibility(View.VISIBLE);
    }

    private void hideEmojiContainer() {
        llEmojiContainer.setVisibility(View.GONE);
    }

    private void showCloudFileContainer() {
        int softInputHeight = AppLocalCache.getLastKeyboardHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llCloudFileContainer.getLayoutParams();
        lp.height = softInputHeight;
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        llCloudFileContainer.setLayoutParams(lp);
        llCloudFileContainer.setVisibility(View.VISIBLE);
    }

    private void hideCloudFileContainer() {
        llCloudFileContainer.setVisibility(View.GONE);
    }

    private void showBottomContainer() {
        // Reads the cached height before hiding the keyboard, then gives the bottom frame that
        // height at full width.
        int softInputHeight = AppLocalCache.getLastKeyboardHeight();
        hideSoftInput();
        android.widget.LinearLayout.LayoutParams plp = (android.widget.LinearLayout.LayoutParams) flBottomContainer
                .getLayoutParams();
        plp.height = softInputHeight;
        plp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        flBottomContainer.setLayoutParams(plp);
        flBottomContainer.setVisibility(View.VISIBLE);
    }

    private void hideBottomContainer() {
        // Closes both panels and clears both toggle selections, so the next emoji or cloud-file
        // tap opens its panel instead of closing it.
        llEmojiContainer.setVisibility(View.GONE);
        llCloudFileContainer.setVisibility(View.GONE);
        flBottomContainer.setVisibility(View.GONE);
        rlAddCloudFile.setSelected(false);
        llEmojiController.setSelected(false);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(publishHelper.getEdtContent().getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     */
    private void showSoftInput() {
        // Deferred with post, so it runs after the current click handling and the visibility
        // changes it makes.
        publishHelper.getEdtContent().post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(publishHelper.getEdtContent(), 0);
            }
        });
    }

    // 判断是否显示软件盘
    public boolean isSoftInputShown() {
        // Any non-zero gap counts as shown, including a negative one.
        return getSupportSoftInputHeight() != 0;
    }

    // 获取软键盘高度
    private int getSupportSoftInputHeight() {
        // Keyboard height is the root view height minus the bottom of the visible frame. Example:
        // a 1920 px root with visible bottom 1200 gives 720, which is also cached. A result of 0
        // means no keyboard and leaves the cache alone.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        int softInputHeight = screenHeight - r.bottom;

        if (softInputHeight < 0) {
            Log.w("ZKM", "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }
        if (softInputHeight > 0) {
            AppLocalCache.saveLastKeyboardHeight(softInputHeight);
        }
        return softInputHeight;
    }

    // 锁定内容高度，防止跳闪
    private void lockContentHeight() {
        // Pins the content to its current pixel height and drops its weight, so a change in the
        // space below does not resize it. The params object is edited in place without
        // setLayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();
        params.height = llContent.getHeight();
        params.weight = 0.0F;
    }

    // 释放被锁定的内容高度
    public void unlockContentHeightDelayed() {
        // Restores weight 1 after 200 ms, once the keyboard or panel has settled; the pixel height
        // written by lockContentHeight stays in the params.
        publishHelper.getEdtContent().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) llContent.getLayoutParams()).weight = 1.0F;
            }
        }, 200L);
    }

    private void measureSoftInputHeight() {
        parentLayout = findViewById(R.id.root_view);
        // Remeasures the keyboard through SoftInputUtil on every global layout of the root and
        // caches any non-zero result, so panels opened later match it.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int currentKeyboardHeight = SoftInputUtil.measureSoftKeyboard(CreateWeiboActivity.this);
                if (currentKeyboardHeight != 0) {
                    AppLocalCache.saveLastKeyboardHeight(currentKeyboardHeight);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // Applies only the result of this screen's own picker request; the returned list replaces
        // the helper's images and the strip is rebuilt.
        if (requesterId == event.getRequesterId()) {
            publishHelper.setAddedTempImagelist(event.getImageList());
            setSelectedImageLisAndVideo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSelectCloudFileEvent(OnSelectedCloudFileOkEvent event) {
        // The flag is set before the id check. A matching event replaces the selection in place,
        // then applies the same badge and header-row rules as removal: empty hides the badge, and
        // exactly nine hides the choose-more row.
        isBackForChooseCloudFile = true;
        if (cloudFileRequestId == event.getRequestId()) {
            cloudNodes.clear();
            cloudNodes.addAll(event.getSelectedCloudFileList());
            cloudFileAdapter.notifyDataSetChanged();
            if (cloudNodes.size() == 0) {
                tvCloudFileCount.setVisibility(View.INVISIBLE);
            } else {
                tvCloudFileCount.setVisibility(View.VISIBLE);
                tvCloudFileCount.setText("" + cloudNodes.size());
            }
            if (cloudNodes.size() == 9) {
                llHeaderView.setVisibility(View.GONE);
            } else {
                llHeaderView.setVisibility(View.VISIBLE);
            }
            publishHelper.setAddedTempCloudFilelist(cloudNodes);
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Answers true to the base activity's EventBus hook; the two @Subscribe handlers above
        // receive selection results only through EventBus.
        return true;
    }
}
