/*
 * Thin synchronous wrappers that POST form fields to the user server, one path per function, and
 * return the raw JSON answer text. They block the calling thread, so they must not run on the main
 * thread. A connection failure yields "" instead of an exception, and callers must treat "" as no
 * answer.
 */
package com.veltedor.lib.network;

import android.content.Context;

import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;

import java.io.IOException;

/**
 * 用户服务器接口：参数以表单 POST 到平台 /btlinker/功能名，返回平台的 JSON 文字
 * （"result": success, fail, noExist, existAlready, exist），平台连不上时返回 ""。
 * 密码以 MD5 发送。
 */
public class XrzServer {
	static final String URL = "https://www.server.example/btlinker/";

	/**
	 * Keys and values alternate as in WebMananger.Post; any IOException, including an error HTTP
	 * status, gives "".
	 */
	static String Post(String sFunction, String... sKeyValues) {
		try {
			return WebMananger.Post(URL + sFunction, sKeyValues);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 加好友（登录名或昵称） */
	public static String FriendAddServer(String sLoginName, String sFriend) {
		return Post("friendadd", "loginname", sLoginName, "friend", sFriend);
	}

	/** 提交好友列表 "id#id#" */
	public static String FriendCommitServer(String sLoginName, String sFriends) {
		// Each id is followed by #, e.g. "12#34#" for two friends.
		return Post("friendcommit", "loginname", sLoginName, "friends", sFriends);
	}

	/** 提交手环固件版本和电量 */
	public static String commitDeviceInforServer(String sFWVersion, String sBatLevel) {
		// Takes the login name from UserInfor rather than from a parameter.
		return Post("deviceinfor", "loginname", UserInfor.sLoginName, "fwversion", sFWVersion, "battery", sBatLevel);
	}

	/** 登录，成功时返回用户资料 */
	public static String loginServer(String sLoginName, String sPassword, String sNickname, String sBirthday,
			String sSex, String sHeight, String sWeight, String sEmail, String sTelephone, String sAddress) {
		// Only the lowercase MD5 hex of the password is sent, so the server has to compare hashes.
		return Post("login", "loginname", sLoginName, "password", ToolHelp.makeMD5(sPassword), "nickname", sNickname,
				"birthday", sBirthday, "sex", sSex, "height", sHeight, "weight", sWeight, "email", sEmail,
				"telephone", sTelephone, "address", sAddress);
	}

	/** 注册，登录名已有时 result 为 exist */
	public static String Regist(Context context, String sLoginName, String sPassword) {
		return Post("regist", "loginname", sLoginName, "password", ToolHelp.makeMD5(sPassword));
	}

	/** 提交用户资料 */
	public static String commitServer(String sLoginName, String sPassword, String sNickname, String sBirthday,
			String sSex, String sHeight, String sWeight, String sEmail, String sTelephone, String sAddress,
			String sKilometer, String sStepLen, String sTargetCaloris, String sUserImage) {
		// Every field is sent, and a null one goes out as an empty value, so this replaces the
		// whole profile form.
		return Post("commit", "loginname", sLoginName, "password", ToolHelp.makeMD5(sPassword), "nickname", sNickname,
				"birthday", sBirthday, "sex", sSex, "height", sHeight, "weight", sWeight, "email", sEmail,
				"telephone", sTelephone, "address", sAddress, "kilometer", sKilometer, "steplength", sStepLen,
				"targetcaloris", sTargetCaloris, "userimage", sUserImage);
	}

	/** 找回密码 */
	public static String ForgetPasswordServer(String sLoginName, String sEmail) {
		return Post("forgetpassword", "loginname", sLoginName, "email", sEmail);
	}
}
