/*
 * Runs the band features end to end from MainActivity under Robolectric, with StandInBand
 * installed as the Bluetooth device and PlatformServer as the platform. Start writes the stored
 * profile and bound address, builds MainActivity, then builds the BluetoothLeService from the
 * intent MainActivity started. Open taps home rows until one starts the wanted screen. Screens
 * that read the band start a Loading activity; the Loading helper builds it and hands its result
 * code back, 101 in the successful cases. The tests then check the shown values, the rows saved in
 * the local SQLite database, and the uploads the server received.
 */
package com.veltedor.lib.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.btlinker.AboutActivity;
import com.veltedor.btlinker.Band;
import com.veltedor.btlinker.Loading;
import com.veltedor.btlinker.LostInfoActivity;
import com.veltedor.btlinker.MainActivity;
import com.veltedor.btlinker.SleepDataActivity;
import com.veltedor.btlinker.SportsActivity;
import com.veltedor.btlinker.SyncTime;
import com.veltedor.btlinker.UserInfoActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.WeatherGlass;
import com.veltedor.layout.MainRight;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.stubs.PlatformServer;
import com.veltedor.stubs.StandInBand;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The band's jobs from the start (MainActivity) with the stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
	/**
	 * The band's address. Bound tests store it as macAddress, and the band list shows it under the
	 * name.
	 */
	static final String ADDR = "C4:BE:84:12:34:56";
	Application app;
	StandInBand band;
	MainActivity main;
	/**
	 * Kept so tearDown can destroy the service that Start created.
	 */
	ServiceController<BluetoothLeService> link;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		// Installs the band under ADDR with the device name that the Band list shows above the
		// address.
		band = StandInBand.install(ADDR, "BTL00501");
		// Both are statics shared across tests, so they are reset before each test.
		Arrays.fill(BTLinkerUtils.m_bUpdateFinished, true);
		BTLinkerUtils.m_bNewDevice = false;
	}

	@After
	public void tearDown() {
		if (link != null)
			link.destroy();
		// UserInfor.sMacAddress is static and bound tests change it, so it is restored to the
		// default.
		UserInfor.sMacAddress = UserInfor.sDefaultMacAddress;
	}

	/** Starts the app (bound to the band or not) and the link MainActivity asks for. */
	void Start(boolean bBound) {
		// bBound picks ADDR or the default address. The height, weight and address stored here are
		// what the profile sync and the lost place read.
		app.getSharedPreferences("BTLinkerUserInfo", 0).edit().putString("macAddress", bBound ? ADDR : UserInfor.sDefaultMacAddress)
				.putString("height", "175").putString("weight", "68").putString("address", "Nanshan").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Builds the service from the intent MainActivity started, then creates and starts it so
		// the link runs.
		link = Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the home entry that opens cls. */
	<T extends Activity> ActivityController<T> Open(Class<T> cls) {
		// Clicks each home row in turn and builds the first activity whose started intent names
		// cls. Intents from non-matching clicks are consumed along the way, and no match ends in
		// an AssertionError.
		ListView home = (ListView) main.findViewById(R.id.home_list);
		for (int i = 0; i < home.getCount(); i++) {
			home.performItemClick(null, i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next.getComponent().getClassName().equals(cls.getName()))
				return Robolectric.buildActivity(cls, next).setup();
		}
		throw new AssertionError(cls.getName());
	}

	static Intent Next(Activity a, Class<?> cls) {
		Intent next;
		do {
			// Pops started intents until one targets cls, dropping the others, and gives null once
			// none are left.
			next = shadowOf(a).getNextStartedActivity();
		} while (next != null && !next.getComponent().getClassName().equals(cls.getName()));
		return next;
	}

	/** Builds the Loading screen the activity started and hands its result back. */
	int Loading(Activity a, Class<?> cls) {
		// Idling lets the activity start Loading before its intent is looked up.
		ShadowLooper.idleMainLooper();
		Intent intent = Next(a, Loading.class);
		Loading loading = Robolectric.buildActivity(Loading.class, intent).setup().get();
		// The result is read right after setup, and Loading must already be finishing by then.
		int iResult = shadowOf(loading).getResultCode();
		assertTrue(loading.isFinishing());
		// With cls null the result is only returned, not delivered back to a.
		if (cls != null)
			shadowOf(a).receiveResult(intent, iResult, null);
		return iResult;
	}

	static List<JSONObject> Uploaded(String funcId) throws InterruptedException {
		// Polls up to 100 × 50 ms = 5 s for the first "02"/funcId upload, then returns everything
		// received, which may be empty.
		for (int i = 0; i < 100 && PlatformServer.received("02", funcId).isEmpty(); i++)
			Thread.sleep(50);
		return PlatformServer.received("02", funcId);
	}

	int Rows(String table) {
		// Opens a new helper on the app's database each time, so rows the app wrote are counted.
		SQLiteDatabase db = new DatabaseHelper(app, "xrz-btlinker-library").getReadableDatabase();
		Cursor c = db.query(table, null, null, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Waits up to 1 s for an upload to funcId whose key holds value. */
	static boolean Posted(String funcId, String key, String value) throws InterruptedException {
		// 20 tries with 50 ms between them; the sleep sits in the update part, so a hit on the
		// first try returns at once.
		for (int i = 0; i < 20; i++, Thread.sleep(50))
			for (JSONObject o : PlatformServer.received("02", funcId))
				if (value.equals(o.optString(key)))
					return true;
		return false;
	}

	void Sql(String sql, Object... args) {
		// Writes straight to the app's database to plant rows before the app starts.
		SQLiteDatabase db = new DatabaseHelper(app, "xrz-btlinker-library").getWritableDatabase();
		db.execSQL(sql, args);
		db.close();
	}

	static String Text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void bindsBandThenSportsDayIsSavedShownAndUploaded() throws Exception {
		Start(false);
		ActivityController<SportsActivity> sports = Open(SportsActivity.class);
		// With no band bound, the sports screen starts Band, the device picker.
		Band bandScreen = Robolectric.buildActivity(Band.class, Next(sports.get(), Band.class)).setup().get();
		ListView list = (ListView) bandScreen.findViewById(R.id.band_list);
		assertEquals("BTL00501\n" + ADDR, list.getAdapter().getItem(0));
		// Picking the row binds the band: the address goes into UserInfor and the preferences, and
		// the picker finishes.
		list.performItemClick(null, 0, 0);
		assertEquals(ADDR, UserInfor.sMacAddress);
		assertEquals(ADDR, app.getSharedPreferences("BTLinkerUserInfo", 0).getString("macAddress", ""));
		assertTrue(bandScreen.isFinishing());

		ShadowLooper.idleMainLooper();
		// Pause and resume make the sports screen start loading now that a band is bound.
		sports.pause().resume();
		assertEquals(101, Loading(sports.get(), SportsActivity.class));
		SportsActivity s = sports.get();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Text(s, R.id.day));
		String min = app.getString(R.string.sports_time_unit_min), hour = app.getString(R.string.sports_time_unit_hour);
		assertEquals("25" + min, Text(s, R.id.tv_jog_time));
		assertEquals("12" + min, Text(s, R.id.tv_run_time));
		// Office time shows hours and minutes, so 9 hours reads as 9 hours 0 minutes.
		assertEquals("9" + hour + "0" + min, Text(s, R.id.tv_office_time));
		// The day's 5120 steps and 3850 distance are uploaded, and the distance is also kept in
		// UserInfor.sKilometer.
		assertEquals(5120, Uploaded("01").get(0).getInt("stepNum"));
		assertEquals(3850, Uploaded("01").get(0).getInt("distance"));
		assertEquals("3850", UserInfor.sKilometer);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, Rows("sportlibrary"));
	}

	@Test
	public void sleepDayShowsItsTotalAndAsksToSetTheBandsClock() throws Exception {
		Start(true);
		// Sets the band clock 12 hours away from the phone: 20:00 before noon and 08:00 after.
		// That difference is what leads to the SyncTime prompt checked below.
		int iHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 20 : 8;
		band.setClock(iHour, 0);
		ActivityController<SleepDataActivity> sleep = Open(SleepDataActivity.class);
		assertEquals(101, Loading(sleep.get(), SleepDataActivity.class));
		// The total reads 6 hours 45 minutes, and the same text is uploaded as sleepTime.
		String sTotal = "6" + app.getString(R.string.hours) + "45" + app.getString(R.string.mins);
		assertEquals(app.getString(R.string.sleep_time_prompt) + sTotal, Text(sleep.get(), R.id.total_time));
		assertEquals(sTotal, Uploaded("03").get(0).getString("sleepTime"));
		assertEquals(1, MainActivity.iCurBallColor[1]);
		assertEquals(3, MainActivity.iCurBallColor[12]);
		assertEquals(4, MainActivity.iCurBallColor[95]);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, Rows("sleeplibrary"));

		// Confirming SyncTime writes the phone's time, leaving the band clock within 5 s of it.
		SyncTime sync = Robolectric.buildActivity(SyncTime.class, Next(sleep.get(), SyncTime.class)).setup().get();
		sync.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Math.abs(band.clockOffset) < 5000);
	}

	@Test
	public void sportsDaysKeepOtherUsersRowsAndAPastDayUploadsItsOwnDate() throws Exception {
		String sToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// A row for another user on today's date must not count for this user.
		Sql("insert into sportlibrary(username,date,kilometer,office,time) values(?,?,?,?,?)", "bob", sToday, "03E8", "0000", "07:00:00");
		Sql("insert into sportlibrary(username,date,calories,steps,kilometer,office,sleep,jog,run,walk,time)"
				+ " values('','2014-05-01','0064','0064','0064','0000','0000','0000','0000','0000','08:00:00')");
		Sql("insert into sportlibrary(username,date) values('','2014-04-30')");
		Start(true);
		ActivityController<SportsActivity> sports = Open(SportsActivity.class);
		assertEquals(101, Loading(sports.get(), SportsActivity.class));
		// 3950 matches the band's 3850 plus 0x64 = 100 from this user's stored row, with Bob's
		// 0x3E8 = 1000 left out.
		assertEquals("3950", UserInfor.sKilometer);
		assertEquals(4, Rows("sportlibrary"));

		// Stepping back shows 2014-05-01 and uploads it with testDate made from that row's date
		// and time.
		sports.get().findViewById(R.id.pre).performClick();
		assertEquals("2014-05-01", Text(sports.get(), R.id.day));
		assertTrue(Posted("01", "testDate", "2014-05-01 08:00:00"));
	}

	@Test
	public void sleepDaysKeepOtherUsersRowsAndYesterdayIsReachedWithoutUpload() throws Exception {
		String sToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Another user's sleep row for today, which must be kept.
		Sql("insert into sleeplibrary(username,date,data,time) values(?,?,?,?)", "bob", sToday, "", "07:00:00");
		Start(true);
		ActivityController<SleepDataActivity> sleep = Open(SleepDataActivity.class);
		assertEquals(101, Loading(sleep.get(), SleepDataActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, Rows("sleeplibrary"));

		// Stepping back shows a total of 7 hours 30 minutes, and stepping forward returns to
		// today. That total must never be uploaded.
		sleep.get().findViewById(R.id.pre).performClick();
		String sTotal = "7" + app.getString(R.string.hours) + "30" + app.getString(R.string.mins);
		assertEquals(app.getString(R.string.sleep_time_prompt) + sTotal, Text(sleep.get(), R.id.total_time));
		sleep.get().findViewById(R.id.next).performClick();
		assertEquals(sToday, Text(sleep.get(), R.id.day));
		assertFalse(Posted("03", "sleepTime", sTotal));
	}

	@Test
	public void thermometerReadsAColdBandAsBelowZero() throws Exception {
		Start(true);
		// A negative reading gives temp_two_scope and is uploaded as -5, sign kept.
		band.temperature = -5;
		ActivityController<WeatherGlass> glass = Open(WeatherGlass.class);
		assertEquals(101, Loading(glass.get(), null));
		assertEquals(app.getString(R.string.temp_two_scope), Text(glass.get(), R.id.temp_text2));
		assertEquals(-5, Uploaded("04").get(0).getInt("temperature"));
	}

	@Test
	public void thermometerShowsTheBandsTemperatureWithItsAdvice() throws Exception {
		Start(true);
		ActivityController<WeatherGlass> glass = Open(WeatherGlass.class);
		assertEquals(101, Loading(glass.get(), null));
		// At the default reading of 24, the screen shows the temp_four texts and uploads 24.
		assertEquals(app.getString(R.string.temperature_is), Text(glass.get(), R.id.temp_text1));
		assertEquals(app.getString(R.string.temp_four_scope), Text(glass.get(), R.id.temp_text2));
		assertEquals(app.getString(R.string.temp_four_state), Text(glass.get(), R.id.temp_text4));
		assertEquals(24, Uploaded("04").get(0).getInt("temperature"));
	}

	@Test
	public void aboutAndMyProfileShowTheBandAndProfileSyncsToIt() throws Exception {
		Start(true);
		band.setClock(7, 5);
		AboutActivity about = Open(AboutActivity.class).get();
		ShadowLooper.idleMainLooper();
		// Battery, firmware version and clock come from the band; the clock shows 7:05 with no
		// leading zero on the hour.
		assertEquals("90%", Text(about, R.id.tv_battery_level));
		assertEquals("1.02.07", Text(about, R.id.tv_DeviceVersionCode));
		assertEquals("7:05", Text(about, R.id.tv_bt_time));

		UserInfoActivity profile = Open(UserInfoActivity.class).get();
		ShadowLooper.idleMainLooper();
		assertEquals("90%", Text(profile, R.id.et_synch_battery));
		assertEquals("1.02.07", Text(profile, R.id.et_synch_version));
		assertEquals("7:05", Text(profile, R.id.et_synchStepLength));

		// Commit sends the stored profile to the band: height 175 and weight 68 from Start, sex 1
		// and step length 500. The band clock also ends within 5 s of the phone's.
		profile.findViewById(R.id.btn_commit).performClick();
		assertEquals(101, Loading(profile, null));
		assertEquals(175, band.height);
		assertEquals(68, band.weight);
		assertEquals(1, band.sex);
		assertEquals(500, band.stepLength);
		assertTrue(Math.abs(band.clockOffset) < 5000);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.sync_successful)));
		assertEquals(175, Uploaded("13").get(0).getInt("height")); // over HTTPS, the platform's only port
	}

	@Test
	public void bandOutOfReachIsAListedLostPlaceAndLoadingGivesUp() throws Exception {
		Start(true);
		band.disconnect();
		ActivityController<WeatherGlass> glass = Open(WeatherGlass.class);
		ShadowLooper.idleMainLooper();
		Intent intent = Next(glass.get(), Loading.class);
		Loading loading = Robolectric.buildActivity(Loading.class, intent).setup().get();
		// 21 s of looper time passes the Loading timeout, and Loading then finishes with
		// RESULT_CODE_TIMEOUT.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(loading.isFinishing());
		assertEquals(Loading.RESULT_CODE_TIMEOUT, shadowOf(loading).getResultCode());

		MainRight.bLoginstate = true;
		LostInfoActivity lost = Open(LostInfoActivity.class).get();
		ListView list = (ListView) lost.findViewById(R.id.lostinfo_listview);
		assertEquals(1, list.getAdapter().getCount());
		// The lost place is the stored address Nanshan, which is also uploaded as position.
		assertEquals("Nanshan", ((Map<?, ?>) list.getAdapter().getItem(0)).get("lostAddress"));
		assertEquals("Nanshan", Uploaded("02").get(0).getString("position"));
		// Opening the screen again and waiting 500 ms must not upload the same place a second
		// time.
		Open(LostInfoActivity.class);
		Thread.sleep(500);
		assertEquals(1, PlatformServer.received("02", "02").size());
	}

	@Test
	public void resetUnbindsTheBandWithoutALostPlace() {
		Start(true);
		ActivityController<SportsActivity> sports = Open(SportsActivity.class);
		// Resetting the device restores the default address, sends the sports screen back to Band,
		// and records no lost place.
		BTLinkerUtils.CommandResetDevice();
		ShadowLooper.idleMainLooper();
		assertEquals(UserInfor.sDefaultMacAddress, UserInfor.sMacAddress);
		assertTrue(Next(sports.get(), Band.class) != null);
		assertEquals(0, Rows("lostinfolibrary"));
	}
}
