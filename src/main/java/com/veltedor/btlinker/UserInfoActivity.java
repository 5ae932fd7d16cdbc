/*
 * Edits the user's profile (nickname, sex, birthday, height, weight, calorie target, and either an
 * email or a device-name suffix) and shows the paired device's firmware version, battery level and
 * clock. The fields are reloaded from the static UserInfor store on every resume. Before each jump
 * to a picker activity, the current edits are copied back into UserInfor, so they survive the
 * round trip. A broadcast receiver passes Bluetooth data to ReceiveInfor, which updates the device
 * fields and starts a thread that reports version and battery to a server; worker threads answer
 * through a main-thread Handler. The commit button checks the nickname, saves, syncs the profile
 * to the device, posts it to a web service and opens a loading screen.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity  extends Activity {
	/**
	 * Current sex choice, copied from UserInfor when the activity is constructed. Only the sex
	 * buttons in onClick change it. It is written back to UserInfor.sSex before every navigation
	 * or save, and ShowUserinfo reads it to style the buttons.
	 */
	String sex_select = UserInfor.sSex;
	private ImageView iv_return;
	private TextView tv_birthday;
	private TextView et_height;
	private TextView et_weight;
	private EditText et_name;
	private RelativeLayout Layout_birthday;
	private RelativeLayout  Layout_height;
	private RelativeLayout  Layout_weight;
	private RelativeLayout  Layout_synchCalories;
	private TextView  et_synchCalories;
	private RelativeLayout  Layout_synchStepLength;
	private RelativeLayout  Layout_Email;
	private TextView  et_synchStepLength;
	private EditText  et_EmailorDeviceName;
	private TextView  et_select;
	private TextView  et_synch_version;
	private TextView  et_synch_battery;
	public static BidirSlidingLayout bidirSldingLayout;
    private Button sex_man;
    private Button sex_women;
	private Button btn_return; 
	private Button	btn_commit;
	private ImageView user_image;
	private ScrollView scroller;
	/**
	 * Firmware version reported by the device; it stays "0" until an 8111BE reply arrives, and
	 * AboutThread sends whatever value it holds at that moment.
	 */
	private String m_sFWVersion = "0";
	/**
	 * Static, so the last battery text, such as "90%", outlives this activity instance; "?" means
	 * no reply has been parsed yet.
	 */
	public static String m_sBatLevel = "?";
	private Bitmap bmp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because every findViewById call in init looks up
		// views in it.
		setContentView(R.layout.userinfo);
	    init();
	    BTLinkerUtils.UpdateFromDeviceVersion();
	    // The receiver is registered only after init has bound the views that ReceiveInfor writes
	    // to; onDestroy unregisters it.
	    registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	    // Same behaviour as the birthday row set up in init: the current edits, except birthday,
	    // go into UserInfor before the date picker opens, and onResume reloads the fields from
	    // UserInfor on return.
	    tv_birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfor.sNickname = et_name.getText().toString();
				UserInfor.sSex = sex_select;
				SaveEmailOrDeviceName();
				UserInfor.sHeight = et_height.getText().toString();
				UserInfor.sWeight = et_weight.getText().toString();
				Intent intent = new Intent(UserInfoActivity.this,WheelViewDateActivity.class);
				startActivity(intent);
				UserInfoActivity.this.overridePendingTransition(R.anim.enter_bottomtohalftop, R.anim.out_halftoptobottom);
			}
		});
	    iv_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	    
	    user_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("UserInfo", "user image");
				Intent intent = new Intent(UserInfoActivity.this,SelectPicPopupWindow.class);
				intent.putExtra("complete", false);
				// Request code 100; onActivityResult branches on the result code only, not on this
				// request code.
				startActivityForResult(intent, 100);
			}
		});

	}
	
	/**
	 * Parses the DATA_AVAILABLE payload into a map and acts on its "head" value; a null map or one
	 * without "head" is ignored. Only the 8111BE reply touches views or starts a thread; 8111B7,
	 * 8111B2 and 8111D6 only mark progress in BTLinkerUtils, and B2 also shows a toast.
	 */
	void ReceiveInfor(Intent intent)
	{
		Map <String ,String>map = BTLinkerUtils.DataToInfo(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
		if(map == null || map.get("head") == null)
			return;
		
		if(map.get("head").equals("8111BE"))
		{
			m_sFWVersion = map.get("fwversion");
			// The battery level arrives as hex text: "5A" parses to 90 and is shown as "90%". Text
			// that isn't hex throws NumberFormatException here, before the views are updated.
			m_sBatLevel = Integer.parseInt(map.get("batlevel"), 16)+"%";
			et_synch_battery.setText(m_sBatLevel);
			et_synch_version.setText(m_sFWVersion);
			String strTime = map.get("time");
			GetCorrectTime(strTime);
			BTLinkerUtils.UpdatedItem(4);
			// Each 8111BE reply starts a new AboutThread, so repeated replies each send their own
			// report.
			aboutThread = new Thread(new AboutThread());
			aboutThread.start();
		}
		Log.e("UserInfo", "ReceiveInfor"+map.get("head"));
		// A separate if rather than else-if, so an 8111BE head is also tested here and matches
		// none of these branches.
		if(map.get("head").equals("8111B7") )
		{
			BTLinkerUtils.UpdatedItem(2);
		}
		else if(map.get("head").equals("8111B2") )
		{
			// Marks slot 3 done directly in the shared array, then tells the user the profile sync
			// succeeded.
			BTLinkerUtils.m_bUpdateFinished[3] = true;
			Log.e("UserInfo", "ReceiveInfor"+ map.get("head") +"UPDATE_PERSONAL updated");
			Toast.makeText(this, R.string.sync_successful, Toast.LENGTH_LONG).show();
		}
		else if(map.get("head").equals("8111D6"))
		{
			BTLinkerUtils.UpdatedItem(10);
		}
	    
	}
	
	 /**
	  * The receiver's branches compare against these same four strings, so a new action must be
	  * added in both places.
	  */
	 private static IntentFilter makeGattUpdateIntentFilter() {
		 final IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		 intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		 intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		 intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		 return intentFilter;
	 }
   
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(mGattUpdateReceiver);			
	 }
	 
 /**
  * Registered without a handler, so onReceive runs on the main thread and ReceiveInfor may update
  * views directly. Connection events only set the shared connect state; services-discovered is
  * ignored.
  */
 private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	 
		 @Override
		 public void onReceive(Context context, Intent intent) {
				
			 	final String action = intent.getAction();
			 	if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) 
			 	{
			 		BTLinkerUtils.SetConnectState(true);
			 	} 
			 	else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) 
			 	{
			 		BTLinkerUtils.SetConnectState(false);
			 	} 
			 	else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) 
			 	{
				 
			 	} 
			 	else if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) 
			 	{
			 		ReceiveInfor(intent);
			 	}
			 
		 }
	};
	
	/**
	 * Pads the device time's minutes to two digits: "12:5" gives sMin "05" and sHour "12:", shown
	 * as "12:05". Without a colon indexOf returns -1, so sHour is empty and the whole string is
	 * shown, padded if it is one character. A null time leaves the current-date text set by init.
	 */
	void GetCorrectTime(String sTime)
	{
		if(sTime != null)
		{
			String sMin = sTime.substring(sTime.indexOf(":")+1);
			Log.e("UserInfo", "sMin="+sMin);
			if(sMin.length() == 1)
				sMin = "0"+sMin;
			
			String sHour = sTime.substring(0, sTime.indexOf(":")+1);
			Log.e("UserInfo", "sHour="+sHour);
			et_synchStepLength.setText(sHour+sMin);
		}
	}
	
	/**
	 * Runs off the main thread and reports through handler. When logged out it sends code 3, which
	 * the handler ignores. A reply with no parseable "result" keeps its raw text, matches neither
	 * "success" nor "fail", and gives code 2; success sends the message with what left at 0.
	 */
	class AboutThread implements Runnable {
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			if(!MainRight.bLoginstate) 
			{
				msg.what = 3;
				handler.sendMessage(msg);
				return;
			} 
			
			String responseMsg = XrzServer.commitDeviceInforServer(m_sFWVersion, m_sBatLevel);
			Log.i("UserInfo", responseMsg);
			try {
				JSONObject obj = new JSONObject(responseMsg);
				responseMsg = obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.i("UserInfo", responseMsg);
			if(!responseMsg.equals("success")) {
				if(responseMsg.equals("fail")) {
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

	/**
	 * Binds views and listeners, and is called once from onCreate before anything reads these
	 * fields. Each picker row copies some of the current edits (the set differs per row) into
	 * UserInfor, then starts its picker.
	 */
	public void init()
	{
		btn_commit = (Button)findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new SavePersonalInfo());
		user_image = (ImageView) findViewById(R.id.user_image);
		et_name = (EditText) findViewById(R.id.et_name);
		
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		et_height =(TextView)findViewById(R.id.et_height);
		et_weight = (TextView)findViewById(R.id.et_weight);
		Layout_birthday = (RelativeLayout)findViewById(R.id.layout_birthday);
		Layout_birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfor.sNickname = et_name.getText().toString();
				UserInfor.sSex = sex_select;
				SaveEmailOrDeviceName();
				UserInfor.sHeight = et_height.getText().toString();
				UserInfor.sWeight = et_weight.getText().toString();
				Intent intent = new Intent(UserInfoActivity.this,WheelViewDateActivity.class);
				startActivity(intent);
				UserInfoActivity.this.overridePendingTransition(R.anim.enter_bottomtohalftop, R.anim.out_halftoptobottom);
			}
		});
		Layout_height = (RelativeLayout)findViewById(R.id.layout_height);
		Layout_height.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfor.sNickname = et_name.getText().toString();
				UserInfor.sSex = sex_select;
				SaveEmailOrDeviceName();
				UserInfor.sBirthday = tv_birthday.getText().toString();
				UserInfor.sWeight = et_weight.getText().toString();
				Intent intent = new Intent(UserInfoActivity.this,WheelHeightActivity.class);
				startActivity(intent);
			}
		});
		Layout_weight = (RelativeLayout)findViewById(R.id.layout_weight);
		Layout_weight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfor.sNickname = et_name.getText().toString();
				UserInfor.sSex = sex_select;
				SaveEmailOrDeviceName();
				UserInfor.sBirthday = tv_birthday.getText().toString();
				UserInfor.sHeight = et_height.getText().toString();
				Intent intent = new Intent(UserInfoActivity.this,WheelWeightActivity.class);
				startActivity(intent);
			}
		});
		
		Layout_synchCalories = (RelativeLayout)findViewById(R.id.layout_synchCalories);
		Layout_synchCalories.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfor.sNickname = et_name.getText().toString();
				UserInfor.sSex = sex_select;
				SaveEmailOrDeviceName();
				UserInfor.sBirthday = tv_birthday.getText().toString();
				UserInfor.sHeight = et_height.getText().toString();
				Intent intent = new Intent(UserInfoActivity.this,WheelCaloriesActivity.class);
				startActivity(intent);
			}
		});
		
		Layout_synchStepLength = (RelativeLayout)findViewById(R.id.layout_synchStepLength);
		Layout_synchStepLength.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		Layout_Email = (RelativeLayout)findViewById(R.id.layout_Email);
		Layout_Email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		sex_man = (Button) findViewById(R.id.sex_man);
	    sex_women = (Button) findViewById(R.id.sex_women);

	    et_EmailorDeviceName = (EditText) findViewById(R.id.et_Email);
	    
	    et_synchCalories = (TextView)findViewById(R.id.et_synchCalories);
		et_synch_version = (TextView)findViewById(R.id.et_synch_version);
		// These texts stay until an 8111BE reply makes ReceiveInfor replace them.
		et_synch_version.setText("1.00.01");
		et_synch_battery = (TextView)findViewById(R.id.et_synch_battery);
		et_synch_battery.setText("?%");
		et_synchStepLength = (TextView)findViewById(R.id.et_synchStepLength);
		// Shows the phone's current date and time until GetCorrectTime overwrites it with the
		// device clock.
		SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		String time = formatter.format(new Date());  
		et_synchStepLength.setText(time);
		iv_return  =  (ImageView) findViewById(R.id.menu);
		
		et_select  =  (TextView) findViewById(R.id.selective_display);
		ShowEmailOrDeviceNameLabel();
		
				
	}
	
	/**
	 * A device name containing "btlinker" (case-insensitive) makes the shared field hold an email.
	 * Any other name makes it hold the device-name suffix. SaveEmailOrDeviceName,
	 * ShowEmailOrDeviceName and SavePersonalInfo use the same test.
	 */
	void ShowEmailOrDeviceNameLabel()
	{
		Log.e("UserInfo", "UserInfor.sDeviceName.toLowerCase()="+UserInfor.sDeviceName.toLowerCase());
		if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
			et_select.setText(getResources().getString(R.string.Email));
		else
			et_select.setText(getResources().getString(R.string.bt_linker_name));
	}
	
	/**
	 * The else branch keeps the first 8 characters of sDeviceName, so it needs a name at least 8
	 * characters long; a shorter one throws StringIndexOutOfBoundsException.
	 * ShowEmailOrDeviceName reads back the part after those 8 characters.
	 */
	void SaveEmailOrDeviceName()
	{
		if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
			UserInfor.sEmail = et_EmailorDeviceName.getText().toString();
		else {
			// keep the first 8 characters of the device name and replace the rest with the entered suffix
			UserInfor.sDeviceName = UserInfor.sDeviceName.substring(0, 8) + et_EmailorDeviceName.getText().toString();
			Log.e("UserInfo", "SaveEmailOrDeviceName UserInfor.sDeviceName" +UserInfor.sDeviceName);
		}
	}
	
	/**
	 * Fills the shared field with the email, or with the part of the device name after its first 8
	 * characters. A name of 8 characters or fewer leaves the field's text unchanged.
	 */
	void ShowEmailOrDeviceName()
	{
		Log.e("UserInfo", "ShowEmailOrDeviceName UserInfor.sDeviceName" +UserInfor.sDeviceName);
		if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
			et_EmailorDeviceName.setText(UserInfor.sEmail);
		else
		{
			if(UserInfor.sDeviceName.length()>8)
			et_EmailorDeviceName.setText(UserInfor.sDeviceName.substring(8));
		}
	}
	
	/**
	 * Runs on every resume and refills all fields from UserInfor; an empty nickname falls back to
	 * the login name when that is non-empty. Sex buttons are styled only for "men" or "women"; any
	 * other value leaves them as they were.
	 */
	public void ShowUserinfo()
	{
		if(UserInfor.sNickname.length() ==0 && UserInfor.sLoginName.length() != 0)
			UserInfor.sNickname = UserInfor.sLoginName;
		
		et_name.setText(UserInfor.sNickname);
		tv_birthday.setText(UserInfor.sBirthday);
		et_height.setText(UserInfor.sHeight);
		et_weight.setText(UserInfor.sWeight);
		ShowEmailOrDeviceName();
		et_synchCalories.setText(UserInfor.sTargetCaloris);
		
		if (sex_select.equals("men")){
			sex_man.setBackgroundResource(R.drawable.sex_selected);
			sex_women.setBackgroundResource(R.drawable.sex_normal);
			sex_man.setTextColor(Color.WHITE);
			sex_women.setTextColor(Color.BLACK);
		}else if(sex_select.equals("women")){
			sex_man.setBackgroundResource(R.drawable.sex_normal);
			sex_women.setBackgroundResource(R.drawable.sex_selected);
			sex_women.setTextColor(Color.WHITE);
			sex_man.setTextColor(Color.BLACK);
		}
		
		XrzUtils.getUserLocalAbsPathUserIamge(UserInfor.sRegistDate,UserInfor.sLoginName);
		// A null bitmap keeps whatever image the view already shows.
		Bitmap bmp = XrzUtils.GetRoundBMPFromPath(UserInfor.sImageFilePath);
		if(bmp != null){
			user_image.setImageBitmap(bmp);
		}
        
	}
	
	/**
	 * Dispatches by view id. The sex buttons only restyle and set sex_select, which reaches
	 * UserInfor at the next navigation or save. The three field ids copy edits into UserInfor and
	 * open the matching picker, like the row listeners in init.
	 */
	public void onClick(View v)
	{
		switch (v.getId()){
		case R.id.et_synchCalories:
			UserInfor.sNickname = et_name.getText().toString();
			UserInfor.sSex = sex_select;
			SaveEmailOrDeviceName();
			UserInfor.sBirthday = tv_birthday.getText().toString();
			UserInfor.sHeight = et_height.getText().toString();
			Intent intent3 = new Intent(this, WheelCaloriesActivity.class);
			startActivity(intent3);
			

			break;
		case R.id.sex_man:
		     sex_man.setBackgroundResource(R.drawable.sex_selected);
		     sex_women.setBackgroundResource(R.drawable.sex_normal);
		     sex_man.setTextColor(Color.WHITE);
		     sex_women.setTextColor(Color.BLACK);
		     sex_select = "men";
		     break;
		case R.id.sex_women:
			 sex_man.setBackgroundResource(R.drawable.sex_normal);
			 sex_women.setBackgroundResource(R.drawable.sex_selected);
			 sex_women.setTextColor(Color.WHITE);
			 sex_man.setTextColor(Color.BLACK);
			 sex_select = "women";
			 break;
		 case R.id.et_height:
			 UserInfor.sNickname = et_name.getText().toString();
			 UserInfor.sSex = sex_select;
			 SaveEmailOrDeviceName();
			 UserInfor.sBirthday = tv_birthday.getText().toString();
			 UserInfor.sWeight = et_weight.getText().toString();
			 Intent intent = new Intent(this, WheelHeightActivity.class);
			 startActivity(intent);

		     break;
		 case R.id.et_weight:
		     UserInfor.sNickname = et_name.getText().toString();
		     UserInfor.sSex = sex_select;
		     SaveEmailOrDeviceName();
		     UserInfor.sBirthday = tv_birthday.getText().toString();
	    	 UserInfor.sHeight = et_height.getText().toString();
		     Intent intent2 = new Intent(this, WheelWeightActivity.class);
		     startActivity(intent2);

		     break;
		default:
			break;
		}
	}

	 @Override
	 protected void onResume() {
		 super.onResume();
		 ShowUserinfo();
	 }
	 
	 
	 /**
	  * Returns 1 for "men" and 0 for anything else, including "women" or empty. It reads
	  * UserInfor.sSex, which SavePersonalInfo sets from sex_select before calling.
	  */
	 int Sex()
	 {
		 if(UserInfor.sSex.equals("men"))
			 return 1;
		 else
			 return 0;
	 }

	/**
	 * Same reply handling as AboutThread, but it posts the whole profile. "success" maps to 0,
	 * "fail" to 1, and any other reply, including text that isn't JSON, to 2; being logged out
	 * gives 3.
	 */
	class CommitThread implements Runnable {
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			if(!MainRight.bLoginstate) 
			{
				msg.what = 3;
				handler.sendMessage(msg);
				return;
			} 
			
			String responseMsg = XrzServer.commitServer(
					UserInfor.sLoginName,UserInfor.sLoginPassword,UserInfor.sNickname,
					UserInfor.sBirthday,UserInfor.sSex,UserInfor.sHeight,
					UserInfor.sWeight,UserInfor.sEmail,UserInfor.sTelephone,
					UserInfor.sAddress,UserInfor.sKilometer,UserInfor.sStepLen,
					UserInfor.sTargetCaloris,UserInfor.sBaiduUserImage);
			try {
				JSONObject obj = new JSONObject(responseMsg);
				responseMsg = obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(responseMsg.equals("success")) {
				msg.what = 0;
				handler.sendMessage(msg);
			} else if (responseMsg.equals("fail")) {
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}
	Thread aboutThread;
		
	/**
	 * Built on the main thread during construction, so it runs on the main looper and worker
	 * threads can show toasts through it. Codes 0 and 3 fall to the default case and do nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				
				Toast.makeText(getApplicationContext(), R.string.Server_not_reachable, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				
				Toast.makeText(getApplicationContext(), R.string.Commit_fail, Toast.LENGTH_SHORT).show();
				
				break;
			default:
				break;
			}
		}
	};
	
    /** 
    *  TalteTix server - add userinfomations. 
    *  userId - TalteTix server user id
    */
   void TalteTixUserInformations(String sUserId, String sUserName, String sNickName, String sGender,
		   					   String sBirthday, float fHeight, float fWeight, double dTargetCalorie, String sEmail)
   {
	  		// Each call replaces the shared callback and manager in ToolHelp with new ones bound
	  		// to this activity and starts the manager before sending.
	  		ToolHelp.mCallBack = new FunctionCallBack(UserInfoActivity.this);
  			ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
  			ToolHelp.mManager.start();
  			
  			JSONObject   obj=new   JSONObject();   
  			// If a put fails, the exception is only printed and the partly filled object is still
  			// sent below.
  			try {
  				obj.put("userId", sUserId);
  				obj.put("userName", sUserName);
  				obj.put("nickName", sNickName);
  				obj.put("gender", sGender);
  				obj.put("birthday", sBirthday);
  				obj.put("height", fHeight);
  				obj.put("weight", fWeight);
  				obj.put("targetCalorie", dTargetCalorie);
  				obj.put("email", sEmail);
			} catch (Exception e) {
				e.printStackTrace();
			}
  			// Posts the JSON text with ToolHelp.authKey; the three code strings are passed exactly
  			// as they stand.
  			ToolHelp.mManager.send("https://www.server.example/sys/json/datapost", "02","13","01", ToolHelp.authKey, obj.toString());
   }
	
	
	/**
	 * Order matters here. Fields are copied into UserInfor first, and the '#' check returns before
	 * Save. A rejected nickname therefore stays only in memory, and SaveEmailOrDeviceName has
	 * already rewritten sDeviceName.
	 */
	class SavePersonalInfo implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			UserInfor.sNickname = et_name.getText().toString();
			if(UserInfor.sNickname.length() == 0 && UserInfor.sLoginName.length() !=0)
				UserInfor.sNickname = UserInfor.sLoginName;
			UserInfor.sSex = sex_select;
			UserInfor.sBirthday = tv_birthday.getText().toString();
			UserInfor.sHeight = et_height.getText().toString();
			UserInfor.sWeight = et_weight.getText().toString();
			SaveEmailOrDeviceName();
			UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
			// The step length is fixed at "500", so the parseInt calls below always get 500.
			UserInfor.sStepLen = "500";
			if(UserInfor.sNickname.contains("#"))
			{
				Toast.makeText(getApplicationContext(), R.string.userinfo_Tip,Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Persisted before the device sync and server post, so a parse failure below doesn't
			// lose the saved profile.
			UserInfor.Save();
			
			// Height and weight must be whole-number text, or parseInt throws
			// NumberFormatException before anything is sent. Matching device names sync with false
			// and "BTL"; others sync with true and the entered name suffix.
			if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
			{
				BTLinkerUtils.SyncToDevicePersonalTime(false, Integer.parseInt(UserInfor.sHeight), Integer.parseInt(UserInfor.sWeight), Sex(), Integer.parseInt(UserInfor.sStepLen), "BTL");
			}
			else
			{
				BTLinkerUtils.SyncToDevicePersonalTime(true, Integer.parseInt(UserInfor.sHeight), Integer.parseInt(UserInfor.sWeight), Sex(), Integer.parseInt(UserInfor.sStepLen), et_EmailorDeviceName.getText().toString());
			}
			
			
			String sPname;
			// The nickname is empty here only when the login name was empty too, so sPname is then
			// empty as well.
			if(UserInfor.sNickname.equals("")) sPname = UserInfor.sLoginName;
			else                               sPname = UserInfor.sNickname;		
			
			// The int height and weight widen to the float parameters; the calorie target must
			// parse as a double or this throws.
			TalteTixUserInformations(ToolHelp.userID, sPname, UserInfor.sNickname, UserInfor.sSex,
					   			   UserInfor.sBirthday, Integer.parseInt(UserInfor.sHeight), Integer.parseInt(UserInfor.sWeight),
					   			   Double.parseDouble(UserInfor.sTargetCaloris), UserInfor.sEmail);
			
			Intent intent = new Intent(UserInfoActivity.this, Loading.class);
			// Request code 0; when Loading returns, onActivityResult takes the else branch unless
			// its result code equals RESULT_PICTURE.
			startActivityForResult(intent, 0);
		}
	}

			/**
			 * On a picture result, the path comes from the "JpgFileName" extra, so data must be
			 * non-null; the file is decoded and shown without rounding. Any other result,
			 * including the one from Loading, recomputes the local image path, saves it, and shows
			 * a rounded bitmap when the path isn't empty.
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				if(SelectPicPopupWindow.RESULT_PICTURE == resultCode){
					UserInfor.sImageFilePath = data.getExtras().getString("JpgFileName");
					UserInfor.Save();
					bmp = BitmapFactory.decodeFile(UserInfor.sImageFilePath);
					Log.d("UserImage", "bmp->"+bmp);
					if(bmp != null){
						user_image.setImageBitmap(bmp);
					}
				}else{
					UserInfor.sImageFilePath = XrzUtils.getUserLocalAbsPathUserIamge(UserInfor.sRegistDate,UserInfor.sLoginName);
					UserInfor.Save();
					if(!UserInfor.sImageFilePath.equals("")){
						bmp = XrzUtils.GetRoundBMPFromPath(UserInfor.sImageFilePath);
						if(bmp != null){
							user_image.setImageBitmap(bmp);
						}
					}
				}
			}
}
