// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (sign-in and sharing service), called members only.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Context m_context;

	public static void initSDK(Context context) {
		m_context = context.getApplicationContext();
	}

	/**
	 * Does nothing in this stub, whereas ShareSDK's stopSDK releases the SDK's resources.
	 */
	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return getPlatform(m_context, name);
	}

	/** 按名字取平台，未知名字返回 null */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo(context);
		} else if (Facebook.NAME.equals(name)) {
			return new Facebook(context);
		} else if (Twitter.NAME.equals(name)) {
			return new Twitter(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		return null;
	}
}
