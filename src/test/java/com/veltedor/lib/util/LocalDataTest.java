/*
 * Runs screens end to end in Robolectric with native graphics, so bitmaps hold real pixels, and
 * with MainActivity set up before every test. A camera result travels from UserInfoActivity
 * through SelectPicPopupWindow back to the profile, which stores the image path in UserInfor and
 * shows the photo. Rows written straight into the library database appear in the GPS history and
 * lost-place lists, and the GPS row is also sent on to PlatformServer.
 * XrzUtils.GetRoundBMPFromPath is checked with a missing file and with a present one.
 */
package com.veltedor.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.btlinker.GpsHistoryActivity;
import com.veltedor.btlinker.LostInfoActivity;
import com.veltedor.btlinker.MainActivity;
import com.veltedor.btlinker.SelectPicPopupWindow;
import com.veltedor.btlinker.UserInfoActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.stubs.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalDataTest {

	@Before
	public void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Builds only the view for position 0, so it is used only after the list has been shown to
	 * hold exactly one row.
	 */
	static String rowText(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void takenPhotoShowsInMyProfile() {
		// Both values are set before the profile opens because the expected image path is derived
		// from them.
		UserInfor.sLoginName = "amy@example.com";
		UserInfor.sRegistDate = "2014-05-01";
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		profile.findViewById(R.id.user_image).performClick();
		// Robolectric records started activities without running them, so each next screen is
		// built by hand from the recorded intent.
		Intent choose = shadowOf(profile).getNextStartedActivity();
		SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, choose).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(popup).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The photo arrives as a bitmap under the data extra of the camera result.
		shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ShadowLooper.idleMainLooper();
		assertTrue(popup.isFinishing());
		ShadowActivity answer = shadowOf(popup);
		// The popup finishes with result code 100, and the test hands that code and its intent
		// back to the profile unchanged.
		assertEquals(100, answer.getResultCode());
		shadowOf(profile).receiveResult(choose, answer.getResultCode(), answer.getResultIntent());

		assertEquals(XrzUtils.getUserLocalAbsPathUserIamge("2014-05-01", "amy@example.com"), UserInfor.sImageFilePath);
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_image)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		// A delta of 8 leaves room for small colour changes in the stored and reloaded image.
		assertEquals(255, Color.red(shown.getPixel(20, 20)), 8);
	}

	@Test
	public void gpsHistoryAndLostPlacesListStoredRows() throws Exception {
		PlatformServer.start();
		// Reset comes after start so that uploads recorded by earlier tests are not counted.
		PlatformServer.reset();
		// Inserts go straight into the tables the two screens read, under the database name they
		// open.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "xrz-btlinker-library").getWritableDatabase();
		db.execSQL("insert into gpslibrary(starttime,endtime,startlocation,endlocation,type) values(?,?,?,?,?)",
				new Object[] { "2014-05-01 08:00", "2014-05-01 09:10", "Futian", "Nanshan", "Walking" });
		db.execSQL("insert into lostinfolibrary(lostaddress,losttime) values(?,?)", new Object[] { "Luohu", "2014-05-02 10:00" });
		db.close();

		ListView gps = (ListView) Robolectric.buildActivity(GpsHistoryActivity.class).setup().get().findViewById(R.id.gpsList);
		assertEquals(1, gps.getAdapter().getCount());
		assertEquals("Futian", rowText(gps, R.id.gps_city1));
		assertEquals("Nanshan", rowText(gps, R.id.gps_city2));
		assertEquals("2014-05-01 09:10", rowText(gps, R.id.gps_time2));
		// Polls up to 100 times at 50 ms, about five seconds, because the record is not yet there
		// when the screen has just been set up.
		for (int i = 0; i < 100 && PlatformServer.received("02", "11").isEmpty(); i++)
			Thread.sleep(50);
		assertEquals("Futian", PlatformServer.received("02", "11").get(0).getString("startPosition")); // over HTTPS

		ListView lost = (ListView) Robolectric.buildActivity(LostInfoActivity.class).setup().get().findViewById(R.id.lostinfo_listview);
		assertEquals(1, lost.getAdapter().getCount());
		assertEquals("Luohu", rowText(lost, R.id.tv_lostaddress));
		assertEquals("2014-05-02 10:00", rowText(lost, R.id.tv_losttime));
	}

	@Test
	public void roundBitmapIsCutFromTheFileOrNullWithoutOne() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		assertNull(XrzUtils.GetRoundBMPFromPath(file.getPath()));

		Bitmap wide = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Bitmap round = XrzUtils.GetRoundBMPFromPath(file.getPath());
		// The 60 by 40 source gives a 40 by 40 result, the shorter side; the corner is
		// transparent, outside the circle, and the centre keeps the blue.
		assertEquals(40, round.getWidth());
		assertEquals(40, round.getHeight());
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(255, Color.blue(round.getPixel(20, 20)), 8);
	}
}
