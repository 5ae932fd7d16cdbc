/*
 * Shows a full-width dialog built from the lock_screen layout and closes the activity when the
 * slider view inside it sends a success message. onCreate hands the handler to the slider. A
 * message whose what equals MSG_LOCK_SUCESS makes the handler call finish(), and onDestroy then
 * dismisses the dialog.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.taltetix.btlinker.R;
import com.veltedor.layout.SliderRelativiLayout;

public class LockScreenActivity  extends Activity
{
	private View view;
	private SliderRelativiLayout sliderRelativeLayout;
	private Dialog LockDialog;
	
	public static int MSG_LOCK_SUCESS = 1;
	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity. Any
	 * message code other than MSG_LOCK_SUCESS is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_LOCK_SUCESS)
			{
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);
		
		LockDialog = new Dialog(this,R.style.MyDialogStyleBottom);
		LockDialog.setContentView(view);
		LockDialog.show();
		LockDialog.setCanceledOnTouchOutside(false);
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = LockDialog.getWindow().getAttributes();
		// The width is the display's full pixel width from the deprecated Display.getWidth, so the
		// dialog spans the screen edge to edge.
		lp.width = display.getWidth(); // 设置宽度
		LockDialog.getWindow().setAttributes(lp);
		// With both outside-touch cancel and Back cancel turned off, only the handler's finish
		// path ends this screen.
		LockDialog.setCancelable(false);
		

		sliderRelativeLayout = (SliderRelativiLayout)view.findViewById(R.id.sliderLayout);
		sliderRelativeLayout.setLockHandler(handler);
	}

	@Override
	protected void onDestroy() {
		LockDialog.dismiss(); // 关掉锁屏对话框，免得窗口泄漏
		super.onDestroy();
	}
}
