/*
 * Independent static helpers with no shared state. They query system services, format dates, find
 * and crop the user's picture, and read saved GPS trips from the app's SQLite database. Each
 * helper opens and closes whatever it uses.
 */
package com.veltedor.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltedor.btlinker.MainApplication;
import com.veltedor.model.GpsHistoryInfo;
import com.veltedor.service.DatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class XrzUtils {

	/** 是否有可用的网络连接 */
	public static boolean CheckNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and counts as offline; isConnected is false while a network
		// is only connecting.
		return info != null && info.isConnected();
	}

	/** 应用的版本名 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get "" instead of having to handle the exception.
			return "";
		}
	}

	/** 昨天的日期 yyyy-MM-dd */
	public static String getYestoday() {
		Calendar calendar = Calendar.getInstance();
		// Calendar carries over month and year, so going back from the first of a month gives the
		// last day of the previous month; the device's time zone applies.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** 用户头像在本机的绝对路径 */
	public static String getUserLocalAbsPathUserIamge(String sRegistDate, String sLoginName) {
		// Built under the app's private files directory; the UserImage folder is not created here,
		// so it must exist before an image is written to this path.
		return new File(MainApplication.getInstance().getFilesDir(),
				"UserImage/" + sLoginName + "_" + sRegistDate + ".jpg").getAbsolutePath();
	}

	/** 读出图片并裁成圆形，没有图片时返回 null */
	public static Bitmap GetRoundBMPFromPath(String path) {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null)
			return null;
		int size = Math.min(src.getWidth(), src.getHeight());
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Centres the square crop: a 400×300 picture gives size 300 and a shift of (-50, 0), so 50
		// pixels are cut from each side.
		matrix.setTranslate((size - src.getWidth()) / 2, (size - src.getHeight()) / 2);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// Pixels outside the circle stay transparent in the ARGB_8888 bitmap.
		new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return round;
	}

	/** 本机保存的 GPS 行程（gpslibrary 表），最新的在前 */
	public static ArrayList<GpsHistoryInfo> getGpsHistoryList(Context context) {
		ArrayList<GpsHistoryInfo> list = new ArrayList<GpsHistoryInfo>();
		DatabaseHelper dbhelper = new DatabaseHelper(context, "xrz-btlinker-library");
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// All columns are read, ordered by the starttime text in descending order.
		Cursor cursor = db.query("gpslibrary", null, null, null, null, null, "starttime desc");
		while (cursor.moveToNext()) {
			list.add(new GpsHistoryInfo(cursor.getString(cursor.getColumnIndex("starttime")),
					cursor.getString(cursor.getColumnIndex("endtime")),
					cursor.getString(cursor.getColumnIndex("startlocation")),
					cursor.getString(cursor.getColumnIndex("endlocation")),
					cursor.getString(cursor.getColumnIndex("type"))));
		}
		// Both are closed before returning; the list holds plain GpsHistoryInfo objects built from
		// the rows.
		cursor.close();
		db.close();
		return list;
	}
}
