/*
 * Shows a text string as one TextView per character in a centred container and animates those
 * characters in a repeating cycle driven by a Handler. The constructors only read XML attributes
 * into the two helpers; children and the cycle exist only after initView runs, which builds the
 * characters from the stored text and then calls setupAnimation. startAnimation posts the
 * runnable, which steps through the characters one at a time, then applies a step over the whole
 * list, and reschedules itself each time until stopAnimation removes it. Once initView has run,
 * changing text size, colour or font rebuilds everything.
 */
package cn.ixvaren.android.view.anim.character;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.view.anim.character.enums.AnimSpeed;
import cn.ixvaren.android.view.anim.character.enums.LoopAnim;
import cn.ixvaren.android.view.anim.character.enums.TextAnim;
import cn.ixvaren.android.view.anim.character.helper.AnimationHelper;
import cn.ixvaren.android.view.anim.character.helper.ViewHelper;

import java.util.List;

public class CharacterAnimationView extends LinearLayout {

    private AnimationHelper animationHelper;
    private ViewHelper viewHelper;
    /**
     * Children in text order; null until initView runs, and the runnable indexes into it with
     * currentIndex.
     */
    private List<TextView> characterViewList;

    /**
     * Read only by initView, so changing it alone does not change what is shown.
     */
    private String Text;
    /**
     * Kept so each rebuild in initView can reapply it after removeAllViews; only assigned from the
     * XML attribute in init.
     */
    private int BackgroundColor;

    /**
     * Both are replaced together by setupAnimation; the runnable posts itself back onto
     * mLoopHandler, so removal must use the current pair.
     */
    private Runnable mLoopRunnable;
    private Handler mLoopHandler;

    private Context context;
    /**
     * False until the first initView, so the setters called from init only record values instead
     * of rebuilding the children.
     */
    private boolean isInitialized = false;

    /**
     * -1 means before the first character; the runnable increments before reading, so the first
     * character it animates is index 0.
     */
    private int currentIndex = -1;

    public CharacterAnimationView(Context context) {
        super(context);
        init(context, null);
    }

