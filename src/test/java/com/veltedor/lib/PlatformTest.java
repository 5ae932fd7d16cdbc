/*
 * Drives the app's account, friend, ranking, message and update screens under Robolectric against
 * the in-process PlatformServer, and checks both what the screens show and which requests the
 * server received. Each test registers accounts through XrzServer (account), puts the session
 * straight into the ToolHelp, UserInfor and MainRight statics (logIn), then builds an activity,
 * types into its fields, clicks, and polls with waitFor until background replies have run on the
 * main looper. The helper call sends one raw platform request through a WebMananger to set up or
 * read server state. Holding the PlatformServer class monitor holds back the server's answers,
 * which the slow-answer tests use to check that screens apply replies whenever they arrive.
 */
package com.veltedor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.btlinker.AboutActivity;
import com.veltedor.btlinker.AddFriendsWindow;
import com.veltedor.btlinker.FriendsFansListView;
import com.veltedor.btlinker.FriendsNoticeListView;
import com.veltedor.btlinker.LoginActivity;
import com.veltedor.btlinker.MainActivity;
import com.veltedor.btlinker.PeopleIcon;
import com.veltedor.btlinker.RankingActivity;
import com.veltedor.btlinker.RegisterActivity;
import com.veltedor.btlinker.UserInfoDetail;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.mActivity;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.stubs.PlatformServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The platform jobs through the app's screens, against stubs' PlatformServer. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	/**
	 * Every account made by account() uses PW. ME and BOB are login names, while the nick names
	 * given to them (Ann, Bob) are what lists and messages show.
	 */
	static final String PW = "secret1", ME = "me@mail.example", BOB = "bob@mail.example";
	/**
	 * The Robolectric application, used for preferences, string resources and intents.
	 */
	Application app;

	@Before
	public void startApp() {
		// start comes before reset on every test. Each test then begins with a server that has no
		// recorded requests and none of the accounts from earlier tests.
		PlatformServer.start();
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		// MainActivity is set up before each test, so the screens under test open after the app's
		// main screen has started.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void registerCreatesAccount() throws Exception {
		RegisterActivity reg = register(ME, PW, PW);
		waitFor(reg::isFinishing);
		assertEquals("Register success", ShadowToast.getTextOfLatestToast());
		// The register request, recorded under "01"/"01", carries the MD5 of the password rather
		// than the password itself.
		assertEquals(ToolHelp.makeMD5(PW), PlatformServer.received("01", "01").get(0).getString("password"));
		// A direct XrzServer login with the plain password succeeds only if the account really was
		// created.
		assertEquals("success", new JSONObject(XrzServer.loginServer(ME, PW, "", "", "", "", "", "", "", "")).getString("result"));
	}

	@Test
	public void loginFetchesProfile() throws Exception {
		account(ME, "Ann");
		LoginActivity login = logInScreen(ME, PW);
		waitFor(login::isFinishing);
		// A successful login sets the shared login flag and the auth key, and fills the profile
		// fields that account() stored.
		assertTrue(MainRight.bLoginstate);
		assertFalse(ToolHelp.authKey.isEmpty());
		assertEquals("Ann", UserInfor.sNickname);
		assertEquals("165", UserInfor.sHeight);
		assertEquals("women", UserInfor.sSex);
		// The user id is persisted under "userId" in the BTUserInfo preferences and must equal
		// ToolHelp.userID.
		assertEquals(ToolHelp.userID, app.getSharedPreferences("BTUserInfo", 0).getString("userId", ""));
	}

	@Test
	public void loginReadsProfileWhenItArrives() throws Exception {
		account(ME, "Ann");
		// These statics are cleared first, so the later checks can pass only from this login and
		// not from values left by an earlier test.
		UserInfor.sNickname = "";
		ToolHelp.authKey = ToolHelp.m_sResultMessage = "";
		LoginActivity login = logInScreen(ME, PW);
		// Polls up to 200 × 50 ms = 10 s, without idling the main looper, until the login reply
		// has set authKey.
		for (int i = 0; i < 200 && ToolHelp.authKey.isEmpty(); i++)
			Thread.sleep(50);
		// the profile's reply comes late: the shared worker is held until released
		final CountDownLatch held = new CountDownLatch(1);
		// Its OnSend callback blocks on held until countDown, which keeps this sender busy while
		// the main looper is idled.
		WebMananger busy = new WebMananger(false, new IPlatFormCallBack() {
			public void OnSend(String b, String f, String d) {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
			}

			public void OnMessage() {
			}

			public void OnReceive(String b, String f, String d) {
			}
		});
		busy.start();
		// Sends with the key the login just obtained and an empty JSON body.
		busy.send("https://www.server.example/sys/json/datapost", "02", "12", "01", ToolHelp.authKey, "{}");
		// The main looper is idled while the worker is still held, and only afterwards is the
		// latch released, so the screen runs before the delayed reply lands.
		ShadowLooper.idleMainLooper();
		held.countDown();
		waitFor(login::isFinishing);
		// The nickname must still be applied once the late reply arrives.
		assertEquals("Ann", UserInfor.sNickname);
	}

	@Test
	public void loginRemembersPassword() throws Exception {
		account(ME, "Ann");
		// BTLinkerUserInfo is a different preferences file from the BTUserInfo file that holds
		// userId.
		SharedPreferences kept = app.getSharedPreferences("BTLinkerUserInfo", 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.login_cb_savepwd)).setChecked(true);
		type(login, R.id.login_edit_account, ME);
		type(login, R.id.login_edit_pwd, PW);
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(login::isFinishing);
		// With the save box checked, the plain password, not its MD5, is kept under loginPassword.
		assertEquals(PW, kept.getString("loginPassword", null));
		// the next start fills the remembered password in
		UserInfor.sLoginPassword = "";
		UserInfor.Read();
		assertEquals(PW, text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_edit_pwd));
	}

	@Test
	public void rankingShowsMeAndOthersByDistance() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		// Each user logs in and reports a distance, Bob 7 and Ann 3, so the ranking holds two
		// entries.
		logIn(BOB);
		call("02", "01", "{\"distance\":7}");
		logIn(ME);
		call("02", "01", "{\"distance\":3}");
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		waitForList(ranking, R.id.ranking_listview);
		ListView list = (ListView) ranking.findViewById(R.id.ranking_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Bob, with the larger distance, is row 0, and his km text is the number he reported.
		assertEquals("Bob", ((PeopleIcon) list.getAdapter().getItem(0)).getName());
		assertEquals("7", ((PeopleIcon) list.getAdapter().getItem(0)).getKm());
		// the second opening shows the cached ranking with my rank
		ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		assertEquals("2", text(ranking, R.id.tv_ranking_my_rank));
		assertEquals("3", text(ranking, R.id.tv_ranking_my_km));
		list = (ListView) ranking.findViewById(R.id.ranking_listview);
		// Clicking row 0 starts an activity whose username extra is that row's name.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(ranking).getNextStartedActivity();
		assertEquals("Bob", detail.getStringExtra("username"));
	}

	@Test
	public void userDetailShowsProfileAndAddsFriend() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		// logIn returns the platform's user id, which the detail screen needs as its userid extra.
		String bobId = logIn(BOB);
		logIn(ME);
		Intent intent = new Intent(app, UserInfoDetail.class).putExtra("username", "Bob").putExtra("userid", bobId);
		UserInfoDetail detail = Robolectric.buildActivity(UserInfoDetail.class, intent).setup().get();
		// The profile fields fill asynchronously, so the test polls until the name field is
		// non-empty.
		waitFor(() -> !text(detail, R.id.et_name).isEmpty());
		assertEquals("Bob", text(detail, R.id.et_name));
		assertEquals("165", text(detail, R.id.et_height));
		// Commit adds the shown user as a friend through the xrz friendadd call.
		detail.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> PlatformServer.received("xrz", "friendadd").size() == 1);
		waitFor(() -> app.getString(R.string.Notice_success).equals(ShadowToast.getTextOfLatestToast()));
		// As Ann, the "02"/"08" answer has exactly one entry after the add.
		assertEquals(1, new JSONArray(call("02", "08", "{}")).length());
		assertTrue(PlatformServer.received("02", "07").isEmpty()); // added once, not twice
		// logIn switches the session key, so this "02"/"12" answer is Bob's and names Ann by her
		// nick.
		logIn(BOB);
		JSONArray messages = new JSONArray(call("02", "12", "{}"));
		assertEquals(1, messages.length());
		assertEquals("Ann added you as a friend", messages.getJSONObject(0).getString("msg"));
	}

	@Test
	public void friendsAddAndDeleteTheRowsOwnFriend() throws Exception {
		account(BOB, "Bob");
		account("cat@mail.example", "Cat");
		account(ME, "Ann");
		logIn(ME);
		// The controller is kept so the screen can later be taken through pause, stop and destroy.
		ActivityController<FriendsNoticeListView> controller = Robolectric.buildActivity(FriendsNoticeListView.class).setup();
		FriendsNoticeListView friends = controller.get();
		addOnFriendsScreen(friends, "Bob");
		addOnFriendsScreen(friends, "Cat");
		ListAdapter adapter = friends.getListView().getAdapter();
		assertEquals(2, adapter.getCount());
		// rows bound, then row 0 bound again from its recycled view, as a refresh does
		View row0 = adapter.getView(0, null, friends.getListView());
		View row1 = adapter.getView(1, null, friends.getListView());
		adapter.getView(0, row0, friends.getListView());
		// The click on row1's button must act on Cat, that row's own friend, even though row 0 was
		// bound again afterwards. The dialog's positive button confirms the delete.
		row1.findViewById(R.id.friends_radiobutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the deletion's main-thread update before the adapter is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, FriendsNoticeListView.friendsAdapter.getCount());
		assertEquals("Bob", ((PeopleIcon) FriendsNoticeListView.friendsAdapter.getItem(0)).getName());
		// The delete reaches the platform as one "02"/"09" request, after which the server's list
		// holds only Bob.
		waitFor(() -> PlatformServer.received("02", "09").size() == 1);
		assertEquals("Bob", new JSONArray(call("02", "08", "{}")).getJSONObject(0).getString("userName"));
		// leaving commits the list
		controller.pause().stop().destroy();
		// Destroying the screen sends one friendcommit, and afterwards the server list still has
		// exactly one entry.
		waitFor(() -> PlatformServer.received("xrz", "friendcommit").size() == 1);
		assertEquals(1, new JSONArray(call("02", "08", "{}")).length());
	}

	@Test
	public void fansListsWhoAddedMe() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		logIn(BOB);
		// Bob adds ME by login name, so Bob should appear on ME's fans screen.
		call("02", "07", "{\"userName\":\"" + ME + "\"}");
		logIn(ME);
		FriendsFansListView fans = Robolectric.buildActivity(FriendsFansListView.class).setup().get();
		// The count is checked right after setup with no wait, so the fans list must already be
		// filled at that point.
		assertEquals(1, fans.getListView().getAdapter().getCount());
		assertEquals("Bob", ((PeopleIcon) fans.getListView().getAdapter().getItem(0)).getName());
		// The notices tab switches screens by starting FriendsNoticeListView and finishing this
		// one.
		fans.findViewById(R.id.friends_tab_notices).performClick();
		assertEquals(FriendsNoticeListView.class.getName(), shadowOf(fans).getNextStartedActivity().getComponent().getClassName());
		assertTrue(fans.isFinishing());
	}

	@Test
	public void addFriendWindowAddsByLoginName() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		logIn(ME);
		// On success the window finishes and shows the add_friends_success toast.
		AddFriendsWindow window = addInWindow(BOB);
		waitFor(window::isFinishing);
		assertEquals(app.getString(R.string.add_friends_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Bob", new JSONArray(call("02", "08", "{}")).getJSONObject(0).getString("userName"));
	}

	@Test
	public void messagesShowWhoAddedMe() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		logIn(BOB);
		// Here Bob adds by nick name "Ann", not by login name, and the message still reaches ME.
		call("02", "07", "{\"userName\":\"Ann\"}");
		logIn(ME);
		mActivity messages = Robolectric.buildActivity(mActivity.class).setup().get();
		waitForList(messages, android.R.id.list);
		ListAdapter adapter = messages.getListView().getAdapter();
		assertEquals(1, adapter.getCount());
		// texts flattens the row's whole view tree, so the message is found whichever TextView
		// holds it.
		assertTrue(texts(adapter.getView(0, null, messages.getListView())).contains("Bob added you as a friend"));
	}

	@Test
	public void updateCheckTellsNewerVersion() throws Exception {
		// versionCode of the installed package. The server is told to report one higher, then an
		// equal version.
		int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		PlatformServer.setLatestVersion(installed + 1);
		about.findViewById(R.id.checkUpdate_layout).performClick();
		// The latest dialog right after the click is the progress dialog, and it closes once the
		// answer is handled.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !progress.isShowing());
		// A newer version shows a dialog whose message is new_version filled with the reported
		// code.
		assertEquals(app.getString(R.string.new_version, installed + 1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An equal version gives the latest_version toast instead of a dialog.
		PlatformServer.setLatestVersion(installed);
		about.findViewById(R.id.checkUpdate_layout).performClick();
		waitFor(() -> app.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckLeavesTheScreenFreeWhileThePlatformIsSlow() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AlertDialog progress;
		synchronized (PlatformServer.class) { // 平台拿不到锁，先不答
			// While this thread holds the PlatformServer monitor the answer is held back, so the
			// click's request stays pending.
			about.findViewById(R.id.checkUpdate_layout).performClick();
			progress = ShadowAlertDialog.getLatestAlertDialog();
			// Advancing the main looper by 300 ms still leaves the progress dialog up, because no
			// answer has come yet.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			assertTrue(progress.isShowing());
		}
		// Once the block ends the answer goes through. With no newer version set, the
		// latest_version toast follows.
		waitFor(() -> !progress.isShowing());
		assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerRefusesEmptyMalformedAndTakenNames() throws Exception {
		// Each malformed form is refused on the screen with its own toast resource, before
		// anything is sent.
		register("", "", "");
		assertEquals(app.getString(R.string.User_and_password_can_not_be_null), ShadowToast.getTextOfLatestToast());
		register("me", PW, PW);
		assertEquals(app.getString(R.string.regist_tip), ShadowToast.getTextOfLatestToast());
		register("m#e@mail.example", PW, PW);
		assertEquals(app.getString(R.string.userinfo_Tip), ShadowToast.getTextOfLatestToast());
		register(ME, PW, "other");
		assertEquals(app.getString(R.string.Duplicated_Password_is_not_same_to_first_one), ShadowToast.getTextOfLatestToast());
		// None of the four refusals sent a register request to the platform.
		assertTrue(PlatformServer.received("01", "01").isEmpty());
		// ME now exists, so this registration does reach the platform. The server's refusal text
		// is shown and the screen stays open.
		account(ME, null);
		RegisterActivity taken = register(ME, PW, PW);
		waitFor(() -> "Login name already taken".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(taken.isFinishing());
	}

	@Test
	public void loginRefusesEmptyNameAndWrongPassword() throws Exception {
		account(ME, null);
		// An empty name is refused on the screen with a fixed toast text.
		logInScreen("", PW);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		// A wrong password reaches the platform. The server's refusal text is shown, the screen
		// stays open and the login flag stays false.
		LoginActivity login = logInScreen(ME, "wrong");
		waitFor(() -> "Wrong login name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(MainRight.bLoginstate);
	}

	@Test
	public void friendRefusesEmptyUnknownAndExisting() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		logIn(ME);
		FriendsNoticeListView friends = Robolectric.buildActivity(FriendsNoticeListView.class).setup().get();
		// For an empty name, addOnFriendsScreen does not wait for a new adapter, because the
		// refusal is local.
		addOnFriendsScreen(friends, "");
		assertEquals(app.getString(R.string.friends_not_be_empty), ShadowToast.getTextOfLatestToast());
		// An unknown name gets the server's refusal text as a toast.
		addOnFriendsScreen(friends, "nobody");
		assertEquals("User does not exist", ShadowToast.getTextOfLatestToast());
		// Adding Bob twice leaves one row, and the second attempt shows the server's refusal.
		addOnFriendsScreen(friends, "Bob");
		addOnFriendsScreen(friends, "Bob");
		assertEquals("Already your friend", ShadowToast.getTextOfLatestToast());
		assertEquals(1, friends.getListView().getAdapter().getCount());
		// The add window shows its own resources, no_exist and Exist_already, for the same cases.
		// The window checked at the end is the one from the unknown-name attempt, and it is still
		// open.
		AddFriendsWindow window = addInWindow("nobody");
		waitFor(() -> app.getString(R.string.no_exist).equals(ShadowToast.getTextOfLatestToast()));
		addInWindow(BOB);
		waitFor(() -> app.getString(R.string.Exist_already).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(window.isFinishing());
	}

	// Screens read the platform's answer when it arrives (a slow answer, an error answer), not after a wait.

	@Test
	public void rankingShowsSlowAnswer() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		logIn(ME);
		// openSlow holds the answers through setup and 2 s of looper time, so the list can fill
		// only after the monitor is released.
		RankingActivity ranking = openSlow(RankingActivity.class, null);
		ListView list = (ListView) ranking.findViewById(R.id.ranking_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Both accounts are ranked and ME comes second.
		assertEquals("2", text(ranking, R.id.tv_ranking_my_rank));
	}

	@Test
	public void rankingRefreshKeepsCacheOnErrorAnswer() throws Exception {
		account(ME, "Ann");
		logIn(ME);
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		waitForList(ranking, R.id.ranking_listview);
		// An unknown key makes the refresh answer an error, and the cached row must survive it.
		ToolHelp.authKey = "expired";
		ranking.onHeaderRefresh(null);
		// Advances main-looper time so the refresh's posted work runs before the test waits for
		// the error toast.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		waitFor(() -> "Please log in first".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((ListView) ranking.findViewById(R.id.ranking_listview)).getAdapter().getCount());
	}

	@Test
	public void userDetailShowsSlowAnswer() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		String bobId = logIn(BOB);
		logIn(ME);
		// Only userid is passed, with no username extra, so the shown name must come from the
		// platform's late answer.
		UserInfoDetail detail = openSlow(UserInfoDetail.class, new Intent(app, UserInfoDetail.class).putExtra("userid", bobId));
		waitFor(() -> "Bob".equals(text(detail, R.id.et_name)));
	}

	@Test
	public void messagesShowSlowAnswer() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		logIn(BOB);
		call("02", "07", "{\"userName\":\"Ann\"}");
		logIn(ME);
		mActivity messages = openSlow(mActivity.class, null);
		waitFor(() -> messages.getListView().getAdapter() != null && messages.getListView().getAdapter().getCount() == 1);
	}

	@Test
	public void friendsShowSlowAnswerOnOpenAndPull() throws Exception {
		account(BOB, "Bob");
		account("cat@mail.example", "Cat");
		account(ME, "Ann");
		logIn(ME);
		// Ann adds Bob before opening, so the first held answer lists one friend.
		call("02", "07", "{\"userName\":\"Bob\"}");
		FriendsNoticeListView friends = openSlow(FriendsNoticeListView.class, null);
		waitFor(() -> friends.getListView().getAdapter() != null && friends.getListView().getAdapter().getCount() == 1);
		// Cat is added only on the server, so the screen can see it only through the pull refresh.
		call("02", "07", "{\"userName\":\"Cat\"}");
		// The refresh starts and 1.6 s of looper time passes while answers are held, so the count
		// of two must come from the late reply.
		synchronized (PlatformServer.class) {
			friends.onHeaderRefresh(null);
			ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		}
		waitFor(() -> friends.getListView().getAdapter().getCount() == 2);
	}

	@Test
	public void friendsPullKeepsStoredFriendsOnErrorAnswer() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		logIn(ME);
		call("02", "07", "{\"userName\":\"Bob\"}");
		FriendsNoticeListView friends = Robolectric.buildActivity(FriendsNoticeListView.class).setup().get();
		waitForList(friends, android.R.id.list);
		// An unknown key makes the pull's answer an error.
		ToolHelp.authKey = "expired";
		friends.onHeaderRefresh(null);
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		waitFor(() -> "Please log in first".equals(ShadowToast.getTextOfLatestToast()));
		// Both the shown rows and the screen's own friend count keep the stored friend.
		assertEquals(1, friends.getListView().getAdapter().getCount());
		assertEquals(1, friends.getFriendCount());
	}

	@Test
	public void friendsLeftLoggedOutAfterDeleteAsksToLogIn() throws Exception {
		account(BOB, "Bob");
		account(ME, "Ann");
		logIn(ME);
		call("02", "07", "{\"userName\":\"Bob\"}");
		ActivityController<FriendsNoticeListView> controller = Robolectric.buildActivity(FriendsNoticeListView.class).setup();
		ListView list = controller.get().getListView();
		waitForList(controller.get(), android.R.id.list);
		// The login flag is cleared after the list has loaded. The delete is still confirmed, and
		// leaving the screen then shows Please_login_first.
		MainRight.bLoginstate = false;
		list.getAdapter().getView(0, null, list).findViewById(R.id.friends_radiobutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		controller.pause().stop().destroy();
		waitFor(() -> app.getString(R.string.Please_login_first).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addFriendWindowStaysOpenOnUnexpectedAnswer() throws Exception {
		account(BOB, "Bob");
		logIn(BOB);
		UserInfor.sLoginName = "gone@mail.example"; // no such account: friendadd answers "fail"
		AddFriendsWindow window = addInWindow(BOB);
		// An answer the window does not expect gives add_friends_error and keeps the window open.
		waitFor(() -> app.getString(R.string.add_friends_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(window.isFinishing());
	}

	/** Opens the screen while the platform holds its answers, as on a slow network. */
	static <T extends Activity> T openSlow(Class<T> cls, Intent intent) {
		// The class monitor is held for setup plus 2 s of main-looper time, so every request made
		// during that span is answered only after this returns.
		synchronized (PlatformServer.class) {
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
			return activity;
		}
	}

	/**
	 * Builds a fresh RegisterActivity on every call, fills the three fields and clicks, without
	 * waiting for any reply. Callers check the toast or the finish themselves.
	 */
	RegisterActivity register(String name, String password, String confirm) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.name, name);
		type(reg, R.id.password, password);
		type(reg, R.id.confirmpwd, confirm);
		reg.findViewById(R.id.register_btn).performClick();
		return reg;
	}

	/**
	 * Same pattern for login: a fresh screen, typed fields and a click, with no wait.
	 */
	LoginActivity logInScreen(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_edit_account, name);
		type(login, R.id.login_edit_pwd, password);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	/**
	 * Waits for the list, remembers its adapter, then after the search click waits for a different
	 * adapter object. For a non-empty name, waitFor fails unless the screen swaps in a new
	 * adapter, even when the add is refused.
	 */
	void addOnFriendsScreen(FriendsNoticeListView friends, String name) throws InterruptedException {
		waitForList(friends, android.R.id.list);
		ListAdapter shown = friends.getListView().getAdapter();
		type(friends, R.id.edit, name);
		friends.findViewById(R.id.btn_find).performClick();
		waitFor(() -> name.isEmpty() || friends.getListView().getAdapter() != shown);
	}

	/**
	 * Returns right after the OK click. Callers wait for the toast or the finish.
	 */
	AddFriendsWindow addInWindow(String name) {
		AddFriendsWindow window = Robolectric.buildActivity(AddFriendsWindow.class).setup().get();
		type(window, R.id.friends_edit_account, name);
		window.findViewById(R.id.btn_ok).performClick();
		return window;
	}

	/** An account made through XrzServer, with a profile when a nick name is given. */
	void account(String login, String nick) {
		// Registration must answer exactly {"result":"success"}, so a name that is already taken
		// fails the test here.
		assertEquals("{\"result\":\"success\"}", XrzServer.Regist(app, login, PW));
		// With a nick, commitServer also stores a profile. Its "women" and "165" values are what
		// the login and detail tests read back.
		if (nick != null)
			XrzServer.commitServer(login, PW, nick, "1990-01-01", "women", "165", "55", login, "", "", "0", "500", "1800", "");
	}

	/** Logs in on the platform the way LoginActivity does and keeps the key as the app does. */
	String logIn(String login) throws Exception {
		// The password goes out as MD5, the same form registerCreatesAccount sees the app send.
		JSONObject key = new JSONObject(call("01", "02", new JSONObject().put("loginName", login)
				.put("password", ToolHelp.makeMD5(PW)).toString()));
		// These statics stand in for a UI login. Each logIn switches the session, so later call()s
		// act as this user.
		ToolHelp.authKey = key.getString("authKey");
		ToolHelp.userID = key.getString("userId");
		UserInfor.sLoginName = login;
		MainRight.bLoginstate = true;
		return ToolHelp.userID;
	}

	/** One platform call through WebMananger; returns resultMessage. */
	static String call(String bizId, String funcId, String data) throws Exception {
		// The answer arrives on the manager's side through OnReceive, and the blocking queue hands
		// it to the test thread.
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		WebMananger manager = new WebMananger(false, new IPlatFormCallBack() {
			public void OnSend(String b, String f, String d) {
			}

			public void OnMessage() {
			}

			public void OnReceive(String b, String f, String answer) {
				answers.add(answer);
			}
		});
		manager.start();
		manager.send("https://www.server.example/sys/json/datapost", bizId, funcId, "01", ToolHelp.authKey, data);
		// Waits at most 10 s for the answer.
		JSONObject answer = new JSONObject(answers.poll(10, TimeUnit.SECONDS));
		// The call must answer with resultCode 1. On any other code, the whole answer becomes the
		// assertion message.
		assertEquals(answer.toString(), 1, answer.getInt("resultCode"));
		return answer.getString("resultMessage");
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, idling the main looper and sleeping 50 ms each time (about 10 s),
		// so results posted from background threads get run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// The final idle and assert make a timeout fail the test rather than return quietly.
		ShadowLooper.idleMainLooper();
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the screen's list shows the platform's answer. */
	static void waitForList(Activity activity, int id) throws InterruptedException {
		// A null adapter means the list has not been filled yet.
		waitFor(() -> ((ListView) activity.findViewById(id)).getAdapter() != null);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Joins, depth first, the text of every TextView under view, with a newline after each child.
	 * A leaf that is not a TextView gives an empty string.
	 */
	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
		return all.toString();
	}
}
