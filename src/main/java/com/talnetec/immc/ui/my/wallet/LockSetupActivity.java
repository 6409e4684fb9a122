/*
 * First step of setting or changing a gesture password. The activity shows a pattern grid. Once a
 * pattern of at least four cells is drawn, it is turned into a string and handed to
 * LockSetupStep2Fragment, which is added into fl_container to confirm it. Shorter patterns are
 * flagged in red with a shake and cleared after a delay through a Handler. The step 2 fragment
 * calls backToStep1 to remove itself, and leaving the activity always goes through an OK/cancel
 * prompt whose text depends on the action extra.
 */
package com.talnetec.immc.ui.my.wallet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.my.wallet.event.InitGesturePasswordEvent;
import com.talnetec.immc.widget.LockPatternView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LockSetupActivity extends BaseHeaderActivity implements LockPatternView.OnPatternListener {
    /**
     * Values of the "action" intent extra; any value other than ACTION_SET gets the modify title
     * and prompt text.
     */
    public static final int ACTION_SET = 11;
    public static final int ACTION_MODIFY = 12;
    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_container;
    private final int WHAT_CLEAR_PATTERN = 1;
    private LockPatternView lockPatternView;
    private TextView tvPrompt;
    private int nextAction;
    private int action;
    /**
     * Holds the drawn cells only while toStep2 converts them to a string; it is set back to null
     * right afterwards.
     */
    private ArrayList<LockPatternView.Cell> choosePattern;
    private Animation shakXAnim;
    private LockSetupStep2Fragment step2Fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        // A missing "action" extra defaults to ACTION_SET.
        action = getIntent().getIntExtra("action", ACTION_SET);
        nextAction = getIntent().getIntExtra("next_action", 1);

        setHeaderCenterTextRes(action == ACTION_SET ? R.string.set_gesture_pwd : R.string.modify_gesture_pwd);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        shakXAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x1);
        choosePattern = null;
        lockPatternView.clearPattern();
        lockPatternView.enableInput();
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
        // With fewer than four cells, the pattern is shown as wrong and the handler clears it 700
        // ms later, so the user sees the error before the grid resets.
        if (pattern.size() < 4) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            tvPrompt.setText(R.string.gesture_too_sort);
            tvPrompt.setTextColor(getResources().getColor(R.color.gesture_lock_red_color));
            tvPrompt.startAnimation(shakXAnim);
            handler.sendEmptyMessageDelayed(WHAT_CLEAR_PATTERN, 700);
        } else if (choosePattern == null) {
            // A copy of the cells is taken for toStep2. Clearing the grid afterwards leaves it
            // empty under the fragment, and resetting choosePattern lets a later pattern start a
            // new step 2.
            choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
            toStep2();
            lockPatternView.clearPattern();
            choosePattern = null;
        }
    }

    private void toStep2() {
        step2Fragment = new LockSetupStep2Fragment();

        Bundle b = new Bundle();
        // This key must match the one LockSetupStep2Fragment reads in onActivityCreated.
        b.putString("lock_setup_choosed_pattern", LockPatternView.patternToString(choosePattern));
        step2Fragment.setArguments(b);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.right_to_left_1, R.anim.left_to_right_1,
                R.anim.right_to_left_1, R.anim.left_to_right_1);
        // The fragment is added rather than replacing anything, so this activity's own views stay
        // in place and reappear when backToStep1 removes it.
        t.add(FRAGMENT_CONTAINER_ID, step2Fragment);
        t.commit();
    }

    /**
     * Removes the fragment stored by the latest toStep2, using the same animations as when it was
     * added; the fragment calls this when the second pattern does not match.
     */
    public void backToStep1() {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.right_to_left_1, R.anim.left_to_right_1,
                R.anim.right_to_left_1, R.anim.left_to_right_1);
        t.remove(step2Fragment);
        t.commit();
    }

    /**
     * Created during construction on the main thread, so it uses that thread's looper; its only
     * job is to clear the grid after a delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CLEAR_PATTERN:
                    lockPatternView.clearPattern();
                    break;
            }
        }
    };

    @Override
    protected void onClickHeaderLeft() {
        // The event is posted before the prompt appears, whatever the user then chooses.
        EventBus.getDefault().post(new InitGesturePasswordEvent(false));
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Both the header button and the system back button end here; the activity finishes only when
     * OK is chosen.
     */
    private void back() {
        int confirmResId = action == ACTION_SET ? R.string.confirm_cancel_set_gesture_pwd :
                R.string.confirm_cancel_modify_gesture_pwd;

        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                finish();
            }
        }.show(R.string.prompt, confirmResId);
    }


}
