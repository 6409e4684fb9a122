/*
 * A live-room input bar that switches between a keyboard mode (text field with send or plus
 * button) and a voice mode (record button). It also toggles a panel under the field between an
 * action row and an emoji container, and offers a dialog for choosing images, recording video or
 * selecting media. The visibility of llPlus, llAction and llEmojiContainer is the panel state that
 * the focus listener and onClick read and change. When onlyCanInputText is true, voice mode and
 * the media dialog are refused. Sending passes the trimmed text to the registered callback;
 * clearing the field is left to the caller through clearTextOnPublishOk.
 */
package com.talnetec.immc.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.util.ui.video.VideoRecordActivity;
import com.talnetec.immc.util.ui.video.VideoSelectActivity;

import java.util.ArrayList;

public class LiveRoomWatchInputView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept for inflating, dialogs and starting activities; the casts in showAddPicDialog require
     * it to be an Activity.
     */
    private Context          context;
    private EditText         edtContent;
    private LinearLayout     llInputModeManager, llKeyboardModule,
                             llFocusIntercepter, llPlus, llAction,
                             llEmojiContainer;
    private ImageView        ivOperationModeSwitcher;
    private Button           btnRecord, btnSend;
    private ImageButton      btnSendPlus;
    private long             requesterId;
    /** 是否只能提问文字 */
    private boolean 		 onlyCanInputText;
    
    public LiveRoomWatchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent, then added with match_parent width and wrap_content height
        // (-1, -2).
        View content = View.inflate(context, R.layout.live_room_watch_input_view_content, null);
        addView(content, new LinearLayout.LayoutParams(-1, -2));

        // init view
        edtContent = (EditText) findViewById(R.id.edt_content);

        // click mode manager
        llInputModeManager = (LinearLayout) findViewById(R.id.ll_change_mode);
        llInputModeManager.setOnClickListener(this);
        ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);

        llKeyboardModule = (LinearLayout) findViewById(R.id.ll_mode_keyboard);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
        btnSendPlus.setOnClickListener(this);

        llPlus = (LinearLayout) findViewById(R.id.ll_plus);
        llAction = (LinearLayout) findViewById(R.id.ll_action);
        llEmojiContainer = (LinearLayout) findViewById(R.id.ll_emoji_container);
        llFocusIntercepter = (LinearLayout) findViewById(R.id.ll_focus_intercepter);

        findViewById(R.id.iv_add_emoji).setOnClickListener(this);

        // Gaining focus opens the keyboard and collapses the panel, so the emoji panel and the
        // keyboard are not shown together; losing focus hides the keyboard.
        edtContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { // pull up soft input
                    SoftInputUtil.showSoftKeyboard(edtContent);
                    resetPlusView();
                } else { // hide soft input
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                }
            }
        });

        edtContent.setOnClickListener(this);
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any content, even whitespace, shows send; an empty field shows plus. Typing "a"
                // gives length 1 and shows send; deleting it gives 0 and restores plus.
                if (s.length() > 0) {
                    btnSendPlus.setVisibility(GONE);
                    btnSend.setVisibility(VISIBLE);
                } else {
                    btnSendPlus.setVisibility(VISIBLE);
                    btnSend.setVisibility(GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnRecord = (Button) findViewById(R.id.btn_record);
    }

    /**
     * Collapsed state: panel hidden, action row visible, emoji container hidden.
     */
    private void resetPlusView() {
        llPlus.setVisibility(GONE);
        llAction.setVisibility(VISIBLE);
        llEmojiContainer.setVisibility(GONE);
    }

    private void setPlusActionView() {
        llPlus.setVisibility(VISIBLE);
        llAction.setVisibility(VISIBLE);
        llEmojiContainer.setVisibility(GONE);
    }

    /**
     * Emoji state: the iv_add_emoji case detects it by checking that both llPlus and
     * llEmojiContainer are visible.
     */
    private void setEmojiView() {
        llPlus.setVisibility(VISIBLE);
        llAction.setVisibility(GONE);
        llEmojiContainer.setVisibility(VISIBLE);
    }

    /**
     * The selected flag of llInputModeManager records the mode (false for keyboard, true for
     * voice), and onClick reads it to pick the next mode.
     */
    private void changeModeToKeyboard() {
        llInputModeManager.setSelected(false);
        ivOperationModeSwitcher.setImageResource(R.drawable.btn_chat_mode_voice_selector);
        llKeyboardModule.setVisibility(VISIBLE);
        btnRecord.setVisibility(GONE);
    }

    private void changeModeToMike() {
        llInputModeManager.setSelected(true);
        ivOperationModeSwitcher.setImageResource(R.drawable.btn_chat_mode_keyboard_selector);
        llKeyboardModule.setVisibility(GONE);
        btnRecord.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_content:// click edit text
                // focus change
                if (llPlus.getVisibility() == VISIBLE) { // is show plus view
                    resetPlusView();
                }
                break;

            case R.id.btn_send: // send button clicked
            	// The check runs on the raw text, while the callback receives the trimmed text.
            	if (StringUtil.isEmpty(edtContent.getText().toString())) {
            		App.Logger.t(context, R.string.please_input_content);
            		break;
            	}
            	
                // The keyboard is hidden and the panel collapsed before the callback runs; the
                // text stays in the field.
                SoftInputUtil.hideSoftKeyboard(edtContent);
                resetPlusView();
                if (callback != null)
                	callback.onClickSendBtn(edtContent.getText().toString().trim());
                break;

            case R.id.ll_change_mode: // switch between keyboard and voice input
            	// In text-only mode, R.string.only_replay_word is reported through App.Logger.t
            	// and the mode is left unchanged.
            	if (onlyCanInputText) {
            		App.Logger.t(context, R.string.only_replay_word);
            		break;
            	}
            	
                // Here v is llInputModeManager, so its selected state is the current mode.
                if (v.isSelected()) {
                    changeModeToKeyboard();
                    // If the field was not focused, the focus listener then opens the keyboard and
                    // collapses the panel.
                    edtContent.requestFocus();
                } else {
                    changeModeToMike();
                    if (llPlus.getVisibility() == VISIBLE) { // is show plus view
                        resetPlusView();
                    }
                }
                break;
            case R.id.iv_add_emoji: // pull up emoji manager view
                // With the emoji panel open, an unfocused field is refocused and the focus
                // listener does the rest. A field that already has focus gets no focus event, so
                // the keyboard is shown and the panel reset here. Otherwise the keyboard is hidden
                // and the emoji panel shown while the field keeps focus.
                if (llPlus.getVisibility() == VISIBLE && llEmojiContainer.getVisibility() == VISIBLE) { // emoji manager already show
                    if (!edtContent.hasFocus()) {
                        edtContent.requestFocus();
                    } else {
                        SoftInputUtil.showSoftKeyboard(edtContent);
                        resetPlusView();
                    }
                } else { // emoji manager already not show
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                    setEmojiView();
                }
                break;
            case R.id.btn_send_plus: // show plus view
            	if (onlyCanInputText) {
            		App.Logger.t(context, R.string.only_replay_word);
            		break;
            	}
            	
            	showAddPicDialog();
                break;
            case R.id.ll_add_pic_from_camare:// add image from camera
                resetPlusView();
                break;
            case R.id.ll_add_pic_from_filesys:// picture from system
                resetPlusView();
                break;
        }
    }
    
    /**
     * 显示提问时添加图片/视频的对话框
     */
    private void showAddPicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // which is the index of the tapped entry in R.array.select_picture_and_video, so the case
        // order must match that array.
        builder.setItems(R.array.select_picture_and_video, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 选择本地照片
					// The id returned for the multi-image selection is stored in requesterId,
					// which getRequesterId exposes to the host.
					requesterId = SelectImageUtil.selectImageMultiple((Activity)context, new ArrayList<IImage>());
					break;
				case 1:// 点击开始拍摄
					Intent recordIntent = new Intent(context, VideoRecordActivity.class);
					((Activity) context).startActivityForResult(recordIntent, 34);
					break;
					
				case 2:// 选择本地视频和照片作为资源
					Intent selectIntent = new Intent(context, VideoSelectActivity.class);
					((Activity) context).startActivityForResult(selectIntent, 35);
					break;

				default:
					break;
				}
			}
        	
		});
        builder.create().show();
    }

    public Button getBtnRecord() {
        return btnRecord;
    }

	
	public EditText getEdtContent() {
		return edtContent;
	}

	
	public LinearLayout getLlPlus() {
		return llPlus;
	}

	public boolean isOnlyCanInputText() {
		return onlyCanInputText;
	}

	public void setOnlyCanInputText(boolean onlyCanInputText) {
		this.onlyCanInputText = onlyCanInputText;
	}

	public void clearTextOnPublishOk() {
		// The text watcher then sees length 0 and brings the plus button back.
		edtContent.setText("");
	}
	
	/**
	 * Null until setCallback is called; the send case checks for null before calling it.
	 */
	private LiveRoomWatchInputViewCallback callback;

	public void setCallback(LiveRoomWatchInputViewCallback callback) {
		this.callback = callback;
	}
	
	public long getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(long requesterId) {
		this.requesterId = requesterId;
	}
	
	public interface LiveRoomWatchInputViewCallback {		
		void onClickAddBtn();
		void onClickSendBtn(String content);
	}
}
