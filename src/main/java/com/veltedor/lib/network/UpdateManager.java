/*
 * Compares the versionCode reported by the platform with this app's own. When the platform's is
 * higher, it posts an alert to the main thread and returns true. The network call blocks, so
 * checkUpdate belongs on a worker thread.
 */
package com.veltedor.lib.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltetix.btlinker.R;

import org.json.JSONObject;

/** 版本检查：向平台要最新版本号，比本机 versionCode 新时提示用户 */
public class UpdateManager {
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 有新版本时提示（提示框交给主线程弹出）并返回 true；可在工作线程里调用 */
	public boolean checkUpdate() {
		try {
			// When the platform cannot be reached Post returns "", JSONObject fails to parse it
			// and the method returns false.
			int iLatest = new JSONObject(XrzServer.Post("version")).getInt("versionCode");
			int iCurrent = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			if (iLatest > iCurrent) {
				// e.g. a latest code of 12 against an installed 10 shows the message formatted
				// with 12.
				final String sMessage = mContext.getString(R.string.new_version, iLatest);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
							return; // 检查期间界面已经关了，不再弹框
						new AlertDialog.Builder(mContext).setMessage(sMessage)
								.setPositiveButton(R.string.button_ok, null).show();
					}
				});
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
