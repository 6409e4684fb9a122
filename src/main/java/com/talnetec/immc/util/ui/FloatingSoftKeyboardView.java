/*
 * An input bar that inflates its layout into itself and lets the user switch between text entry
 * with the system soft keyboard, a hold-to-talk button, an emoji panel and a "more" grid of action
 * items. Listeners wired in init decide which of these panels, buttons and icons are visible.
 * Panels are sized from the last keyboard height kept in AppLocalCache, which
 * getSupportSoftInputHeight records whenever it measures a positive height. The host must call
 * setActivity, which adds the emoji fragment and supplies the window used for measuring, and
 * setContentView before the keyboard and emoji toggles run. Results go back through
 * FloatingSoftKeyboardCallback.
 */
package com.talnetec.immc.util.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconsFragment;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.util.ui.model.KeyboarkActionItem;

import java.util.List;

/**
 * 输入框整个View,和软键盘联系在一起。根据键盘不同状态，会自动调整高度。
 */
public class FloatingSoftKeyboardView extends LinearLayout {
    /**
     * Bottom frame given the saved keyboard height and shown in place of the soft keyboard; its
     * visibility picks the branch in the emoji and more clicks and in back handling.
     */
    private FrameLayout flEmotionView;
    /**
     * Its layout params are cast to FrameLayout.LayoutParams in showEmotionLayout, so its parent
     * must be a FrameLayout; setActivity adds the emoji fragment into it by id.
     */
    private LinearLayout llEmotionContainer;
    /**
     * Receives the rows of four built by fillActionItemView.
     */
    private LinearLayout llActionItemContainer;
    private EditText etContent;
    private ImageView ivEmo;
    private ImageView ivMore, ivAudio;
    private Button btnSend, btnAudio;
    private Activity activity;
    private InputMethodManager mInputManager;//软键盘管理类
    /**
     * lockContentHeight casts its params to LinearLayout.LayoutParams, so this view must sit in a
     * LinearLayout; it stays null until setContentView is called.
     */
    private View contentView;//内容布局view,即除了表情布局或者软键盘布局以外的布局，用于固定bar的高度，防止跳闪
    private RelativeLayout rlOpreationModeSwitcher;
    /**
     * Like the emoji container, its params are cast to FrameLayout.LayoutParams, so its parent
     * must be a FrameLayout.
     */
    private View llMore;
    /**
     * Optional external menu that is shown when the mode switcher is clicked; every use checks it
     * for null.
     */
    private LinearLayout llMenu;
    private List<KeyboarkActionItem> actionItemList;

