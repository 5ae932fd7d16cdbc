/*
 * Draws a grey rounded tube with a bulb at the bottom, then a thinner red column and a smaller red
 * bulb whose top rises with m_iProgress out of MAX. Every size is derived from the view's width
 * and height, so the drawing scales with the layout.
 */
package com.veltedor.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 温度计：玻璃管加底部水银球，水银柱按进度从下往上涨 */
public class DegreePressBar extends View {
	private static final int MAX = 100;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTube = new RectF();
	private int m_iProgress = 0;

	public DegreePressBar(Context context) {
		this(context, null);
	}

	public DegreePressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 可在工作线程里调用 */
	public void setProgress(int progress) {
		m_iProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// The bulb radius is half the width or a sixth of the height, whichever is smaller, so the
		// bulb fits both ways.
		float bulb = Math.min(w / 2, h / 6); // 水银球半径
		float half = bulb / 2; // 管子半宽
		float cx = w / 2, cy = h - bulb;
		mPaint.setColor(0xFFDDDDDD);
		mTube.set(cx - half, 0, cx + half, cy);
		canvas.drawRoundRect(mTube, half, half, mPaint);
		canvas.drawCircle(cx, cy, bulb, mPaint);

		mPaint.setColor(0xFFE53935);
		float inner = half * 0.6f;
		// The column top moves from half at full progress down to the bulb centre at zero. For
		// example, cy = 500, half = 25 and progress 40 put it at 25 + 475 × 60 / 100 = 310.
		// Progress above MAX is capped.
		mTube.set(cx - inner, half + (cy - half) * (MAX - Math.min(m_iProgress, MAX)) / MAX, cx + inner, cy);
		canvas.drawRect(mTube, mPaint);
		canvas.drawCircle(cx, cy, bulb * 0.8f, mPaint);
	}
}
