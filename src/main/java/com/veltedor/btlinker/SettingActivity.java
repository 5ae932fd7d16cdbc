/*
 * Shows the stored band-vibration and key-function settings and opens WheelSettingsActivity for
 * either one. The "choose" extra carries "mRemind" or "mSpeach". onResume reloads both labels from
 * UserInfor, so a choice made on the wheel screen shows when the user returns.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetix.btlinker.R;

public class SettingActivity extends Activity {
	private ImageView iv_return;
	private RelativeLayout remind_layout;
	private RelativeLayout function_layout;
	private TextView tv_KeySetting;
	private TextView tv_Remind;
	
	String mSpeach = "mSpeach";
	String mRemind = "mRemind";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		iv_return = (ImageView) findViewById(R.id.menu);
		tv_KeySetting = (TextView) findViewById(R.id.tv_KeySetting);
		tv_Remind = (TextView) findViewById(R.id.tv_remind);
		/** 在中间显示手环震动提醒模式 **/
		tv_Remind
				.setText(getResources().getString(R.string.bt_shake));
		remind_layout = (RelativeLayout) findViewById(R.id.layout_remind);
		function_layout = (RelativeLayout) findViewById(R.id.function_layout);
		
		remind_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//手环震动情境的交互
				Intent intent = new Intent(SettingActivity.this,WheelSettingsActivity.class);
			    intent.putExtra("choose", mRemind);
			    startActivity(intent);
			}
		});
		
		iv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		function_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//功能按键的交互
				Intent intent = new Intent(SettingActivity.this,WheelSettingsActivity.class);
			    intent.putExtra("choose", mSpeach);
			    startActivity(intent);
			}
		});
	}
	
	/** 根据存储的值显示按键和手环震动的设置模式 **/
	public void showSettingsState() {

		// A null or empty stored value falls back to the default string resource, tell_time here
		// and shake below.
		if (UserInfor.sKeySettingDate != null && !UserInfor.sKeySettingDate.equals("")) {
			tv_KeySetting.setText(UserInfor.sKeySettingDate);
		} else {
			tv_KeySetting.setText(getResources().getString(R.string.tell_time));
		}

		if (UserInfor.m_sSettingWay != null && !UserInfor.m_sSettingWay.equals("")) {
			tv_Remind.setText(UserInfor.m_sSettingWay);
		} else {
			tv_Remind.setText(getResources().getString(R.string.shake));
		}
	}

	    
	@Override
	protected void onResume() {
		super.onResume();
		showSettingsState();
	}
	

}
