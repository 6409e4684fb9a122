/*
 * Shows a strip of pages in a ViewPager that advances on its own timer, with an optional bar of
 * title text and one dot per item laid over it. The constructors read XML attributes once to build
 * the pager and the indicator bar. setup then takes an adapter, builds the dots and starts auto
 * play. A Handler loop moves currentPositon forward on a timer. Touch events and attach/detach
 * pause and resume that loop, while a page-change listener keeps the dots and title in step and
 * jumps silently from the edge pages back into the real range.
 */
package cn.ixvaren.android.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;

/**
 * 轮播条，间距等都可以进行配置
 */
public class FlyBanner extends RelativeLayout {

    // up, down, left, right
    private int leftAndRight;
    /**
     * Padding in pixels, set in init from 5 and 3 dip; used around the indicator bar and as the
     * gap between the title and the dots.
     */
    private int topAndBottom;

    // indicator
    private LinearLayout llIndicator;
    /**
     * Holds one ImageView per real item. It stays null when the style shows no dots, which
     * setupPoints and switchToPoint check before using it.
     */
    private LinearLayout llIndicatorPoint;

    /* 指示器方式：文字和点都有、只有文字、只有点*/
    private static final int INDICATOR_STYLE_BOTH = 0x00;
    /**
     * Compared with the integer read from indicatorStyle; any other value matches no case, so the
     * indicator bar is added with no children.
     */
    private static final int INDICATOR_STYLE_ONLY_TITLE = 0x01;
    private static final int INDICATOR_STYLE_ONLY_POINT = 0x02;

    /* 指示器位置 */
    private static final int INDICATOR_POSITION_TOP = 0x00;
    /**
     * Any value other than these two adds no alignment rule, so RelativeLayout places the bar at
     * the top.
     */
    private static final int INDICATOR_POSITION_BOTTOM = 0x01;

    /* 指示点位置*/
    private static final int INDICATOR_POINT_POSITION_LEFT = 0x00;
    /**
     * Decides where the dots sit in the bar; a value that matches no case only leaves the default
     * gravity.
     */
    private static final int INDICATOR_POINT_POSITION_CENTER = 0x01;
    private static final int INDICATOR_POINT_POSITION_RIGHT = 0x02;

    /* 指示点背景选择器 */
    private int pointImageResId;

    //指示器文字的默认文字颜色
    private static final int DEFAULT_INDICATOR_TETLE_TEXT_COLOR = 0xffffffff;

    // 指示器标题的文字行数
    private static final int DEFAULT_INDICATOR_TITLE_MAX_LINE = 1;

    // viewpager
    private ViewPager viewPager;

    // 指示View
    private TextView tvTitle;

    // adapter
    private BaseFlyBannerAdaper adapter;

    // current position
    private int currentPositon;

    // 一般情况，图片多于一张才开始轮播
    private boolean isOneImg = false;

    // 自动轮播/是否正在轮播
    private boolean autoPlayAble = true;
    /**
     * Guards against queuing a second chain of delayed messages, since each message schedules the
     * next one itself.
     */
    private boolean isAutoPlaying = false;
    /**
     * Delay in milliseconds between automatic page changes.
     */
    private int autoPalyTime = 3000;

    private static final int WHAT_AUTO_PLAY = 1000;
    /**
     * Created without a Looper argument, so it runs on the thread that builds the view. Each
     * message moves one page forward and queues the next, so the loop runs until stopAutoPlay
     * removes the pending message.
     */
    private Handler mAutoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onPageSelected also overwrites currentPositon, so after a swipe the next tick
            // continues from the page the user chose.
            currentPositon++;
            viewPager.setCurrentItem(currentPositon);

            mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, autoPalyTime);
        }
    };

    public FlyBanner(Context context) {
        this(context, null);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so init runs exactly once per instance.
     */
    public FlyBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {

        // 禁止边缘滑动光晕
        this.setOverScrollMode(OVER_SCROLL_NEVER);

        // 指示器文字或点到边框的间距
        leftAndRight = DensityUtil.dip2px(context, 5f);
        topAndBottom = DensityUtil.dip2px(context, 3f);

        // Attributes can only be read while ta is open, so initViewPager and initIndicator must
        // both run before the recycle call below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlyBanner);

        // 指示点选择器
        pointImageResId = ta.getResourceId(R.styleable.FlyBanner_indicatorPointImageRes,
                R.drawable.zylib_flybanner_point_default_image_selector);

        // 初始化ViewPager
        initViewPager(context, ta);

        // 是否有指示器
        boolean needIndicator = ta.getBoolean(R.styleable.FlyBanner_needIndicator, true);
        // Without an indicator, llIndicator stays null and switchToPoint returns at once.
        if (needIndicator) {
            // 初始化指示器控件
            initIndicator(context, ta);
        }

        ta.recycle();

    }

    /*
     * init the view pager
     */
    private void initViewPager(Context context, TypedArray ta) {
        // The pager is added before the indicator bar, so the bar is drawn on top of the pages.
        viewPager = new ViewPager(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, lp);
    }

    /**
     * init the indicator
     */
    private void initIndicator(Context context, TypedArray ta) {
        llIndicator = new LinearLayout(context);
        llIndicator.setOrientation(LinearLayout.HORIZONTAL);
        llIndicator.setGravity(Gravity.CENTER_VERTICAL);

        int indicatorBackgroundResId = ta.getResourceId(R.styleable.FlyBanner_indicatorBackgroundDrawableRes, 0);
        // Zero means the attribute is unset; the bar then falls back to a semi-transparent grey.
        if (indicatorBackgroundResId != 0) {
            llIndicator.setBackgroundResource(indicatorBackgroundResId);
        } else {
            llIndicator.setBackgroundColor(0x66666666);
        }

        llIndicator.setPadding(leftAndRight, topAndBottom, leftAndRight, topAndBottom);

        int indicatorStyle = ta.getInteger(R.styleable.FlyBanner_indicatorStyle, INDICATOR_STYLE_BOTH);
        int indicatorPointPosition = ta.getInteger(R.styleable.FlyBanner_indicatorPointPosition,
                INDICATOR_POINT_POSITION_RIGHT);
        // Zero width with weight 1 lets the title take whatever width the dots leave free.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLp.weight = 1;
        LinearLayout.LayoutParams pointLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        switch (indicatorStyle) {
            case INDICATOR_STYLE_BOTH:
                llIndicatorPoint = genIndicatorPointContainer(context, ta);
                tvTitle = genIndicatorTitle(context, ta);
                switch (indicatorPointPosition) {
                    case INDICATOR_POINT_POSITION_LEFT:
                        tvTitle.setPadding(leftAndRight, 0, 0, 0);
                        llIndicator.addView(llIndicatorPoint, pointLp);

                        llIndicator.addView(tvTitle, titleLp);
                        break;
                    // Here only the dots are added. tvTitle is still non-null, so switchToPoint
                    // keeps setting text on a view that is not in the layout.
                    case INDICATOR_POINT_POSITION_CENTER:
                        llIndicator.setGravity(Gravity.CENTER);

                        llIndicator.addView(llIndicatorPoint, pointLp);
                        break;
                    case INDICATOR_POINT_POSITION_RIGHT:
                        tvTitle.setPadding(0, 0, leftAndRight, 0);

                        llIndicator.addView(tvTitle, titleLp);

                        llIndicator.addView(llIndicatorPoint, pointLp);
                        break;
                }

                break;
            case INDICATOR_STYLE_ONLY_TITLE:
                tvTitle = genIndicatorTitle(context, ta);
                llIndicator.addView(tvTitle, titleLp);
                break;
            case INDICATOR_STYLE_ONLY_POINT:
                llIndicatorPoint = genIndicatorPointContainer(context, ta);
                switch (indicatorPointPosition) {
                    case INDICATOR_POINT_POSITION_LEFT:
                        // The bar's gravity places the dots because they are its only child in
                        // this style.
                        llIndicator.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        break;
                    case INDICATOR_POINT_POSITION_CENTER:
                        llIndicator.setGravity(Gravity.CENTER);
                        break;
                    case INDICATOR_POINT_POSITION_RIGHT:
                        llIndicator.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        break;
                }
                llIndicator.addView(llIndicatorPoint, pointLp);
                break;
        }

        // 指示器位置，上、下
        int indicatorPosition = ta.getInteger(R.styleable.FlyBanner_indicatorPosition,
                INDICATOR_POSITION_BOTTOM);
        RelativeLayout.LayoutParams indicatorLp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        switch (indicatorPosition) {
            case INDICATOR_POSITION_TOP:
                indicatorLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case INDICATOR_POSITION_BOTTOM:
                indicatorLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }

        // 指示器底部边距
        int margingBottom = ta.getDimensionPixelSize(R.styleable.FlyBanner_indicatorMarginBottom, 0);
        // Only a bottom margin is applied, even when the bar is aligned to the top.
        if (margingBottom != 0) {
            indicatorLp.setMargins(0, 0, 0, margingBottom);
        }

        addView(llIndicator, indicatorLp);
    }

    private TextView genIndicatorTitle(Context context, TypedArray ta) {
        TextView tvTitle = new TextView(context);

        tvTitle.setGravity(Gravity.CENTER_VERTICAL);

        int titleTextColor = ta.getColor(R.styleable.FlyBanner_indicatorTitleTextColor,
                DEFAULT_INDICATOR_TETLE_TEXT_COLOR);
        tvTitle.setTextColor(titleTextColor);

        // With the default of one line and end ellipsizing, a long title is cut with an ellipsis.
        int getMaxLine = ta.getInteger(R.styleable.FlyBanner_indicatorTitleTextMaxLine, DEFAULT_INDICATOR_TITLE_MAX_LINE);
        tvTitle.setMaxLines(getMaxLine);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);

        return tvTitle;
    }

    private LinearLayout genIndicatorPointContainer(Context context, TypedArray ta) {
        LinearLayout llIndicatorPoint = new LinearLayout(context);
        llIndicatorPoint.setOrientation(LinearLayout.HORIZONTAL);
        llIndicatorPoint.setGravity(Gravity.CENTER_VERTICAL);
        return llIndicatorPoint;
    }

    /**
     * 设置数据
     * <p/>
     * 支持本地资源、网络图片
     *
     * @param adapter
     */
    public void setup(BaseFlyBannerAdaper adapter) {
        this.adapter = adapter;

        // 就一张图不轮播
        isOneImg = adapter.getCount() == 1;

        // A single item hides the whole bar. Otherwise it is made visible again, which matters
        // when setup is called a second time.
        if (llIndicator != null) {
            llIndicator.setVisibility(isOneImg ? View.GONE : View.VISIBLE);
        }

        // Dots are rebuilt from the new adapter only when there is more than one item.
        if (!isOneImg) {
            setupPoints();
        }

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Starts on item 1 without animation. Together with onPageScrollStateChanged, index 0 and
        // the last index act as edge pages.
        viewPager.setCurrentItem(1, false);

        // A single item never starts the timer; dispatchTouchEvent also skips it through isOneImg.
        if (!isOneImg) {
            startAutoPlay();
        }
    }

    /**
     * 设置指示器点
     */
    private void setupPoints() {
        if (llIndicatorPoint != null) {
            // Clears the dots of any earlier adapter before adding one dot per getRealCount item.
            llIndicatorPoint.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dip, so dot spacing changes with screen density.
            lp.setMargins(5, 10, 5, 10);
            for (int i = 0, length = adapter.getRealCount(); i < length; i++) {
                ImageView point = new ImageView(getContext());
                point.setLayoutParams(lp);
                point.setImageResource(pointImageResId);
                llIndicatorPoint.addView(point);
            }
        }

        //设置当前标题的说明
        switchToPoint(0);
    }

    /**
     * 设置点滑动效果及title变化
     *
     * @param currentPoint
     */
    private void switchToPoint(int currentPoint) {

        // Neither dots nor title exist without the bar, so there is nothing to update.
        if (llIndicator == null) {
            return;
        }

        if (llIndicatorPoint != null) {
            for (int i = 0; i < llIndicatorPoint.getChildCount(); i++) {
                llIndicatorPoint.getChildAt(i).setEnabled(false);
            }
            // The current dot is marked only by being the single enabled child. currentPoint must
            // be below the child count, or getChildAt returns null.
            llIndicatorPoint.getChildAt(currentPoint).setEnabled(true);
        }

        if (tvTitle != null) {
            tvTitle.setText(adapter.getItemTitle(currentPoint));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pauses auto play while a finger is down and resumes it on release or cancel, so the
        // timer does not move the page mid-drag.
        if (autoPlayAble && !isOneImg) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopAutoPlay();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    startAutoPlay();
                    break;
            }
        }

        // The event is always passed on, so the pager still receives the swipe.
        return super.dispatchTouchEvent(ev);
    }

    public void startAutoPlay() {
        // When autoPlayAble is false, both start and stop do nothing.
        if (autoPlayAble && !isAutoPlaying) {
            isAutoPlaying = true;
            mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, autoPalyTime);
        }
    }

    public void stopAutoPlay() {
        if (autoPlayAble && isAutoPlaying) {
            isAutoPlaying = false;
            mAutoPlayHandler.removeMessages(WHAT_AUTO_PLAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only after setup has supplied an adapter with more than one item.
        if (adapter != null && !isOneImg) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending message, so the loop does not keep changing pages while the view is
        // off screen.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // The modulo keeps the value within the adapter's count. The result is mapped by
            // toRealPosition before it indexes dots, titles and the callback.
            currentPositon = position % adapter.getCount();
            int realP = adapter.toRealPosition(currentPositon);
            switchToPoint(realP);
            if (mOnPageSelectedListener != null) {
                mOnPageSelectedListener.onPageSelected(realP);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int index = viewPager.getCurrentItem();
                // Example: a pager count of 5 gives ttlSize 3. Coming to rest on index 0 jumps to
                // 3, and resting on index 4 jumps to 1, both without animation.
                int ttlSize = viewPager.getAdapter().getCount() - 2;
                if (index == 0) {
                    viewPager.setCurrentItem(ttlSize, false);
                } else if (index == ttlSize + 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        }
    };

    private OnPageSelectedListener mOnPageSelectedListener;

    /**
     * A null listener is allowed; onPageSelected checks for null before calling it.
     */
    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int poisiton);
    }
}
