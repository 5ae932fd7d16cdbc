/*
 * Runs the login screen, which has two paths. The password path validates the fields, then
 * TalteTixLogin posts the name and an MD5-hashed password as JSON through a WebMananger.
 * LoadPlatFormCallBack reads the reply, and mHandler then fetches the profile and closes the
 * screen. The third-party path starts when a grid item in the popup calls authorize on a ShareSDK
 * platform; onComplete copies that profile into UserInfor and starts LoginThread, which reports
 * through handler codes 0 to 3. A Baidu location client started in onCreate fills
 * UserInfor.sAddress once. Most state is shared through static fields of UserInfor, ToolHelp and
 * MainRight.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.taltetix.btlinker.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.IPlatFormCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.email.MultiMailsender;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements Handler.Callback,PlatformActionListener {
	/**
	 * Codes sent through UIHandler with this activity as the callback, so they arrive in
	 * handleMessage below; they are separate from the integer codes used by handler and mHandler.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	/** 登录按钮 */
	private Button btnLogin;
	/** 注册按钮 */
	private TextView btnRegist;
	/** 登录名输入框 */
	private EditText etLoginName;
	/** 登录密码 */
	private EditText etLoginPassword;
	/** 保存登录信息选项 */
	private CheckBox saveInfoItem;
	/** 返回 iv*/
	private ImageView iv_return;
	
	private RelativeLayout lay_otherlogin;
	private TextView login_forgot_password;
	
	/** 其他登陆方式 pupowindow */
	private PopupWindow popupWindow;
	/** pupowindow 容器 */
	private View contentView;
	private View parent;
	// 图标
	private int []LOGO_IMAGES = new int[] {
			R.drawable.logo_sinaweibo, R.drawable.logo_qq, R.drawable.logo_facebook,
			R.drawable.logo_twitter };
	// 图标名称
	private String[] LOGO_NAMES ;
	
	//返回的数据
	HashMap<String, Object> UserRes;
	private ProgressDialog mDialog;
	
	/**
	 * Created in GetAddress during onCreate; onDestroy calls stop on it without a null check, so
	 * GetAddress must keep running before anything can destroy the activity.
	 */
	LocationClient mLocClientFirst;
	MyLocationListenner myListenerFirst = new MyLocationListenner();
	LocationData locDataFirst = null;
	LocationClientOption optionFirst = new LocationClientOption();
	// 用户帐户、密码
	private String m_sLogingName = "", m_sPassword = "";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ShareSDK is initialised first so the platform objects built later by grid clicks find
		// the SDK ready.
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// 获取注册、登录控件
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnRegist = (TextView) findViewById(R.id.login_btn_zhuce);

		etLoginName = (EditText) findViewById(R.id.login_edit_account);
		etLoginPassword = (EditText) findViewById(R.id.login_edit_pwd);
		saveInfoItem = (CheckBox) findViewById(R.id.login_cb_savepwd);
		login_forgot_password = (TextView) findViewById(R.id.login_forgot_password);
		
		// Starting location early gives the client time to set UserInfor.sAddress before
		// LoginThread sends it to the server.
		GetAddress();
		
		lay_otherlogin = (RelativeLayout) findViewById(R.id.lay_otherlogin);
		
		// Must be filled before getAdapter runs, because getAdapter indexes LOGO_NAMES in parallel
		// with LOGO_IMAGES; both arrays need the same length (four) or the loop runs past the end
		// of this one.
		LOGO_NAMES = new String[] {getResources().getString(R.string.sinaWeibo),
				getResources().getString(R.string.Tencent_QQ),
				getResources().getString(R.string.Facebook),
				getResources().getString(R.string.Twitter)};
		contentView = getLayoutInflater().inflate(R.layout.login_pupowindow, null);
		GridView gridView = (GridView) contentView.findViewById(R.id.login_gridView);
		gridView.setAdapter(getAdapter());
		gridView.setOnItemClickListener(new ItemClickListener());
		// Being focusable and touchable outside, with a non-null background, lets a touch outside
		// the popup dismiss it.
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation);
		
		parent = findViewById(R.id.lay_otherlogin);
		
		
		// 登录监听器
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获得用户名、密码
				m_sLogingName = etLoginName.getText().toString();
				m_sPassword = etLoginPassword.getText().toString();
				if (m_sLogingName == null || m_sLogingName.length() == 0) {
					Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (m_sPassword == null || m_sPassword.length() == 0) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				//登录
				TalteTixLogin(m_sLogingName,m_sPassword);
			}
		});
		// 注册的点击事件
		btnRegist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});

		// 保存信息项的点击事件
		saveInfoItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				//设置登录信息
				if (saveInfoItem.isChecked()) {
					// Refills the fields from the stored credentials unless both are empty; the
					// flag set here is what showIsCheck reads the next time the screen opens.
					if (UserInfor.sLoginName.equals("")
							&& UserInfor.sLoginPassword.equals("")) {
						// 没有存储用户信息
					} else {
						etLoginName.setText(UserInfor.sLoginName);
						etLoginPassword.setText(UserInfor.sLoginPassword);
					}
					UserInfor.bRememberPassword = true;
				} else {
					UserInfor.bRememberPassword = false;
				}
			}
		});
		
		login_forgot_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UserInfor.sLoginName.contains("@") && UserInfor.sLoginName.contains(".")) {
					SendEmail(UserInfor.sLoginName);
				} else {
					Toast.makeText(LoginActivity.this, "Invalid email address", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The change listener is already registered, so setChecked(true) here also fires it and
		// fills the fields; the explicit branch below covers the case where the box does not
		// change state.
		showIsCheck();
		if (saveInfoItem.isChecked()) {
			etLoginName.setText(UserInfor.sLoginName);
			etLoginPassword.setText(UserInfor.sLoginPassword);
		} else {
			etLoginName.setText("");
			etLoginPassword.setText("");
		}

		iv_return = (ImageView) findViewById(R.id.menu);
		iv_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the provider grid directly under the layout, with no offset.
		lay_otherlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.showAsDropDown(lay_otherlogin,0, 0);
			}
		});
	}
	
	
	/**
	 * Stops location updates in case no fix arrived; if one did, the listener has already stopped
	 * the client and this call repeats it.
	 */
	@Override
	protected void onDestroy() {
		// 还没收到位置时停止定位
		mLocClientFirst.stop();
		super.onDestroy();
	}

	/** 设置登陆信息的 Check boxs*/
	private void showIsCheck() {
		if (UserInfor.bRememberPassword) {
			saveInfoItem.setChecked(true);
		} else {
			saveInfoItem.setChecked(false);
		}
	}
	/**
	 * A null platform is ignored. An existing valid session is removed so that the user authorises
	 * again. showUser(null) asks for the current account's profile, so results come back as
	 * ACTION_USER_INFOR to onComplete, onError or onCancel on this object.
	 */
	public void authorize(Platform plat) {
		if (plat == null) {
			return;
		}

		if(plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}
	/**
	 * Toasts are queued through UIHandler instead of being shown here. The app login name is the
	 * platform name joined to its user id, e.g. "SinaWeibo" + "12345" gives "SinaWeibo12345", and
	 * the platform user id also serves as the password. LoginThread later relies on that name
	 * prefix to choose its register path.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			
			login(platform.getName(), platform.getDb().getUserId(), res);
			UserRes = res;
			m_sLogingName = platform.getName() + platform.getDb().getUserId();
			// If another non-empty account was stored before, the device is reset before the
			// stored name is replaced; because the name is overwritten here, LoginThread's own
			// reset check does not fire again for this login.
			if (!UserInfor.sLoginName.equals(m_sLogingName)
					&& UserInfor.sLoginName.length() != 0) {
					BTLinkerUtils.CommandResetDevice();
			}
			UserInfor.sLoginName = m_sLogingName;
			UserInfor.sLoginPassword = platform.getDb().getUserId();
			UserInfor.sNickname = platform.getDb().get("nickname");
			UserInfor.sSex = platform.getDb().getUserGender();
			UserInfor.sBaiduUserImage=platform.getDb().getUserIcon();
			// A missing icon is stored as "0" so the field sent by commitServer is never null.
			if (UserInfor.sBaiduUserImage==null) {
				UserInfor.sBaiduUserImage="0";
			}
			// Gender is normalised to "men" or "women" when it matches the localized strings or
			// "m"/"f"; any other value is kept as the platform gave it, and null is left alone.
			if(UserInfor.sSex!=null){
				if (UserInfor.sSex.equals(getResources().getString(R.string.men))
						||UserInfor.sSex.equals("m")) {
					UserInfor.sSex="men";
				}else if(UserInfor.sSex.equals(getResources().getString(R.string.women))
						||UserInfor.sSex.equals("f")){
					UserInfor.sSex="women";
				}
			}
			// 第三方用户登录服务器，结果交给 handler
			m_sPassword = UserInfor.sLoginPassword;
			// LoginThread reads m_sLogingName and m_sPassword, so both must be assigned before the
			// thread starts.
			new Thread(new LoginThread()).start();
			
			Log.i("Lam", "UserInfor.sLoginName="+UserInfor.sLoginName+"UserInfor.sNickname="+UserInfor.sNickname);
		}
	}

	/**
	 * Only failures of the user-info request reach the UI; the stack trace is printed for every
	 * action.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}
	/**
	 * 通知界面线程显示第三方登录结果
	 */
	private void login(String plat, String name, HashMap<String, Object> res) {
		// Only the platform name is sent on; handleMessage formats it into R.string.logining.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Shows one toast per UIHandler code; codes it does not know are ignored.
	 */
	public boolean handleMessage(Message msg) {
		
		switch(msg.what) {
			case MSG_AUTH_CANCEL: {
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			} break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			} break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			} break;
			case MSG_LOGIN: {
				String text = getString(R.string.logining, msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			} break;
		}
		return false;
	}
	
	
	
	
	/**
	 * 线程类
	 * 登录服务器请求数据
	 */
	class LoginThread implements Runnable {
		/**
		 * Runs on a worker thread. The reply is JSON whose "result" picks the branch, and the
		 * other keys overwrite UserInfor profile fields. getString throws on a missing key, so
		 * fields after a missing one keep their old values. "success" sends 0; "fail" may register
		 * a SinaWeibo or QZone account; any other result sends 2.
		 */
		public void run() {
			// 调用 登录服务器 接口
			String responseMsg = XrzServer.loginServer(m_sLogingName,
					m_sPassword, UserInfor.sNickname, UserInfor.sBirthday,
					UserInfor.sSex, UserInfor.sHeight, UserInfor.sWeight,
					UserInfor.sEmail, UserInfor.sTelephone, UserInfor.sAddress);
			System.out.println("response =" + responseMsg);
			// 返回信息 处理类
			Message msg = handler.obtainMessage();
			try {
				JSONObject object = new JSONObject(responseMsg);
				responseMsg = object.getString("result");
				// 得到日期
				UserInfor.sRegistDate = object.getString("registdate");
				UserInfor.sNickname = object.getString("nickname");
				// 得到身高
				UserInfor.sHeight = object.getString("height");
				// 得到体重
				UserInfor.sWeight = object.getString("weight");
				// 得到性别
				UserInfor.sSex = object.getString("sex");
				// 得到生日
				UserInfor.sBirthday = object.getString("birthday");
				// 得到邮箱
				UserInfor.sEmail = object.getString("email");
				// 得到目标卡路里
				UserInfor.sTargetCaloris = object.getString("targetcaloris");
				// 得到步长
				UserInfor.sStepLen = object.getString("steplength");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (responseMsg.equals("success")) {
				// 当前登录状态
				MainRight.bLoginstate = true;
				// Same account-switch rule as onComplete: the device is reset only when a
				// different, non-empty name was stored before.
				if (!UserInfor.sLoginName.equals(m_sLogingName)
						&& UserInfor.sLoginName.length() != 0) {
						BTLinkerUtils.CommandResetDevice();
				}
				// 设置登录信息
				UserInfor.sLoginName = m_sLogingName;
				UserInfor.sLoginPassword = m_sPassword;
				Log.d("yyx", "TalteTixLogin_->\nm_sLogingName=" + m_sLogingName);
				msg.what = 0;
				handler.sendMessage(msg);
			} else if (responseMsg.equals("fail")) {
				// 判断是第三方登录方式
				if (UserInfor.sLoginName.contains("SinaWeibo")
						|| UserInfor.sLoginName.contains("QZone")) {
					// 登录名有第三方信息，判断登录名是否存在在数据库
					String sResult = XrzServer.Regist(LoginActivity.this,
							UserInfor.sLoginName, UserInfor.sLoginPassword);
					// Regist replies "exist" for a known name or "success" for a new one; either
					// way, the profile held in UserInfor is pushed with commitServer and the login
					// counts as done.
					try {
						JSONObject object=new JSONObject(sResult);
						sResult=object.getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 用户名重复
					if (sResult.equals("exist")) {
						MainRight.bLoginstate = true;
						// 更新信息
						responseMsg = XrzServer
								.commitServer(UserInfor.sLoginName,
										UserInfor.sLoginPassword,
										UserInfor.sNickname,
										UserInfor.sBirthday, UserInfor.sSex,
										UserInfor.sHeight, UserInfor.sWeight,
										UserInfor.sEmail, UserInfor.sTelephone,
										UserInfor.sAddress,
										UserInfor.sKilometer,
										UserInfor.sStepLen,
										UserInfor.sTargetCaloris,
										UserInfor.sBaiduUserImage);
						try {
							JSONObject object = new JSONObject(responseMsg);
							object.getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						msg.what = 0;
						handler.sendMessage(msg);
						// Returns here so the message already sent is not sent a second time by
						// the shared send after the branches.
						return;
						// 登录名不存在并且注册成功，执行提交保存信息，并且执行登录操作
					} else if (sResult.equals("success")) {
						MainRight.bLoginstate = true;
						// 提交信息
						responseMsg = XrzServer
								.commitServer(UserInfor.sLoginName,
										UserInfor.sLoginPassword,
										UserInfor.sNickname,
										UserInfor.sBirthday, UserInfor.sSex,
										UserInfor.sHeight, UserInfor.sWeight,
										UserInfor.sEmail, UserInfor.sTelephone,
										UserInfor.sAddress,
										UserInfor.sKilometer,
										UserInfor.sStepLen,
										UserInfor.sTargetCaloris,
										UserInfor.sBaiduUserImage);
						try {
							JSONObject object = new JSONObject(responseMsg);
							responseMsg = object.getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// In this branch sResult is "success", so code 0 is chosen and the commit
						// reply does not change the outcome.
						if (sResult.equals("success")) {
							msg.what = 0;
						} else if (responseMsg.equals("fail")) {
							msg.what = 1;
						}
					} else if (responseMsg.equals("fail")) {
						// 密码错误
						msg.what = 1;
					}
					// 不是SinaWeibo和QZone用户，账号或密码错误
				} else {
					msg.what = 1;
				}
				// Sends the code chosen above for every fail path except "exist", which has
				// already sent and returned.
				handler.sendMessage(msg);
				// 未找到该用户
			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 线程类
	 * 找回密码协议交互
	 */
	class ForgetPasswordThread implements Runnable {

		@Override
		public void run() {
			
			// Asks the server to recover the password for the stored name and email; "success"
			// maps to code 3, and any other reply, including unparsed text, maps to 2.
			Message msg = handler.obtainMessage();
			String response = XrzServer.ForgetPasswordServer(UserInfor.sLoginName, UserInfor.sEmail);
			try {
				JSONObject resObj = new JSONObject(response);
				response = resObj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (response.equals("success")) {
				msg.what = 3;
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
			
		}
	}

	
	/**
	 * 处理登录、找回密码的结果
	 */
	Handler handler = new Handler() {
		//返回步骤
		/*
		 * 0 登录成功
		 * 1 账户或密码错误
		 * 2 网络连接失败
		 * 3 密码已发送
		 * */
		@Override
		public void handleMessage(Message msg) {
			// This handler is created on the UI thread, so the toasts and finish run there. Code 0
			// saves the login flag and UserInfor before it closes the screen; every code also
			// cancels mDialog when one is set.
			switch (msg.what) {
			case 0:
				MainRight.SaveLoginState(true);
				UserInfor.Save();
				Toast.makeText(getApplicationContext(), R.string.Login_successful, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), R.string.Password_mistake, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), R.string.URL_validation_fails, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), R.string.Password_sent, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			//去掉自动登录等待
			if(mDialog != null)
				mDialog.cancel();
		}
	};
		
	
	/**
	 * Asks the Baidu client for GPS fixes with full address data and bd09ll coordinates, every
	 * 5000 ms. The listener stops the client after the first non-null fix, so the address is
	 * written once per screen.
	 */
	void GetAddress()
	  {
	    this.mLocClientFirst = new LocationClient(this);
	    this.locDataFirst = new LocationData();
	    this.mLocClientFirst.registerLocationListener(this.myListenerFirst);

	    this.optionFirst.setOpenGps(true);
	    this.optionFirst.setProdName("LocationDemo");
	    this.optionFirst.setAddrType("all");
	    this.optionFirst.setPriority(2);
	    this.optionFirst.setCoorType("bd09ll");

	    this.optionFirst.setScanSpan(5000);

	    this.mLocClientFirst.setLocOption(this.optionFirst);

	    this.mLocClientFirst.start();
	  }
	
	public class MyLocationListenner
    implements BDLocationListener
  {
   

    @Override
	public void onReceivePoi(BDLocation poiLocation)
    {
    }

   

	@Override
	public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped, so scanning continues at the 5 s interval.
			if (location == null) {

				return;

			} else {

				// City and district are joined with no separator, and the result becomes the
				// address that LoginThread and commitServer send.
				String address = location.getCity() + location.getDistrict();

				UserInfor.sAddress = address;

				Log.e("Lam", "address=" + address);

				// Stops the client after the first usable fix so the address is not rewritten.
				LoginActivity.this.mLocClientFirst.stop();

				LoginActivity.this.optionFirst.setOpenGps(false);

			}
	}
	
}

	
	
	
	/**
	 * Sending email retrieval password
	 */
	void SendEmail(String sendEmailAddress) {
		//首先判断android OS版本，版本高于gingerbread时发送
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		// Builds SMTP settings on port 465 with authentication; the mail body carries
		// UserInfor.sLoginPassword. Sending only happens above GINGERBREAD, and older versions get
		// a "Send error" toast.
		final MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
		mailInfo.setMailServerHost("smtp.163.com"); // 待修改
		mailInfo.setMailServerPort("465");
		mailInfo.setValidate(true);

		mailInfo.setUserName("sender@mail.example");// 服务器邮箱
		mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码

		mailInfo.setFromAddress("sender@mail.example");// 本邮箱发件人邮箱

		mailInfo.setToAddress(sendEmailAddress); // 设置接收人
		
		Log.e("Lam", "sendEmailAddress="+sendEmailAddress);
		mailInfo.setSubject("BTLinker reset passord");
		
		mailInfo.setContent("Your password is " + UserInfor.sLoginPassword);

		// 这个类主要来发送邮件

		final MultiMailsender sms = new MultiMailsender();

		// 在线程中发送文体邮件，结果交给 handler：3 密码已发送，2 发送失败
		new Thread(new Runnable() {
			public void run() {
				// Network work stays off the UI thread; the boolean from sendTextMail becomes
				// handler code 3 (sent) or 2 (failed).
				handler.sendEmptyMessage(sms.sendTextMail(mailInfo) ? 3 : 2);
			}
		}).start();
		} else {
			Toast.makeText(LoginActivity.this, "Send error", Toast.LENGTH_LONG).show();
		}
	}

	
	
	/** 设置搜索其他界面的显示 */
	private ListAdapter getAdapter() {
		// Builds one map per logo; the keys match the from-array of SimpleAdapter, which binds the
		// drawable id to the image view and the name to the text view.
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < LOGO_IMAGES.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("logoimage", LOGO_IMAGES[i]);
			item.put("logoname", LOGO_NAMES[i]);
			data.add(item);
		}
		ListAdapter adapter = new SimpleAdapter(this, data,
				R.layout.otherlogin_grid_item, new String[] { "logoimage",
						"logoname" }, new int[] { R.id.otherlogin_imageView,
						R.id.otherlogin_textView });
		return adapter;
	}

	/** 搜索其他的条目单击事件 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 检查网络连接
			if (!XrzUtils.CheckNetworkState(LoginActivity.this)) {
				return;
			}
			if (position == 0) {
				// SinaWeibo
				authorize(new SinaWeibo(LoginActivity.this));
			} else if(position == 1){
				// QQ
				authorize(new QZone(LoginActivity.this));
			} else if (position == 2) {
				// Facebook
				authorize(new Facebook(LoginActivity.this));
			} else if(position == 3) {
				// Twitter
				authorize(new Twitter(LoginActivity.this));
			} else if(position == 4) {
				authorize(new TencentWeibo(LoginActivity.this));
			} else if(position == 5) {
				authorize(new Wechat(LoginActivity.this));
			}
		}
	}
	
	
	
	private WebMananger manager = null;
	
	private LoadPlatFormCallBack callback = null;
	/**
	 * Each attempt creates a new callback and manager, and starts the manager before send. The
	 * password goes only as ToolHelp.makeMD5 of the typed text. The reply arrives at
	 * LoadPlatFormCallBack.OnReceive, which acts only on funcId "02".
	 */
	void TalteTixLogin(String sLoginName, String sLoginPassword) 
	{
		callback  = new LoadPlatFormCallBack();
		manager = new WebMananger(false, callback);
		manager.start();
		JSONObject postObj = new JSONObject(); 
		try 
		{ 
			postObj.put("loginName",sLoginName);
			postObj.put("password",ToolHelp.makeMD5(sLoginPassword));
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
		String url="https://www.server.example/sys/json/datapost";
		manager.send(url, "01", "02", "01", "", postObj.toString());
	}
	
	
	public class LoadPlatFormCallBack implements IPlatFormCallBack
	{
		/**
		 * 发送请示成功后返回
		 */
		@Override
		public void OnSend(String bizId, String funcId, String sendData) 
		{
			
		}
		
		/**
		 * 请示的消息列表
		 */
		@Override
		public void OnMessage()
		{
		
		}
		
		/**
		 * 接收到服务器返回的数据
		 */
		@Override
		public void OnReceive(String bizId, String funcId, String recvData) 
 		{
			// Replies with any other funcId are ignored. After a matching reply the manager stops,
			// so one attempt handles one reply.
			if (funcId.equals("02"))
			{
				manager.stop();
				try 
				{
					Log.i("yyx", recvData);
					//得到返回结果Object
					JSONObject object = new JSONObject(recvData);
					int iResultCode=object.getInt("resultCode");
					String strReturnMsg=object.getString("resultMessage");
					System.out.println(strReturnMsg+"============");
					
					// With resultCode 1, resultMessage is itself a JSON string holding authKey and
					// userId. Credentials are stored only now, after the server accepts them.
					// SaveLoginInFor reloads ToolHelp.userID before message 9 makes mHandler
					// request the profile with that id.
					if (iResultCode==1) 
					{
						JSONObject obj = new JSONObject(strReturnMsg);
						String sAuthKey = obj.getString("authKey");
						String sUserId = obj.getString("userId");
						// 服务器确认后才保存帐户、密码
						UserInfor.sLoginName=m_sLogingName;
						UserInfor.sLoginPassword=m_sPassword;
						UserInfor.Save();
						SaveLoginInFor(sAuthKey, sUserId);
						MainRight.SaveLoginState(true);
						mHandler.sendEmptyMessage(9);
					}
					else 
					{
						// Any other code shows the server's resultMessage text through mHandler
						// code 0; a JSON parse failure shows nothing and leaves the screen open.
						Message message = Message.obtain();
						message.what = 0;
                        message.obj=strReturnMsg;
						mHandler.sendMessage(message);
					}
				} 
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}
	
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs the password-login chain on the UI thread: 0 shows server text, 9 requests the
			// profile, and 10 applies it and closes. These codes are unrelated to handler's codes
			// 0 to 3.
			if (msg.what == 0) {
				String message = (String) msg.obj;
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			} else if (msg.what == 9) {
				TalteTixGetMyInfor(ToolHelp.userID);
			} else if (msg.what == 10) {
				// 用户信息已返回
				TalteTixReturnUserDetail();
				finish();
			}
		}
	};
	
	/**
	 * Stores the callback and manager in static ToolHelp fields. FunctionCallBack receives
	 * mHandler and code 10, so the profile reply resumes the chain in mHandler. The request uses
	 * ToolHelp.authKey, which ReadLoginInFor has just set.
	 */
	void TalteTixGetMyInfor(String sMyId) 
	{
		ToolHelp.mCallBack=new FunctionCallBack(LoginActivity.this, mHandler, 10);// 用户信息返回后通知界面
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack);
		ToolHelp.mManager.start();
		JSONObject postObj = new JSONObject(); 
		try 
		{ 
			postObj.put("userId",sMyId);
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
		String url="https://www.server.example/sys/json/datapost";
		ToolHelp.mManager.send(url, "02", "10", "01", ToolHelp.authKey, postObj.toString());
		
	}
	/**
	 * Reads the reply text that was left in ToolHelp.m_sResultMessage; an empty string skips the
	 * update. The key names here (gender, nickName, targetCalorie) differ from those LoginThread
	 * parses. A missing key throws, which skips the remaining fields and the Save call.
	 */
	void TalteTixReturnUserDetail()
	{
		Log.d("yyx", "ToolHelp.m_sResultMessage->" + ToolHelp.m_sResultMessage);
		if (!ToolHelp.m_sResultMessage.equals("")) 
		{
			try
			{
				JSONObject object = new JSONObject(ToolHelp.m_sResultMessage);
				UserInfor.sBirthday = object.getString("birthday");
				UserInfor.sSex = object.getString("gender");
				UserInfor.sHeight = object.getString("height");
				UserInfor.sNickname = object.getString("nickName");
				UserInfor.sWeight = object.getString("weight");
				UserInfor.sEmail = object.getString("email");
				UserInfor.sTargetCaloris = object.getString("targetCalorie");
				UserInfor.Save();
				Log.d("yyx", "UserInfor.sBirthday=" + UserInfor.sBirthday + "\n" + "UserInfor.sSex = " + UserInfor.sSex + "UserInfor.sHeight = " + UserInfor.sHeight + 
						   "\n" + "UserInfor.sNickname = " + UserInfor.sNickname + "\nUserInfor.sWeight=" +UserInfor.sWeight + "\n" + "UserInfor.sEmail = " + UserInfor.sEmail +
						   "\n" + "UserInfor.sTargetCaloris = " + UserInfor.sTargetCaloris);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * commit() writes synchronously, so the ReadLoginInFor call that follows sees the new authKey
	 * and userId.
	 */
	void SaveLoginInFor(String sAuthKey, String sUserId) {
				    SharedPreferences sp = getSharedPreferences("BTUserInfo", Context.MODE_PRIVATE);
				    SharedPreferences.Editor editor = sp.edit();//获取编辑器
				    editor.putString("authKey", sAuthKey);
				    editor.putString("userId", sUserId);
				    editor.commit();//提交修改	
				    ReadLoginInFor();
	}
	
	/**
	 * Copies the stored values into ToolHelp; a missing key yields an empty string rather than
	 * null.
	 */
	void ReadLoginInFor() 
	{
				    SharedPreferences sp = getSharedPreferences("BTUserInfo", Context.MODE_PRIVATE);
				    ToolHelp.authKey = sp.getString("authKey", "");
				    ToolHelp.userID = sp.getString("userId", "");	
	}
	
	
	
	
}
