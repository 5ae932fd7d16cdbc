// Stand-in for Baidu Location SDK's com.baidu.location.BDLocation (a fix); the stand-in client gives none.
package com.baidu.location;

public class BDLocation {
	public String getCity() {
		// Always null, as is getDistrict; the SDK gives the fix's city name when address lookup is
		// on.
		return null;
	}

	public String getDistrict() {
		return null;
	}
}
