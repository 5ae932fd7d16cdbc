/*
 * Plain holder for one message's title, time and body text, all kept as received;
 * MessageListAdapter copies them into each row.
 */
package com.veltedor.btlinker;

/** 平台发给我的一条消息 */
public class MessageInfo {
	private String title;
	private String time;
	private String context;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
}
