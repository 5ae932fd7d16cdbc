// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in user's data of a platform.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	final HashMap<String, String> m_data = new HashMap<String, String>();

	public String getUserId() {
		return m_data.get("userID");
	}

	public String get(String key) {
		return m_data.get(key);
	}

	/** "m" / "f" */
	public String getUserGender() {
		return m_data.get("gender");
	}

	public String getUserIcon() {
		return m_data.get("icon");
	}
}
