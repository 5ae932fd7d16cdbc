package com.veltedor.lib.network;

import android.app.AlertDialog;
import android.content.Context;

import com.taltetix.btlinker.R;

import org.json.JSONObject;

/** 版本检查：向平台要最新版本号，比本机 versionCode 新时提示用户 */
public class UpdateManager {
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 有新版本时提示并返回 true */
	public boolean checkUpdate() {
		try {
			int iLatest = new JSONObject(XrzServer.Post("version")).getInt("versionCode");
			int iCurrent = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			if (iLatest > iCurrent) {
				new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.new_version, iLatest))
						.setPositiveButton(R.string.button_ok, null).show();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
