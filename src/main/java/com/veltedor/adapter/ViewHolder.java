/*
 * Holds a ranking-list row's views so adapters reuse them across recycled rows.
 */
package com.veltedor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/** 排行榜一行的控件 */
public class ViewHolder {
	public ImageView imgage;
	public TextView textName;
	public TextView textTop;
	public TextView textKm;
}
