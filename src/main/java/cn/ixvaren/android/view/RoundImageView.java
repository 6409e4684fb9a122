/*
 * Clips whatever ImageView would draw to a circle or rounded rectangle. It draws the shape into an
 * offscreen layer, then composites the normal image rendering onto it.
 */
package cn.ixvaren.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ixvaren.R;

/**
 * 圆形或圆角的ImageView
 * <p/>
 * rd_circle为true时画成圆形（内容区中最大的圆），否则按rd_radius画圆角；两个属性都没有时画成圆形。
 * 适用于任何Drawable（本地资源、图片加载库设置的图片）。
 */
public class RoundImageView extends ImageView {

	private boolean circle;
	private float radius;

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint imagePaint = new Paint();
	private final RectF contentRect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.roundImageViewStyle);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);
		radius = a.getDimension(R.styleable.RoundImageView_rd_radius, 0);
		// circle defaults to true only when rd_radius is absent, so setting just a radius gives
		// rounded corners; radius is 0 when unset, which gives square corners.
		circle = a.getBoolean(R.styleable.RoundImageView_rd_circle,
				!a.hasValue(R.styleable.RoundImageView_rd_radius));
		a.recycle();
		// The image layer is composited onto the drawn shape with SRC_IN, so the image is kept only
		// inside the shape, with anti-aliased edges.
		imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// There is nothing to clip here: with no drawable or no size, ImageView draws as usual.
		if (getDrawable() == null || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		// The shape follows the padded content area. For example, a 100x80 view with 10 px padding
		// on each side gives an 80x60 rect, and the circle then has radius 30 at its centre.
		contentRect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(),
				height - getPaddingBottom());
		// The outer layer receives the mask. The inner layer is composited with SRC_IN when
		// restored, so its pixels survive only where the mask is opaque; the inner layer must be
		// restored before the outer one.
		int layer = canvas.saveLayer(0, 0, width, height, null);
		if (circle) {
			float r = Math.min(contentRect.width(), contentRect.height()) / 2f;
			canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), r, maskPaint);
		} else {
			canvas.drawRoundRect(contentRect, radius, radius, maskPaint);
		}
		int imageLayer = canvas.saveLayer(0, 0, width, height, imagePaint);
		super.onDraw(canvas);
		canvas.restoreToCount(imageLayer);
		canvas.restoreToCount(layer);
	}
}
