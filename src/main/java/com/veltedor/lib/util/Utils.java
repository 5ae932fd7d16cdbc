/*
 * Converts a dp length to this device's pixels with TypedValue.applyDimension and the current
 * display metrics.
 */
package com.veltedor.lib.util;

import android.content.Context;
import android.util.TypedValue;

public class Utils {
	/** 滚轮行高：把 dp 值换算成本机的像素数 */
	public static float dpToPixel(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
