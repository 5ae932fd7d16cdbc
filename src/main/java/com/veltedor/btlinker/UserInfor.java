/*
 * Keeps the signed-in user's profile and app settings in static fields that any class can read,
 * and copies them to and from a private SharedPreferences file. A UserInfor instance must be
 * constructed before Save or Read is called, because both use the context it stores. Save writes
 * every field, and Read restores them, using defaults when a key is absent.
 */
package com.veltedor.btlinker;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltetix.btlinker.R;

public class UserInfor {
	public static String sLoginName = "";
	public static String sLoginPassword;
	/**
	 * This is set only by the constructor, and Save and Read use it to open the preferences and,
	 * in Read, the string resources.
	 */
	static Context m_context;
	public static String sNickname = "";
	public static String sSex = "men";
	public static String sBirthday = "";
	public static String sImageFilePath;
	public static String sHeight = "";
	public static String sWeight = "";
	public static String sStepLen = "500";
	public static String sTelephone;
	public static String sEmail = "";
	public static String sDeviceName = "BTL00501";
	public static String sAddress = "";
	public static String sKilometer = "0";
	public static String sTargetCaloris = "";
	public static boolean sRadarOpen = true;
	public static String sRadarNear_Far = "Far";
	public static String sRankTop = "0";
	/**
	 * The field starts true, but Read uses false when the key has never been saved.
	 */
	public static boolean bRememberPassword = true;
	public static String sMacAddress = "20:CE:39:87:72:31";
	public static String sDefaultMacAddress = "20:CE:39:87:72:31";
	public static String sRegistDate = "";
	public static String sKeySettingDate = "";

	public static final String SPLIT_FLAG = "#";

	public static String m_sSettingWay = "";
	public static boolean bKeyButtonState = true;
	public static String sSportWay;

	public UserInfor(Context context) {
		m_context = context;
	}

	/**
	 * commit writes the values to disk before returning, and some keys differ from the field
	 * names, such as sTargetCaloris saved as "target".
	 */
	public static void Save() {
		SharedPreferences sp = m_context.getSharedPreferences(
				"BTLinkerUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loginName", sLoginName);
		editor.putString("loginPassword", sLoginPassword);
		editor.putString("nickname", sNickname);
		editor.putString("sex", sSex);
		editor.putString("birthday", sBirthday);
		editor.putString("height", sHeight);
		editor.putString("weight", sWeight);

		editor.putString("telephone", sTelephone);
		editor.putString("email", sEmail);
		editor.putString("deviceName", sDeviceName);
		editor.putString("address", sAddress);
		editor.putString("kilometer", sKilometer);
		editor.putString("target", sTargetCaloris);
		editor.putString("stepLen", sStepLen);
		editor.putBoolean("radarOpen", sRadarOpen);
		editor.putString("sradarNear_Far", sRadarNear_Far);
		editor.putString("rankTop", sRankTop);
		editor.putBoolean("rememberPassword", bRememberPassword);
		editor.putString("macAddress", sMacAddress);
		editor.putString("registDate", sRegistDate);
		editor.putString("sportWay", sSportWay);
		editor.putString("keySettingDate", sKeySettingDate);
		editor.putString("sSettingWay", m_sSettingWay);
		editor.putBoolean("keyButtonState", bKeyButtonState);
		editor.putString("baiduuserimage", sBaiduUserImage);
		editor.putString("imagefilePath", sImageFilePath);
		editor.commit();
	}

	public static String sBaiduUserImage = "";

	public static void Read() {
		SharedPreferences sp = m_context.getSharedPreferences(
				"BTLinkerUserInfo", Context.MODE_PRIVATE);
		sLoginName = sp.getString("loginName", "");
		sLoginPassword = sp.getString("loginPassword", "");
		sNickname = sp.getString("nickname", "");
		sSex = sp.getString("sex", "men");
		sBirthday = sp.getString("birthday", "");
		// When the key is absent, height and weight become "0", not the empty string the fields
		// start with.
		sHeight = sp.getString("height", "0");
		sWeight = sp.getString("weight", "0");
		sTelephone = sp.getString("telephone", "");
		sAddress = sp.getString("address", "");
		sEmail = sp.getString("email", "");
		sDeviceName = sp.getString("deviceName", "BTL00501");
		sKilometer = sp.getString("kilometer", "0");
		// Of all the keys, only kilometer turns a saved empty string back to "0", because
		// getString's default applies only when the key is absent.
		if (sKilometer.length() == 0)
			sKilometer = "0";
		sTargetCaloris = sp.getString("target", "0");
		sRadarOpen = sp.getBoolean("radarOpen", true);
		sRadarNear_Far = sp.getString("sradarNear_Far", "Far");
		bRememberPassword = sp.getBoolean("rememberPassword", false);
		sStepLen = sp.getString("stepLen", "500");
		// From here on, an absent MAC key takes sDefaultMacAddress, and the sport way, key setting
		// and setting way fall back to string resources, so their first-run values follow the
		// context's locale.
		sRankTop = sp.getString("rankTop", "0");
		// 设备MAC地址
		sMacAddress = sp.getString("macAddress", sDefaultMacAddress);

		// 创建时间
		sRegistDate = sp.getString("registDate", "");

		// 运动方式
		sSportWay = sp.getString(
				"sportWay",
				m_context.getResources()
						.getString(R.string.Walking));

		// 设置快捷键
		sKeySettingDate = sp.getString(
				"keySettingDate",
				m_context.getResources()
						.getString(R.string.Off));

		// 设置的方式（震动、响铃。。。）
		m_sSettingWay = sp
				.getString("sSettingWay", m_context.getResources()
						.getString(R.string.bt_shake_and_voice));

		// The field starts true, but Read gives false when nothing was saved.
		bKeyButtonState = sp.getBoolean("keyButtonState", false);

		sBaiduUserImage = sp.getString("baiduuserimage", "");
		sImageFilePath = sp.getString("imagefilePath", "");
	}
}
