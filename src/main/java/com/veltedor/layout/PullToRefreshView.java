/*
 * Intercepts a vertical drag only once it passes the touch slop and no child can scroll further
 * that way, then scrolls itself by half the drag. A release with an offset of at least 60 dp locks
 * the content at that offset, sets the refreshing flag and calls the matching listener. Smaller
 * releases and cancels spring back to zero. While refreshing, drags are ignored until a complete
 * method clears the flag and the scroll.
 */
package com.veltedor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载的容器：子控件（列表或滚动视图）已在顶部时往下拉，松手时拉够距离就回调
 * onHeaderRefresh；已在底部时往上拉则回调 onFooterRefresh。刷新期间内容停在拉开的位置，
 * 直到 onHeaderRefreshComplete / onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	/**
	 * The pull's sign doubles as a multiplier: a down pull scrolls to negative Y, exposing space
	 * above the content.
	 */
	private static final int PULL_UP = -1;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private int m_iDownY;
	private int m_iPull = PULL_NONE;
	private boolean m_bRefreshing = false;
	private final int m_iTouchSlop;
	private final int m_iRefreshHeight; // 拉开这么多像素才刷新

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		m_iTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 120 px at density 2.0.
		m_iRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		m_bRefreshing = false;
		scrollTo(0, 0);
	}

	public void onFooterRefreshComplete() {
		// Both kinds of refresh end the same way: the flag is cleared and the scroll returns to 0.
		onHeaderRefreshComplete();
	}

	/** 子控件还能往 direction（-1 上，1 下）滚动时不拉 */
	private boolean canChildScroll(int direction) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).canScrollVertically(direction))
				return true;
		}
		return false;
	}

	private int pullOf(int dy) {
		// A down drag counts only when the children are at their top, and an up drag only when
		// they are at their bottom.
		if (dy > m_iTouchSlop && !canChildScroll(-1))
			return PULL_DOWN;
		if (dy < -m_iTouchSlop && !canChildScroll(1))
			return PULL_UP;
		return PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			m_iDownY = (int) ev.getY();
			m_iPull = PULL_NONE;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !m_bRefreshing) {
			m_iPull = pullOf((int) ev.getY() - m_iDownY);
		}
		// Returning true once a pull is recognised takes the gesture from the child, so
		// onTouchEvent receives the rest of it.
		return m_iPull != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int dy = (int) ev.getY() - m_iDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_iDownY = (int) ev.getY();
			m_iPull = PULL_NONE;
			break;
		// For example, a 200 px down drag scrolls to -100; dragging back past the start clamps to
		// 0 instead of pulling the other way.
		case MotionEvent.ACTION_MOVE:
			if (m_bRefreshing)
				break;
			// A pull already found in onInterceptTouchEvent is kept; otherwise it is judged here,
			// for touches that reach this view directly.
			if (m_iPull == PULL_NONE)
				m_iPull = pullOf(dy);
			// 拉动距离减半，内容跟着移动；只在拉的方向上移动
			if (m_iPull != PULL_NONE)
				scrollTo(0, -Math.max(0, dy * m_iPull) * m_iPull / 2);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_bRefreshing)
				break;
			// Only a release, not a cancel, can trigger a refresh; because movement is halved, the
			// finger must travel about 120 dp.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= m_iRefreshHeight) {
				m_bRefreshing = true;
				// Holds the content exactly at the threshold distance while the refresh runs.
				scrollTo(0, -m_iPull * m_iRefreshHeight);
				if (m_iPull == PULL_DOWN && mOnHeaderRefreshListener != null)
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				else if (m_iPull == PULL_UP && mOnFooterRefreshListener != null)
					mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
			}
			// Cleared so the next gesture's direction is judged afresh.
			m_iPull = PULL_NONE;
			break;
		}
		// Always consumes the event so the rest of the gesture stays with this view.
		return true;
	}
}
