/*
 * Drives a countdown on a TextView. While the timer runs, the view cannot be clicked and shows the
 * seconds remaining. When the timer ends, it shows the finish text and can be clicked again.
 */
package cn.ixvaren.android.utils;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.ixvaren.R;

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private CharSequence finishText;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setTextSize(11);
        // Integer division drops the fraction, so 59500 ms remaining shows "59s后重试".
        mTextView.setText(millisUntilFinished / 1000 + "s后重试");
        mTextView.setBackgroundResource(R.drawable.bg_identify_code_normal);

        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        new ForegroundColorSpan(R.color.white);
        mTextView.setText(spannableString);
    }

    public void setFinishText(CharSequence finishText){
        this.finishText = finishText;
    }

    @Override
    public void onFinish() {
        // finishText stays null unless setFinishText was called before the timer ends.
        mTextView.setText(finishText);
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(R.drawable.bg_identify_code_normal);
    }
}
