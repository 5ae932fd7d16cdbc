// Stand-in for Baidu Map SDK's com.baidu.mapapi.BMapManager. Its key check is a licence check that stays
// in force: this stand-in has no key and always refuses it (non-zero permission error to the listener).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	// 授权 Key 验证未通过
	private static final int PERMISSION_REFUSED = 300;

	public BMapManager(Context context) {
	}

	/** 引擎已起，Key 验证总是被拒绝 */
	public boolean init(MKGeneralListener listener) {
		listener.onGetPermissionState(PERMISSION_REFUSED);
		return true;
	}
}
