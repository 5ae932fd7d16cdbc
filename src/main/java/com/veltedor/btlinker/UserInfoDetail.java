/*
 * Shows one user's profile, fetched from the server, and lets the signed-in user send that user a
 * friend request. onCreate reads the "username" and "userid" extras, binds the views in init, then
 * asks for the details through the shared ToolHelp web manager with a callback bound to handler
 * and code 6. handleMessage then routes code 6 to TalteTixReturnUserDetail, which parses the
 * shared ToolHelp.m_sResultMessage. The commit button runs AddFriendsThread off the UI thread, and
 * its result comes back to the same handler as codes 1 to 5.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.FunctionCallBack;
import com.veltedor.lib.ToolHelp;
import com.veltedor.lib.WebMananger;
import com.veltedor.lib.network.XrzServer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDetail extends Activity {
	/**
	 * These hold parsed profile values and stay null until TalteTixReturnUserDetail fills them,
	 * except m_sSex, which starts at "men" so the sex-button test always has a string to compare.
	 */
	private String m_sUserId;
	private String m_sUserName;
	private String m_sNickName;
	private String m_sBirthday;
	private String m_sHeight;
	private String m_sWeight;
	private String m_sEmail;
	private String m_sSex = "men";
	private String m_sCalorie;
	
	private ImageView user_image;
	private EditText et_name;
	private TextView tv_birthday;
	private EditText et_height;
	private EditText et_weight;
	private Button sex_man, sex_women;
	private EditText et_Email;
	private EditText et_synchCalories;
	private EditText et_City;
	private ImageView iv_return;

	private ProgressDialog mDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.userinfodetail);
		// init must run after setContentView, because findViewById only searches the layout that
		// call inflated.
		init();
		Bundle bundle = intent.getExtras();
		// The username is what AddFriendsThread later sends as the friend to add, while the userid
		// is used only for the detail lookup.
		m_sUserName = bundle.getString("username", "");
		m_sUserId = bundle.getString("userid", "");
		Log.w("DevLog", "m_sUserName = " + m_sUserName);
		// the details are shown when the server answer arrives (handler message 6)
		TalteTixGetFriendsInfor(m_sUserId);
	}
	
	private Button btn_notice;
	
	public void init(){
		btn_notice = (Button) findViewById(R.id.btn_commit);
		btn_notice.setOnClickListener(new AddNotice());
		user_image = (ImageView) findViewById(R.id.user_image);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		et_height = (EditText) findViewById(R.id.et_height);
		et_weight = (EditText) findViewById(R.id.et_weight);
		sex_man = (Button) findViewById(R.id.sex_man);
		sex_women = (Button) findViewById(R.id.sex_women);
		et_Email = (EditText) findViewById(R.id.et_Email);
		et_synchCalories = (EditText) findViewById(R.id.et_synchCalories);
		et_City = (EditText) findViewById(R.id.et_City);
		iv_return = (ImageView) findViewById(R.id.menu);
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserInfoDetail.this.finish();
			}
		});
		
		
	}
	
	
	/**
	 * The handler is built with the activity on the main thread, so messages from AddFriendsThread
	 * are handled on the UI thread, where the views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			// Code 0 repaints the fields from the cached strings without reading the server answer
			// again.
			case 0:
				et_name.setText(m_sNickName);
				tv_birthday.setText(m_sBirthday);
				et_height.setText(m_sHeight);
				et_weight.setText(m_sWeight);
				et_Email.setText(m_sEmail);
				et_synchCalories.setText(m_sCalorie);
				if (m_sSex.equals("men")) {
					sex_man.setBackgroundResource(R.drawable.sex_selected);
					sex_women.setBackgroundResource(R.drawable.sex_normal);
					sex_man.setTextColor(Color.WHITE);
					sex_women.setTextColor(Color.BLACK);
				} else {
					sex_man.setBackgroundResource(R.drawable.sex_normal);
					sex_women.setBackgroundResource(R.drawable.sex_selected);
					sex_women.setTextColor(Color.WHITE);
					sex_man.setTextColor(Color.BLACK);
				}
				
				break;
			case 1:
				Toast.makeText(getApplicationContext(), R.string.Notice_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						R.string.Server_not_reachable, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), R.string.Please_login_first,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.Notice_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), R.string.Exist_already,
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				TalteTixReturnUserDetail();
				break;
			
			}
			// Every message, whatever its code, ends by cancelling the dialog when one exists.
			if (mDialog != null) {
				mDialog.cancel();
			}
		}
	};
	
	void TalteTixReturnUserDetail() {
		Log.d("DevLog", "ToolHelp.m_sResultMessage->" + ToolHelp.m_sResultMessage);
		// The answer is read from a static shared through ToolHelp, and an empty string leaves
		// both the fields and the views as they were.
		if (!ToolHelp.m_sResultMessage.equals("")) {
			JSONObject obj;
			try {
				// getString throws at the first missing key, so the fields before it keep their
				// new values and the later ones keep their old ones; if "height" is absent,
				// birthday and gender update but nickname, weight, email and calorie do not.
				obj = new JSONObject(ToolHelp.m_sResultMessage);
				m_sBirthday = obj.getString("birthday");
				m_sSex = obj.getString("gender");
				m_sHeight = obj.getString("height");
				m_sNickName = obj.getString("nickName");
				m_sWeight = obj.getString("weight");
				m_sEmail = obj.getString("email");
				m_sCalorie = obj.getString("targetCalorie");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			et_name.setText(m_sNickName);
			tv_birthday.setText(m_sBirthday);
			et_height.setText(m_sHeight);
			et_weight.setText(m_sWeight);
			et_Email.setText(m_sEmail);
			et_synchCalories.setText(m_sCalorie);
			// Only the exact value "men" selects the man button, and any other gender string
			// selects the women button.
			if (m_sSex.equals("men")) {
				sex_man.setBackgroundResource(R.drawable.sex_selected);
				sex_women.setBackgroundResource(R.drawable.sex_normal);
				sex_man.setTextColor(Color.WHITE);
				sex_women.setTextColor(Color.BLACK);
			} else {
				sex_man.setBackgroundResource(R.drawable.sex_normal);
				sex_women.setBackgroundResource(R.drawable.sex_selected);
				sex_women.setTextColor(Color.WHITE);
				sex_man.setTextColor(Color.BLACK);
			}
		}
	}
	
	void TalteTixAddFriends(String sLogin, String sUserName) {
		// This replaces the shared ToolHelp callback and manager, and this callback carries no
		// handler or message code, so no message comes back to this activity's handler.
		ToolHelp.mCallBack = new FunctionCallBack(this); // first step:new
															// FunctionCallBack
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack); // second
																		// step:new
																		// WebMananger
		ToolHelp.mManager.start(); // three step:start

		JSONObject obj = new JSONObject();
		try {
			obj.put("currentUserId", sLogin);
			obj.put("userName", sUserName);

		} catch (Exception e) {
			e.printStackTrace();
		}

		ToolHelp.mManager.send("https://www.server.example/sys/json/datapost", "02",
				"07", "01", ToolHelp.authKey, obj.toString()); // four step:send
	}

	void TalteTixGetFriendsInfor(String sFriendsId) {
		// The callback gets this activity's handler and code 6, which handleMessage sends to
		// TalteTixReturnUserDetail once the answer is stored.
		ToolHelp.mCallBack = new FunctionCallBack(this, handler, 6); // first step:new
															// FunctionCallBack
		ToolHelp.mManager = new WebMananger(false, ToolHelp.mCallBack); // second
																		// step:new
																		// WebMananger
		ToolHelp.mManager.start(); // three step:start

		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", sFriendsId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ToolHelp.mManager.send("https://www.server.example/sys/json/datapost", "02",
				"10", "01", ToolHelp.authKey, obj.toString()); // four step:send

	}
	
	class AddNotice implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A new thread runs on each tap, so the blocking server call stays off the UI thread,
			// and repeated taps send repeated requests.
			Thread addFriendsThread = new Thread(new AddFriendsThread());
			addFriendsThread.start();
		}
	}
	
	class AddFriendsThread implements Runnable {

		@Override
		public void run() {
			// obtainMessage starts with what = 0, and the message keeps that value when no branch
			// below sets it.
			Message msg = handler.obtainMessage();
			if (!MainRight.bLoginstate) {
				msg.what = 3;
				handler.sendMessage(msg);
				return;
			}
			String sResponse = XrzServer.FriendAddServer(
					UserInfor.sLoginName, m_sUserName);
			// For a reply such as {"result":"success"} this yields "success", which gives code 4
			// and the Notice_success toast. If the parse fails, the raw reply is kept and compared
			// as it is.
			try {
				sResponse = new JSONObject(sResponse).getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (sResponse.equals("")) {
				msg.what = 1;
			} else if (sResponse.equals("success")) {
				msg.what = 4;
			} else if (sResponse.equals("existAlready")) {
				// Any other reply leaves what at 0, so the handler only repaints the cached
				// fields.
				msg.what = 5;
			}
			
			handler.sendMessage(msg);

		}

	}
}
