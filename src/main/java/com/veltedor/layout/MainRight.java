/*
 * Keeps the login flag in a static for quick reads and writes it to preferences with commit, which
 * writes synchronously, so the value survives a restart.
 */
package com.veltedor.layout;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltedor.btlinker.MainApplication;

/** 登录状态：保存在 "BTUserInfo" 里，MainActivity 启动时读回 */
public class MainRight {
	public static boolean bLoginstate = false;

	public static void SaveLoginState(boolean bState) {
		bLoginstate = bState;
		SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(
				"BTUserInfo", Context.MODE_PRIVATE);
		sp.edit().putBoolean("loginState", bState).commit();
	}
}
