/*
 * All fields are Strings taken as received, distance included, and unset ones remain null.
 * FriendsFansListView fills only name, loginName (taken from userId) and km.
 */
package com.veltedor.btlinker;

/** 排行榜、好友、粉丝列表中的一个人 */
public class PeopleIcon {
	private String name;
	private String km;
	private String iconPath;
	private String loginName;
	private String registDate;
	private String sTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getRegistDate() {
		return registDate;
	}

	public void setRegistDate(String registDate) {
		this.registDate = registDate;
	}

	public String getsTime() {
		return sTime;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}
}
