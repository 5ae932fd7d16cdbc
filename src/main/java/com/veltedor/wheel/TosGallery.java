/*
 * Base for the wheel views: holds the selected position, which subclasses change through
 * m_iSelected, and reports to a single listener through endFling once the selection has come to
 * rest.
 */
package com.veltedor.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/** 滚轮的基类：当前选中项，以及选中项停下来时的回调 */
public abstract class TosGallery extends ViewGroup {

	public interface OnEndFlingListener {
		/** 选中项停下来时调用（拖动、甩动结束或 setSelection 之后） */
		String onEndFling(TosGallery v);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	protected int m_iSelected = 0;
	private OnEndFlingListener mOnEndFlingListener;

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getSelectedItemPosition() {
		return m_iSelected;
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	/**
	 * Subclasses call this after each settled change; the string the listener returns is ignored.
	 */
	protected void endFling() {
		if (mOnEndFlingListener != null)
			mOnEndFlingListener.onEndFling(this);
	}
}
