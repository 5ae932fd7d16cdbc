/*
 * Lets the user pick a height from a looping wheel in a full-width bottom dialog and saves it.
 * prepareData fills mHeights with every whole value from 40 to 300 and passes the list to
 * WheelTextAdapter. A finished fling looks up the selected position in mHeights and updates
 * mCurHeight, the label and onEndFlingValue. OK copies that string into UserInfor.sHeight before
 * calling UserInfor.Save. The wheel_sportway layout is reused, so its ids sel_date and wheel_month
 * name the label and the wheel.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.taltetix.btlinker.R;
import com.veltedor.lib.util.Utils;
import com.veltedor.wheel.TosGallery;
import com.veltedor.wheel.WheelView;

import java.util.ArrayList;

public class WheelHeightActivity extends Activity {
	ArrayList<TextInfo> mHeights = new ArrayList<TextInfo>();
	TextView mSelSetTxt = null;
	WheelView mHeightWheel = null;
	String onEndFlingValue;
	private Button btn_ok,btn_cencel;
	int mCurHeight;
	Dialog selectorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.wheel_sportway,null);
		// 定义Dialog布局和参数
		selectorDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		// 调整dialog背景大小
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp=selectorDialog.getWindow().getAttributes();
		// Setting the window width to the display width stretches the dialog across the whole
		// screen.
		lp.width=display.getWidth();
		selectorDialog.getWindow().setAttributes(lp);
		
		mSelSetTxt = (TextView)view.findViewById(R.id.sel_date);
		mHeightWheel = (WheelView)view.findViewById(R.id.wheel_month);		
		// The listener and adapter are set before prepareData, which casts getAdapter() to
		// WheelTextAdapter to hand it the list.
		mHeightWheel.setOnEndFlingListener(mListener);
		mHeightWheel.setSoundEffectsEnabled(true);		
		mHeightWheel.setAdapter(new WheelTextAdapter(this));	
		prepareData();
		
		btn_ok=(Button)view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onEndFlingValue is written only by the fling listener, so OK stores the value
				// shown after the last finished fling.
				UserInfor.sHeight = onEndFlingValue;
				UserInfor.Save();
				finish();
			}
		});
		btn_cencel =(Button)view.findViewById(R.id.btn_cencel);
		btn_cencel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	@Override
	protected void onDestroy() {
		selectorDialog.dismiss(); // 关掉底部对话框，免得窗口泄漏
		super.onDestroy();
	}

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {

		@Override
		public String onEndFling(TosGallery v) {
			// The position indexes mHeights directly, since the adapter's getItem returns null;
			// position 130 gives 170.
			int pos = v.getSelectedItemPosition();
			if (v == mHeightWheel) {
				TextInfo info = mHeights.get(pos);
				setHeight(info.mText);
			}
			mSelSetTxt.setText(String.valueOf(mCurHeight));
			onEndFlingValue =mSelSetTxt.getText().toString();
			return onEndFlingValue;
		}
		
	};
	private void setHeight(int height){
		if(height !=mCurHeight){
			mCurHeight=height;
		}
	}
	private void prepareData() {
		// The end bound 301 is exclusive, so values run from 40 to 300, which gives 261 entries.
		// Index 130, that is 170, is marked selected and drawn blue, and the wheel starts there
		// and wraps at both ends.
		int defatltItem = 130, startHeight = 40, endHeight =301;
				
		for (int i = startHeight; i < endHeight; i++) {
			mHeights.add(new TextInfo(i, i, (i - startHeight == defatltItem)));
		}
		
		((WheelTextAdapter) mHeightWheel.getAdapter()).setHeight(mHeights);
		mHeightWheel.setSelection(defatltItem);
		mHeightWheel.setScrollCycle(true);
	}
	
	protected class TextInfo {
		public int mIndex;
		public int mText;
		public boolean mIsSelected = false;
		public int mColor = Color.BLACK;

		/**
		 * mIndex and mText both receive the value itself, and only the selected entry gets a
		 * different colour.
		 */
		public TextInfo(int index, int text, boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			if (mIsSelected) {
				mColor = Color.BLUE;
			}			
		}
	}

	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mHeightts = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// The 50 dp item height is converted to pixels once, at construction.
			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}
		public void setHeight(ArrayList<TextInfo> height) {
			mHeightts = height;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			return mHeightts != null ? mHeightts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView v = null;
			// New views get their size, gravity and text size once; recycled views keep these, so
			// only text and colour are set for every position.
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				v = (TextView) convertView;
				v.setGravity(Gravity.CENTER);//居中显示
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				v.setTextColor(Color.BLACK);
			}
			if (v == null) {
				v = (TextView) convertView;
			}
			TextInfo info = mHeightts.get(position);
			v.setText(String.valueOf(info.mText));
			v.setTextColor(info.mColor);

			return convertView;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value=false;
		// Back finishes the activity and reports the key as handled; every other key goes to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
		
			finish();

			value=true;
		}else
		{

				value=super.onKeyDown(keyCode, event);
		}
				
		return value;
	}
}
