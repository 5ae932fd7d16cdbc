/*
 * Holds the process-wide platform objects, login values and latest platform result strings, and
 * hashes text for the platform.
 */
package com.veltedor.lib;

import java.security.MessageDigest;

/** 各界面共用的平台通讯对象和结果 */
public class ToolHelp {
	public static IPlatFormCallBack mCallBack = null;
	public static WebMananger mManager = null;
	public static String userID = "";
	public static String authKey = "";
	// FunctionCallBack 在工作线程里写入，界面在回答到达后（Handler 消息）读取，粉丝界面等待后读取
	public static volatile String m_sResultMessage = "";
	public static volatile String m_Ranking = "";

	/** 文字的 MD5（32 位小写十六进制） */
	public static String makeMD5(String sText) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sText.getBytes("UTF-8"));
			for (byte b : digest) {
				// b & 0xff keeps negative bytes at two digits, e.g. (byte) 0xA3 gives "a3"; on any
				// exception the text built so far is returned.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
