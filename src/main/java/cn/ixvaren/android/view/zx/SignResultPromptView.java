/*
 * Shows a full-size sign-in or sign-out result panel over a dim backdrop. showSuccess and
 * showFailure set the icon, text and background colour, then pop the icon with a scale animation.
 * The action button hides the panel and then either reports the outcome to OnMeetingSignListener
 * or, with no listener, finishes the hosting Activity. Which outcome is reported depends on
 * whether the success icon is visible, so it reflects the last show call.
 */
package cn.ixvaren.android.view.zx;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;

/**
 * 签到 签退结果视图
 */
@SuppressLint("NewApi")
public class SignResultPromptView extends LinearLayout {

    /**
     * Fixed id set on the view so other code can find it with findViewById.
     */
    public static final int ID = R.id.meeting_sign_result_prompt_view_id;
    private static final int SUCCESS_BG_COLOR = 0xffE54A4F;
    private static final int FAILURE_BG_COLOR = 0xff62B0D9;
    private View content;
    private ImageView ivSuccess;
    private ImageView ivFailure;
    private TextView tvPromptInfo;
    private TextView tvResult;
    private TextView tvAction;

    private Context context;
    private OnMeetingSignListener onMeetingSignListener;

    /**
     * Built only on API 11 and above, and read only under the same check.
     */
    private PropertyValuesHolder scaleX;
    private PropertyValuesHolder scaleY;

    public SignResultPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x44000000);
        setId(ID);
        init();

        // Starts hidden; showSuccess or showFailure make it visible.
        setVisibility(View.GONE);
    }

    private void init() {
        content = View.inflate(context, R.layout.sign_result_prompt_view_content, null);
        ivSuccess = (ImageView) content.findViewById(R.id.iv_sign_result_success);
        ivFailure = (ImageView) content.findViewById(R.id.iv_sign_result_failure);
        tvPromptInfo = (TextView) content.findViewById(R.id.tv_prompt_info);
        tvResult = (TextView) content.findViewById(R.id.tv_result);
        tvAction = (TextView) content.findViewById(R.id.tv_action);
        tvAction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hide();
                if (null != onMeetingSignListener) {
                    // Success is read from the icon state left by the last show call; a failure
                    // passes on the text currently shown in tvResult.
                    if (ivSuccess.getVisibility() == View.VISIBLE) {
                        onMeetingSignListener.onSignSuccess();
                    } else {
                        onMeetingSignListener.onSignFailure(tvResult.getText().toString());
                    }
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(content, lp);
        if (Build.VERSION.SDK_INT >= 11)
            initAnim();
    }

    private void initAnim() {
        // Each axis grows from 40% to 120% and settles at full size, giving a short overshoot over
        // 700 ms.
        scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.4f, 1.2f, 1f);
        scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1.2f, 1f);
    }

    private void playIconAnim(View v) {
        ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY).setDuration(700).start();
    }

    public void showSuccess() {
        setVisibility(View.VISIBLE);
        content.setBackgroundColor(SUCCESS_BG_COLOR);
        ivSuccess.setVisibility(View.VISIBLE);
        ivFailure.setVisibility(View.GONE);
        // The extra prompt line stays hidden in both outcomes.
        tvPromptInfo.setVisibility(View.GONE);
        tvResult.setText(R.string.meeting_sign_success);
        if (Build.VERSION.SDK_INT >= 11)
            playIconAnim(ivSuccess);
    }

    public void showFailure(String info) {
        setVisibility(View.VISIBLE);
        content.setBackgroundColor(FAILURE_BG_COLOR);
        ivSuccess.setVisibility(View.GONE);
        ivFailure.setVisibility(View.VISIBLE);
        tvResult.setText(info);
        tvPromptInfo.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 11)
            playIconAnim(ivFailure);
    }

    /**
     * Shows the failure layout with null passed as the result text.
     */
    public void showFailure() {
        showFailure(null);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public interface OnMeetingSignListener {

        void onSignSuccess();

        void onSignFailure(String errorMsg);
    }
}
