/*
 * Shows a wearable band's daily sport records for the logged-in user, one day per page, and keeps
 * them in a local SQLite table. Bluetooth LE broadcasts are parsed in ReceiveInfor. One packet
 * type fills the m_s* fields, which are saved as today's row when the Loading screen finishes or a
 * pull-down refresh is pending. Another packet type saves yesterday's row. GetSportDatas reloads
 * the static parallel lists from the table, and Show draws one index of them into the round
 * progress bar and the five activity bars, then uploads that day. Paging comes from buttons or
 * horizontal flings, and the share button saves a screenshot and posts it through ShareSDK
 * platforms, with results reported back through handleMessage.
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
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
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
import com.veltedor.layout.RoundProgressBar;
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
 * Acts as its own listener for clicks, gestures, touch, pull-to-refresh and ShareSDK result
 * messages, so a single instance holds the paging state (m_iIndex, m_iCount) that all these
 * callbacks change.
 */
public class SportsActivity extends Activity implements OnClickListener,
		OnGestureListener, OnTouchListener, OnHeaderRefreshListener,
		OnFooterRefreshListener, Handler.Callback {

	/**
	 * A fling pages only when the finger travels more than 50 pixels horizontally between the down
	 * event and the last move event. Because the minimum velocity is 0, any nonzero horizontal
	 * speed passes that check.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;

	/**
	 * Parallel lists filled by GetSportDatas: entry i of every list comes from the same table row,
	 * so one index selects a whole day. Numeric entries are hexadecimal strings and are parsed
	 * with radix 16 wherever they are used. Being static, they are shared by every instance and
	 * cleared on each reload.
	 */
	public static List<String> m_sUserNameList = new ArrayList<String>();
	public static List<String> slDateList = new ArrayList<String>();
	public static List<String> slCalorisList = new ArrayList<String>();
	public static List<String> slStepList = new ArrayList<String>();
	public static List<String> slKilometerList = new ArrayList<String>();
	public static List<String> slOfficeList = new ArrayList<String>();
	public static List<String> slSleepList = new ArrayList<String>();
	public static List<String> slRunList = new ArrayList<String>();
	public static List<String> slJogList = new ArrayList<String>();
	public static List<String> slWalkList = new ArrayList<String>();
	public static List<String> m_slTimeList = new ArrayList<String>();
	/**
	 * Decimal strings for the shown day's calories, steps and distance. Show sets them, and the
	 * progress thread reads them for every frame it draws.
	 */
	public static String m_sProgressCalories = "";
	public static String m_sProgressSteps = "";
	public static String m_sProgressKilometer = "";

	static Handler handlerUpdate = new Handler();
	/**
	 * Runs once, one second after a live data packet, to ask the device for yesterday's data. It
	 * then removes any further pending posts of itself. onDestroy also removes it, so the static
	 * handler does not fire it after the screen is gone.
	 */
	static Runnable updateThread = new Runnable() {
		public void run() {
			BTLinkerUtils.UpdateFromDeviceYesterdaySport();
			handlerUpdate.removeCallbacks(updateThread);
		}
	};

	private RelativeLayout pre_layout;
	private RelativeLayout next_layout;
	private ImageView pre;
	private ImageView next;
	private ImageView menu_back;
	private ImageView share;
	private TextView dayTitle;
	private RelativeLayout relative;

	/**
	 * Each call to runThread overwrites this field. A running loop compares the field with its own
	 * thread on every pass and exits once they no longer match. volatile makes the new value
	 * visible to the old thread.
	 */
	private volatile Thread m_tProgress = null;// 只有最新的进度线程在画，翻页时旧的停下
	Handler handler = new Handler();
	private RoundProgressBar mRoundProgressBar;

	PullToRefreshView mPullToRefreshView;

	/**
	 * m_iCount is the number of loaded days and m_iIndex is the shown one. Valid indices run from
	 * 0 to m_iCount - 1, and every paging path checks these bounds before calling Show.
	 */
	public int m_iCount = 0;
	public int m_iIndex = 0;

	/**
	 * Latest values from a live data packet, kept as the hex strings received. They start at "0"
	 * and are saved as today's row in onActivityResult, or in ReceiveInfor when a pull-down
	 * refresh is pending.
	 */
	private String m_sCalories = "0";
	private String m_sStep = "0";
	private String m_sKilometer = "0";
	private String m_sOffice = "0";
	private String m_sSleep = "0";
	private String m_sJog = "0";
	private String m_sRun = "0";
	private String m_sWalk = "0";

	/**
	 * Request code for the Loading screen; onActivityResult reloads data only for this code.
	 */
	final int SPROT_REQUEST = 1;
	private final int RESULT_CODE_FINISHED = Loading.RESULT_CODE_FINISHED;

	GestureDetector mGestureDetector;

	TextView mSleepView;
	TextView mOfficeView;
	TextView mWalkingView;
	TextView mJogView;
	TextView mRunningView;

	ImageView m_ivProgressRun = null;
	ImageView m_ivProgressSleep = null;
	ImageView m_ivProgressJog = null;
	ImageView m_ivProgressWalk = null;
	ImageView m_ivProgressRest = null;

	/**
	 * Set when a pull-down refresh asks the device for data. The next live packet then also saves
	 * today's row, reloads the list and closes the refresh header.
	 */
	boolean m_bFromHeadRefresh = false;

	/**
	 * Screen width and height divided by a 1080x1920 reference, used to scale the popup offsets in
	 * share.
	 */
	float f_sWidth;
	float f_sHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ShareSDK is initialised before anything else and stopped in onDestroy.
		ShareSDK.initSDK(this);

		super.onCreate(savedInstanceState);
		// Must come before initView, because a window feature has to be requested before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityManager.addActivity(this);

		initView();

		pre_layout.setOnClickListener(this);
		next_layout.setOnClickListener(this);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		menu_back.setOnClickListener(this);
		// onDown returns false, so the detector alone would not claim the gesture. Making the
		// layout long-clickable lets it consume ACTION_DOWN, so the later move and up events that
		// onFling needs still arrive.
		mGestureDetector = new GestureDetector(this);
		relative.setOnTouchListener(this);
		relative.setLongClickable(true);
		m_bFromHeadRefresh = false;

		// Both receivers are registered here and unregistered in onDestroy, so they only run while
		// this activity exists.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		registerReceiver(BTLinkerReceiver, new IntentFilter(
				BTLinkerUtils.BTLINKER_UTILS_RECEIVER));

		// A stored address equal to the default one means no band is bound, so the user is sent to
		// Band. Otherwise a sport update is requested from the device and Loading is shown, and
		// its result is handled in onActivityResult.
		if (UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress)) {
			ShowBandDialog();
		} else {
			BTLinkerUtils.UpdateFromDeviceSport();
			Intent intent2 = new Intent(this, Loading.class);
			startActivityForResult(intent2, SPROT_REQUEST);
		}
	}

	/**
	 * Uploads one day as JSON to the web service. Every call replaces the shared ToolHelp callback
	 * and manager with new ones and starts the manager before sending. If a put fails, the
	 * exception is printed and the partly filled object is still sent. Show calls this, so every
	 * page change sends the shown day.
	 */
	void ToTalteTixSportsSendData(int iStep, String sTime, double dDistance,
			double dCalories) {
		ToolHelp.mCallBack = new FunctionCallBack(this);
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
		ToolHelp.mManager.start();
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", ToolHelp.userID);
			obj.put("stepNum", iStep);
			obj.put("testDate", sTime);
			obj.put("distance", dDistance);
			obj.put("calorie", dCalories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToolHelp.mManager.send("https://www.sportsvendor.example/sys/json/datapost", "02", "01", "01",
				ToolHelp.authKey, obj.toString());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CODE_FINISHED saves the live fields as today's row, dated yyyy-MM-dd in the
		// default locale. Reloading, jumping to the newest day and recomputing the total distance
		// happen for any result of this request.
		if (requestCode == SPROT_REQUEST) {
			if (RESULT_CODE_FINISHED == resultCode) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String sDate = dateFormat.format(new Date());
				SaveSportData(UserInfor.sLoginName, sDate, m_sCalories,
						m_sStep, m_sKilometer, m_sOffice, m_sSleep, m_sJog,
						m_sRun, m_sWalk, MainActivity.CurremtTime());
			}
			m_iCount = GetSportDatas();
			if (m_iCount > 0) {
				m_iIndex = m_iCount - 1;
				Show(m_iIndex);
			}
			UserInfor.sKilometer = GetTotalKilometer() + "";

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflates the layout, finds the views, computes the scale factors and builds the share popup
	 * once; every share reuses the popup and its five targets. It ends by writing the current
	 * login name into matching rows through UpdateUserName.
	 */
	private void initView() {
		setContentView(R.layout.sports);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float f_ScreenWidth = screenWidth;
		float f_ScreenHeight = screenHeight;
		// On a 720x1280 screen both factors come out at about 0.667.
		f_sWidth = f_ScreenWidth / 1080.0f;
		f_sHeight = f_ScreenHeight / 1920.0f;

		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		pre_layout = (RelativeLayout) findViewById(R.id.pre_layout);
		next_layout = (RelativeLayout) findViewById(R.id.next_layout);
		pre = (ImageView) findViewById(R.id.pre);
		next = (ImageView) findViewById(R.id.next);
		menu_back = (ImageView) findViewById(R.id.menu);
		dayTitle = (TextView) findViewById(R.id.day);
		relative = (RelativeLayout) findViewById(R.id.relative);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_sports);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		m_ivProgressRest = (ImageView) findViewById(R.id.sports_rest_progress);
		m_ivProgressSleep = (ImageView) findViewById(R.id.sports_sleep_progress);
		m_ivProgressWalk = (ImageView) findViewById(R.id.sports_walk_progress);
		m_ivProgressJog = (ImageView) findViewById(R.id.sports_jog_progress);
		m_ivProgressRun = (ImageView) findViewById(R.id.sports_run_progress);

		mSleepView = (TextView) findViewById(R.id.tv_sleep_time);
		mOfficeView = (TextView) findViewById(R.id.tv_office_time);
		mWalkingView = (TextView) findViewById(R.id.tv_walk_time);
		mJogView = (TextView) findViewById(R.id.tv_jog_time);
		mRunningView = (TextView) findViewById(R.id.tv_run_time);

		share = (ImageView) findViewById(R.id.set);
		share.setOnClickListener(new share());
		View cotentView = getLayoutInflater().inflate(R.layout.sharepupowindow,
				null);
		// popup menu with the share targets
		popupWindow = new PopupWindow(cotentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		shareSinaWeibo = (TextView) cotentView
				.findViewById(R.id.shareSinaWeibo);
		shareQQ = (TextView) cotentView.findViewById(R.id.shareQQ);
		shareFacebook = (TextView) cotentView.findViewById(R.id.shareFacebook);
		shareTwitter = (TextView) cotentView.findViewById(R.id.shareTwitter);
		shareWechat = (TextView) cotentView.findViewById(R.id.shareWechat);

		shareSinaWeibo.setOnClickListener(new shareSinaWeibo());
		shareQQ.setOnClickListener(new shareQQ());
		shareFacebook.setOnClickListener(new shareFacebook());
		shareTwitter.setOnClickListener(new shareTwitter());
		shareWechat.setOnClickListener(new shareWechat());
		UpdateUserName(UserInfor.sLoginName);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mGattUpdateReceiver);
		unregisterReceiver(BTLinkerReceiver);

		// Removes the pending yesterday request from the static handler, which would otherwise
		// outlive the activity. It then makes the same UpdatedItem calls with 8 and 1 that
		// ReceiveInfor makes after handling each packet type.
		handlerUpdate.removeCallbacks(updateThread);
		BTLinkerUtils.UpdatedItem(8);
		BTLinkerUtils.UpdatedItem(1);
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before acting, so each new-device event causes one reload. The bound
		// or unbound choice is the same as in onCreate.
		if (BTLinkerUtils.m_bNewDevice) {
			BTLinkerUtils.m_bNewDevice = false;

			if (UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress)) {
				ShowBandDialog();
			} else {
				BTLinkerUtils.UpdateFromDeviceSport();
				Intent intent2 = new Intent(this, Loading.class);
				startActivityForResult(intent2, SPROT_REQUEST);
			}
		}
	}

	/**
	 * The literal string "null" in either argument is logged and skips the animation. Calories are
	 * hex and the target is decimal: "1F4" with target "1000" gives 500 * 100 / 1000 = 50 percent.
	 * A zero target draws nothing, and a non-numeric string throws NumberFormatException.
	 */
	private void SetCalorisRate(String sCaloris, String sTargetCaloris) {
		if (sCaloris.equals("null") || sTargetCaloris.equals("null")) {
			Log.e("SportsActivity", "sCaloris=" + sCaloris + "sTargetCaloris="
					+ sTargetCaloris);
			return;
		}

		int iCaloris = Integer.parseInt(sCaloris, 16);
		int iTargetCaloris = Integer.parseInt(sTargetCaloris);
		int iRate = 0;
		if (iTargetCaloris != 0) {
			iRate = iCaloris * 100 / iTargetCaloris;

			runThread(iRate);
		}
	}

	// update view by thread
	private void runThread(final int count) {
		// Steps the bar up by 3 every 50 ms, starting from 0. The bound is checked before each
		// step, so for count 50 the frames are 3, 6, ..., 51, about 17 in all. The loop also ends
		// as soon as a newer runThread replaces m_tProgress.
		m_tProgress = new Thread(new Runnable() {
			@Override
			public void run() {
				int progress = 0;
				while (progress <= count && m_tProgress == Thread.currentThread()) {
					progress += 3;
					mRoundProgressBar.setProgress(progress,
							m_sProgressCalories, m_sProgressSteps,
							m_sProgressKilometer);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		m_tProgress.start();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 让GestureDetector响应触碰事件
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Only the X difference between the first and last events decides. A mostly vertical drag,
	 * with little sideways travel, does nothing here.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 参数解释：
		// e1：第1个ACTION_DOWN MotionEvent
		// e2：最后一个ACTION_MOVE MotionEvent
		// velocityX：X轴上的移动速度，像素/秒
		// velocityY：Y轴上的移动速度，像素/秒

		// 触发条件 ：
		// X轴的坐标位移大于FLING_MIN_DISTANCE，且移动速度大于FLING_MIN_VELOCITY个像素/秒
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left
			if (m_iIndex > 0) {
				// A leftward finger movement shows the earlier day, the same as the previous
				// button. At index 0 only the arrow images are refreshed.
				m_iIndex--;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			if (m_iIndex < m_iCount - 1) {
				// A rightward movement steps toward the newest day, stopping at m_iCount - 1.
				m_iIndex++;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}
		}
		// Returning false leaves the event unconsumed whether or not a page changed.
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

	/**
	 * Sizes five bars and their labels in proportion to each activity's minutes out of the total.
	 * Each bar's top is its bottom minus iHeight * minutes / total. Each label's top margin is
	 * iHeight minus that same height, so the label sits at the bar top. Example with iHeight 489
	 * and rest 600, sleep 480, walk 60, jog 30, run 30 (total 1200): sleep height is 489 * 480 /
	 * 1200 = 195, so its label margin is 294.
	 */
	void SportAnalizeSetColor(int iRateRest, int iRateSleep, int iRateWalk,
			int iRateJog, int iRateRun) {
		if (iRateRest > 1440)// more minutes than a day has
		{
			// Rest values above 1440 are replaced by 10 before the total is formed, which keeps
			// the other bars visible.
			iRateRest = 10;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		Log.d("SportsActivity", "iRateRest=" + iRateRest + "iRateSleep=" + iRateSleep
				+ "iRateWalk=" + iRateWalk + "iRateJog" + iRateJog + "iRateRun"
				+ iRateRun);
		int TotalTime = iRateRest + iRateSleep + iRateWalk + iRateJog
				+ iRateRun;
		if (TotalTime == 0) {
			// A zero total becomes 1 so the divisions below are valid; every bar then gets height
			// 0.
			TotalTime = 1;
		}

		// bar height in pixels, picked per known screen height
		int iHeight = 489;
		// Any screen height other than the four listed keeps 489.
		if (screenHeight == 976) {
			iHeight = 260;
		} else if (screenHeight == 1800) {
			iHeight = 395;
		} else if (screenHeight == 1280) {
			iHeight = 326;
		} else if (screenHeight == 1184) {
			iHeight = 300;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSleepView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		params.setMargins(56, iHeight
				- (iHeight * iRateSleep / TotalTime), 10, 10);
		mSleepView.setLayoutParams(params);
		mSleepView.setText(ShowSportsTime(iRateSleep));

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mOfficeView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		params.setMargins(56, iHeight
				- (iHeight * iRateRest / TotalTime), 10, 10);
		mOfficeView.setLayoutParams(params);
		mOfficeView.setText(ShowSportsTime(iRateRest));

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWalkingView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		params.setMargins(56, iHeight
				- (iHeight * iRateWalk / TotalTime), 10, 10);
		mWalkingView.setLayoutParams(params);
		mWalkingView.setText(ShowSportsTime(iRateWalk));

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mJogView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		params.setMargins(56, iHeight
				- (iHeight * iRateJog / TotalTime), 10, 10);
		mJogView.setLayoutParams(params);
		mJogView.setText(ShowSportsTime(iRateJog));

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRunningView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		params.setMargins(56, iHeight
				- (iHeight * iRateRun / TotalTime), 10, 10);
		mRunningView.setLayoutParams(params);
		mRunningView.setText(ShowSportsTime(iRateRun));

		// Bars are repositioned directly with layout(), measured from their current bottom, so the
		// result depends on the views already having been laid out.
		int iTop = m_ivProgressRest.getBottom() - iHeight * iRateRest
				/ TotalTime;
		m_ivProgressRest.layout(m_ivProgressRest.getLeft(), iTop,
				m_ivProgressRest.getRight(), m_ivProgressRest.getBottom());
		iTop = m_ivProgressSleep.getBottom() - iHeight * iRateSleep / TotalTime;
		m_ivProgressSleep.layout(m_ivProgressSleep.getLeft(), iTop,
				m_ivProgressSleep.getRight(), m_ivProgressSleep.getBottom());
		iTop = m_ivProgressWalk.getBottom() - iHeight * iRateWalk / TotalTime;
		m_ivProgressWalk.layout(m_ivProgressWalk.getLeft(), iTop,
				m_ivProgressWalk.getRight(), m_ivProgressWalk.getBottom());
		iTop = m_ivProgressJog.getBottom() - iHeight * iRateJog / TotalTime;
		m_ivProgressJog.layout(m_ivProgressJog.getLeft(), iTop,
				m_ivProgressJog.getRight(), m_ivProgressJog.getBottom());
		iTop = m_ivProgressRun.getBottom() - iHeight * iRateRun / TotalTime;
		m_ivProgressRun.layout(m_ivProgressRun.getLeft(), iTop,
				m_ivProgressRun.getRight(), m_ivProgressRun.getBottom());
		m_ivProgressRest.postInvalidate();
		m_ivProgressSleep.postInvalidate();
		m_ivProgressRun.postInvalidate();
		m_ivProgressJog.postInvalidate();
		m_ivProgressWalk.postInvalidate();

	}

	/**
	 * Formats minutes with the localized unit strings. 125 gives 2 hours 5 minutes, while exactly
	 * 60 stays as 60 minutes, because the hour form needs more than 60.
	 */
	String ShowSportsTime(int iTime) {
		String sTime;

		String sUnitMin = this.getResources().getString(
				R.string.sports_time_unit_min);
		String sUnitHour = this.getResources().getString(
				R.string.sports_time_unit_hour);
		if (iTime > 60) {
			int iHour = iTime / 60;
			// Hour-minute
			sTime = iHour + sUnitHour + (iTime - iHour * 60) + sUnitMin;
		} else {
			sTime = iTime + sUnitMin;
		}

		return sTime;
	}

	@Override
	public void onClick(View v) {
		// Both the arrow images and their surrounding layouts page, so a tap on either region
		// works. At either end only the arrow images are refreshed.
		switch (v.getId()) {
		case R.id.menu:
			this.finish();
			break;
		case R.id.pre_layout:
		case R.id.pre:
			if (m_iIndex > 0) {
				m_iIndex--;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}
			break;
		case R.id.next_layout:
		case R.id.next:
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
	 * Draws day iIndex from the parallel lists, so iIndex must be within 0 to m_iCount - 1. Counts
	 * are parsed from hex: for example "3E8" steps is displayed as 1000. After setting the
	 * progress bar texts it starts the calorie animation, refreshes the arrows, resizes the
	 * activity bars and uploads the day.
	 */
	void Show(int iIndex) {
		m_sProgressCalories = (Integer.parseInt(slCalorisList.get(iIndex), 16))
				+ "";
		m_sProgressSteps = (Integer.parseInt(slStepList.get(iIndex), 16)) + "";
		m_sProgressKilometer = (Integer.parseInt(slKilometerList.get(iIndex),
				16)) + "";
		dayTitle.setText(slDateList.get(iIndex));
		mRoundProgressBar
				.setStep((Integer.parseInt(slStepList.get(iIndex), 16)) + "");
		mRoundProgressBar
				.setKilometer((Integer.parseInt(slKilometerList.get(iIndex), 16))
						+ "");
		mRoundProgressBar
				.setCalories((Integer.parseInt(slCalorisList.get(iIndex), 16))
						+ "");
		mRoundProgressBar.invalidate();
		SetCalorisRate(slCalorisList.get(iIndex), UserInfor.sTargetCaloris);
		changeImage(iIndex);
		SportAnalizeSetColor(Integer.parseInt(slOfficeList.get(iIndex), 16),
				Integer.parseInt(slSleepList.get(iIndex), 16),
				Integer.parseInt(slWalkList.get(iIndex), 16),
				Integer.parseInt(slJogList.get(iIndex), 16),
				Integer.parseInt(slRunList.get(iIndex), 16));

		// 上传数据至网站，测试时间是这一天存下的日期和时间
		ToTalteTixSportsSendData(Integer.parseInt(slStepList.get(iIndex), 16),
				slDateList.get(iIndex) + " " + m_slTimeList.get(iIndex),
				Integer.parseInt(slKilometerList.get(iIndex), 16),
				Integer.parseInt(slCalorisList.get(iIndex), 16));
	}

	/**
	 * Uses the focused arrow image at either end. With a single day, or none, both arrows show it.
	 */
	private void changeImage(int iIndex) {
		if (iIndex <= 0)// first
		{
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
	 * Reads the whole table sorted by date ascending and keeps only the current user's rows, so
	 * the last index is the newest day. Rows with a null office value are skipped and only noted
	 * in the log. Returns the number of days kept, which equals the size of every list.
	 */
	int GetSportDatas() {
		int iCount = 0;
		DatabaseHelper databaseHelper = new DatabaseHelper(this,
				"xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db.query("sportlibrary", null, null, null, null, null,
				"date asc");
		int i = 0;

		m_sUserNameList.clear();
		slDateList.clear();
		slCalorisList.clear();
		slStepList.clear();
		slKilometerList.clear();
		slOfficeList.clear();
		slSleepList.clear();
		slRunList.clear();
		slJogList.clear();
		slWalkList.clear();
		m_slTimeList.clear();
		while (cursor.moveToNext()) {
			if (cursor.getString(cursor.getColumnIndex("office")) == null) {
				Log.e("SportsActivity", "null" + i);
				i++;
				continue;
			}

			if (cursor.getString(cursor.getColumnIndex("username")).equals(
					UserInfor.sLoginName)) {
				m_sUserNameList.add(cursor
						.getString(cursor.getColumnIndex("username")));
				slDateList.add(cursor.getString(cursor.getColumnIndex("date")));
				slCalorisList.add(cursor
						.getString(cursor.getColumnIndex("calories")));
				slStepList
						.add(cursor.getString(cursor.getColumnIndex("steps")));
				slKilometerList.add(cursor.getString(cursor
						.getColumnIndex("kilometer")));
				slOfficeList.add(cursor
						.getString(cursor.getColumnIndex("office")));
				slSleepList
						.add(cursor.getString(cursor.getColumnIndex("sleep")));
				slRunList.add(cursor.getString(cursor.getColumnIndex("run")));
				slJogList.add(cursor.getString(cursor.getColumnIndex("jog")));
				slWalkList.add(cursor.getString(cursor.getColumnIndex("walk")));
				m_slTimeList.add(cursor.getString(cursor.getColumnIndex("time")));
				iCount++;
			}
		}
		cursor.close();
		db.close();

		return iCount;
	}

	// Bluetooth LE
	private static IntentFilter makeGattUpdateIntentFilter() {
		// These action strings must match the ones compared in mGattUpdateReceiver; any other
		// broadcast is never delivered to it.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read
	// or notification operations.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Connection changes only update the shared state in BTLinkerUtils. Data packets are
			// logged and passed to ReceiveInfor.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				BTLinkerUtils.SetConnectState(true);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				BTLinkerUtils.SetConnectState(false);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// nothing to do for discovered services

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.e("SportsActivity", "BluetoothLeService.ACTION_DATA_AVAILABLE start:"
						+ intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA")
						+ "end");
				ReceiveInfor(intent);
			}
		}
	};

	/**
	 * DataToInfo turns the raw extra into named fields, and a null map or a missing head ends
	 * processing. Only two head values are handled; any other is ignored.
	 */
	void ReceiveInfor(Intent intent) {
		Map<String, String> lmResult = BTLinkerUtils.DataToInfo(intent
				.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
		if (null == lmResult)
			return;

		String sHead = lmResult.get("head");
		if (sHead == null)
			return;

		Log.e("SportsActivity", "ReceiveInfor" + sHead);
		if (sHead.equals("8111B5")) {// 实时数据
			// Values are kept as the strings received. They are saved only later, in
			// onActivityResult or below when a pull-down refresh is pending.
			m_sCalories = lmResult.get("calories");
			m_sStep = lmResult.get("steps");
			m_sKilometer = lmResult.get("distance");
			m_sOffice = lmResult.get("rest");
			m_sSleep = lmResult.get("sleep");
			m_sJog = lmResult.get("jog");
			m_sRun = lmResult.get("run");
			m_sWalk = lmResult.get("walk");
			// UpdatedItem(1) is called, then the yesterday request is posted on the static
			// handler.
			BTLinkerUtils.UpdatedItem(1);
			handlerUpdate.postDelayed(updateThread, 1000);// 利用Handler，让updateThread在1秒后执行。

			// Only a pending pull-down refresh saves here: today's row is written, the list
			// reloaded, the newest day shown and the header closed.
			if (m_bFromHeadRefresh) {
				m_bFromHeadRefresh = false;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String sDate = dateFormat.format(new Date());
				SaveSportData(UserInfor.sLoginName, sDate, m_sCalories,
						m_sStep, m_sKilometer, m_sOffice, m_sSleep, m_sJog,
						m_sRun, m_sWalk, MainActivity.CurremtTime());
				m_iCount = GetSportDatas();
				if (m_iCount > 0) {
					m_iIndex = m_iCount - 1;
					Show(m_iIndex);
				}
				UserInfor.sKilometer = GetTotalKilometer() + "";
				mPullToRefreshView.onHeaderRefreshComplete();
			}

		}
		if (sHead.equals("8111D4")) {// 最近一天的数据
			String sCalories = lmResult.get("calories");
			String sStep = lmResult.get("steps");
			String sKilometer = lmResult.get("distance");
			String sOffice = lmResult.get("rest");
			String sSleep = lmResult.get("sleep");
			String sJog = lmResult.get("jog");
			String sRun = lmResult.get("run");
			String sWalk = lmResult.get("walk");
			// A packet whose eight fields are all 0000 is logged and not saved, so an empty day
			// never replaces a stored row here.
			if (sCalories.equals("0000") && sStep.equals("0000")
					&& sKilometer.equals("0000") && sOffice.equals("0000")
					&& sSleep.equals("0000") && sJog.equals("0000")
					&& sRun.equals("0000") && sWalk.equals("0000")) {
				Log.e("SportsActivity", "Yesterday is empty");
			} else {

				// The day is stored with XrzUtils.getYestoday() as its date and the current time
				// in the time column.
				SaveSportData(
						UserInfor.sLoginName,
						XrzUtils.getYestoday(),
						sCalories,
						sStep,
						sKilometer,
						sOffice,
						sSleep,
						sJog,
						sRun,
						sWalk,
						MainActivity.CurremtTime()
					);
			}
			BTLinkerUtils.UpdatedItem(8);
			// The list is reloaded without calling Show, so the displayed content stays as it was
			// and only the arrows are refreshed.
			m_iCount = GetSportDatas();
			m_iIndex = slDateList.indexOf(dayTitle.getText().toString());// 插入昨天的一行后仍指向显示的那一天
			changeImage(m_iIndex);
		}
	}

	/**
	 * Stores one day, keyed by date and UserInfor.sLoginName. A query first checks whether that
	 * pair exists, then inserts or updates, so this method never adds a second row for the same
	 * pair. Every column, including time, is overwritten on update.
	 */
	void SaveSportData(String sUserName, String sDate, String sCalories,
			String sStep, String sKilometer, String sOffice, String sSleep,
			String sJog, String sRun, String sWalk, String sTime) {
		DatabaseHelper databaseHelper = new DatabaseHelper(this,
				"xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db
				.query("sportlibrary", new String[] { "date" }, "date=? and username=?",
						new String[] { sDate, UserInfor.sLoginName }, null, null, null);
		ContentValues xrzvalues = new ContentValues();
		xrzvalues.put("username", UserInfor.sLoginName);
		xrzvalues.put("date", sDate);
		xrzvalues.put("calories", sCalories);
		xrzvalues.put("steps", sStep);
		xrzvalues.put("kilometer", sKilometer);
		xrzvalues.put("office", sOffice);
		xrzvalues.put("sleep", sSleep);
		xrzvalues.put("jog", sJog);
		xrzvalues.put("run", sRun);
		xrzvalues.put("walk", sWalk);
		xrzvalues.put("time", sTime);
		if (cursor.getCount() == 0)
			db.insert("sportlibrary", null, xrzvalues);
		else
			db.update("sportlibrary", xrzvalues, "date=? and username=?",
					new String[] { sDate, UserInfor.sLoginName });
		xrzvalues.clear();
		cursor.close();
		db.close();
	}

	void UpdateUserName(String sUserName) {
		DatabaseHelper databaseHelper = new DatabaseHelper(this,
				"xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues xrzvalues = new ContentValues();
		xrzvalues.put("username", UserInfor.sLoginName);
		// Writes UserInfor.sLoginName into the username of every row matched by this selection, so
		// those rows afterwards pass the username filter in GetSportDatas and GetTotalKilometer.
		db.update("sportlibrary", xrzvalues, "username=?", new String[] { "" });
		xrzvalues.clear();
		db.close();
	}

	/**
	 * Sums the current user's distance column as hex: rows "0A" and "14" give 10 + 20 = 30. Null
	 * values are excluded by the query, but a non-hex value throws NumberFormatException.
	 */
	int GetTotalKilometer() {
		int iTotalKilometer = 0;
		DatabaseHelper databaseHelper = new DatabaseHelper(this,
				"xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db.query("sportlibrary", null,
				"username=? and kilometer is not null",
				new String[] { UserInfor.sLoginName }, null, null, null);

		int iCount = cursor.getCount();
		Log.e("SportsActivity", "iCount=" + iCount);
		while (cursor.moveToNext()) {

			iTotalKilometer += Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("kilometer")), 16);

		}
		cursor.close();
		db.close();
		return iTotalKilometer;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No older data is loaded; the footer is simply closed 50 ms later.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 50);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The flag is set before the request, so the answering packet is treated as a
				// refresh in ReceiveInfor. The header is closed there or by BTLinkerReceiver.
				m_bFromHeadRefresh = true;
				BTLinkerUtils.UpdateFromDeviceSport();
			}
		}, 50);
	}

	private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
		// Reads the Action extra: UpdateFinished closes the refresh header, and unbinded also
		// opens Band. Other values are ignored.
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)) {
				String sAction = intent.getStringExtra("Action");
				if (sAction.equals("UpdateFinished")) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else if (sAction.equals("unbinded")) {
					mPullToRefreshView.onHeaderRefreshComplete();
					ShowBandDialog();
				}
			}
		}
	};

	private PopupWindow popupWindow;
	private TextView shareSinaWeibo;
	private TextView shareQQ;
	private TextView shareFacebook;
	private TextView shareTwitter;
	private TextView shareWechat;

	/**
	 * Saves a PNG of the whole window from the root view's drawing cache, then opens the share
	 * popup. If writing fails, it shows share_2 and returns without opening the popup.
	 */
	class share implements OnClickListener {
		@Override
		public void onClick(View v) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.US);

			// The name has minute resolution, so two shares in the same minute write to the same
			// file. It is static and is read by every platform listener.
			PicName = "/sdcard/" + sdf.format(new Date()) + ".png";

			View view = v.getRootView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			if (bitmap != null) {
				System.out.println("bitmap got!");
				FileOutputStream out;
				try {
					out = new FileOutputStream(PicName);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					System.out.println("file===" + PicName + " outputdone.");

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(SportsActivity.this, R.string.share_2, Toast.LENGTH_LONG).show();
					return;// 截图没存下，不分享
				}
			} else {
				// When no bitmap is produced, nothing is written, but the popup still opens with
				// PicName pointing at this minute's path.
				System.out.println("bitmapis NULL!");
			}

			// Offsets are reference pixels scaled to this screen: on 720x1280 they become 18 and
			// 130.
			popupWindow.showAtLocation(relative, Gravity.TOP | Gravity.RIGHT,
					(int) (28 * f_sWidth), (int) (196 * f_sHeight));

		}

	}

	/**
	 * Each share target closes the popup, builds ShareParams with the localized sports text and
	 * the screenshot path, and shares. The listener is attached after share() is called. Its
	 * callbacks post -1, 1 or 0 to handleMessage through UIHandler.
	 */
	class shareSinaWeibo implements OnClickListener {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			Platform weibo = ShareSDK.getPlatform(v.getContext(),
					"SinaWeibo");

			Platform.ShareParams sp = new SinaWeibo.ShareParams();

			String text = getResources().getString(
					R.string.edit_content_sports);
			String imagePath = PicName;

			sp.text = text;
			sp.imagePath = imagePath;

			weibo.share(sp);

			weibo.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					// on error
					UIHandler.sendEmptyMessage(-1, SportsActivity.this);
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					// 分享成功
					UIHandler.sendEmptyMessage(1, SportsActivity.this);
				}

				public void onCancel(Platform arg0, int arg1) {
					UIHandler.sendEmptyMessage(0, SportsActivity.this);
				}
			}); // 设置分享事件回调
		}

	}

	/**
	 * Sets a fixed title, site fields and links besides the text and image, and attaches no result
	 * listener, so this target never posts a result message.
	 */
	class shareQQ implements OnClickListener {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();

			Platform qzone = ShareSDK.getPlatform("QZone");
			Platform.ShareParams sp = new QZone.ShareParams();
			sp.setTitle("TestTitle");
			sp.setTitleUrl("http://shop.example/shop/view_shop.htm");
			sp.setSite("Example Technology Co., Ltd");
			sp.setSiteUrl("www.maker.example");

			String imagePath = PicName;
			sp.setImagePath(imagePath);

			sp.setText(getResources().getString(R.string.edit_content_sports));
			qzone.share(sp);

		}
	}

	/**
	 * Same flow as the other targets, with the Facebook platform's ShareParams.
	 */
	class shareFacebook implements OnClickListener {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();

			Platform facebook = ShareSDK.getPlatform("Facebook");
			Platform.ShareParams sp = new Facebook.ShareParams();

			String text = getResources().getString(
					R.string.edit_content_sports);
			String imagePath = PicName;

			sp.text = text;
			sp.imagePath = imagePath;
			facebook.share(sp);

			facebook.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					UIHandler.sendEmptyMessage(-1, SportsActivity.this);
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					UIHandler.sendEmptyMessage(1, SportsActivity.this);
				}

				public void onCancel(Platform arg0, int arg1) {
					UIHandler.sendEmptyMessage(0, SportsActivity.this);
				}
			});

		}

	}

	/**
	 * Same flow again. Its error callback also prints the throwable.
	 */
	class shareTwitter implements OnClickListener {
		@Override
		public void onClick(View v) {

			popupWindow.dismiss();

			Platform twitter = ShareSDK.getPlatform("Twitter");
			Platform.ShareParams sp = new Twitter.ShareParams();

			String text = getResources().getString(
					R.string.edit_content_sports);
			String imagePath = PicName;

			sp.text = text;
			sp.imagePath = imagePath;
			twitter.share(sp);

			twitter.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable throwable) {
					UIHandler.sendEmptyMessage(-1, SportsActivity.this);
					throwable.printStackTrace();
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					UIHandler.sendEmptyMessage(1, SportsActivity.this);
				}

				public void onCancel(Platform arg0, int arg1) {
					UIHandler.sendEmptyMessage(0, SportsActivity.this);
				}
			});
		}
	}

	/**
	 * Uses plain Platform.ShareParams and reports success with 2, which handleMessage treats the
	 * same as 1.
	 */
	class shareWechat implements OnClickListener {

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();

			Platform WeChat = ShareSDK.getPlatform("Wechat");
			Platform.ShareParams sp = new Platform.ShareParams();

			String text = getResources().getString(
					R.string.edit_content_sports);
			String imagePath = PicName;

			sp.text = text;
			sp.imagePath = imagePath;

			WeChat.share(sp);
			WeChat.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					UIHandler.sendEmptyMessage(-1, SportsActivity.this);
				}

				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					UIHandler.sendEmptyMessage(2, SportsActivity.this);
				}

				public void onCancel(Platform arg0, int arg1) {
					UIHandler.sendEmptyMessage(0, SportsActivity.this);
				}
			});
		}

	}

	/**
	 * -1 shows share_2, the same text the screenshot failure uses. 0 shows share_1, and 1 or 2
	 * show share_3. Other codes do nothing, and false is returned either way.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			Toast.makeText(SportsActivity.this, R.string.share_2, Toast.LENGTH_LONG).show();
			break;
		case 0:
			Toast.makeText(SportsActivity.this, R.string.share_1, Toast.LENGTH_LONG).show();
			break;
		case 1:
		case 2:
			// 成功
			Toast.makeText(SportsActivity.this, R.string.share_3, Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	}

	/**
	 * Set on every share tap and read later by the platform click handlers.
	 */
	public static String PicName; // 图片名字； 图片存储在sdcard根目录下

	/**
	 * Opens Band as a plain activity with no result. Called when no band is bound or when the band
	 * reports unbinded.
	 */
	void ShowBandDialog() {
		Intent intent = new Intent(this, Band.class);
		startActivity(intent);
	}

}
