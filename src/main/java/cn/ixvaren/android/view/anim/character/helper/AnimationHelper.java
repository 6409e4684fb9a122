/*
 * Keeps the animation settings and the phase counters in one object, so the phase logic and the
 * per-character animations share state. A caller asks shouldContinueLoopIteration before each
 * character and runs applyTextAnimation on it. After each pass it asks
 * shouldContinueTextIteration, and during the loop phase it calls applyLoopAnimation on the whole
 * list. Both apply methods return how long their animation runs, and setters affect only
 * animations started later.
 */
package cn.ixvaren.android.view.anim.character.helper;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import java.util.List;

import cn.ixvaren.android.view.anim.character.enums.AnimSpeed;
import cn.ixvaren.android.view.anim.character.enums.LoopAnim;
import cn.ixvaren.android.view.anim.character.enums.TextAnim;

/**
 * Runs the animations of a CharacterAnimationView and decides which comes next.
 * <p/>
 * The view alternates two phases: a text phase, in which its characters are animated one after the
 * other with the text animation, textAnimIteration passes in a row; then a loop phase, in which all
 * characters play the loop animation together, loopAnimIteration times in a row. Iteration counts
 * below 1 count as 1.
 */
public class AnimationHelper {

    /* 颜色动画默认的颜色 */
    private static final int[] DEFAULT_COLOR_ANIMATION_ARRAY = {0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0};

    private int[] colorAnimationArray = DEFAULT_COLOR_ANIMATION_ARRAY;
    private int originalColor;
    /* 是否设置过文字原来的颜色；没有时颜色动画后恢复成动画前的颜色 */
    private boolean hasOriginalColor = false;
    private boolean colorAnimEnable = true;
    /**
     * Index of the next color; it is kept across characters and passes so that consecutive
     * characters get consecutive colors, and it is reset to 0 when the array is replaced.
     */
    private int colorIndex = 0;

    private TextAnim textAnim = TextAnim.ROTATE_CW;
    private LoopAnim loopAnim = LoopAnim.ZOOM;
    private int textAnimIteration = 1;
    private int loopAnimIteration = 1;
    /**
     * Only SLOW changes timing; every other speed uses the fast durations.
     */
    private AnimSpeed animationSpeed = AnimSpeed.FAST;

    /* 是否处于整体循环动画阶段 */
    private boolean inLoopPhase = false;
    /* 文字动画阶段已经完成的轮数 */
    private int textPassesDone = 0;
    /* 循环动画阶段已经播放的次数 */
    private int loopsPlayed = 0;

    /**
     * Called before each character: true while the loop phase lasts, so the character is skipped.
     */
    public boolean shouldContinueLoopIteration() {
        return inLoopPhase;
    }

    /**
     * Called after each pass over all characters: true when another pass of text animation follows,
     * false when the loop animation is to be played now.
     */
    public boolean shouldContinueTextIteration() {
        // In the text phase this counts the pass just finished. With textAnimIteration 2, the
        // first call gives 1 < 2 and returns true; the second gives 2, enters the loop phase and
        // returns false.
        if (!inLoopPhase) {
            textPassesDone++;
            if (textPassesDone < Math.max(1, textAnimIteration)) {
                return true;
            }
            inLoopPhase = true;
            loopsPlayed = 0;
            return false;
        }
        // In the loop phase this returns false until applyLoopAnimation has raised loopsPlayed to
        // the target. With loopAnimIteration 1 it is false before the loop and true after it, and
        // that switch back to text clears the pass count.
        if (loopsPlayed < Math.max(1, loopAnimIteration)) {
            return false;
        }
        inLoopPhase = false;
        textPassesDone = 0;
        return true;
    }

