// Stand-in for Baidu Location SDK's com.baidu.location.LocationClientOption; no client reads the options.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setProdName(String name) {
	}

	public void setAddrType(String type) {
	}

	public void setPriority(int priority) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}
}
