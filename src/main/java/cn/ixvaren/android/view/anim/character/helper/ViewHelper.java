/*
 * Stores the text style, read from resources in the constructor and changed by setters, and
 * applies it to new views. Settings reach only the container and character views generated after
 * they are set, not views built earlier.
 */
package cn.ixvaren.android.view.anim.character.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.ixvaren.R;

/**
 * Builds the views of a CharacterAnimationView: a horizontal container and one TextView per
 * character, all in the current text style.
 */
public class ViewHelper {

    private Context context;

    /* 文字大小，像素 */
    private int textSize;
    private int textColor;
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    private String textFontPath;
    /* 由textFontPath加载的字体，为null时用默认字体 */
    private Typeface typeface;

    public ViewHelper(Context context) {
        this.context = context;
        Resources res = context.getResources();
        // The defaults come from library resources; textSize is in pixels, so it is applied below
        // with COMPLEX_UNIT_PX to avoid scaling it a second time.
        textSize = res.getDimensionPixelSize(R.dimen.zylib_cav_default_textSize);
        textColor = res.getColor(android.R.color.darker_gray);
        paddingTop = res.getDimensionPixelSize(R.dimen.zylib_cav_default_paddingTop);
        paddingBottom = res.getDimensionPixelSize(R.dimen.zylib_cav_default_paddingBottom);
        paddingLeft = res.getDimensionPixelSize(R.dimen.zylib_cav_default_paddingLeft);
        paddingRight = res.getDimensionPixelSize(R.dimen.zylib_cav_default_paddingRight);
    }

    /**
     * 放文字的横向容器
     */
    public LinearLayout generateContainerLayout() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // WRAP_CONTENT in both directions makes the container as big as its characters plus
        // padding.
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 旋转、缩放的文字可以画到容器外
        container.setClipChildren(false);
        container.setClipToPadding(false);
        return container;
    }

    /**
     * 每个字符一个TextView；text为null时为空列表
     */
    public List<TextView> generateCharacterViewList(String text) {
        // Returns a new list on each call; empty text also gives an empty list.
        List<TextView> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        // Steps by code point, not by char, so a character stored as a surrogate pair gets one
        // TextView instead of two halves. For example, a letter followed by a two-char emoji gives
        // two views, with i going 0, 1, 3.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            TextView tv = new TextView(context);
            tv.setText(new String(Character.toChars(codePoint)));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);
            tv.setGravity(Gravity.CENTER);
            // Without a loaded font, the TextView keeps its default typeface.
            if (typeface != null) {
                tv.setTypeface(typeface);
            }
            list.add(tv);
            i += Character.charCount(codePoint);
        }
        return list;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /**
     * 字体文件在assets中的路径；找不到字体文件时用默认字体
     */
    public void setTextFontPath(String textFontPath) {
        // For the same path as before, including both being null, the font is not reloaded.
        if (textFontPath == null ? this.textFontPath == null : textFontPath.equals(this.textFontPath)) {
            return;
        }
        this.textFontPath = textFontPath;
        // Cleared first so that a null path or a failed load falls back to the default font.
        typeface = null;
        if (textFontPath != null) {
            try {
                // Loaded once here and shared by every character view built afterwards.
                typeface = Typeface.createFromAsset(context.getAssets(), textFontPath);
            } catch (RuntimeException e) {
                // 字体文件不存在
                typeface = null;
            }
        }
    }
}