    /**
     * Plays the text animation on one character.
     *
     * @return its duration in milliseconds
     */
    public long applyTextAnimation(final TextView textView) {
        final long duration = animationSpeed == AnimSpeed.SLOW ? 600 : 300;
        // Captured before the color change so that, when no original color was set, the end action
        // can restore the color the character had.
        final ColorStateList colorsBefore = textView.getTextColors();
        if (colorAnimEnable && colorAnimationArray != null && colorAnimationArray.length > 0) {
            // With 7 colors the index runs 0..6 and then wraps to 0, one step per animated
            // character.
            textView.setTextColor(colorAnimationArray[colorIndex % colorAnimationArray.length]);
            colorIndex = (colorIndex + 1) % colorAnimationArray.length;
        }
        textView.animate().cancel();
        ViewPropertyAnimator animator = textView.animate().setDuration(duration);
        switch (textAnim) {
            case ROTATE_CW:
                // Each case sets the start value directly and animates to the resting value, so
                // the character ends upright, opaque and at full size.
                textView.setRotation(0f);
                animator.rotation(360f);
                break;
            case ROTATE_ACW:
                textView.setRotation(0f);
                animator.rotation(-360f);
                break;
            case FADE:
                textView.setAlpha(0f);
                animator.alpha(1f);
                break;
            case ZOOM:
                textView.setScaleX(0f);
                textView.setScaleY(0f);
                animator.scaleX(1f).scaleY(1f);
                break;
        }
        animator.withEndAction(new Runnable() {
            @Override
            public void run() {
                // Turns a rotation of 360 back to 0 and clears any leftover alpha or scale, so the
                // next animation starts from rest.
                resetView(textView);
                if (colorAnimEnable) {
                    if (hasOriginalColor) {
                        textView.setTextColor(originalColor);
                    } else {
                        textView.setTextColor(colorsBefore);
                    }
                }
            }
        });
        return duration;
    }

    /**
     * Plays the loop animation on all characters at once.
     *
     * @return its duration in milliseconds
     */
    public long applyLoopAnimation(List<TextView> characterViewList) {
        // A loop is counted when it starts, not when it ends.
        loopsPlayed++;
        final long duration = animationSpeed == AnimSpeed.SLOW ? 1200 : 600;
        for (final TextView textView : characterViewList) {
            textView.animate().cancel();
            resetView(textView);
            // Half the duration goes out and half comes back. For FAST that is 300 ms to 1.3x
            // scale or 0.2 alpha, then 300 ms back; the returned value covers both halves.
            ViewPropertyAnimator animator = textView.animate().setDuration(duration / 2);
            final Runnable back;
            switch (loopAnim) {
                case FADE:
                    animator.alpha(0.2f);
                    back = new Runnable() {
                        @Override
                        public void run() {
                            textView.animate().alpha(1f).setDuration(duration / 2);
                        }
                    };
                    break;
                case ZOOM:
                // Any loop animation other than FADE plays as ZOOM.
                default:
                    animator.scaleX(1.3f).scaleY(1.3f);
                    back = new Runnable() {
                        @Override
                        public void run() {
                            textView.animate().scaleX(1f).scaleY(1f).setDuration(duration / 2);
                        }
                    };
                    break;
            }
            animator.withEndAction(back);
        }
        return duration;
    }

    private void resetView(View view) {
        view.setRotation(0f);
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    public void setColorAnimationArray(int[] colorAnimationArray) {
        this.colorAnimationArray = colorAnimationArray;
        colorIndex = 0;
    }

    public void setOriginalColor(int originalColor) {
        this.originalColor = originalColor;
        // From now on, the end of each text animation sets this color instead of the one the
        // character had before.
        this.hasOriginalColor = true;
    }

    public void setTextAnim(TextAnim textAnim) {
        this.textAnim = textAnim;
    }

    public void setLoopAnim(LoopAnim loopAnim) {
        this.loopAnim = loopAnim;
    }

    public void setTextAnimIteration(int textAnimIteration) {
        this.textAnimIteration = textAnimIteration;
    }

    public void setLoopAnimIteration(int loopAnimIteration) {
        this.loopAnimIteration = loopAnimIteration;
    }

    public void setColorAnimEnable(boolean colorAnimEnable) {
        this.colorAnimEnable = colorAnimEnable;
    }

    public void setAnimationSpeed(AnimSpeed animationSpeed) {
        this.animationSpeed = animationSpeed;
    }
}
