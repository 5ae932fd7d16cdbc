// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (one sign-in and sharing service), called members only.
// It reaches no service: sign-in (showUser) answers onCancel unless a test gave the platform a user with
// signIn(); share() keeps the params it was handed (getShared) and posts nothing anywhere.
// Answers come on the main thread after the caller returns, as the service's answers come later.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	// 测试专用：各平台登录页上会登录的用户（名字 -> 用户资料）
	private static final HashMap<String, HashMap<String, String>> m_testUsers = new HashMap<String, HashMap<String, String>>();
	// 测试专用：各平台最后一次交给 share() 的参数
	private static final HashMap<String, ShareParams> m_shared = new HashMap<String, ShareParams>();

	protected Context m_context;
	private PlatformDb m_db = new PlatformDb();
	private PlatformActionListener m_listener;

	public Platform(Context context) {
		m_context = context;
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return m_db;
	}

	/** 已有登录的帐户 */
	public boolean isValid() {
		return m_db.getUserId() != null;
	}

	public void removeAccount() {
		m_db.m_data.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		m_listener = listener;
	}

	/** 登录并取用户资料：没有测试用户时等同于用户取消 */
	public void showUser(String account) {
		// The account argument is ignored here, while in ShareSDK a non-null account asks for that
		// user's profile and null asks for the signed-in user's.
		final HashMap<String, String> user = m_testUsers.get(getName());
		post(new Runnable() {
			public void run() {
				if (m_listener == null) {
					return;
				}
				if (user == null) {
					m_listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				m_db.m_data.putAll(user);
				m_listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(user));
			}
		});
	}

	/** 分享：只记下参数，不发往任何地方 */
	public void share(ShareParams sp) {
		m_shared.put(getName(), sp);
		post(new Runnable() {
			public void run() {
				if (m_listener != null) {
					m_listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** TEST ONLY (no ShareSDK member): the user who signs in at platform 'name' from now on; null userId = nobody. */
	public static void signIn(String name, String userId, String nickname, String gender, String icon) {
		if (userId == null) {
			m_testUsers.remove(name);
			return;
		}
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("userID", userId);
		user.put("nickname", nickname);
		user.put("gender", gender);
		user.put("icon", icon);
		m_testUsers.put(name, user);
	}

	/** TEST ONLY (no ShareSDK member): the last params handed to share() of platform 'name', or null. */
	public static ShareParams getShared(String name) {
		return m_shared.get(name);
	}

	public static class ShareParams {
		public String text;
		public String imagePath;
		public String title;
		public String titleUrl;
		public String site;
		public String siteUrl;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
