/*
 * Shows a temperature read from a Bluetooth device as an animated gauge plus four lines of advice
 * text, and uploads each reading to a web service. onCreate and onResume either open the Band
 * screen while the stored MAC equals the default, or request a reading through BTLinkerUtils and
 * open Loading. Readings arrive as data-available broadcasts; ReceiveInfor parses them with
 * DataToInfo, then drives runThread, ShowAdvertising and TalteTixTemperatureInfor. A pull-down
 * sets m_bFromHeadRefresh and requests a new reading, and either that reading or an UpdateFinished
 * or unbinded message from BTLinkerReceiver closes the refresh header.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.layout.DegreePressBar;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//温度计界面
public class WeatherGlass extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ImageView menu_back;// 返回键
	PullToRefreshView mPullToRefreshView;
	private TextView mViewOne, mViewTwo, mViewThree, mViewFour;
	DegreePressBar degreePressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.thermometer);
		menu_back = (ImageView) findViewById(R.id.menu);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewOne = (TextView) findViewById(R.id.temp_text1);
		mViewTwo = (TextView) findViewById(R.id.temp_text2);
		mViewThree = (TextView) findViewById(R.id.temp_text3);
		mViewFour = (TextView) findViewById(R.id.temp_text4);
		// Cleared so that only a reading requested by onHeaderRefresh closes the refresh header.
		m_bFromHeadRefresh = false;
		// Both receivers stay registered for the life of the activity and are removed in
		// onDestroy; the first gets device frames, the second status messages from BTLinkerUtils.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		registerReceiver(BTLinkerReceiver, new IntentFilter(
				BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
		degreePressBar = (DegreePressBar) findViewById(R.id.degreePressBar);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_temp);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// While sMacAddress equals sDefaultMacAddress no reading is requested and Band opens;
		// otherwise the request goes out first and Loading opens on top of this screen.
		if (UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress)) {
			ShowBandingOrLoadingDialog(1);
		}else {
			BTLinkerUtils.UpdateFromDeviceTemp();
			ShowBandingOrLoadingDialog(2);
		}	
	}

	// 根据温度显示对应的提示
	void ShowAdvertising(int iTemp) {
		// 温度区间的种类0-6
		int uiTypes = -1;
		// Worked bands: -15 gives type 0, -3 gives 1, 20 gives 3, 40 gives 5 and 60 gives 6; the
		// type picks the scope and state strings for the second and fourth lines.
		if (iTemp <= -10) {
			uiTypes = 0;
		} else if (iTemp < 0 && iTemp >= -9) {
			uiTypes = 1;
		} else if (iTemp >= 0 && iTemp <= 16) {
			uiTypes = 2;
		} else if (iTemp >= 17 && iTemp <= 28) {
			uiTypes = 3;
		} else if (iTemp >= 29 && iTemp <= 36) {
			uiTypes = 4;
		} else if (iTemp >= 37 && iTemp <= 55) {
			uiTypes = 5;
		} else if (iTemp > 55) {
			uiTypes = 6;
		}
		switch (uiTypes) {
		case -1:
			mViewOne.setText(getResources().getString(R.string.uv_temp_ti));
			mViewTwo.setText(getResources().getString(R.string.uv_level_5));
			mViewThree.setText(getResources().getString(R.string.uv_temp_tui));
			mViewFour
					.setText(getResources().getString(R.string.uv_state_5));
			break;
		case 0:
			mViewOne.setText(getResources().getString(R.string.temperature_is));
			mViewTwo.setText(getResources().getString(R.string.temp_one_scope));
			mViewThree.setText(getResources().getString(R.string.temperature_ti));
			mViewFour
					.setText(getResources().getString(R.string.temp_one_state));
			break;
		case 1:
			mViewOne.setText(getResources().getString(R.string.temperature_is));
			mViewTwo.setText(getResources().getString(R.string.temp_two_scope));
			mViewThree.setText(getResources().getString(R.string.temperature_ti));
			mViewFour
					.setText(getResources().getString(R.string.temp_two_state));
			break;
		case 2:
			mViewOne.setText(getResources().getString(R.string.temperature_is));
			mViewTwo.setText(getResources().getString(
					R.string.temp_three_scope));
			mViewThree.setText(getResources().getString(R.string.temperature_ti));
			mViewFour.setText(getResources().getString(
					R.string.temp_three_state));
			break;
		case 3:
			mViewOne.setText(getResources().getString(R.string.temperature_is));
			mViewTwo.setText(getResources()
					.getString(R.string.temp_four_scope));
			mViewThree.setText(getResources().getString(R.string.temperature_ti));
			mViewFour.setText(getResources()
					.getString(R.string.temp_four_state));
			break;
		case 4:
			mViewOne.setText(getResources().getString(R.string.temperature_is));
			mViewTwo.setText(getResources()
					.getString(R.string.temp_five_scope));
			mViewThree.setText(getResources().getString(R.string.temperature_ti));
			mViewFour.setText(getResources()
					.getString(R.string.temp_five_state));
			break;
		case 5:
			mViewOne.setText(getResources().getString(R.string.temperature_is));
			mViewTwo.setText(getResources().getString(R.string.temp_six_scope));
			mViewThree.setText(getResources().getString(R.string.temperature_ti));
			mViewFour.setText(getResources().getString(R.string.temp_six_state));
			break;
		case 6:
			mViewOne.setText(getResources().getString(R.string.temperature_is));
			mViewTwo.setText(getResources().getString(
					R.string.temp_seven_scope));
			mViewThree.setText(getResources().getString(R.string.temperature_ti));
			mViewFour.setText(getResources().getString(
					R.string.temp_seven_state));
			break;

		default:
			break;
		}
	}

	void TalteTixTemperatureInfor(float fTemperature) {
		// Each upload replaces the shared static ToolHelp.mCallBack and mManager with new ones
		// bound to this activity, and the manager is started before send is called on it.
		ToolHelp.mCallBack = new FunctionCallBack(WeatherGlass.this);
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
		ToolHelp.mManager.start();

		JSONObject obj = new JSONObject();
		// If a put throws, the trace is printed and the request is still sent with the fields
		// added so far.
		try {
			obj.put("userId", ToolHelp.userID);
			obj.put("temperature", fTemperature);
			obj.put("testDate", MainActivity.TalteTixCurremtTime());
			obj.put("style", "2");
			obj.put("unit", "0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		ToolHelp.mManager.send("https://data.example/sys/json/datapost", "02", "04",
				"01", ToolHelp.authKey, obj.toString());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
		unregisterReceiver(BTLinkerReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is consumed here, so the bind-or-load choice from onCreate repeats only once
		// each time BTLinkerUtils sets it.
		if (BTLinkerUtils.m_bNewDevice) {
			BTLinkerUtils.m_bNewDevice = false;
			if (UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress)) {
				ShowBandingOrLoadingDialog(1);
			} else {
				BTLinkerUtils.UpdateFromDeviceTemp();
				ShowBandingOrLoadingDialog(2);
			}
		}
	}
	private volatile Thread m_tProgress = null;// 只有最新的进度线程在画，旧的停下
	/**
	 * Animates degreePressBar from 1 up to count, one step every 30 ms, so a count of 45 takes
	 * about 1.35 s. A new call replaces m_tProgress, and the older thread's loop condition then
	 * fails at its next check.
	 */
	private void runThread(final int count) {
		m_tProgress = new Thread(new Runnable() {
			@Override
			public void run() {
				int progress = 0;
				while (progress < count && m_tProgress == Thread.currentThread()) {
					progress++;
					System.out.println(progress);
					degreePressBar.setProgress(progress);
					try {
						Thread.sleep(30);
					} catch (InterruptedException el) {
						el.printStackTrace();
					}
				}
			}
		});
		m_tProgress.start();
	}
	
	/**
	 * 25 is the zero point of the gauge: 20 gives 45, -5 gives 20, and 0, anything above 60 or
	 * anything below -20 gives 25.
	 */
	private int parseProgress(int wd) {
		int parseCount;
		if (wd > 0 && wd <= 60) {
			parseCount = 25 + wd;
		} else if (wd < 0 && wd >= -20) {
			parseCount = 25 - Math.abs(wd);
		} else {
			parseCount = 25;
		}
		return parseCount;
	}
	
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	
	/**
	 * Set only by onHeaderRefresh and cleared by the next valid reading in ReceiveInfor.
	 */
	boolean m_bFromHeadRefresh = false;
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i("Lam", "mGattUpdateReceiver" + action);
			if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.e("Lam",
				"BluetoothLeService.ACTION_DATA_AVAILABLE start:"+intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA") + "end");
				ReceiveInfor(intent);
			}
		}
	};
	private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)) {
				String sAction = intent.getStringExtra("Action");
				// Both messages close the refresh header; unbinded also opens Band, as onCreate
				// does for the default MAC.
				if ("UpdateFinished".equals(sAction)) {
					mPullToRefreshView.onHeaderRefreshComplete();
				}else if("unbinded".equals(sAction)){
					mPullToRefreshView.onHeaderRefreshComplete();
					ShowBandingOrLoadingDialog(1);
				}
			}
		}
	};

	void ReceiveInfor(Intent intent) {
		Log.i("Lam", "ReceiveInfor");
		String sResponsedata = intent
				.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
		Map<String, String> DeviceDatas = DataToInfo(sResponsedata);
		Log.e("Lam", "ReceiveInfor" + DeviceDatas);
		if (DeviceDatas != null && DeviceDatas.get("head") != null && DeviceDatas.get("head").equals("8111D1")) {
			int iTemp;
			try {
				// The two hex bytes are parsed as one unsigned value, then cast to short to get
				// the sign back: "FFF6" gives 65526 and then -10, while "001A" gives 26.
				iTemp = (short) Integer.parseInt(DeviceDatas.get("temperate"), 16);// 手环发来有符号的两字节
			} catch (NumberFormatException e) {
				Log.e("Lam", "ReceiveInfor invalid temperate");
				return;
			}
			// One reading drives the gauge, the advice text and the upload in that order; then the
			// header closes if a pull-down asked for it, and 5 is passed to
			// BTLinkerUtils.UpdatedItem.
			runThread(parseProgress(iTemp));
			ShowAdvertising(iTemp);
			TalteTixTemperatureInfor(iTemp);
			if (m_bFromHeadRefresh) {
				m_bFromHeadRefresh = false;
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			BTLinkerUtils.UpdatedItem(5);
		}
	}

	/**
	 * Splits a space-separated hex frame and accepts it only with exactly BTLinkerUtils.FRAME_LEN
	 * tokens and a head of 8111D1; tokens 5 and 6 joined become "temperate". Null, empty,
	 * wrong-length or other frames give null rather than an empty map.
	 */
	public Map<String, String> DataToInfo(String data) {
		Map<String, String> datas = new HashMap<String, String>();
		if (data != null && data.length() > 0) {
			String alldata[] = data.split(" ");
			if (alldata.length == BTLinkerUtils.FRAME_LEN) {
				// 报文头为前三个字节
				datas.put("head", alldata[0] + alldata[1] + alldata[2]);
				if (datas.get("head").equals("8111D1")) {
					datas.put("temperate", alldata[5] + alldata[6]);
					Log.e("Lam", "STemperate="+datas.get("temperate"));
					return datas;
				}
			}
		}
		return null;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing is loaded from the footer; it is only closed after 50 ms so the view leaves its
		// refreshing state.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 50);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 收到下拉刷新消息
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The flag is set before the request, so the reading it produces closes the header
				// in ReceiveInfor.
				m_bFromHeadRefresh = true;
				BTLinkerUtils.UpdateFromDeviceTemp();
			}
		}, 50);
	}
	
	/**
	 * 1 opens Band and 2 opens Loading, each as a separate activity on top of this one; any other
	 * value does nothing.
	 */
	void ShowBandingOrLoadingDialog(int iWay) {
		switch (iWay) {
		case 1:
			Intent intent = new Intent(this, Band.class);
			startActivity(intent);
			break;
		case 2:
			Intent intent2 = new Intent(this, Loading.class);
			startActivity(intent2);
			break;
		}
	}

}
