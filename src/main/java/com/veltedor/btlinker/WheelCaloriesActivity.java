/*
 * Lets the user pick a calorie target from a looping wheel in a full-width bottom dialog, then
 * saves it. prepareData fills mCalories with 200 to 5000 in steps of 100 and hands the list to
 * WheelTextAdapter. Each finished fling reads the selected entry back from mCalories by position
 * and updates mCurCalories, the label and onEndFlingValue. OK copies that string into
 * UserInfor.sTargetCaloris and calls UserInfor.Save.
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

public class WheelCaloriesActivity extends Activity {
	ArrayList<TextInfo> mCalories = new ArrayList<TextInfo>();
	TextView mSelSetTxt = null;
	WheelView mCaloriesWheel = null;
	String onEndFlingValue;
	private Button btn_ok, btn_cencel;
	int mCurCalories;
	Dialog selectorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.wheel_sportway,
				null);
		// 定义Dialog布局和参数
		selectorDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		// 调整dialog背景大小
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow()
				.getAttributes();
		// Setting the window width to the display width stretches the dialog across the whole
		// screen.
		lp.width = display.getWidth();
		selectorDialog.getWindow().setAttributes(lp);

		mSelSetTxt = (TextView) view.findViewById(R.id.sel_date);
		mCaloriesWheel = (WheelView) view.findViewById(R.id.wheel_month);
		// The listener and adapter are set before prepareData, which casts getAdapter() to
		// WheelTextAdapter to hand it the list.
		mCaloriesWheel.setOnEndFlingListener(mListener);
		mCaloriesWheel.setSoundEffectsEnabled(true);
		mCaloriesWheel.setAdapter(new WheelTextAdapter(this));
		prepareData();

		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onEndFlingValue is written only by the fling listener, so OK stores the value
				// shown after the last finished fling.
				UserInfor.sTargetCaloris = onEndFlingValue;
				UserInfor.Save();
				finish();
			}
		});
		btn_cencel = (Button) view.findViewById(R.id.btn_cencel);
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
			// The position indexes mCalories directly, since the adapter's getItem returns null;
			// position 3 gives 500.
			int pos = v.getSelectedItemPosition();
			if (v == mCaloriesWheel) {
				TextInfo info = mCalories.get(pos);
				setCalories(info.mText);
			}
			mSelSetTxt.setText(String.valueOf(mCurCalories));
			onEndFlingValue = mSelSetTxt.getText().toString();
			return onEndFlingValue;
		}

	};

	private void setCalories(int calories) {
		if (calories != mCurCalories) {
			mCurCalories = calories;
		}
	}

	private void prepareData() {
		// Values run from 200 up to but not including 5100, which gives 49 entries. The entry
		// where (i - 200) / 100 is 3, that is 500, is marked selected and drawn blue, and the
		// wheel starts there and wraps at both ends.
		int defatltItem = 3, startCalories = 200, endCalories = 5100;

		for (int i = startCalories; i < endCalories; i += 100) {
			mCalories.add(new TextInfo(i, i, ((i - startCalories) / 100 == defatltItem)));
		}

		((WheelTextAdapter) mCaloriesWheel.getAdapter()).setCalories(mCalories);
		mCaloriesWheel.setSelection(defatltItem);
		mCaloriesWheel.setScrollCycle(true);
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
		ArrayList<TextInfo> mCalorie = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// The 50 dp item height is converted to pixels once, at construction.
			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}

		public void setCalories(ArrayList<TextInfo> calories) {
			mCalorie = calories;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			return mCalorie != null ? mCalorie.size() : 0;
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
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				v.setTextColor(Color.BLACK);
			}
			if (v == null) {
				v = (TextView) convertView;
			}
			TextInfo info = mCalorie.get(position);
			v.setText(String.valueOf(info.mText));
			v.setTextColor(info.mColor);

			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and reports the key as handled; every other key goes to the
		// default handling.
		boolean value = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

			value = true;
		} else {

			value = super.onKeyDown(keyCode, event);
		}

		return value;
	}
}
