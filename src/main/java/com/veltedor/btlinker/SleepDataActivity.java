/*
 * Shows the logged-in user's sleep for one day at a time, lets the user page between stored days,
 * and lets them share a screenshot of the screen. Sleep arrives as Bluetooth data broadcasts.
 * ReceiveInfor joins the packets for today, and then for yesterday, and SaveSleepData turns them
 * into one row per user and date in the local sleeplibrary table. GetSleepDatas then reloads that
 * table into the static parallel lists, and Show draws the selected entry. Show fills the shared
 * MainActivity.iCurBallColor array that the two ball views redraw from, and it also uploads
 * today's result. A pull-down refresh, a resume after a new device, or creation all start the same
 * device request, and the two broadcast receivers carry the replies back.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.taltetix.btlinker.R;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.layout.PullToRefreshView.OnFooterRefreshListener;
import com.veltedor.layout.PullToRefreshView.OnHeaderRefreshListener;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.service.DatabaseHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click, refresh, gesture and touch listener, and it is the
 * Handler.Callback that receives the share results posted through UIHandler.
 */
public class SleepDataActivity extends Activity implements OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener,OnGestureListener,OnTouchListener,Callback{//Save Sleep Data for the related codes

	private TextView dayTitle,totalTime;
	private ImageView pre, next, menu_back,share;
	private RelativeLayout pre_layout, next_layout,relative;
	/**
	 * These four static lists are kept index-aligned, one entry per stored day of the logged-in
	 * user in ascending date order. Only GetSleepDatas clears and refills them, so an index into
	 * one list is valid for all four.
	 */
	public static List<String> m_sUserNameList = new ArrayList<String>();
	public static List<String> slSleepdataList = new ArrayList<String>();
	public static List<String> slSleepdateList = new ArrayList<String>();
	public static List<String> m_slTimeList = new ArrayList<String>();
	/**
	 * m_iIndex is the position of the day on screen and stays within 0..m_iCount-1 while any day
	 * is loaded. m_iCount is the number of entries that GetSleepDatas last returned.
	 */
	int m_iIndex = 0;
	int m_iCount = 0;
	Handler handler = new Handler();
	/**
	 * These buffers join the hex text of a multi-packet reply. The first packet replaces the
	 * contents and the last packet appends to them. m_sSleepAnalize keeps today's raw text for the
	 * upload in SleepAnalizeSetColor.
	 */
	private String m_sSleepAnalize = "";
	private String m_sYesterdaySleepAnalize = "";
	final int SLEEP_REQUEST = 2;
	private final int RESULT_CODE_FINISHED = Loading.RESULT_CODE_FINISHED;
	/**
	 * These hold quarter-hour slot numbers from 0 to 95, taken from the final packet's start and
	 * end times. SaveSleepData stores only slots in the range from iStartPos up to, but not
	 * including, iEndPos.
	 */
	int iStartPos = 0, iEndPos = 0;
	/**
	 * Set only by a pull-down refresh, so that the arrival of today's data also closes the refresh
	 * header.
	 */
	boolean m_bFromHeadRefresh = false;
	private PopupWindow popupWindow;
	private TextView shareSinaWeibo,shareQQ,shareFacebook,shareTwitter,shareWechat;// share to the other account 
	/**
	 * These are the screen size divided by a 1080x1920 layout. They scale the fixed offsets of the
	 * share popup.
	 */
	float f_sWidth,f_sHeight;
	/**
	 * A horizontal move of more than 50 pixels counts as a fling. Because the minimum velocity is
	 * 0, any speed passes.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	private PaintingBallMorning mBall_morning; 
	private PaintingBallAfternoon mBall_aftenoon; 
	GestureDetector mGestureDetector;
	PullToRefreshView mPullToRefreshView;
	View mainLayout;
	/**
	 * Path of the last screenshot the share button wrote. Each platform share class reads it as
	 * its image.
	 */
	public static String PicName;
	/**
	 * requests yesterday's sleep data shortly after today's data has been saved
	 */
	static Handler handlerUpdate = new Handler();
	
