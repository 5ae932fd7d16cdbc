/*
 * Turns a child handle into a slide-to-unlock control. A press that lands on the handle is
 * captured by this layout. Moves shift the handle with setTranslationX, kept between 0 and
 * maxOffset(). On release the layout either sends the unlock message to the Handler from
 * setLockHandler or animates the handle back to 0, so setLockHandler must be called before a slide
 * can complete.
 */
package com.veltedor.layout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.taltetix.btlinker.R;
import com.veltedor.btlinker.LockScreenActivity;

/**
 * 滑动解锁：按住把手（id 为 slider_handle 的子控件）往右拖，拖到最右端松手就给锁屏的 Handler
 * 发 MSG_LOCK_SUCESS；没拖到头松手，把手弹回原处。
 */
public class SliderRelativiLayout extends RelativeLayout {
	private Handler mLockHandler;
	private View mHandle;
	private int m_iDownX;
	private final Rect mHit = new Rect();

	public SliderRelativiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLockHandler(Handler handler) {
		mLockHandler = handler;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.slider_handle);
	}

	private boolean onHandle(MotionEvent ev) {
		mHandle.getHitRect(mHit);
		return mHit.contains((int) ev.getX(), (int) ev.getY());
	}

	/** 把手能往右移动的最大距离 */
	private int maxOffset() {
		// Measured from the handle's laid-out right edge, which translation does not change, so
		// the limit stays fixed while dragging; e.g. width 600, right padding 20 and handle right
		// 100 give 480.
		return getWidth() - getPaddingRight() - mHandle.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims the gesture only for a press over the handle, so the rest of that gesture comes
		// to this layout's onTouchEvent instead of the handle.
		return ev.getAction() == MotionEvent.ACTION_DOWN && onHandle(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a press elsewhere means this layout gets no further events of
			// that gesture.
			if (!onHandle(ev))
				return false;
			m_iDownX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Offset is relative to the press point and clamped: pressing at x=50 and moving to
			// x=600 with a limit of 480 gives 550, held at 480; moving left of the press gives 0.
			mHandle.setTranslationX(Math.max(0, Math.min(x - m_iDownX, maxOffset())));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real release at the full limit unlocks, and the handle then stays at the end;
			// a cancel always springs back.
			if (ev.getAction() == MotionEvent.ACTION_UP && mHandle.getTranslationX() >= maxOffset()) {
				mLockHandler.sendEmptyMessage(LockScreenActivity.MSG_LOCK_SUCESS);
			} else {
				mHandle.animate().translationX(0).setDuration(200);
			}
			break;
		}
		return true;
	}
}