    public CharacterAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CharacterAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Without attrs no setter is called here, so Text stays null until setText.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setWillNotDraw(false);
        viewHelper = new ViewHelper(context);
        animationHelper = new AnimationHelper();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CharacterAnimationView);
            if (typedArray != null) {
                String text = typedArray.getString(R.styleable.CharacterAnimationView_text);
                String textFontPath = typedArray.getString(R.styleable.CharacterAnimationView_textFontPath);
                int textSize = typedArray.getDimensionPixelSize(R.styleable.CharacterAnimationView_textSize,
                        (int) getResources().getDimension(R.dimen.zylib_cav_default_textSize));
                int textColor = typedArray.getColor(R.styleable.CharacterAnimationView_textColor,
                        context.getResources().getColor(android.R.color.darker_gray));
                int backgroundColor = typedArray.getColor(R.styleable.CharacterAnimationView_backgroundColor,
                        context.getResources().getColor(android.R.color.transparent));
                // fromId throws IllegalArgumentException when the attribute holds an int no
                // constant carries, for example an animationSpeed of 2.
                AnimSpeed animSpeed = AnimSpeed.fromId(typedArray.getInt(R.styleable.CharacterAnimationView_animationSpeed,
                        AnimSpeed.FAST.getSpeed()));

                TextAnim textAnim = TextAnim.fromId(typedArray.getInt(R.styleable.CharacterAnimationView_textAnimation,
                        TextAnim.ROTATE_CW.getAnimType()));
                LoopAnim loopAnim = LoopAnim.fromId(typedArray.getInt(R.styleable.CharacterAnimationView_loopAnimation,
                        LoopAnim.ZOOM.getAnimType()));
                int textAnimIteration = typedArray.getInt(R.styleable.CharacterAnimationView_textAnimIteration,
                        TextAnim.ROTATE_CW.getAnimType());
                int loopAnimIteration = typedArray.getInt(R.styleable.CharacterAnimationView_loopAnimIteration,
                        LoopAnim.ZOOM.getAnimType());
                boolean isColorAnimEnabled = typedArray.getBoolean(R.styleable.CharacterAnimationView_textColorAnimationEnabled,
                        true);
                // Every attribute value has been read into a local by now, so the array can be
                // recycled before the setters run.
                typedArray.recycle();

                // These setters run while isInitialized is false, so none of them triggers
                // initView.
                setText(text);
                setTextSize(textSize);
                setTextColor(textColor);
                BackgroundColor = backgroundColor;
                setBackgroundColor(backgroundColor);
                setTextAnim(textAnim);
                setLoopAnim(loopAnim);
                setTextAnimIteration(textAnimIteration);
                setLoopAnimIteration(loopAnimIteration);
                // A missing textFontPath attribute falls back to the bundled font path.
                if (textFontPath == null)
                    textFontPath = "font/Lobster.otf";
                setTextFontPath(textFontPath);

                setColorAnimEnable(isColorAnimEnabled);
                setAnimationSpeed(animSpeed);
            }
        }
    }

    /**
     * Rebuilds all children from the current Text and style, and replaces the handler and
     * runnable. Calling it again, directly or through a style setter, removes callbacks pending on
     * the old handler before discarding it, so a running loop stops.
     */
    public void initView() {
        isInitialized = true;
        removeAllViews();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(BackgroundColor);

        LinearLayout mContainer = viewHelper.generateContainerLayout();
        addView(mContainer);

        characterViewList = viewHelper.generateCharacterViewList(Text);
        for (TextView textView : characterViewList) {
            mContainer.addView(textView);
        }

        setupAnimation();
    }

    /**
     * Callbacks are removed from the old handler before it is replaced, because a runnable still
     * queued there would keep rescheduling itself. The new runnable is only created here;
     * startAnimation is what posts it.
     */
    public void setupAnimation() {
        if (mLoopHandler != null)
            mLoopHandler.removeCallbacks(mLoopRunnable);
        mLoopHandler = new Handler();
        mLoopRunnable = new Runnable() {
            @Override
            public void run() {
                // With three characters, successive runs move currentIndex to 0, 1 and 2 for
                // per-character steps; the next run reaches 3, which equals size, resets to -1 and
                // does a whole-list step, and the run after that starts again at 0.
                currentIndex++;
                if (currentIndex >= characterViewList.size()) {
                    currentIndex = -1;
                    // When the helper's check returns true, no animation is applied and the
                    // runnable retries after 20 ms, which keeps the cycle alive.
                    if (!animationHelper.shouldContinueTextIteration()) {
                        playTextAnimation();
                    } else {
                        mLoopHandler.postDelayed(mLoopRunnable, 20);
                    }
                } else {
                    // The same check for the per-character step; a true result just reposts after
                    // 20 ms without advancing past this index again.
                    if (!animationHelper.shouldContinueLoopIteration()) {
                        playLoopAnimation();
                    } else {
                        mLoopHandler.postDelayed(mLoopRunnable, 20);
                    }
                }
            }
        };
    }

    /**
     * Passes the single character at currentIndex to the helper and schedules the next run after
     * the delay the helper returns.
     */
    private void playLoopAnimation() {
        long wait = animationHelper.applyTextAnimation(characterViewList.get(currentIndex));
        mLoopHandler.postDelayed(mLoopRunnable, wait);
    }

    /**
     * Passes the whole character list to the helper and schedules the next run after the delay it
     * returns.
     */
    private void playTextAnimation() {
        long wait = animationHelper.applyLoopAnimation(characterViewList);
        mLoopHandler.postDelayed(mLoopRunnable, wait);
    }

    /**
     * Needs initView or setupAnimation to have run first, because mLoopHandler is null until then.
     * Resetting currentIndex makes the cycle begin at the first character.
     */
    public void startAnimation() {
        currentIndex = -1;
        mLoopHandler.post(mLoopRunnable);
    }

    /**
     * Removes queued runs of the current runnable; a later startAnimation restarts from the first
     * character.
     */
    public void stopAnimation() {
        mLoopHandler.removeCallbacks(mLoopRunnable);
    }

    // Setters --------------------------------------------------------------------------------------

    public void setColorAnimationArray(int[] colorAnimationArray) {
        animationHelper.setColorAnimationArray(colorAnimationArray);
    }

    /**
     * Stores the text without rebuilding; initView must run afterwards for the new characters to
     * appear.
     */
    public void setText(String Text) {
        this.Text = Text;
    }

    /**
     * Before the first initView the size only waits in viewHelper for the first build.
     */
    public void setTextSize(int TextSize) {
        viewHelper.setTextSize(TextSize);
        if (isInitialized)
            initView();
    }

    public void setTextColor(int TextColor) {
        viewHelper.setTextColor(TextColor);
        // The colour also goes to the animation helper as its original colour.
        animationHelper.setOriginalColor(TextColor);
        if (isInitialized)
            initView();
    }

    private void setPaddingTop(int PaddingTop) {
        viewHelper.setPaddingTop(PaddingTop);
    }

    private void setPaddingBottom(int PaddingBottom) {
        viewHelper.setPaddingBottom(PaddingBottom);
    }

    /**
     * This and the animation setters below only update animationHelper and do not rebuild, so
     * later runs of the cycle pick up the new values.
     */
    public void setTextAnim(TextAnim TextAnim) {
        animationHelper.setTextAnim(TextAnim);
    }

    public void setLoopAnim(LoopAnim LoopAnim) {
        animationHelper.setLoopAnim(LoopAnim);
    }

    public void setTextAnimIteration(int TextAnimIteration) {
        animationHelper.setTextAnimIteration(TextAnimIteration);
    }

    public void setLoopAnimIteration(int LoopAnimIteration) {
        animationHelper.setLoopAnimIteration(LoopAnimIteration);
    }

    public void setTextFontPath(String TextFontPath) {
        viewHelper.setTextFontPath(TextFontPath);
        if (isInitialized)
            initView();
    }

    public void setColorAnimEnable(boolean colorAnimEnable) {
        animationHelper.setColorAnimEnable(colorAnimEnable);
    }

    public void setAnimationSpeed(AnimSpeed animationSpeed) {
        animationHelper.setAnimationSpeed(animationSpeed);
    }

}
