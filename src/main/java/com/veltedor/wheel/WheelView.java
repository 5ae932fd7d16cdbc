/*
 * Lays out five adapter rows centered on the selected position and moves that position as the
 * finger drags. drag turns pixel movement into an offset and possibly a new selection, fillItems
 * rebinds the five slots, and onLayout places them shifted by the offset. On release, setSelection
 * snaps to the row that is nearest, clears the offset and fires endFling. m_iSelected, m_iOffset
 * and m_iItemHeight are shared by all of these steps, and the row height comes from measuring the
 * first child.
 */
package com.veltedor.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 竖直滚轮：显示选中项和上下各两项（由适配器生成），上下拖动或甩动改变选中项，
 * 松手后停在最近的一项并回调 onEndFling。setScrollCycle(true) 时最后一项之后接第一项。
 */
public class WheelView extends TosGallery {
	private static final int VISIBLE_ITEMS = 5;
	private static final int CENTER = VISIBLE_ITEMS / 2;

	private BaseAdapter mAdapter;
	private boolean m_bScrollCycle = false;
	private final View[] mItems = new View[VISIBLE_ITEMS];
	/**
	 * Starts at 1 and never drops below it, so the divisions in drag and onTouchEvent never divide
	 * by zero.
	 */
	private int m_iItemHeight = 1;
	private int m_iOffset = 0; // 拖动中内容的竖直偏移，不超过半行
	private int m_iLastY;
	private VelocityTracker mTracker;
	private final Paint mLinePaint = new Paint();

	/**
	 * Any change to the adapter's data rebinds the visible rows at the current selection.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xFF36C2F2);
		setWillNotDraw(false);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		// A new adapter starts at its first row; unlike setSelection, this does not call endFling.
		m_iSelected = 0;
		fillItems();
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setScrollCycle(boolean cycle) {
		m_bScrollCycle = cycle;
		fillItems();
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** 循环时回绕，否则限制在第一项和最后一项之间 */
	private int normalize(int position) {
		int count = getCount();
		// Example with 12 items: -1 gives (-1 % 12 + 12) % 12 = 11, and 12 gives 0. Every caller
		// has at least one item when cycling is on.
		if (m_bScrollCycle)
			return (position % count + count) % count;
		return Math.max(0, Math.min(position, count - 1));
	}

	/** 选中 position 项并回调 onEndFling */
	public void setSelection(int position) {
		if (getCount() == 0)
			return;
		m_iSelected = normalize(position);
		m_iOffset = 0;
		fillItems();
		endFling();
	}

	/** 按选中项重新取出可见的各行，复用原来的行控件 */
	private void fillItems() {
		removeAllViewsInLayout();
		int count = getCount();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			int position = m_iSelected + i - CENTER;
			if (m_bScrollCycle && count > 0)
				position = normalize(position);
			// Without cycling, slots past either end stay empty; their old views remain in mItems
			// but are no longer children, which onLayout checks.
			if (position < 0 || position >= count)
				continue;
			mItems[i] = mAdapter.getView(position, mItems[i], this);
			ViewGroup.LayoutParams lp = mItems[i].getLayoutParams();
			if (lp == null)
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addViewInLayout(mItems[i], -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (getChildCount() > 0)
			m_iItemHeight = Math.max(1, getChildAt(0).getMeasuredHeight());
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(m_iItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Sets the top so the selected row is centered, then adds the drag offset. Example: height
		// 500 and row height 100 give 200 - 200 = 0, so the slots start at 0, 100, ..., 400, and
		// slot 2 fills 200 to 300.
		int top = (b - t - m_iItemHeight) / 2 - CENTER * m_iItemHeight + m_iOffset;
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			View item = mItems[i];
			if (item != null && item.getParent() == this)
				item.layout(0, top + i * m_iItemHeight, r - l, top + (i + 1) * m_iItemHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 选中行上下两条线
		float top = (getHeight() - m_iItemHeight) / 2f;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + m_iItemHeight, getWidth(), top + m_iItemHeight, mLinePaint);
	}

	/** 拖动 dy 像素：每越过半行换一次选中项，不循环时停在两端 */
	private void drag(int dy) {
		m_iOffset += dy;
		// Example with row height 100: offset 0 and dy 120 make 120, which is over 50, so the
		// previous row is selected and the offset becomes 20. At an end without cycling, the
		// offset is held at half a row, 50 or -50.
		while (Math.abs(m_iOffset) > m_iItemHeight / 2) {
			int step = m_iOffset > 0 ? -1 : 1;
			int next = m_iSelected + step;
			if (!m_bScrollCycle && (next < 0 || next >= getCount())) {
				m_iOffset = -step * m_iItemHeight / 2;
				break;
			}
			m_iSelected = normalize(next);
			m_iOffset += step * m_iItemHeight;
		}
		fillItems();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0)
			return false;
		if (mTracker == null)
			mTracker = VelocityTracker.obtain();
		mTracker.addMovement(ev);
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_iLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			drag(y - m_iLastY);
			m_iLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 甩动：按松手时的速度再滚 0.2 秒的距离
			mTracker.computeCurrentVelocity(1000);
			// Velocity is in pixels per second: 1500 px/s with rows of 100 gives round(300 / 100)
			// = 3, so a downward fling moves the selection back by 3 rows, clamped or wrapped by
			// setSelection.
			int steps = Math.round(mTracker.getYVelocity() * 0.2f / m_iItemHeight);
			mTracker.recycle();
			mTracker = null;
			setSelection(m_iSelected - steps);
			break;
		}
		return true;
	}
}
