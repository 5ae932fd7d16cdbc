/*
 * Waits until BTLinkerUtils reports that every requested band item has arrived, then closes with
 * RESULT_CODE_FINISHED. After 20 seconds it instead marks all items done and closes with
 * RESULT_CODE_TIMEOUT. If everything is already finished at creation it closes at once; otherwise
 * a broadcast receiver rechecks on each "UpdateFinished" action.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.taltetix.btlinker.R;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.util.Arrays;

/** 等待手环的数据：请求的项目都完成时以 RESULT_CODE_FINISHED 结束，等不到时以 RESULT_CODE_TIMEOUT 结束 */
public class Loading extends Activity {
	public static final int RESULT_CODE_FINISHED = 101;
	public static final int RESULT_CODE_TIMEOUT = 102;
	static final int TIMEOUT = 20000;

	Handler handler = new Handler();
	Runnable timeoutThread = new Runnable() {
		@Override
		public void run() {
			// 放弃还没完成的项目
			Arrays.fill(BTLinkerUtils.m_bUpdateFinished, true);
			setResult(RESULT_CODE_TIMEOUT);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		setFinishOnTouchOutside(false);
		registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
		// The receiver is registered before this check, so an update that finishes right after the
		// check still reaches Finished.
		if (BTLinkerUtils.IsUpdateFinished()) {
			Finished();
		} else {
			handler.postDelayed(timeoutThread, TIMEOUT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timeout keeps it from calling setResult and finish after the
		// activity is gone.
		handler.removeCallbacks(timeoutThread);
		unregisterReceiver(BTLinkerReceiver);
	}

	void Finished() {
		handler.removeCallbacks(timeoutThread);
		setResult(RESULT_CODE_FINISHED);
		finish();
	}

	private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a broadcast that arrives when all items are complete closes the screen; partial
			// updates leave the timeout running.
			if ("UpdateFinished".equals(intent.getStringExtra("Action")) && BTLinkerUtils.IsUpdateFinished()) {
				Finished();
			}
		}
	};
}
