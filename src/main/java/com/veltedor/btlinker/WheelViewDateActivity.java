/*
 * Shows a full-width bottom dialog with year, month and day wheels, starting at the saved birthday
 * or at a default date when none parses. Whenever a wheel stops flinging, mListener rebuilds the
 * date from the three positions, resizes the day wheel to that month's length and shows the text.
 * OK stores that last built text in UserInfor, saves it and returns RESULT_OK. Closing the dialog
 * in any way finishes the activity.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** 生日：年、月、日三个滚轮，确定后存入 UserInfor.sBirthday（yyyy-MM-dd） */
public class WheelViewDateActivity extends Activity {
	/**
	 * Value at position 0 of the year wheel; for example, a year of 1990 sits at position 90.
	 */
	static final int START_YEAR = 1900;
	TextView mSelSetTxt = null;
	WheelView mYearWheel, mMonthWheel, mDayWheel;
	NumberAdapter mDayAdapter;
	String onEndFlingDate;
	private Button btn_ok, btn_cencel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.wheel_date, null);
		// 底部对话框，关掉即返回
		final Dialog selectorDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		selectorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		selectorDialog.getWindow().setAttributes(lp);

		mSelSetTxt = (TextView) view.findViewById(R.id.sel_date);
		mYearWheel = (WheelView) view.findViewById(R.id.wheel_year);
		mMonthWheel = (WheelView) view.findViewById(R.id.wheel_month);
		mDayWheel = (WheelView) view.findViewById(R.id.wheel_day);
		// Starts with 31 days; mListener shrinks this once the year or month stops on a shorter
		// month.
		mDayAdapter = new NumberAdapter(this, 1, 31);
		// The count covers every year from START_YEAR through the current year Y inclusive, which
		// is Y - 1900 + 1 items.
		mYearWheel.setAdapter(new NumberAdapter(this, START_YEAR,
				Calendar.getInstance().get(Calendar.YEAR) - START_YEAR + 1));
		mMonthWheel.setAdapter(new NumberAdapter(this, 1, 12));
		mDayWheel.setAdapter(mDayAdapter);
		// Month and day wrap around at their ends; the year wheel stops at both ends.
		mMonthWheel.setScrollCycle(true);
		mDayWheel.setScrollCycle(true);
		mYearWheel.setOnEndFlingListener(mListener);
		mMonthWheel.setOnEndFlingListener(mListener);
		mDayWheel.setOnEndFlingListener(mListener);

		// 从已存的生日开始，没有时从 1990-01-01 开始
		Calendar birthday = Calendar.getInstance();
		// Default set before the parse. A malformed saved birthday throws ParseException, which is
		// ignored, so this default stays.
		birthday.set(1990, Calendar.JANUARY, 1);
		try {
			birthday.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(UserInfor.sBirthday));
		} catch (ParseException e) {
		}
		// Positions are zero-based offsets: year minus 1900, Calendar's zero-based month, and day
		// minus 1.
		mYearWheel.setSelection(birthday.get(Calendar.YEAR) - START_YEAR);
		mMonthWheel.setSelection(birthday.get(Calendar.MONTH));
		mDayWheel.setSelection(birthday.get(Calendar.DAY_OF_MONTH) - 1);

		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the date string built by the most recent fling rather than reading the
				// wheels again.
				UserInfor.sBirthday = onEndFlingDate;
				UserInfor.Save();
				setResult(RESULT_OK);
				selectorDialog.dismiss();
			}
		});
		btn_cencel = (Button) view.findViewById(R.id.btn_cencel);
		btn_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
			}
		});
	}

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public String onEndFling(TosGallery v) {
			// Maps positions back to values: year = 1900 + position, month = position + 1.
			int year = START_YEAR + mYearWheel.getSelectedItemPosition();
			int month = mMonthWheel.getSelectedItemPosition() + 1;
			// Only a year or month change can alter the month's length, so a stop on the day wheel
			// skips the recount.
			if (v != mDayWheel) {
				// 换了年或月：日的个数跟着变，超出的日退到月底
				Calendar calendar = Calendar.getInstance();
				// Day 1 is set explicitly so the calendar cannot roll into the next month before
				// the maximum is read; month 2 of a leap year gives 29.
				calendar.set(year, month - 1, 1);
				mDayAdapter.setRange(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				// Clamps the day to the last valid position: day 31 selected when switching to a
				// 30-day month becomes position 29, which is day 30.
				mDayWheel.setSelection(Math.min(mDayWheel.getSelectedItemPosition(), mDayAdapter.getCount() - 1));
			}
			// Locale.US keeps ASCII digits whatever the device locale, matching the yyyy-MM-dd
			// parse in onCreate.
			onEndFlingDate = String.format(Locale.US, "%04d-%02d-%02d", year, month,
					mDayWheel.getSelectedItemPosition() + 1);
			mSelSetTxt.setText(onEndFlingDate);
			return onEndFlingDate;
		}
	};

	/** 从 first 开始的 count 个连续数字 */
	protected class NumberAdapter extends BaseAdapter {
		/**
		 * The item at position p shows mFirst + p, and mCount is the number of items.
		 */
		int mFirst, mCount;
		int mHeight;
		Context mContext;

		public NumberAdapter(Context context, int first, int count) {
			mContext = context;
			mFirst = first;
			mCount = count;
			// Each row is 50 dp tall, converted to pixels once when the adapter is built.
			mHeight = (int) Utils.dpToPixel(context, 50);
		}

		public void setRange(int first, int count) {
			mFirst = first;
			mCount = count;
			// notifyDataSetChanged makes the wheel redraw with the new count.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCount;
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
			// Recycled views are always TextViews created below, so the cast holds; only the text
			// changes per position.
			TextView v = (TextView) convertView;
			if (v == null) {
				v = new TextView(mContext);
				v.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				v.setTextColor(Color.BLACK);
			}
			v.setText(String.valueOf(mFirst + position));
			return v;
		}
	}
}
