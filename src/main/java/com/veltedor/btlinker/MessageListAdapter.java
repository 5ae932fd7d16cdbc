/*
 * Adapts a caller-owned list of MessageInfo to rows inflated from message_item, filling the title,
 * time and text views by ID each time a row is shown. The list is used directly rather than
 * copied, so the caller must call notifyDataSetChanged after changing it.
 */
package com.veltedor.btlinker;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetix.btlinker.R;

import java.util.List;

/** 消息列表：每行显示标题、时间和内容 */
public class MessageListAdapter extends BaseAdapter {
	List<MessageInfo> list;
	Handler handler;
	Context context;

	public MessageListAdapter(List<MessageInfo> list, Handler handler, Context context) {
		this.list = list;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position serves as the ID, so IDs shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every field is rewritten below, so no text from
		// the previous message remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
		}
		MessageInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.message_title)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.message_time)).setText(info.getTime());
		((TextView) convertView.findViewById(R.id.message_text)).setText(info.getContext());
		return convertView;
	}
}