    //设置依附的activity，并加载表情fragment
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        EmojiconsFragment emojiconsFragment = new EmojiconsFragment();
        t.add(R.id.ll_emoji_container, emojiconsFragment);
        t.commit();
    }

    /**
     * May stay null; every place that uses the callback checks for null first.
     */
    public void setCallback(FloatingSoftKeyboardCallback getDataFromDialogCallback) {
        this.callback = getDataFromDialogCallback;
    }

    FloatingSoftKeyboardCallback callback;

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * Both constructors run init, so the child views exist as soon as the object is built.
     */
    public FloatingSoftKeyboardView(Context context) {
        super(context);
        init();
    }

    public FloatingSoftKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The input manager is fetched first because listener code later calls it to show and hide the
     * keyboard.
     */
    private void init() {
        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        initListeners();
    }

    private void initViews() {
        // Because this view is passed as the root, the layout is attached to it and the returned
        // view is this view itself, so the lookups search its new children.
        LinearLayout linearLayout = (LinearLayout) View.inflate(getContext(), R.layout.view_floating_soft_keyboard, this);
        rlOpreationModeSwitcher = (RelativeLayout) linearLayout.findViewById(R.id.rl_opreation_mode_switcher);
        ivAudio = (ImageView) linearLayout.findViewById(R.id.iv_audio);
        btnAudio = (Button) linearLayout.findViewById(R.id.btn_audio);
        etContent = (EditText) linearLayout.findViewById(R.id.et_content);
        ivEmo = (ImageView) linearLayout.findViewById(R.id.iv_emo);
        ivMore = (ImageView) linearLayout.findViewById(R.id.iv_more);
        btnSend = (Button) linearLayout.findViewById(R.id.btn_send);
        flEmotionView = (FrameLayout) linearLayout.findViewById(R.id.fl_emotion_view);
        llEmotionContainer = (LinearLayout) linearLayout.findViewById(R.id.ll_emoji_container);
        llMore = linearLayout.findViewById(R.id.more);
        llActionItemContainer = (LinearLayout) linearLayout.findViewById(R.id.ll_action_container);
    }

    /**
     * Builds rows of four item views and appends them to any rows already there. For example, 6
     * items give one row with items 0 to 3 and one with items 4 and 5, and an empty list adds
     * nothing. Items in the first row get width 0 and weight 1 so they share the row. Later rows
     * use a fixed width of a quarter of the screen, such as 270 px on a 1080 px screen, so a short
     * last row leaves empty space instead of stretching.
     */
    public void fillActionItemView(List<KeyboarkActionItem> actionItemList) {
        this.actionItemList = actionItemList;
        LinearLayout.LayoutParams lpItemSide = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpItemSide.weight = 1;
        int ITEM_WIDTH = App.getScreenWidth() / 4;
        LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(ITEM_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        //行布局参数
        LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int ITEM_COUNT_PER_ROW = 4;
        for (int i = 0; i < actionItemList.size(); i += ITEM_COUNT_PER_ROW) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            for (int j = 0; j < ITEM_COUNT_PER_ROW && i + j < actionItemList.size(); j++) {
                KeyboarkActionItem keyboarkActionItem = actionItemList.get(i + j);
                View view = View.inflate(getContext(), R.layout.item_keyboard_action, null);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);

                ivIcon.setImageResource(keyboarkActionItem.getIconRes());
                tvName.setText(keyboarkActionItem.getNameRes());
                // The item is stored as the tag so the one shared listener can tell which item was
                // clicked.
                view.setTag(keyboarkActionItem);
                view.setOnClickListener(onClickActionItem);

                if (i == 0) {
                    linearLayout.addView(view, lpItemSide);
                } else {
                    linearLayout.addView(view, lpItem);
                }
            }
            llActionItemContainer.addView(linearLayout, lpRow);
        }
    }
    /**
     * One listener serves every action item; it reads the item back from the clicked view's tag.
     */
    private View.OnClickListener onClickActionItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboarkActionItem actionItem = (KeyboarkActionItem) v.getTag();
            if (callback != null) {
                callback.onActionItemClick(actionItem);
            }
        }
    };

    //输入模式切换监听，如键盘切换到菜单
    //点击模式切换栏，自动切换到菜单视图
    private void initListeners() {
        rlOpreationModeSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this whole bar along with the switcher, closes every panel and the
                // keyboard, and then shows llMenu if one was set.
                setVisibility(GONE);
                rlOpreationModeSwitcher.setVisibility(GONE);
                closeBottomAndKeyboard();
                if (llMenu != null) {
                    llMenu.setVisibility(VISIBLE);
                }
            }
        });

        //在按住说话和文字输入之间切换
        ivAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSoftKeyboardShowen();
                }
                // The visibility of the talk button decides the direction. When it is visible, the
                // bar goes back to text: the send button returns if the text is not blank, and the
                // edit text gets focus and the keyboard. Otherwise it goes to voice: send is
                // hidden, more is shown, the emoji and more panels close, and showAudioButton
                // dismisses the keyboard or the emoji frame.
                if (btnAudio.isShown()) {
                    if (etContent.getText().toString().trim().length() > 0) {
                        btnSend.setVisibility(View.VISIBLE);
                        ivMore.setVisibility(View.GONE);
                    }
                    hideAudioButton();
                    etContent.requestFocus();
                    showSoftInput();
                } else {
                    btnSend.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    etContent.clearFocus();
                    hideEmotionLayout();
                    hideMoreLayout();
                    showAudioButton();
                }
            }
        });

        //输入框获取焦点
        etContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is reported; losing focus is ignored.
                if (hasFocus) {
                    if (callback != null) {
                        callback.onSoftKeyboardShowen();
                    }
                }
            }
        });

        //触碰输入框
        etContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only on ACTION_UP, and only while the emoji frame is open, is the frame swapped
                // for the keyboard: the content height is locked, the frame is hidden and input is
                // shown. After 200 ms the unlock is scheduled, and it adds its own 200 ms, so the
                // weight comes back about 400 ms after the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (flEmotionView.isShown()) {
                        ivEmo.setImageResource(R.drawable.ic_cheat_emo);
                        lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                        hideEmotionLayout(true);
                        etContent.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                unlockContentHeightDelayed();//软件盘显示后，释放内容高度
                            }
                        }, 200L);
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for cursor
                // placement and focus.
                return false;
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes text of only spaces count as empty, so then the more button shows
                // instead of send.
                if (etContent.getText().toString().trim().length() > 0) {
                    btnSend.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.GONE);
                } else {
                    btnSend.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panels and keyboard close before the callback runs; the text in the edit box is
                // not cleared here.
                closeBottomAndKeyboard();
                ivMore.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                if (callback != null) {
                    callback.send();
                }
            }
        });

        ivEmo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSoftKeyboardShowen();
                }
                etContent.clearFocus();
                if (etContent.getText().toString().trim().length() > 0) {
                    btnSend.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.GONE);
                }
                // Three cases. If the emoji panel is hidden while more is shown, the panels swap
                // and the method returns. If emoji is shown and more is hidden, only the frame and
                // keyboard toggle. Any other state falls through to show the emoji panel and then
                // toggle.
                if (!isLlEmotionLayoutShown()) {
                    if (isLlMoreShown()) {
                        //显示表情布局，隐藏more布局
                        hideMoreLayout();
                        hideAudioButton();
                        showEmotionLayout();
                        return;
                    }
                } else {
                    if (isLlEmotionLayoutShown() && !isLlMoreShown()) {
                        //恢复表情图标
                        ivEmo.setImageResource(R.drawable.ic_cheat_emo);
                        // An open frame is swapped for the keyboard. A closed frame is opened in
                        // place of the keyboard, with the height locked only if the keyboard is up
                        // at that moment.
                        if (flEmotionView.isShown()) {
                            lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                            hideEmotionLayout(true);
                            unlockContentHeightDelayed();//软件盘显示后，释放内容高度
                        } else {
                            if (isSoftInputShown()) {//同上
                                lockContentHeight();
                                showFlEmotionLayout();
                                unlockContentHeightDelayed();
                            } else {
                                showFlEmotionLayout();//两者都不显示的时候直接显示表情
                            }
                        }
                        return;
                    }
                }
                // Reached when both panels are hidden or both are shown: more is hidden, emoji is
                // shown, and the frame and keyboard toggle as above.
                hideMoreLayout();
                showEmotionLayout();
                hideAudioButton();
                if (flEmotionView.isShown()) {
                    lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();//软件盘显示后，释放内容高度
                } else {
                    if (isSoftInputShown()) {//同上
                        lockContentHeight();
                        showFlEmotionLayout();
                        unlockContentHeightDelayed();
                    } else {
                        showFlEmotionLayout();//两者都不显示的时候直接显示表情
                    }
                }
            }
        });
        ivMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSoftKeyboardShowen();
                }
                etContent.clearFocus();
                // Mirrors the emoji click. If more is hidden while emoji shows, the panels swap
                // and the method returns; otherwise the send button comes back when text is
                // present, and the code falls through to the shared toggle.
                if (!isLlMoreShown()) {
                    btnSend.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    if (isLlEmotionLayoutShown()) {
                        //隐藏表情布局，显示more布局
                        hideEmotionLayout();
                        showMoreLayout();
                        hideAudioButton();
                        return;
                    }
                } else {
                    if (etContent.getText().toString().trim().length() > 0) {
                        btnSend.setVisibility(View.VISIBLE);
                        ivMore.setVisibility(View.GONE);
                    }
                }
                // Shows the more panel, then opens or closes the frame the same way as the emoji
                // click.
                hideEmotionLayout();
                showMoreLayout();
                hideAudioButton();
                if (flEmotionView.isShown()) {
                    lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();//软件盘显示后，释放内容高度
                } else {
                    if (isSoftInputShown()) {//同上
                        lockContentHeight();
                        showFlEmotionLayout();
                        unlockContentHeightDelayed();
                    } else {
                        showFlEmotionLayout();//两者都不显示的时候直接显示表情
                    }
                }
            }
        });
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight() {
        // Pins the content view to its current pixel height and drops its weight, so it neither
        // grows nor shrinks while the keyboard and frame trade places. The params are changed in
        // place and apply on the next layout pass. contentView must have been set beforehand.
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        App.Logger.e("SoftKeyboard", "lockContentHeight height : " + contentView.getHeight());
        params.height = contentView.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 释放被锁定的内容高度
     */
    public void unlockContentHeightDelayed() {
        // After 200 ms the weight goes back to 1 so the content fills the remaining space again;
        // the pinned height value is left in the params.
        etContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LayoutParams) contentView.getLayoutParams()).weight = 1.0F;
                App.Logger.e("SoftKeyboard", "unlockContentHeightDelayed height : " + contentView.getHeight());
            }
        }, 200L);
    }

    /**
     * 隐藏表情布局
     *
     * @param showSoftInput 是否显示软件盘
     */
    private void hideEmotionLayout(boolean showSoftInput) {
        // Acts only while the frame is actually on screen. isShown is also false when any ancestor
        // is hidden, so nothing happens while the whole bar is GONE.
        if (flEmotionView.isShown()) {
            flEmotionView.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
        }
    }

    /**
     * 显示软件盘
     */
    private void showSoftInput() {
        // Focus is requested first, and the show request is posted so it runs after the current
        // pass, once the focus change has been handled.
        etContent.requestFocus();
        etContent.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(etContent, 0);
            }
        });
    }

    /**
     * 是否拦截返回，如果处理了就拦截，没处理就返回。
     */
    public boolean interceptBackPress() {
        // Consumes the back press only when the emoji frame is open, closing it without bringing
        // up the keyboard.
        boolean isInterceptBackPress = false;
        if (flEmotionView.isShown()) {
            hideEmotionLayout(false);
            isInterceptBackPress = true;
        }
        return isInterceptBackPress;
    }

    /**
     * 隐藏软件盘
     */
    private void hideSoftInput() {
        // Uses the edit text's window token, so it works whichever view currently has focus in
        // that window.
        mInputManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    /**
     * 是否显示软件盘
     */
    public boolean isSoftInputShown() {
        // Any nonzero result counts as shown, including a negative measurement.
        return getSupportSoftInputHeight() != 0;
    }

    /**
     * 获取软件盘高度
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        //获取软件盘高度
        int softInputHeight = screenHeight - r.bottom;
        // On API 17 and up the navigation bar height is subtracted, because the visible frame ends
        // above it even with no keyboard. With a root height of 1920 and a 120 px bar, no keyboard
        // gives 1920 - 1800 - 120 = 0, and a keyboard with r.bottom 1080 gives 1920 - 1080 - 120 =
        // 720.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }

        //计算结果为负时只打印警告
        if (softInputHeight < 0) {
            Log.w("KeyboardHeight", "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }

        //记录最近一次有效的软键盘高度
        if (softInputHeight > 0) {
            // Only positive heights are stored, so panels opened while the keyboard is down reuse
            // the last real height.
            AppLocalCache.saveLastKeyboardHeight(softInputHeight);
        }

        return softInputHeight;
    }

    /**
     * getMetrics leaves out system decor such as the navigation bar, while getRealMetrics covers
     * the whole display; their difference, for example 1920 - 1800 = 120, is the bar height, or 0
     * when there is none.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }

    }

    /**
     * 关闭bottom和虚拟键盘
     */
    public void closeBottomAndKeyboard() {
        // Hides both panels, closes the emoji frame through interceptBackPress and ignores its
        // result, hides the keyboard and resets the emoji icon.
        llEmotionContainer.setVisibility(GONE);
        llMore.setVisibility(GONE);
        interceptBackPress();
        hideSoftInput();
        ivEmo.setImageResource(R.drawable.ic_cheat_emo);
    }

    /**
     * If the emoji frame is open it is closed without raising the keyboard; otherwise the keyboard
     * is hidden.
     */
    private void showAudioButton() {
        btnAudio.setVisibility(View.VISIBLE);
        etContent.setVisibility(View.GONE);
        ivAudio.setImageResource(R.drawable.ic_cheat_keyboard);
        if (flEmotionView.isShown()) {
            interceptBackPress();
        } else {
            hideSoftInput();
        }
    }

    private void hideAudioButton() {
        btnAudio.setVisibility(View.GONE);
        etContent.setVisibility(View.VISIBLE);
        ivAudio.setImageResource(R.drawable.ic_cheat_voice);
    }

    /**
     * Unlike the boolean overload, this one changes only the emoji container and its icon, not the
     * outer frame.
     */
    private void hideEmotionLayout() {
        llEmotionContainer.setVisibility(GONE);
        ivEmo.setImageResource(R.drawable.ic_cheat_emo);
    }

    private void showEmotionLayout() {
        // Sizes the emoji container to the last stored keyboard height so the panel fills the
        // keyboard's area.
        int softInputHeight = AppLocalCache.getLastKeyboardHeight();
        App.Logger.e("*******showMoreLayout*************", "showMoreLayout = " + softInputHeight);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llEmotionContainer.getLayoutParams();
        lp.height = softInputHeight;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        llEmotionContainer.setLayoutParams(lp);
        llEmotionContainer.setVisibility(View.VISIBLE);
        ivEmo.setImageResource(R.drawable.ic_cheat_keyboard);
    }

    /**
     * The keyboard is hidden first, and the frame then takes the stored keyboard height so the bar
     * above stays at the same position. Its params are cast to this class's LayoutParams, so the
     * frame must be a child of a LinearLayout.
     */
    private void showFlEmotionLayout() {
        int softInputHeight = AppLocalCache.getLastKeyboardHeight();
        hideSoftInput();
        LayoutParams lp = (LayoutParams) flEmotionView.getLayoutParams();
        lp.height = softInputHeight;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        flEmotionView.setLayoutParams(lp);
        flEmotionView.setVisibility(View.VISIBLE);
    }

    /**
     * Same sizing as the emoji panel, using the stored keyboard height inside a FrameLayout
     * parent.
     */
    private void showMoreLayout() {
        int softInputHeight = AppLocalCache.getLastKeyboardHeight();
        App.Logger.e("*******showMoreLayout*************", "showMoreLayout = " + softInputHeight);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llMore.getLayoutParams();
        lp.height = softInputHeight;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        llMore.setLayoutParams(lp);
        llMore.setVisibility(View.VISIBLE);
    }

    private void hideMoreLayout() {
        llMore.setVisibility(GONE);
    }

    /**
     * isShown also needs every ancestor to be visible, so this returns false whenever a parent is
     * hidden, even if the container itself is VISIBLE.
     */
    public boolean isLlEmotionLayoutShown() {
        return llEmotionContainer.isShown();
    }

    public boolean isLlMoreShown() {
        return llMore.isShown();
    }

    public ImageView getIvAudio() {
        return ivAudio;
    }

    public Button getBtnAudio() {
        return btnAudio;
    }

    public EditText getEtContent() {
        return etContent;
    }

    public ImageView getIvEmo() {
        return ivEmo;
    }

    public ImageView getIvMore() {
        return ivMore;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    public FrameLayout getFlEmotionView() {
        return flEmotionView;
    }

    public LinearLayout getElEmotionLayout() {
        return llEmotionContainer;
    }

    public RelativeLayout getRlOpreationModeSwitcher() {
        return rlOpreationModeSwitcher;
    }

    /**
     * Unlike the isShown checks, this looks only at the switcher's own visibility flag.
     */
    public boolean isShowRlOpreationModeSwitcher() {
        return rlOpreationModeSwitcher.getVisibility() == VISIBLE;
    }

    public void setLlMenu(LinearLayout llMenu) {
        this.llMenu = llMenu;
    }

    //隐藏语音按钮
    public void hideAudio() {
        ivAudio.setVisibility(View.GONE);
    }

    public void hideEmotion() {
        ivEmo.setVisibility(GONE);
    }

    /**
     * onSoftKeyboardShowen fires on the emoji, more and voice clicks and whenever the edit text
     * gains focus, not only when the keyboard actually appears.
     */
    public interface FloatingSoftKeyboardCallback {
        void onActionItemClick(KeyboarkActionItem actionItem);

        /**
         * 软键盘显示
         */
        void onSoftKeyboardShowen();
        /**
         * 发送
         */
        void send();
    }
}
