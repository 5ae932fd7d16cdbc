/*
 * A small dialog-style activity for adding a friend by account name. Pressing OK with a non-empty
 * account starts AddFriendsThread, which checks the login state, asks XrzServer to add the friend
 * and maps the server's result to a code. handler then shows the matching toast on the main
 * thread. Only success and not-logged-in close the window, so after any other outcome the user can
 * retry with the account still typed.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.network.XrzServer;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsWindow extends Activity implements View.OnClickListener {

	private Button btn_OK;
	private Button btn_cancel;
	private EditText friends_edit_account;
	private LinearLayout layout;
	/**
	 * AddFriendsThread reads this field; it is set from the text box just before the thread
	 * starts.
	 */
	String friendAccount = "";
	Thread addFriendsThread ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriends_alert_dialog);
		btn_OK = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		friends_edit_account = (EditText) findViewById(R.id.friends_edit_account);
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		btn_cancel.setOnClickListener(this);
		btn_OK.setOnClickListener(this);
	}

	// 点击窗口外部关闭窗口
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:

			friendAccount = friends_edit_account.getText().toString();
			// An empty account never reaches the server, but text made only of spaces is not
			// treated as empty.
			if (!friendAccount.equals("")) {
				addFriendsThread = new Thread(new AddFriendsThread());
				addFriendsThread.start();

			} else {
				Toast.makeText(getApplicationContext(), R.string.friends_not_be_empty, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), R.string.add_friends_success, Toast.LENGTH_SHORT).show();
				finish();

				break;
			case 1:
				// 没网络或者其它错误
				Toast.makeText(getApplicationContext(), R.string.add_friends_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), R.string.no_exist, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), R.string.Please_login_first, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.Exist_already, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	class AddFriendsThread implements Runnable {

		@Override
		public void run() {
			// Codes sent to handler: 0 success, 1 empty or unexpected result, 2 no such account,
			// 3 not logged in, 4 already a friend.
			Message msg = handler.obtainMessage(1);

			if (!MainRight.bLoginstate) {
				msg.what = 3;
				handler.sendMessage(msg);
			} else {
				// Sends the logged-in user's name along with the typed account.
				String sResponse = XrzServer.FriendAddServer(UserInfor.sLoginName, friendAccount);
				try {
					JSONObject Jo = new JSONObject(sResponse);
					sResponse = Jo.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If the reply isn't JSON, sResponse stays the raw text. Any result not listed
				// here, such as "fail", keeps the default code 1.
				if(sResponse.equals("")){
					msg.what = 1;
				}else if(sResponse.equals("success")){
					msg.what = 0;
				}else if(sResponse.equals("noExist")){
					msg.what = 2;
				}else if(sResponse.equals("existAlready")){
					msg.what = 4;
				}
				handler.sendMessage(msg);
			}
		}
	}
}
