/*
 * Robolectric checks of two custom views. The lock screen's slider must finish LockScreenActivity
 * when dragged to the end and slide its handle back when let go early. The thermometer screen's
 * pull-to-refresh must stay open while it reads the band again and then show the new reading. drag
 * and slide are shared helpers, and tearDown undoes the state the band test leaves behind.
 */
package com.veltedor.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.btlinker.LockScreenActivity;
import com.veltedor.btlinker.MainActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.WeatherGlass;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.bluetooth.BluetoothLeService;
import com.veltedor.stubs.PlatformServer;
import com.veltedor.stubs.StandInBand;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	ServiceController<BluetoothLeService> link;

	@After
	public void tearDown() {
		if (link != null)
			link.destroy();
		// UserInfor.sMacAddress is static and outlives the test, so it is set back to its default.
		UserInfor.sMacAddress = UserInfor.sDefaultMacAddress;
	}

	/** 在 (x0,y0) 按下，经中点拖到 (x1,y1) 松开；事件相隔一秒，不算甩动 */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** 从首页打开锁屏，从把手中间往右拖过滑条宽度的 fraction */
	static LockScreenActivity slide(float fraction) {
		// The launcher is built first; the lock screen's slider lives in a dialog that the lock
		// screen shows.
		Robolectric.buildActivity(MainActivity.class).setup();
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Posted work runs before the handle's position is read.
		ShadowLooper.idleMainLooper();
		View slider = dialog.findViewById(R.id.sliderLayout);
		View handle = slider.findViewById(R.id.slider_handle);
		// The finger starts at the handle's center and moves right by fraction times the slider's
		// width, so 1 means the full width.
		float x = (handle.getLeft() + handle.getRight()) / 2f, y = (handle.getTop() + handle.getBottom()) / 2f;
		drag(slider, x, y, x + fraction * slider.getWidth(), y);
		return lock;
	}

	@Test
	public void lockScreenUnlocksBySlidingToTheEnd() {
		LockScreenActivity lock = slide(1f);
		ShadowLooper.idleMainLooper();
		assertTrue(lock.isFinishing());
	}

	@Test
	public void sliderSpringsBackWhenReleasedEarly() {
		LockScreenActivity lock = slide(0.3f);
		View handle = ShadowDialog.getLatestDialog().findViewById(R.id.slider_handle);
		assertTrue(handle.getTranslationX() > 0);
		// One second of looper time is enough for the handle to move back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, handle.getTranslationX(), 0.01f);
		assertFalse(lock.isFinishing());
	}

	@Test
	public void pullingTheThermometerDownReadsTheBandAgain() {
		PlatformServer.start();
		PlatformServer.reset();
		StandInBand band = StandInBand.install("C4:BE:84:12:34:56", "BTL00501");
		// Every update flag is set to finished and the device is marked as not new, before the
		// launcher starts the link.
		Arrays.fill(BTLinkerUtils.m_bUpdateFinished, true);
		BTLinkerUtils.m_bNewDevice = false;
		// The saved address is the one the band was installed with, so the link service reaches
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("BTLinkerUserInfo", 0).edit()
				.putString("macAddress", "C4:BE:84:12:34:56").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		link = Robolectric.buildService(BluetoothLeService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		WeatherGlass glass = Robolectric.buildActivity(WeatherGlass.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The value changes after the first read, so only a new read can produce the expected
		// text.
		band.temperature = 33;

		View pull = glass.findViewById(R.id.pull_refresh_view_temp);
		// A 250 px pull down, which is far enough to start a refresh.
		drag(pull, 100, 50, 100, 300);
		assertEquals(-60, pull.getScrollY()); // 刷新中，内容停在拉开处
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second of looper time, the read is done and the content has scrolled back.
		assertEquals(0, pull.getScrollY());
		assertEquals(glass.getString(R.string.temp_five_scope),
				((TextView) glass.findViewById(R.id.temp_text2)).getText().toString());
	}
}
