/*
 * Small helpers: one swaps a TextView's typeface for a system font file when that file is present,
 * the other copies trimmed text to the clipboard.
 */
package cn.ixvaren.android.utils;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import cn.ixvaren.R;

import java.io.File;

public class TextUtil {

    public static void setTypefaceIfMiUi(TextView textView) {
        // Only this exact path is checked; without it the TextView keeps its current typeface.
        File tfFile = new File("/system/fonts/Miui-Regular.ttf");
        if (tfFile.exists()) {
            Typeface tf = Typeface.createFromFile(tfFile);
            if (tf != null) {
                textView.setTypeface(tf);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void copy(String content, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content.trim());
        AlertUtil.t(context, R.string.copyed);
    }

}
