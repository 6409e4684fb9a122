/*
 * Second step of gesture password setup: the user redraws the pattern, and it is compared as a
 * string with the one LockSetupActivity passed in. A match encodes the pattern string with
 * Des3Util and sends it with the cached user's current gesture password to WalletBiz on a
 * background task. On success, the cached user is updated, InitGesturePasswordEvent(true) is
 * posted and the activity finishes. A mismatch shows an error and, after a delay, returns to step
 * 1, while a pattern that is too short is just cleared.
 */
package com.talnetec.immc.ui.my.wallet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.WalletBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.ui.fragment.BaseFilterFragment;
import com.talnetec.immc.ui.my.wallet.event.InitGesturePasswordEvent;
import com.talnetec.immc.util.Des3Util;
import com.talnetec.immc.widget.LockPatternView;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressLint("HandlerLeak")
public class LockSetupStep2Fragment extends BaseFilterFragment implements LockPatternView.OnPatternListener {
    /**
     * Handler message codes: one clears the grid, the other goes back to step 1.
     */
    private final int WHAT_CLEAR_PATTERN = 1;
    private final int WHAT_CLOSE = 2;
    private LockPatternView lockPatternView;
    private TextView tvPrompt;
    private  String choosePatternStr;
    private Animation shakXAnim;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LockSetupActivity.toStep2 always sets this argument; without it, the comparison in
        // onPatternDetected throws NullPointerException.
        choosePatternStr = getArguments().getString("lock_setup_choosed_pattern");
        init();
    }

    private void init() {
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        shakXAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_x1);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_lock_setup_step_2;
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // With too few cells, the grid is cleared after 1000 ms but this step stays open, so the
        // user can retry without redrawing the first pattern.
        if (pattern.size() < 4) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            tvPrompt.setText(R.string.gesture_too_sort);
            tvPrompt.setTextColor(getResources().getColor(R.color.gesture_lock_red_color));
            tvPrompt.startAnimation(shakXAnim);
            handler.sendEmptyMessageDelayed(WHAT_CLEAR_PATTERN, 1000);
        } else {
            // Both sides go through patternToString, the same conversion step 1 used, so equal
            // cell sequences give equal strings.
            if (choosePatternStr.equals(LockPatternView.patternToString(pattern))) {
                commitGesturePwd();
            } else {
                tvPrompt.setText(R.string.pwd_different_please_input_again);
                tvPrompt.setTextColor(getResources().getColor(R.color.gesture_lock_red_color));
                tvPrompt.startAnimation(shakXAnim);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // On a mismatch, the handler clears the grid after 700 ms and removes this
                // fragment, so the user starts over from step 1.
                handler.sendEmptyMessageDelayed(WHAT_CLOSE, 700);
            }
        }
    }

    private void commitGesturePwd() {
        new BizDataAsyncTask<String>(((BaseActivity)getActivity()).getSimpleLoadingView()) {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                // The encoded string is both passed to WalletBiz and returned, so
                // onExecuteSucceeded stores exactly the value that was sent.
                String gesturePwd = Des3Util.encode(choosePatternStr);
                // The cached user's existing gesture password is passed alongside the new one.
                WalletBiz.setGesturePwd(App.getCurrentUser().getGesturePwd(), gesturePwd);
                return gesturePwd;
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                User user = App.getCurrentUser();
                // The cached user changes only after the call succeeds, so a failure leaves the
                // previous value in place.
                user.setGesturePwd(result);
                App.updateCacheUser(user);
                EventBus.getDefault().post(new InitGesturePasswordEvent(true));
                getActivity().finish();
            }
        }.execute();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CLEAR_PATTERN:
                    lockPatternView.clearPattern();
                    break;
                case WHAT_CLOSE:
                    // The delayed message can arrive after the fragment has detached;
                    // getActivity() is then null and nothing is done.
                    if (getActivity() == null) {
                        break;
                    }
                    lockPatternView.clearPattern();
                    ((LockSetupActivity)getActivity()).backToStep1();
                    break;
            }
        }
    };
}