	/**
	 * A one-shot task that asks the device for yesterday's sleep. It is posted one second after
	 * today's data is saved, and onDestroy removes it if it is still pending.
	 */
	static Runnable updateThread = new Runnable() {
		
		@Override
		public void run() {
			BTLinkerUtils.UpdateFromDeviceYesterdaySleep();
			handlerUpdate.removeCallbacks(updateThread);
		}
	};
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK is initialised before any share class asks ShareSDK for a platform.
		ShareSDK.initSDK(this);//Initialize SDK
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this); //Activity management 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sleep_layout);//Set its layout view 
		DisplayMetrics dm = new DisplayMetrics();//Screen size, used to scale the popup position 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth  = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// On a 720x1280 screen both ratios are about 0.667. The popup offsets of 28 and 196 then
		// become 18 and 130 pixels.
		f_sWidth = screenWidth/1080f;
		f_sHeight = screenHeight/1920f;
		relative =(RelativeLayout) findViewById(R.id.relative);	//anchor view for the share popup 
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_sleep);//pull down to refresh data
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		pre_layout = (RelativeLayout) findViewById(R.id.pre_layout);
		next_layout = (RelativeLayout) findViewById(R.id.next_layout);
		pre = (ImageView) findViewById(R.id.pre);
		next = (ImageView) findViewById(R.id.next);
		menu_back = (ImageView) findViewById(R.id.menu);
		//The implementation of pop-up sharing button 
		share = (ImageView) findViewById(R.id.set);
		share.setOnClickListener(new share()); // share click the button, click inner class therein		
		// The popup and its five buttons are inflated once here and reused for every share.
		View cotentView = LayoutInflater.from(SleepDataActivity.this).inflate(R.layout.sharepupowindow, null);  
        popupWindow = new PopupWindow(cotentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
        popupWindow.setFocusable(true);  
        /** Sets a drawable to be the background of the window **/
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		shareSinaWeibo=(TextView)cotentView.findViewById(R.id.shareSinaWeibo);
		shareQQ=(TextView)cotentView.findViewById(R.id.shareQQ);
		shareFacebook=(TextView)cotentView.findViewById(R.id.shareFacebook);
		shareTwitter=(TextView)cotentView.findViewById(R.id.shareTwitter);
		shareWechat=(TextView)cotentView.findViewById(R.id.shareWechat);
		shareSinaWeibo.setOnClickListener(new shareSinaWeibo());
		shareQQ.setOnClickListener(new shareQQ());
		shareFacebook.setOnClickListener(new shareFacebook());
		shareTwitter.setOnClickListener(new shareTwitter());
		shareWechat.setOnClickListener(new shareWechat());
		dayTitle = (TextView) findViewById(R.id.day);
		totalTime = (TextView) findViewById(R.id.total_time);
		String sTotalTimePrompt = this.getResources().getString(R.string.sleep_time_prompt);
		// Question marks stand in for hours and minutes until a day is shown.
		String sTotalTime = "?" +  this.getResources().getString(R.string.hours)
				+ "?" + this.getResources().getString(R.string.mins);
		totalTime.setText(sTotalTimePrompt + sTotalTime);
		pre_layout.setOnClickListener(this);
		next_layout.setOnClickListener(this);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		menu_back.setOnClickListener(this);
		mGestureDetector = new GestureDetector(SleepDataActivity.this);//detects left/right flings to change the day 
		m_bFromHeadRefresh = false;
		// Both receivers are registered here and must be unregistered in onDestroy. Without them
		// no device data or refresh result would reach this screen.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER)); //Registration broadcast receiver to work 
		// Rows saved without a user name are given to the current login before any read.
		UpdateUserName(UserInfor.sLoginName);
		// The default MAC address means no band is bound, so the binding screen opens. Otherwise
		// the code asks the device for sleep and opens Loading, whose return is handled under
		// SLEEP_REQUEST.
		if(UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress))
		{
			ShowBandingOrLoadingDialog(1);
		}
		else {
			BTLinkerUtils.UpdateFromDeviceSleep();
			ShowBandingOrLoadingDialog(2);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The table is reloaded whatever resultCode Loading returns. Because rows come back sorted
		// by ascending date, the last index is the newest day.
		if (requestCode == SLEEP_REQUEST) {//Synchronizing data 
			m_iCount = GetSleepDatas();
			if (m_iCount > 0) {
				Log.e("Dana", "m_iCount=" + m_iCount);
				m_iIndex = m_iCount - 1;
				Show(m_iIndex);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		// The flag is cleared before it is acted on, so one new device triggers just one request.
		if(BTLinkerUtils.m_bNewDevice){
			BTLinkerUtils.m_bNewDevice = false;
			if(UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress))
			{
				ShowBandingOrLoadingDialog(1);
				Toast.makeText(getApplicationContext(), R.string.Please_bind_the_device, Toast.LENGTH_LONG).show();
			}
			else {
				BTLinkerUtils.UpdateFromDeviceSleep();
				ShowBandingOrLoadingDialog(2);
			}
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);//Ongoing release broadcast receiver 
		unregisterReceiver(BTLinkerReceiver);
		// Removing the pending yesterday request stops it from firing after the screen is gone.
		handlerUpdate.removeCallbacks(updateThread);
		// These are the same item codes that ReceiveInfor reports after saving yesterday's and
		// today's data.
		BTLinkerUtils.UpdatedItem(7);
		BTLinkerUtils.UpdatedItem(0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			finish();
			break;
		case R.id.pre_layout:
		case R.id.pre:
			Log.e("Dana", "m_iIndex=" + m_iIndex + "m_iCount=" + m_iCount);
			// At the first or last day the index stays where it is, and only the arrow images are
			// refreshed.
			if (m_iIndex > 0) {
				m_iIndex--;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}
			break;
		case R.id.next_layout:
		case R.id.next:
			Log.e("Dana", "m_iIndex=" + m_iIndex + "m_iCount=" + m_iCount);
			if (m_iIndex < m_iCount - 1) {
				m_iIndex++;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The index must be valid for the static lists. The title is set before SleepAnalizeSetColor
	 * because that method compares the title with today's date to decide whether to upload.
	 */
	void Show(int iIndex) {
		dayTitle.setText(slSleepdateList.get(iIndex));
		SleepAnalizeSetColor(slSleepdataList.get(iIndex));
		changeImage(iIndex);
	}

	/**
	 * The "fcs" images mark an end of the list. For example, with three days loaded, index 0 shows
	 * the pre arrow in that state and index 2 shows the next arrow that way. With no days loaded,
	 * both arrows show it.
	 */
	private void changeImage(int iIndex) {
		if (iIndex <= 0) {
			pre.setImageResource(R.drawable.bt_pre_fcs); 
		} else {
			pre.setImageResource(R.drawable.bt_pre);
		}
		if (iIndex >= (m_iCount - 1)) {
			next.setImageResource(R.drawable.bt_next_fcs);
		} else {
			next.setImageResource(R.drawable.bt_next);
		}

	}

	/**
	 * Writes UserInfor.sLoginName into every sleeplibrary row whose username is empty, and leaves
	 * rows of other users alone.
	 */
	void UpdateUserName(String sUserName) {
		DatabaseHelper databaseHelper = new DatabaseHelper(
				SleepDataActivity.this, "xrz-btlinker-library");// Constructor with parameters 
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues xrzvalues = new ContentValues();
		xrzvalues.put("username", UserInfor.sLoginName);
		db.update("sleeplibrary", xrzvalues, "username=?", new String[] { "" });
		xrzvalues.clear();
		db.close();
	}

	/**
	 * Reads every row in ascending date order and keeps only those of the current login in the
	 * four static lists. Clearing the lists first means repeated calls never duplicate entries.
	 * The return value is the number of rows kept.
	 */
	int GetSleepDatas() {
		int iCount = 0;
		DatabaseHelper databaseHelper = new DatabaseHelper(
				SleepDataActivity.this, "xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db.query("sleeplibrary", null, null, null, null, null,
				"date asc");//all rows ordered by date; rows of the logged-in user are kept below 
		slSleepdateList.clear();
		slSleepdataList.clear();
		m_sUserNameList.clear();
		m_slTimeList.clear();
		while (cursor.moveToNext()) {
			Log.e("Dana",cursor.getString(cursor.getColumnIndex("username")) + cursor.getString(cursor.getColumnIndex("date"))+ cursor.getString(cursor.getColumnIndex("data")));
			if (cursor.getString(cursor.getColumnIndex("username")).equals(
					UserInfor.sLoginName)) {
				m_sUserNameList.add(cursor.getString(cursor
						.getColumnIndex("username")));
				slSleepdateList.add(cursor.getString(cursor
						.getColumnIndex("date")));
				slSleepdataList.add(cursor.getString(cursor
						.getColumnIndex("data")));
				m_slTimeList.add(cursor.getString(cursor.getColumnIndex("time")));
				iCount++;
			}
		}
		cursor.close();
		db.close();
		return iCount;
	}

	String m_sTotalTime;

	/**
	 * Resets all 96 quarter-hour slots of the shared colour array to 4, then copies in one
	 * character code per slot from the stored string. Values 0 to 2 count as sleep. For example,
	 * 30 such slots give 30/4 = 7 hours and (30%4)*15 = 30 minutes.
	 */
	void SleepAnalizeSetColor(String sSleepAnalize) {
		int iTotalSleepTime = 0;
		for (int i = 0; i < 96; i++) {
			MainActivity.iCurBallColor[i] = 4;
		}
		for (int i = 0; i < sSleepAnalize.length(); i++) {
			MainActivity.iCurBallColor[i] = sSleepAnalize.charAt(i);
			if (MainActivity.iCurBallColor[i] < 3) {
				iTotalSleepTime++;
			}
		}

		// The ball views draw from the shared array, so they must be invalidated after it changes.
		mBall_morning = (PaintingBallMorning) findViewById(R.id.ball_morning);
		mBall_morning.invalidate();
		mBall_aftenoon = (PaintingBallAfternoon) findViewById(R.id.ball_afternoon);
		mBall_aftenoon.invalidate();
		int iHour = iTotalSleepTime / 4;
		int iMin = (iTotalSleepTime % 4) * 15;
		String sTotalTimePrompt = this.getResources().getString(
				R.string.sleep_time_prompt);
		String sTotalTime = iHour + this.getResources().getString(R.string.hours)
				 + iMin + this.getResources().getString(R.string.mins);
		m_sTotalTime = sTotalTime;
		totalTime.setText(sTotalTimePrompt + sTotalTime);
		Log.d("dmw", "m_sTotalTime = " + m_sTotalTime +"\nm_sSleepAnalize=" + m_sSleepAnalize);
		// The upload happens only when today's date is on screen. It sends the raw device text
		// held in m_sSleepAnalize together with the total just computed.
		if (dayTitle.getText().toString().equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))// m_sSleepAnalize 是手环今天的分析，只随今天上传
			ToTalteTixSleepSendData(MainActivity.TalteTixCurremtTime(),
				this.m_sSleepAnalize, this.m_sTotalTime);
	}

	/**
	 * Each call builds a new callback and web manager, stores them in the ToolHelp statics and
	 * starts the manager. Then it posts a JSON object with the user id, the time, the sleep text
	 * and the total.
	 */
	void ToTalteTixSleepSendData(String sDate, String sSleepAnalize,
			String sTotalTime) {
		Log.d("dmw", "sTotalTime=" + sTotalTime);
		ToolHelp.mCallBack = new FunctionCallBack(this);
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
		ToolHelp.mManager.start();
		JSONObject obj = new JSONObject();
		// A failed put is only logged, so the object is still sent with the fields that were
		// added.
		try {
			obj.put("userId", ToolHelp.userID);
			obj.put("currentTime", sDate);
			obj.put("sleepData", sSleepAnalize);
			obj.put("sleepTime", sTotalTime);

		} catch (Exception e) {
			e.printStackTrace();
		}
		ToolHelp.mManager.send("https://www.vendor.example/sys/json/datapost",
				"02",
				"03",
				"01", ToolHelp.authKey,
				obj.toString());
	}

	/**
	 * Turns up to 48 hex digits into 96 slot values, two per digit, and saves them as one row for
	 * this user and date.
	 */
	void SaveSleepData(String sUserName, String sDate, String sSleepAnalize,
			int iStartPos, int iEndPos, String sTime) {
		byte[] byCurBallColor = new byte[96];
		int iYiwei[] = new int[2];
		iYiwei[0] = 0x0f;
		iYiwei[1] = 0x03;//do a mask of the data blocks for statistical analysis 
		for (int i = 0; i < 96; i++) {
			byCurBallColor[i] = 4;
		}
		// Each digit gives its upper two bits to slot 2i and its lower two bits to slot 2i+1. For
		// example, 'B' (binary 1011) gives 2 and then 3.
		for (int i = 0; i < sSleepAnalize.length() && i < 48; i++) {
			int byValue = Integer.parseInt(
					sSleepAnalize.substring(i, i + 1), 16);
			for (int j = 0; j < 2; j++) {
				byte bitValue = (byte) (((byValue & (iYiwei[j] << (4 - (j + 1) * 2)))) >> (4 - (j + 1) * 2));
				// Slots outside the window stay at 4, which the reader does not count as sleep.
				if (2 * i + j >= iStartPos && 2 * i + j < iEndPos) {
					byCurBallColor[2 * i + j] = bitValue;
				}
			}
		}

		// The byte values 0 to 4 become one character per slot. SleepAnalizeSetColor reads them
		// back with charAt.
		String sSleepAnalize1 = new String(byCurBallColor);
		Log.i("Dana", "Converted" + sSleepAnalize1);
		DatabaseHelper databaseHelper = new DatabaseHelper(
				this, "xrz-btlinker-library");// Constructor with parameters 
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The query finds whether this user already has a row for the date, so that each user and
		// date keeps a single row.
		Cursor cursor = db.query("sleeplibrary", new String[] { "date" },
				"date=? and username=?", new String[] { sDate, UserInfor.sLoginName }, null, null, null);//check whether this user has a row for this date 
		ContentValues xrzvalues = new ContentValues();
		xrzvalues.put("username", UserInfor.sLoginName);
		xrzvalues.put("date", sDate);
		xrzvalues.put("data", sSleepAnalize1);
		xrzvalues.put("time", sTime);
		// A new date is inserted. An existing one is overwritten with the new data and time.
		if (cursor.getCount() == 0) {
			db.insert("sleeplibrary", null, xrzvalues);
		} else {
			db.update("sleeplibrary", xrzvalues, "date=? and username=?",
					new String[] { sDate, UserInfor.sLoginName });
		}
		xrzvalues.clear();
		cursor.close();
		db.close();
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {//Handles device connect, disconnect and data broadcasts 
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The services-discovered action is accepted but does nothing here.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				BTLinkerUtils.SetConnectState(true);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				BTLinkerUtils.SetConnectState(false);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				//Data received 
				ReceiveInfor(intent);
			}
		}
	};

	/**
	 * Handles the update-finished and unbinded notifications sent by BTLinkerUtils
	 */
	private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)){
				String sAction = intent.getStringExtra("Action");
				// Both actions close the refresh header. An unbound device also opens the binding
				// screen.
				if(sAction.equals("UpdateFinished")){
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				else if(sAction.equals("unbinded")){
					mPullToRefreshView.onHeaderRefreshComplete();
					ShowBandingOrLoadingDialog(1);
				}
			}
		}

	};

	/**
	 * The actions listed here must match those tested in mGattUpdateReceiver. Adding one means
	 * changing both.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	
	
	/**Formats a date as yyyy-MM-dd HH:mm
	 * param date 
	 * return 
	 */
	public String DateTime2String(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(date);
	}	

	/**Parses the sleep packets received from the device and stores them 
	 * param intent 
	 */

	void ReceiveInfor(Intent intent){
		// DataToInfo parses the extra into named fields. A null map or a missing head is ignored.
		Map<String,String> data = BTLinkerUtils.DataToInfo(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
		if(data != null && data.get("head") != null){
			// This header carries today's analysis. The request for the next packet is made only
			// after the packet with index 1.
			if (data.get("head").equals("8111B9")) {
				int iPackageNum = Integer.parseInt(data.get("PackageNum"));
				int iPackageIndex = Integer.parseInt(data.get("PackageIndex"));
				// While the index is below the count, only index 1 starts the buffer and triggers
				// the next request. The packet whose index reaches the count completes the day.
				if (iPackageIndex < iPackageNum) {
					if (iPackageIndex == 0x01) {
						m_sSleepAnalize = data.get("SleepAnalize");
						BTLinkerUtils.CommandRequestSleep24HoursAnalize(
								(byte) iPackageNum, (byte) iPackageIndex);
					}
				} else {
					m_sSleepAnalize = m_sSleepAnalize
							+ data.get("SleepAnalize");
					int iStartHour = Integer.parseInt(data.get("StartHour"),16);
					int iStartMin = Integer.parseInt(data.get("StartMin"),16);
					// The start and end times arrive as hex. For example, 22:30 maps to slot 22*4
					// + 30/15 = 90.
					iStartPos =iStartHour * 4 + iStartMin / 15;
					int iEndHour = Integer.parseInt(data.get("EndHour"),16);
					int iEndMin = Integer.parseInt(data.get("EndMin"),16);
					iEndPos = iEndHour * 4 + iEndMin / 15;
					// In the yyyy-MM-dd HH:mm text, characters 11 and 12 are the hour and the text
					// from position 14 is the minutes.
					String sDateTime = DateTime2String(new Date());
					int iCurrentHour = (byte)Integer.parseInt(sDateTime.substring(11, 13));
					int iCurrentMin =  (byte)Integer.parseInt(sDateTime.substring(14));
					int iCurrentPos =iCurrentHour * 4 + iCurrentMin / 15;
					Log.e("Dana", "m_sSleepAnalize2=" + m_sSleepAnalize
							+ "Second End Start hour:" + iStartHour
							+ "start min: " + iStartMin + "start pos" + iStartPos
							+"iEndHour" + iEndHour + "iEndMin"+ iEndMin 
							+ "iEndPos"+ iEndPos);
					if (m_bFromHeadRefresh) {
						m_bFromHeadRefresh = false;
						mPullToRefreshView.onHeaderRefreshComplete();
					}

					// The joined data is always stored under today's date on the phone.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String sDate = dateFormat.format(new Date());
					SaveSleepData(UserInfor.sLoginName, 
							sDate, m_sSleepAnalize, iStartPos, iEndPos, MainActivity.CurremtTime());
					// The table is reloaded and the newest day is shown, which also triggers the
					// upload.
					m_iCount = GetSleepDatas();//Synchronize data to display interface 
					if (m_iCount > 0) {
						Log.e("Dana", "m_iCount=" + m_iCount);
						m_iIndex = m_iCount - 1;
						Show(m_iIndex);
						
					}
					// Yesterday's request is delayed by one second, after item 0 has been reported
					// as updated.
					BTLinkerUtils.UpdatedItem(0);
					handlerUpdate.postDelayed(updateThread, 1000);
					// If the device's end time is far from the phone's clock, the time sync screen
					// opens. For example, an end time of 07:30 against 07:50 differs by 20
					// minutes, which is more than 16, so the screen opens.
					if(iEndHour != iCurrentHour || Math.abs(iEndMin - iCurrentMin) > 16){
						Log.e("Dana", "Please sync to deviceiCurrentHour="
								+ iCurrentHour +"iCurrentMin="
								+ iCurrentMin + "iEndHour="
								+iEndHour+ "iEndMin="+iEndMin);
						ShowBandingOrLoadingDialog(3);
					}
				}
			}
			// This header carries yesterday's analysis and goes through the same two-step packet
			// flow.
			if (data.get("head").equals("8111D3")) {
				int iPackageNum = Integer.parseInt(data.get("PackageNum"));
				int iPackageIndex = Integer.parseInt(data.get("PackageIndex"));
				if (iPackageIndex < iPackageNum) {
					if (iPackageIndex == 0x01) {
						m_sYesterdaySleepAnalize = data.get("SleepAnalize");
						Log.e("Dana", "iPackageNum=" + iPackageNum
								+ "m_sYesterdaySleepAnalize="
								+ m_sYesterdaySleepAnalize);
						BTLinkerUtils.CommandRequestYesterdaySleep24HoursAnalize(
								(byte) iPackageNum, (byte) iPackageIndex);
					}
				} else {
					m_sYesterdaySleepAnalize = m_sYesterdaySleepAnalize
							+ data.get("SleepAnalize");
					int iStartHour = Integer.parseInt(data.get("StartHour"),16);
					int iStartMin = Integer.parseInt(data.get("StartMin"),16);
					iStartPos =iStartHour * 4 + iStartMin / 15;
					int iEndHour = Integer.parseInt(data.get("EndHour"),16);
					int iEndMin = Integer.parseInt(data.get("EndMin"),16);
					iEndPos = iEndHour * 4 + iEndMin / 15;
					Log.e("Dana", "m_sYesterdaySleepAnalize=" + m_sYesterdaySleepAnalize
							+ "Second End Start hour:" + iStartHour
							+ "start min: " + iStartMin + "start pos" + iStartPos
							+"iEndHour" + iEndHour + "iEndMin"+ iEndMin 
							+ "iEndPos"+ iEndPos);
					// A window of 00:00 to 00:00 means nothing was recorded, so no row is written.
					if(iStartHour == 0 && iStartMin == 0 && iEndHour == 0 && iEndMin == 0){
						Log.e("Dana","Yeseterday is empty");
					}
					else {
						SaveSleepData(UserInfor.sLoginName, 
							XrzUtils.getYestoday(), m_sYesterdaySleepAnalize, iStartPos, iEndPos, MainActivity.CurremtTime());						
					}
					BTLinkerUtils.UpdatedItem(7);
					m_iCount = GetSleepDatas();
					// A new row for yesterday moves every later index, so the index is searched
					// again by the title on screen.
					m_iIndex = slSleepdateList.indexOf(dayTitle.getText().toString());// 插入昨天的一行后仍指向显示的那一天
					changeImage(m_iIndex);
				}
			}
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing loads at the footer. The footer only closes after 50 milliseconds.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 50);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The flag is set before the request, so that ReceiveInfor knows to close the header when
		// today's data arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_bFromHeadRefresh = true;
				BTLinkerUtils.UpdateFromDeviceSleep();
			}
		}, 50);
		
	}

	//gesture callbacks, a fling pages between days 
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A move from right to left pages back to an earlier day. A move from left to right pages
		// forward.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			pre.performClick();  
			if (m_iIndex > 0) {
				m_iIndex--;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}

		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			next.performClick();
			if (m_iIndex < m_iCount - 1) {
				m_iIndex++;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}

		}
		// Returning false leaves the event unconsumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are passed to the gesture detector so that onFling can run.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The share listeners send 0 for a cancel, 1 or 2 for success and -1 for an error. Each
		// code picks a toast.
		switch (msg.what) {
		case 0: {
			Toast.makeText(this, R.string.share_1, Toast.LENGTH_LONG).show();
		}
			break;
		case 1:
		case 2: {
			Toast.makeText(this,R.string.share_3, Toast.LENGTH_LONG).show();
		}
			break;
		case -1: {
			Toast.makeText(this, R.string.share_2, Toast.LENGTH_LONG).show();
		}
			break;
		default:
			break;
		}
		return false;
	}
	
	
	/**
	 * 
	 * @param iWay
	 * 1--indicate to show banding dialog
	 * 2--indicate to show loading dialog.
	 * 3--indicate to show synctime dialog.
	 */
	void ShowBandingOrLoadingDialog(int iWay){
		// Only the loading screen is started for a result. That result comes back to
		// onActivityResult under SLEEP_REQUEST.
		switch (iWay) {
		case 1:
			{
				Intent intent1 = new Intent(this,Band.class);
				startActivity(intent1);
			}
			break;
		case 2:
			{
				Intent intent2 = new Intent(this,Loading.class);
				startActivityForResult(intent2, SLEEP_REQUEST);
			}
			break;
			case 3:{
				Intent intent3 = new Intent(this,SyncTime.class);
				startActivity(intent3);
			}
			break;
		default:
			break;
		}
	}
	
	// saves a screenshot of the screen and shows the share popup 
	class share implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The file name comes from the current minute, so two shares within the same minute
			// write to the same file.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
			View view = v.getRootView();
			PicName = "/sdcard/" + sdf.format(new Date()) + ".png";
			// The root view's drawing cache supplies a bitmap of everything on screen.
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			if (null != bitmap) {
				System.out.println("bitmap got!");
				FileOutputStream file;
				try {
					file = new FileOutputStream(PicName);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
					file.close();
					System.out.println("file===" + PicName+ " outputdone.");
				} catch (IOException e) {
					// If the file cannot be written, an error toast is shown and the popup stays
					// closed.
					e.printStackTrace();
					Toast.makeText(SleepDataActivity.this, R.string.share_2, Toast.LENGTH_LONG).show();
					return;// the screenshot was not saved, nothing to share
				}
			} else {
				System.out.println("bitmapis NULL!");
			}
			// The popup is anchored to the top right of the layout, with offsets scaled for the
			// screen.
			popupWindow.showAtLocation(relative,Gravity.TOP | Gravity.RIGHT,(int) (28 * f_sWidth),(int) (196 * f_sHeight)); 
		}
	}

	//The realization of shareSinaWeibo service call 
	class shareSinaWeibo implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each share closes the popup before handing the screenshot and text to its platform.
			popupWindow.dismiss();
			// The listener reports the outcome to handleMessage: 1 for success, -1 for an error
			// and 0 for a cancel.
			Platform platform = ShareSDK.getPlatform(v.getContext(),"SinaWeibo");
			ShareParams ShareParamsSinaWeibo = new SinaWeibo.ShareParams();
			String shareContent = getResources().getString(R.string.edit_content_sleep);
			ShareParamsSinaWeibo.text = shareContent;
			ShareParamsSinaWeibo.imagePath = PicName;
			platform.share(ShareParamsSinaWeibo);
			platform.setPlatformActionListener(new PlatformActionListener() { 
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					UIHandler.sendEmptyMessage(-1, SleepDataActivity.this); 
				}

				public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) {
					UIHandler.sendEmptyMessage(1, SleepDataActivity.this); 
				}

				public void onCancel(Platform arg0, int arg1) {
					UIHandler.sendEmptyMessage(0, SleepDataActivity.this); 
				}
			});
		}
	}

	class shareTwitter implements OnClickListener {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			Platform platform=ShareSDK.getPlatform("Twitter");
			ShareParams sp = new Twitter.ShareParams();
			String shareContent = getResources().getString(R.string.edit_content_sports);
			sp.text = shareContent;
			sp.imagePath = PicName;
			platform.share(sp);
			platform.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable throwable) { 
					UIHandler.sendEmptyMessage(-1, SleepDataActivity.this); 
					throwable.printStackTrace(); 
				}
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2){ 
					UIHandler.sendEmptyMessage(1, SleepDataActivity.this); 
				}
				public void onCancel(Platform arg0, int arg1) {
					UIHandler.sendEmptyMessage(0, SleepDataActivity.this); 
				}
			}); 	
		}
		
	}
	
	class shareFacebook implements OnClickListener {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			Platform platform=ShareSDK.getPlatform("Facebook");
			ShareParams sp=new Facebook.ShareParams();
			String shareContent = getResources().getString(R.string.edit_content_sports);
			sp.text=shareContent;
			sp.imagePath = PicName;
			platform.share(sp);
			platform.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable arg2) { 
					UIHandler.sendEmptyMessage(-1, SleepDataActivity.this); 
				}
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2){	
					UIHandler.sendEmptyMessage(1, SleepDataActivity.this); 
				}
				public void onCancel(Platform arg0, int arg1) {
					UIHandler.sendEmptyMessage(0, SleepDataActivity.this); 
				}
			});
		}
		
	}
	class shareWechat implements OnClickListener {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			Platform wechat = ShareSDK.getPlatform("Wechat");
			ShareParams wechatShareParams=new Platform.ShareParams();
			String shareContent = getResources().getString(R.string.edit_content_sports);
			wechatShareParams.text = shareContent;
			wechatShareParams.imagePath = PicName;
			wechat.share(wechatShareParams);
			wechat.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable arg2) { 
					UIHandler.sendEmptyMessage(-1, SleepDataActivity.this); 
				}
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2){
					// Success here sends 2, which handleMessage shows with the same toast as 1.
					UIHandler.sendEmptyMessage(2, SleepDataActivity.this); 
				} 
				public void onCancel(Platform arg0, int arg1) {
					UIHandler.sendEmptyMessage(0, SleepDataActivity.this); 
				}
			});
		}
		
	}
	class shareQQ implements OnClickListener {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			// No action listener is set for this platform, so handleMessage gets no result for
			// this share.
			Platform qzone = ShareSDK.getPlatform ("QZone");
			ShareParams sp = new QZone.ShareParams();
			sp.setTitle("TestTitle");
			sp.setTitleUrl("http://shop.vendor.example/shop/view_shop.htm?tracelog=twddp");
			sp.setSite("Example Technology Co., Ltd");
			sp.setSiteUrl("www.vendor.example");
			sp.setImagePath(PicName);
			String shareContent = getResources().getString(R.string.edit_content_sports);
			sp.setText(shareContent);
			qzone.share(sp);
		
		}
		
	}

}
