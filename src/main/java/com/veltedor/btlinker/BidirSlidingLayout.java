/*
 * A plain RelativeLayout with only the two-argument constructor, which is the one used when the
 * view is inflated from layout XML.
 */
package com.veltedor.btlinker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** 主界面左右滑动菜单的容器（UserInfoActivity 只声明了这个类型） */
public class BidirSlidingLayout extends RelativeLayout {
	public BidirSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
