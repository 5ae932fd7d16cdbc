/*
 * Shows the app version, the device's Bluetooth address, its battery level, firmware version and
 * clock, and lets the user check for an app update. onCreate registers two broadcast receivers and
 * then asks BTLinkerUtils for the device's version. A reply with head 8111BE arrives through
 * mGattUpdateReceiver into ReceiveInfor, which fills the views and starts AboutThread to post the
 * firmware version and battery level to the server; handler turns the outcome into toasts. The
 * update check runs updateThread on a worker thread and reports through handlerUpdate, which
 * closes the progress dialog opened by checkUpdate.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.network.UpdateManager;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity  {
	private Context mContext;
	private RelativeLayout checkUpdate_layout;
	private ImageView iv_return;
	private int versionCode;
	private TextView tv_versionCode;
	private TextView tv_battery_level;
	private TextView tv_DeviceVersionCode;
	private TextView tv_bluetoothAddress;
	private TextView tv_btlinker_time;
	private String VersionName;
	/**
	 * These defaults are what AboutThread sends until a device reply replaces them.
	 */
	private String m_sFWVersion = "0";
	private String m_sBatLevel = "?";
	private ProgressDialog mDialog;
	/** Takes updateThread's result on the main thread: 1 a newer version, 0 up to date. */
	Handler handlerUpdate = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 进行版本信息的比对，如果不需要更新，则提示已经是最新版本
				mDialog.cancel();
			} else {
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), R.string.latest_version, Toast.LENGTH_SHORT).show();
			}
		}
	};
	Thread aboutThread;

	/** Runs on its own thread, so the network check never holds up the main thread. */
	Runnable updateThread = new Runnable() {

		@Override
		public void run() {
			UpdateManager um = new UpdateManager(AboutActivity.this);
			boolean isNewVersion = um.checkUpdate();
			handlerUpdate.sendEmptyMessage(isNewVersion ? 1 : 0);
		}

	};

	/**
	 * Android creates activities through this no-argument constructor.
	 */
	public AboutActivity() {
	}

	public AboutActivity(Context context) {
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		checkUpdate_layout = (RelativeLayout) findViewById(R.id.checkUpdate_layout);
		checkUpdate_layout.setOnClickListener(new checkUpdate());
		tv_versionCode = (TextView) findViewById(R.id.tv_versionCode);
		VersionName = XrzUtils.getAppVersion(this);
		tv_versionCode.setText(VersionName);

		// Both receivers are registered before the version request below so that its reply can be
		// delivered. onDestroy must unregister the same two receivers.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
		BTLinkerUtils.UpdateFromDeviceVersion();

		// Returning false lets the touch go on to the click listener, and each touch also makes
		// the layout clickable again.
		checkUpdate_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				checkUpdate_layout.setClickable(true);
				return false;
			}
		});
		tv_battery_level = (TextView) findViewById(R.id.tv_battery_level);
		tv_DeviceVersionCode = (TextView) findViewById(R.id.tv_DeviceVersionCode);

		// These placeholders stay until a device reply fills them in.
		tv_battery_level.setText("?%");
		tv_DeviceVersionCode.setText("?");

		// 返回按键
		iv_return = (ImageView) findViewById(R.id.menu);
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv_bluetoothAddress = (TextView)findViewById(R.id.tv_bluetoothAddress);
		tv_bluetoothAddress.setText(UserInfor.sMacAddress);
		
		tv_btlinker_time = (TextView)findViewById(R.id.tv_bt_time);
		tv_btlinker_time.setText("?:?");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
		unregisterReceiver(BTLinkerReceiver);
	}

	/**
	 * Back finishes the activity and consumes the key; any other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyDown;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bKeyDown = true;
		} else {
			bKeyDown = super.onKeyDown(keyCode, event);
		}
		return bKeyDown;
	}

	class checkUpdate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A new dialog is made on each click. Touching outside can't dismiss it, so it stays
			// until handlerUpdate or handler cancels it.
			mDialog = new ProgressDialog(AboutActivity.this);
			mDialog.setMessage(getResources().getString(R.string.Download_Connecting));
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			// 检查在工作线程里进行，结果由 handlerUpdate 送回主线程
			new Thread(updateThread).start();
		}

	}

	private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)) {
				String sAction = intent.getStringExtra("Action");
				// UpdateFinished is accepted with no visible effect, unbinded shows a toast, and
				// any other action is ignored.
				if (sAction.equals("UpdateFinished")) {
					// nothing to show once the update has finished
				} else if (sAction.equals("unbinded")) {
					Toast.makeText(getApplicationContext(), R.string.Please_bind_the_device, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only data-available broadcasts are handled, matching the single action in
			// makeGattUpdateIntentFilter.
			if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				ReceiveInfor(intent);
			}
		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	void ReceiveInfor(Intent intent) {

		 Log.i("Lam", "ReceiveInfor");
		String data = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");

		Map<String, String> map = BTLinkerUtils.DataToInfo(data);
		Log.e("Lam", "ReceiveInfor" + map);
		if (map != null && map.get("head") != null) {
			// Only a packet with this head is used; a null map, or any other head, changes
			// nothing.
			if (map.get("head").equals("8111BE")) {
				// 获取电量
				m_sBatLevel = Integer.parseInt(map.get("batlevel"), 16) + "%";

				// 获取固件版本
				m_sFWVersion = map.get("fwversion");
				// m_sBatLevel comes from batlevel read as hex, so "64" becomes 100 and shows as
				// "100%". A missing or non-hex value makes parseInt throw before this line is
				// reached.
				tv_battery_level.setText(m_sBatLevel);
				
				
				//获取蓝牙时间
				String strTime = map.get("time");
				
				GetCorrectTime(strTime);
	
				tv_DeviceVersionCode.setText(m_sFWVersion);
				// Every matching packet starts a fresh AboutThread, so each reply posts the
				// current values to the server.
				BTLinkerUtils.UpdatedItem(4);
				aboutThread = new Thread(new AboutThread());
				aboutThread.start();
			}
		}
	}
	
	/**
	 * Pads a one-digit minute to two digits. For "9:5", the hour part is "9:" with the colon kept
	 * and the minute is "5", so the view shows "9:05". A null time leaves the "?:?" placeholder in
	 * place.
	 */
	void GetCorrectTime(String sTime){
		if(sTime != null){
			String sMin = sTime.substring(sTime.indexOf(":") + 1) ;
			Log.e("Lam","sMin="+sMin);
			if(sMin.length() == 1){
				sMin = "0" + sMin;
			}
			String sHour = sTime.substring(0,sTime.indexOf(":") + 1) ;
			Log.e("Lam","sHour="+sHour);
			tv_btlinker_time.setText(sHour + sMin);
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// The codes come from AboutThread: 0 success shows nothing, 1 is a "fail" result and 2
			// is any other reply. Code 3 (not logged in) matches no case and also shows nothing.
			switch (msg.what) {
			case 0:

				break;
			case 1:
				Toast.makeText(getApplicationContext(), R.string.Ranking_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// 没网络或者其它错误
				Toast.makeText(getApplicationContext(), R.string.Server_not_reachable, Toast.LENGTH_SHORT).show();
				break;

			}
			// Closes the update dialog last opened, if there is one.
			if (mDialog != null) {
				mDialog.cancel();
			}
		}
	};

	class AboutThread implements Runnable {

		@Override
		public void run() {
			// obtainMessage leaves what at 0, so a success reply goes out as code 0 without
			// setting it.
			Message msg = handler.obtainMessage();

			if (!MainRight.bLoginstate) {
				msg.what = 3;
				handler.sendMessage(msg);
			} else {
				String responseMsg = XrzServer.commitDeviceInforServer(m_sFWVersion, m_sBatLevel);

				Log.i("Lam", responseMsg);
				try {
					JSONObject Jo = new JSONObject(responseMsg);
					// If the reply isn't JSON, responseMsg keeps the raw reply text, and it ends
					// as code 2 unless it is exactly "success" or "fail".
					responseMsg = Jo.getString("result");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("Lam", responseMsg);
				if (!responseMsg.equals("success")) {
					if (responseMsg.equals("fail")) {
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendMessage(msg);
				}
			}
		}
	}
}
