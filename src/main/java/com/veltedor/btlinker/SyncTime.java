/*
 * Two-button prompt: OK sends BTLinkerUtils.CommandSyncTime and then closes, cancel just closes;
 * both buttons go through the same onClick.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.taltetix.btlinker.R;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

/** 手环的时钟与手机不同：问是否校准，确定时把手机的时钟写给手环 */
public class SyncTime extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_time);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			BTLinkerUtils.CommandSyncTime();
		}
		finish();
	}
}
