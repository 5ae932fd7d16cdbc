// Stand-in for Baidu Map SDK's com.baidu.mapapi.MKGeneralListener (network and key-check answers).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
