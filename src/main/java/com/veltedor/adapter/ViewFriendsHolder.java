/*
 * Holds a friends-list row's views so an adapter can reuse them without repeated lookups.
 */
package com.veltedor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/** 好友列表一行的控件，viewBtn 是该行的删除按钮 */
public class ViewFriendsHolder {
	public ImageView imgage;
	public TextView textName;
	public TextView textKm;
	public TextView viewBtn;
}
