/*
 * Draws a grey ring and a blue arc from the top, clockwise, covering m_iProgress out of MAX, plus
 * three centred lines of calories, steps and distance from string resources. All sizes come from
 * the smaller side of the view. setProgress updates all four values and requests a redraw from any
 * thread. The single-value setters only store their value, which shows on the next redraw.
 */
package com.veltedor.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taltetix.btlinker.R;

/** 运动页的圆环：按卡路里完成率画圆弧，中间写卡路里、步数和距离 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int m_iProgress = 0;
	private String m_sCalories = "0";
	private String m_sSteps = "0";
	private String m_sKm = "0";

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 可在工作线程里调用 */
	public void setProgress(int progress, String calories, String steps, String km) {
		m_iProgress = progress;
		m_sCalories = calories;
		m_sSteps = steps;
		m_sKm = km;
		postInvalidate();
	}

	public void setStep(String steps) {
		m_sSteps = steps;
	}

	public void setKilometer(String km) {
		m_sKm = km;
	}

	public void setCalories(String calories) {
		m_sCalories = calories;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// Ring thickness is 1/14 of the side and the radius leaves one thickness of margin; size
		// 280 gives ring 20 and radius 120.
		float ring = size / 14;
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - ring;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ring);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(0xFF36C2F2);
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		// A start angle of -90 is the top; progress 45 sweeps 162°, and values above MAX are
		// capped at a full circle.
		canvas.drawArc(mOval, -90, 360f * Math.min(m_iProgress, MAX) / MAX, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFF333333);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(size / 7);
		// Baselines: calories at the centre, steps size/7 below it and km size/4 below it, the
		// last two in half-size text.
		canvas.drawText(getResources().getString(R.string.ring_calories, m_sCalories), cx, cy, mPaint);
		mPaint.setTextSize(size / 14);
		canvas.drawText(getResources().getString(R.string.ring_steps, m_sSteps), cx, cy + size / 7, mPaint);
		canvas.drawText(getResources().getString(R.string.ring_km, m_sKm), cx, cy + size / 4, mPaint);
	}
}
