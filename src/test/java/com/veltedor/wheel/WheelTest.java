/*
 * Drives the wheel pickers as a user would: pick() opens a picker from a row of a screen, drags
 * one wheel by whole rows with ViewsTest.drag, presses OK and returns. The tests check that
 * profile values, settings labels and a birthday reach both the screen and the storage that
 * UserInfor.Read reads back. A bare WheelView is also checked to wrap between its ends only when
 * scroll cycling is on.
 */
package com.veltedor.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.btlinker.MainActivity;
import com.veltedor.btlinker.SettingActivity;
import com.veltedor.btlinker.UserInfoActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.WheelSettingsActivity;
import com.veltedor.layout.ViewsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
	static final int ROW = 50; // 滚轮行高 50dp，默认屏幕 1dp = 1 像素

	@Before
	public void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** 在 from 里点 row 打开选择窗口，把 wheelId 滚轮拖过 rows 行（正数往后），按确定后回到 from */
	@SuppressWarnings("unchecked")
	static void pick(ActivityController<?> from, int row, int wheelId, int rows) throws Exception {
		from.get().findViewById(row).performClick();
		// Pausing before the picker and resuming after it follows the real lifecycle, so whatever
		// the screen refreshes on resume runs before its fields are read.
		from.pause();
		Intent next = shadowOf(from.get()).getNextStartedActivity();
		// The picker class is taken from the recorded intent because Robolectric does not start
		// it.
		Activity picker = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Idling lets the dialog lay out its wheels before the drag.
		ShadowLooper.idleMainLooper();
		// The finger starts at y 200 and moves up rows times 50 px: one row ends at 150, minus one
		// row at 250.
		ViewsTest.drag(dialog.findViewById(wheelId), 10, 200, 10, 200 - rows * ROW);
		dialog.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(picker.isFinishing());
		from.resume();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileWheelsSaveTheChosenValue() throws Exception {
		ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
		// 身高默认第 130 项（170），体重第 30 项（50），卡路里第 3 项（500）；各往后一项
		pick(profile, R.id.layout_height, R.id.wheel_month, 1);
		pick(profile, R.id.layout_weight, R.id.wheel_month, 1);
		pick(profile, R.id.layout_synchCalories, R.id.wheel_month, 1);
		assertEquals("171", text(profile.get(), R.id.et_height));
		assertEquals("51", text(profile.get(), R.id.et_weight));
		// Calories move in steps of 100, so one row turns 500 into 600, while height and weight
		// step by one.
		assertEquals("600", text(profile.get(), R.id.et_synchCalories));
		// Clearing the fields first proves the values are read back from storage rather than left
		// over in UserInfor.
		UserInfor.sHeight = UserInfor.sWeight = UserInfor.sTargetCaloris = "";
		UserInfor.Read();
		assertEquals("171", UserInfor.sHeight);
		assertEquals("51", UserInfor.sWeight);
		assertEquals("600", UserInfor.sTargetCaloris);
	}

	@Test
	public void settingsWheelsSaveKeyAndRemindMode() throws Exception {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		pick(settings, R.id.function_layout, R.id.wheel_month, 1);
		pick(settings, R.id.layout_remind, R.id.wheel_month, 2);
		assertEquals(settings.get().getString(R.string.bt_music), text(settings.get(), R.id.tv_KeySetting));
		assertEquals(settings.get().getString(R.string.bt_shake_and_voice), text(settings.get(), R.id.tv_remind));
	}

	@Test
	public void settingsWheelPicksHeightAndWeight() throws Exception {
		for (String choose : new String[] { "sHeight", "sWeight" }) {
			// The choose extra names the UserInfor field this picker sets.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WheelSettingsActivity.class).putExtra("choose", choose);
			Activity picker = Robolectric.buildActivity(WheelSettingsActivity.class, intent).setup().get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			ShadowLooper.idleMainLooper();
			// Starting at 400 leaves room for a six-row drag of 300 px.
			ViewsTest.drag(dialog.findViewById(R.id.wheel_month), 10, 400, 10, 400 - 6 * ROW);
			assertEquals("6", ((TextView) dialog.findViewById(R.id.sel_date)).getText().toString());
			dialog.findViewById(R.id.btn_ok).performClick();
			assertTrue(picker.isFinishing());
		}
		UserInfor.sHeight = UserInfor.sWeight = "";
		UserInfor.Read();
		assertEquals("6", UserInfor.sHeight);
		assertEquals("6", UserInfor.sWeight);
	}

	@Test
	public void birthdayPickerKeepsTheDayInsideTheMonth() throws Exception {
		UserInfor.sBirthday = "2000-03-31";
		ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
		// 三月往前一个月：2000 年二月只有 29 天
		pick(profile, R.id.layout_birthday, R.id.wheel_month, -1);
		// Day 31 cannot stay in February of that leap year, so it becomes 29.
		assertEquals("2000-02-29", text(profile.get(), R.id.tv_birthday));
		UserInfor.Read();
		assertEquals("2000-02-29", UserInfor.sBirthday);
	}

	@Test
	public void wheelRunsOnFromLastToFirstOnlyWhenCycling() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		// Counts end-of-fling callbacks; the listener returns null.
		final int[] ends = { 0 };
		wheel.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
			@Override
			public String onEndFling(TosGallery v) {
				ends[0]++;
				return null;
			}
		});
		wheel.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		wheel.setSelection(2);
		// Width is fixed at 200 and the height is left to the wheel; until measure and layout run,
		// there is no child to read a row height from.
		wheel.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
		int row = wheel.getChildAt(0).getHeight();

		// Without cycling, moving forward from the last item keeps the selection at 2.
		ViewsTest.drag(wheel, 10, 200, 10, 200 - row);
		assertEquals(2, wheel.getSelectedItemPosition());
		wheel.setScrollCycle(true);
		// With cycling, moving forward from the last item wraps to 0, and moving back from 0 wraps
		// to 2.
		ViewsTest.drag(wheel, 10, 200, 10, 200 - row);
		assertEquals(0, wheel.getSelectedItemPosition());
		ViewsTest.drag(wheel, 10, 200, 10, 200 + row);
		assertEquals(2, wheel.getSelectedItemPosition());
		// Each of the four drags ends in one fling callback, including the one that left the
		// selection unchanged.
		assertEquals(4, ends[0]);
	}
}
