/*
 * Holds the views of one fans-list row so an adapter looks them up only once.
 */
package com.veltedor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/** 粉丝列表一行的控件 */
public class ViewFansHolder {
	public ImageView imgage;
	public TextView textName;
	public TextView textKm;
}
