/*
 * Reaches sign-in and sharing screens the way a user would, through a home-list row opened by
 * open, with saved credentials written straight into preferences by savedLogin. Mail is checked
 * against a local GreenMail SMTPS server, and social sign-in and sharing against the Platform
 * class's signIn and getShared. Results that arrive from background work are awaited with
 * waitForToast, which keeps the main looper running while it polls.
 */
package com.veltedor.btlinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.taltetix.btlinker.R;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.stubs.PlatformServer;

import java.io.File;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 找回密码邮件、第三方登录、分享截图、地图 Key 检查 */
@RunWith(RobolectricTestRunner.class)
public class SignInShareMailTest {

	@Test
	public void startShowsRefusedMapKey() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// In this test environment the map key check fails at application start, which leaves
		// m_bKeyRight false and shows a toast about the key.
		assertFalse(app.m_bKeyRight);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("授权Key"));
	}

	@Test
	public void forgotPasswordMailsSavedPasswordToLoginAddress() throws Exception {
		// smtp.163.com:465 (SMTP over TLS) is this machine (stubs/hosts); the sender account is LoginActivity.SendEmail's
		GreenMail smtp = new GreenMail(ServerSetup.SMTPS);
		smtp.setUser("sender@mail.example", "sender@mail.example", "YOUR_MAIL_PASSWORD");
		smtp.start();
		try {
			savedLogin("walker@mail.example", "Run4Fun");
			LoginActivity login = open(LoginActivity.class);
			login.findViewById(R.id.login_forgot_password).performClick();
			// Waits up to five seconds for one message, since the click can return before the mail
			// arrives.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("walker@mail.example", mail.getAllRecipients()[0].toString());
			assertEquals("sender@mail.example", mail.getFrom()[0].toString());
			assertEquals("Your password is Run4Fun", GreenMailUtil.getBody(mail).trim());
			waitForToast(login.getString(R.string.Password_sent));

			// a login name that is no mail address is refused, nothing is sent
			savedLogin("walker", "Run4Fun");
			login = open(LoginActivity.class);
			login.findViewById(R.id.login_forgot_password).performClick();
			assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
			assertEquals(1, smtp.getReceivedMessages().length);
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void forgotPasswordTellsWhenMailCannotBeSent() throws Exception {
		// no SMTP server is listening
		savedLogin("walker@mail.example", "Run4Fun");
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_forgot_password).performClick();
		// waitForToast polls for about ten seconds, which leaves time for the connection attempt
		// to fail and for its toast to be posted.
		waitForToast(login.getString(R.string.URL_validation_fails));
		assertFalse(ShadowToast.showedToast(login.getString(R.string.Download_Success)));
	}

	@Test
	public void socialSignInFillsUserInfor() throws Exception {
		PlatformServer.start();
		PlatformServer.reset();
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.lay_otherlogin).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView logos = (GridView) popup.getContentView().findViewById(R.id.login_gridView);

		// nobody signs in at Twitter: cancelled
		logos.performItemClick(null, 3, 3);
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());

		// Makes a user with an id, nickname, sex code and picture URL signed in on that platform;
		// the finally block clears it so later tests find nobody signed in.
		Platform.signIn("SinaWeibo", "1001", "Walker", "f", "http://img.example/1001.png");
		try {
			logos.performItemClick(null, 0, 0);
			ShadowLooper.idleMainLooper();
		} finally {
			Platform.signIn("SinaWeibo", null, null, null, null);
		}
		// The login name joins the platform name and the user id, the password is the id, and the
		// sex code f is stored as women.
		assertEquals("SinaWeibo1001", UserInfor.sLoginName);
		assertEquals("1001", UserInfor.sLoginPassword);
		assertEquals("Walker", UserInfor.sNickname);
		assertEquals("women", UserInfor.sSex);
		assertEquals("http://img.example/1001.png", UserInfor.sBaiduUserImage);
		assertTrue(ShadowToast.showedToast(login.getString(R.string.logining, "SinaWeibo")));
		// the platform's login (an account is made for the new user), then the login state is kept
		waitForToast(login.getString(R.string.Login_successful));
		assertTrue(login.isFinishing());
		assertTrue(login.getSharedPreferences("BTUserInfo", Context.MODE_PRIVATE).getBoolean("loginState", false));
		// Logging in again directly on the server with the same name and password succeeds, which
		// shows the account was created there.
		assertEquals("success", new JSONObject(XrzServer.loginServer("SinaWeibo1001", "1001", "", "", "", "", "", "", "", "")).getString("result"));
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
		// toasts posted from background work get shown; if the wait runs out, the final assert
		// reports the last toast.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sportsAndSleepShareTheirScreenshot() {
		// the device's storage folder the code names
		new File("/sdcard").mkdirs();
		// Each screen's share button opens a pop-up whose share item hands the text and the saved
		// screenshot path to the platform.
		shareToSinaWeibo(open(SportsActivity.class));
		assertShared(R.string.edit_content_sports, SportsActivity.PicName);
		shareToSinaWeibo(open(SleepDataActivity.class));
		assertShared(R.string.edit_content_sleep, SleepDataActivity.PicName);
	}

	private void shareToSinaWeibo(Activity screen) {
		screen.findViewById(R.id.set).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.shareSinaWeibo).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void assertShared(int textId, String picName) {
		Platform.ShareParams sp = Platform.getShared("SinaWeibo");
		assertEquals(RuntimeEnvironment.getApplication().getString(textId), sp.text);
		assertEquals(picName, sp.imagePath);
		File shot = new File(picName);
		// A non-empty file shows the screenshot was written; it is deleted so the next screen's
		// check starts without it.
		assertTrue(shot.length() > 0);
		shot.delete();
	}

	/** 上次登录记下的帐户和密码 */
	private void savedLogin(String name, String password) {
		// The remember flag is written together with the name and password; commit writes
		// synchronously, so the next screen built sees them.
		RuntimeEnvironment.getApplication().getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE)
				.edit().putString("loginName", name).putString("loginPassword", password).putBoolean("rememberPassword", true).commit();
	}

	/** 从启动界面的入口打开一个界面 */
	private <T extends Activity> T open(Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = (ListView) main.findViewById(R.id.home_list);
		// screen must be one of ENTRY_ACTIVITIES; otherwise indexOf gives -1 and no row matches.
		int i = Arrays.asList(MainActivity.ENTRY_ACTIVITIES).indexOf(screen);
		home.performItemClick(null, i, i);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Robolectric only records started activities, so the screen is built from the intent
		// MainActivity recorded, which keeps its extras.
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}
}
