/*
 * Shows a bottom dialog with one wheel of whole numbers from 20 to 270 and saves the chosen one as
 * UserInfor.sWeight. onCreate builds the dialog and attaches WheelTextAdapter, then prepareData
 * fills mWeights and selects position 30, the value 50. When the wheel stops, the end-fling
 * listener copies the row's number into mCurWeight, shows it in the label and keeps the label text
 * in onEndFlingValue. The OK button stores that text, calls UserInfor.Save() and finishes; cancel
 * and the back key finish without saving.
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

public class WheelWeightActivity extends Activity {

	ArrayList<TextInfo> mWeights = new ArrayList<TextInfo>();
	TextView mSelSetTxt = null;
	WheelView mWeightWheel = null;
	private Button btn_ok, btn_cencel;
	/**
	 * Nothing here assigns this except the end-fling listener, so it is null until the first
	 * fling; OK saves whatever it holds at that moment.
	 */
	String onEndFlingValue;
	int mCurWeight; // 当前选中的体重
	Dialog selectorDialog;

	private void setWeight(int Weight) {
		// 重新选择体重，更新数据
		if (Weight != mCurWeight) {
			mCurWeight = Weight;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(this).inflate(R.layout.wheel_sportway,
				null);

		// 底部对话框的实现
		selectorDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度

		selectorDialog.getWindow().setAttributes(lp);
		
		mSelSetTxt = ((TextView) view.findViewById(R.id.sel_date));

		mWeightWheel = (WheelView) view.findViewById(R.id.wheel_month);
		mWeightWheel.setOnEndFlingListener(mListener);
		mWeightWheel.setSoundEffectsEnabled(true);
		WheelTextAdapter wheelSetAdapter = new WheelTextAdapter(this);
		// Set before prepareData, which casts getAdapter() back to WheelTextAdapter.
		mWeightWheel.setAdapter(wheelSetAdapter);

		prepareData();

		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfor.sWeight = onEndFlingValue;	// 保存选中的体重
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

	/**
	 * 准备好体重数据
	 */
	private void prepareData() {
		
		// A position, not a weight: position 30 holds 20 + 30 = 50.
		int defatltItem = 30;
		
		int startWeight = 20;
		// Exclusive bound, so the rows run from 20 to 270, 251 in all.
		int endWeight = 271;
		for (int Iter = startWeight; Iter < endWeight; Iter++) {
			// mIndex and mText both receive the weight itself; only the row at the default
			// position is built blue, and that colour stays there when the wheel moves.
			mWeights.add(new TextInfo(Iter, Iter, Iter - startWeight == defatltItem));
		}

		((WheelTextAdapter) mWeightWheel.getAdapter()).setWeight(mWeights);

		// Selecting after setWeight means the adapter already has its rows.
		mWeightWheel.setSelection(defatltItem);
		mWeightWheel.setScrollCycle(true);
	}

	/**
	 * 滚轮单元格数据
	 */
	protected class TextInfo {
		public TextInfo(int index, int text, boolean isSelected) {
			mIndex = index;
			mText = text;

			mIsSelected = isSelected;
			if (isSelected) {
				mColor = Color.BLUE;
			}
		}

		public boolean mIsSelected = false;

		public int mColor = Color.BLACK;
		public int mIndex;
		public int mText;
	}

	/**
	 * 滚轮适配器
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		/**
		 * Null until setWeight is called; getCount reports 0 until then.
		 */
		ArrayList<TextInfo> mWeight = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;

			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}

		public void setWeight(ArrayList<TextInfo> weights) {
			mWeight = weights;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			return mWeight != null ? mWeight.size() : 0;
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
			TextView textView = null;
			// A new view gets its size, centring and 20dp text once; recycled views are only cast.
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));

				textView = (TextView) convertView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setTextColor(Color.BLACK);
			}

			if (textView == null) {
				textView = (TextView) convertView;
			}

			TextInfo temp = mWeight.get(position);
			// mText is a number here, so it goes through String.valueOf rather than being taken as
			// a resource id.
			textView.setText(String.valueOf(temp.mText));
			// Set each time because a recycled view may still hold the blue of the default row.
			textView.setTextColor(temp.mColor);

			return convertView;
		}
	}

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public String onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();

			if (v == mWeightWheel) {
				// pos indexes mWeights directly: a stop at position 0 gives 20 and one at 250
				// gives 270.
				TextInfo Weg = mWeights.get(pos);
				setWeight(Weg.mText);
			}

			// If the event came from another gallery, mCurWeight keeps its earlier value and the
			// label is redrawn with it.
			mSelSetTxt.setText(String.valueOf(mCurWeight));

			onEndFlingValue = mSelSetTxt.getText().toString();	// 保存选中的体重

			return onEndFlingValue;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back finishes the activity and consumes the key, and onDestroy then dismisses the
		// dialog; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}
	
}
