/*
 * Registers a new account from a form of account, password and confirmation fields. register(View)
 * checks that both account and password are non-empty, that the account has no '#' and contains
 * both '@' and '.', and that the two passwords match. It then sends a JSON request with the MD5
 * hash of the password through a WebMananger. RegisterPlatFormCallBack handles the reply and stops
 * the manager. It passes the server's message to mHandler, which created on the main thread, shows
 * the toast there and closes the screen on success.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.veltedor.lib.IPlatFormCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;

import org.json.JSONException;
import org.json.JSONObject;

/** 用户注册界面 **/
public class RegisterActivity extends Activity {
	private EditText accountEt;/** 账号 **/
	private EditText passwordEt;/** 密码 **/
	private EditText confirmpwdEt;/** 重复密码 **/
	private ImageView iv_return;/** 返回键 **/
	private String mUser = "";
	private String mPassword = "";

	private RegisterPlatFormCallBack callback = null;	
	private WebMananger manager = null;
	/** 回调函数 **/
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 reports a failure and keeps the form open; code 1 reports success and closes
			// the activity.
			if (msg.what == 0) {
				String message = (String) msg.obj;
				// 完成主界面更新,拿到数据
				Toast.makeText(RegisterActivity.this,
						message, Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				String message = (String) msg.obj;
				// 完成主界面更新,拿到数据
				Toast.makeText(RegisterActivity.this,
						message, Toast.LENGTH_LONG).show();
				RegisterActivity.this.finish();

			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		// permitAll lifts every StrictMode thread check for this thread, so disk and network calls
		// made on it are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Button button = (Button) findViewById(R.id.register_btn);
		accountEt = (EditText) findViewById(R.id.name);
		passwordEt = (EditText)findViewById(R.id.password);
		confirmpwdEt = (EditText)findViewById(R.id.confirmpwd);
		iv_return = (ImageView) findViewById(R.id.menu);
		
		iv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void register(View v) throws JSONException {
		boolean result = false;
		mUser = accountEt.getText().toString();
		mPassword = passwordEt.getText().toString();
		String confirmpwd = confirmpwdEt.getText().toString();
		if (!mUser.equals("") && !mPassword.equals("")) {
			if (mUser.contains("#")) {
				Toast.makeText(this.getApplicationContext(), R.string.userinfo_Tip, Toast.LENGTH_SHORT).show();
			} else {
				if (mUser.contains("@") && mUser.contains(".")) {

					if (mPassword.equals(confirmpwd)) {
						Log.d("yyx", "mUser=" + mUser);
						RegisterTalteTixAccount();
					} else {
						Toast.makeText(this.getApplicationContext(), R.string.Duplicated_Password_is_not_same_to_first_one, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this.getApplicationContext(), R.string.regist_tip, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.User_and_password_can_not_be_null, Toast.LENGTH_SHORT).show();
		}
		System.out.println("result" + "==================" + result);
	}
	
	void RegisterTalteTixAccount() {

		callback = new RegisterPlatFormCallBack();
		manager = new WebMananger(false, callback);
		manager.start();

		JSONObject obj = new JSONObject();

		try {
			obj.put("loginName", mUser);
			// Only the MD5 hash of the password is sent; the plain text is kept in mPassword for
			// saving after success.
			obj.put("password", ToolHelp.makeMD5(mPassword));
			obj.put("email", "");
			obj.put("telphone", "");
			obj.put("idCard", "");
			obj.put("source", "示例手环");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The key argument is left empty for this request.
		manager.send("https://www.vendor-platform.example/sys/json/datapost", "01", "01", "01",
				"", obj.toString());
	}

	public class RegisterPlatFormCallBack implements IPlatFormCallBack {
		@Override
		public void OnSend(String bizId, String funcId, String sendData) {
		}

		@Override
		public void OnMessage() {
		}

		@Override
		public void OnReceive(String bizId, String funcId, String recvData) {
			// Only replies with function id "01" are handled; any other reply is ignored and
			// leaves the manager running.
			if (funcId.equals("01")) {
				manager.stop();
				try {
					Log.i("yyx", recvData);
					JSONObject obj = new JSONObject(recvData);
					int resultCode = obj.getInt("resultCode");
					String strReturnMsg = obj.getString("resultMessage");
					if (resultCode == 1) {
						// 注册成功后才保存帐户、密码
						UserInfor.sLoginName = mUser;
						UserInfor.sLoginPassword = mPassword;
						UserInfor.Save();
						Message message = Message.obtain();
						message.what = 1;
						message.obj = strReturnMsg;
						mHandler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = strReturnMsg;
						mHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON or lacks the expected keys is reported as a
					// failure with the URL_validation_fails text.
					mHandler.sendMessage(mHandler.obtainMessage(0, getString(R.string.URL_validation_fails)));
				}
			}
		}
	}
	
}
