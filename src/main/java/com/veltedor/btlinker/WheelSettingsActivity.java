/*
 * Shows a bottom dialog with one wheel whose contents depend on the "choose" extra:
 * string-resource options for "mSpeach" or "mRemind", or the numbers 0 to 249 for "sHeight" or
 * "sWeight". onCreate builds the dialog and attaches WheelTextAdapter, then prepareData fills the
 * matching TextInfo list and hands it to that adapter. When the wheel stops, the end-fling
 * listener reads the row at the selected position, writes its text to the label and keeps that
 * text in onEndFlingValue. The OK button stores onEndFlingValue in the UserInfor field for the
 * same key, calls UserInfor.Save() and finishes; cancel only finishes.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;

public class WheelSettingsActivity extends Activity {

    /**
     * Rows for the "mSpeach" key; prepareData fills it and the end-fling listener reads from it by
     * wheel position.
     */
    ArrayList<TextInfo> mSettings = new ArrayList<TextInfo>();
    /**
     * Rows for "mRemind" and also for "sHeight" and "sWeight"; one activity serves a single key,
     * so this list only ever holds one kind of row.
     */
    ArrayList<TextInfo> mWaySettings = new ArrayList<TextInfo>();
    TextView mSelSetTxt = null;
    WheelView mSettingWheel = null;
    private Button btn_ok, btn_cencel;
    /**
     * Text last shown in the label, which the OK button saves. For "mSpeach" and "mRemind"
     * onCreate seeds it with the first option's text, so OK works without turning the wheel; for
     * the numeric keys it is first set by the end-fling listener.
     */
    String onEndFlingValue;
    int mCurSetting; // 当前选中的设置（字符串资源 id；身高、体重时是数值）
    /**
     * Every branch in this class compares this against the same four keys; a key outside them
     * leaves the wheel with no rows and makes OK save nothing before finishing.
     */
    String m_sChooseSetting;
    Dialog selectorDialog;

    /**
     * Called by the end-fling listener with the row's mText; the listener then renders mCurSetting
     * either as a resource id or as a plain number.
     */
    private void setSetting(int setting) {
        // 重新选择设置，更新数据
        if (setting != mCurSetting) {
            mCurSetting = setting;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // getExtras() is used directly, so whoever starts this activity must put a "choose" string
        // in the intent.
        m_sChooseSetting = intent.getExtras().getString("choose");
        if (m_sChooseSetting.equals("mSpeach")) {
            // Same resource as SETTINGS_NAME[0], the row the wheel starts on, so pressing OK
            // before any fling saves the visible default.
            onEndFlingValue = this.getResources().getString(R.string.tell_time);
        } else if (m_sChooseSetting.equals("mRemind")) {
            // Same resource as SETTINGS_REMIND_NAME[0], the default row for this key.
            onEndFlingValue = this.getResources().getString(R.string.bt_shake);
        }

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
        // Stretches the already-showing dialog window to the full width of the default display.
        lp.width = display.getWidth(); // 设置宽度
        selectorDialog.getWindow().setAttributes(lp);

        mSelSetTxt = ((TextView) view.findViewById(R.id.sel_date));

        mSettingWheel = (WheelView) view.findViewById(R.id.wheel_month);
        // mListener is a field initialised with the object, so it already exists when onCreate
        // registers it.
        mSettingWheel.setOnEndFlingListener(mListener);
        mSettingWheel.setSoundEffectsEnabled(true);
        WheelTextAdapter wheelSetAdapter = new WheelTextAdapter(this);
        // The adapter has to be attached before prepareData, which fetches it back through
        // getAdapter() and casts it to WheelTextAdapter.
        mSettingWheel.setAdapter(wheelSetAdapter);

        prepareData();

        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key writes its own UserInfor field, and Save() runs after the assignment so
                // the new value is part of what is saved.
                if (m_sChooseSetting.equals("mSpeach")) {
                    UserInfor.sKeySettingDate = onEndFlingValue; // 把放下的数值保存下来，跳转到设置界面更换值
                    UserInfor.Save();
                } else if (m_sChooseSetting.equals("mRemind")) {
                    UserInfor.m_sSettingWay = onEndFlingValue; // 把放下的数值保存下来，跳转到设置界面更换值
                    UserInfor.Save();
                } else if (m_sChooseSetting.equals("sHeight")) {
                    UserInfor.sHeight = onEndFlingValue;
                    UserInfor.Save();
                } else if (m_sChooseSetting.equals("sWeight")) {
                    UserInfor.sWeight = onEndFlingValue;
                    UserInfor.Save();
                }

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
     * 数据的定义
     */
    private final int[] SETTINGS_NAME = { R.string.tell_time,
            R.string.bt_music, R.string.take_pictures, R.string.Off };
    /**
     * Options for "mRemind"; like SETTINGS_NAME, the entries are string resource ids that getView
     * and the label turn into text.
     */
    private final int[] SETTINGS_REMIND_NAME = { R.string.bt_shake,
            R.string.bt_voice, R.string.bt_shake_and_voice, R.string.Off };
    /**
     * Filled by prepareData with 0 to 249, so each entry equals its index: position 170 on the
     * wheel shows and saves "170".
     */
    private final int[] SETTINGS_HEIGHT = new int[250];
    private final int[] SETTINGS_WEIGHT = new int[250];

    /**
     * 准备好滚轮数据
     */
    private void prepareData() {

        for (int i = 0; i < 250; i++) {
            SETTINGS_HEIGHT[i] = i;
        }

        for (int i = 0; i < 250; i++) {
            SETTINGS_WEIGHT[i] = i;
        }

        // 默认首个设置是选中的
        int defatltItem = 0;

        int Iter = 0;
        if (m_sChooseSetting.equals("") || m_sChooseSetting == null) {

        } else {
            if (m_sChooseSetting.equals("mSpeach")) {
                for (Iter = 0; Iter < SETTINGS_NAME.length; Iter++) {
                    // Each row keeps its position in mIndex and the resource id in mText; only the
                    // row at defatltItem (0) is built blue, and that colour does not follow later
                    // selections.
                    mSettings.add(new TextInfo(Iter, SETTINGS_NAME[Iter],
                            Iter == defatltItem));
                }

                WheelTextAdapter adapter = (WheelTextAdapter) mSettingWheel
                        .getAdapter();
                adapter.setSetting(mSettings);

                // Starting at position 0 matches both the blue row and the value onCreate seeded
                // into onEndFlingValue.
                mSettingWheel.setSelection(defatltItem);
            } else if (m_sChooseSetting.equals("mRemind")) {
                for (Iter = 0; Iter < SETTINGS_REMIND_NAME.length; Iter++) {
                    mWaySettings.add(new TextInfo(Iter,
                            SETTINGS_REMIND_NAME[Iter], Iter == defatltItem));
                }

                WheelTextAdapter adapter = (WheelTextAdapter) mSettingWheel
                        .getAdapter();
                adapter.setSetting(mWaySettings);

                mSettingWheel.setSelection(defatltItem);
            } else if (m_sChooseSetting.equals("sHeight")) {
                for (Iter = 0; Iter < SETTINGS_HEIGHT.length; Iter++) {
                    // Height rows store the number itself in mText; getView and the listener check
                    // for "sHeight" and print it with String.valueOf instead of resolving it as a
                    // resource id.
                    mWaySettings.add(new TextInfo(Iter,
                            SETTINGS_HEIGHT[Iter], Iter == defatltItem));
                }

                WheelTextAdapter adapter = (WheelTextAdapter) mSettingWheel
                        .getAdapter();
                adapter.setSetting(mWaySettings);

                mSettingWheel.setSelection(defatltItem);
            } else if (m_sChooseSetting.equals("sWeight")) {
                for (Iter = 0; Iter < SETTINGS_WEIGHT.length; Iter++) {
                    // Weight rows follow the same rule as height rows: mText is the number 0 to
                    // 249.
                    mWaySettings.add(new TextInfo(Iter,
                            SETTINGS_WEIGHT[Iter], Iter == defatltItem));
                }

                WheelTextAdapter adapter = (WheelTextAdapter) mSettingWheel
                        .getAdapter();
                adapter.setSetting(mWaySettings);

                mSettingWheel.setSelection(defatltItem);
            }
        }
    }

    /**
     * 滚轮单元格数据
     */
    protected class TextInfo {
        /**
         * isSelected only chooses the starting colour, blue instead of black; nothing later in
         * this class changes mColor or mIsSelected.
         */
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
         * Set by setSetting; while it is null getCount reports 0 rows and getView is not asked for
         * any.
         */
        ArrayList<TextInfo> mSetting = null;
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        /**
         * Row height in dp; the constructor and setItemSize convert it to pixels with
         * Utils.dpToPixel, while the width is used as given.
         */
        int mHeight = 50;
        Context mContext = null;

        public WheelTextAdapter(Context context) {
            mContext = context;

            mHeight = (int) Utils.dpToPixel(context, mHeight);
        }

        public void setSetting(ArrayList<TextInfo> setting) {
            mSetting = setting;
            // notifyDataSetChanged makes the wheel read getCount and getView again for the new
            // list.
            notifyDataSetChanged();
        }

        public void setItemSize(int width, int height) {
            mWidth = width;
            mHeight = (int) Utils.dpToPixel(mContext, height);
        }

        @Override
        public int getCount() {
            return mSetting != null ? mSetting.size() : 0;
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
            // Only a newly created view gets the layout params, centring and 20dp text; a recycled
            // convertView already has them and is just cast below.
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

            // This resource-or-number split must agree with the one in the end-fling listener, or
            // the wheel and the label would show different text for the same row.
            TextInfo temp = mSetting.get(position);
            if (m_sChooseSetting.equals("sHeight") || m_sChooseSetting.equals("sWeight")) {
                textView.setText(String.valueOf(temp.mText)); // 身高、体重是数值，不是字符串资源 id
            } else {
                // setText(int) looks the value up as a string resource id, which is why the
                // numeric keys take the other branch.
                textView.setText(temp.mText);
            }
            // Set on every call because a recycled view may still carry another row's colour.
            textView.setTextColor(temp.mColor);

            return convertView;
        }
    }

    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
        @Override
        public String onEndFling(TosGallery v) {
            // The position indexes the same list that was handed to the adapter, so it stays in
            // range whenever the wheel has rows.
            int pos = v.getSelectedItemPosition();

            if (v == mSettingWheel) {
                if (m_sChooseSetting.equals("mSpeach")) {
                    // The wheel for "mSpeach" was filled from mSettings; the other three keys all
                    // share mWaySettings.
                    TextInfo set = mSettings.get(pos);
                    setSetting(set.mText);
                } else if (m_sChooseSetting.equals("mRemind") || m_sChooseSetting.equals("sHeight")
                        || m_sChooseSetting.equals("sWeight")) {
                    TextInfo set = mWaySettings.get(pos);
                    setSetting(set.mText);
                }
            }

            // Example: for "sWeight" at position 65, mCurSetting is 65 and the label shows "65";
            // for "mSpeach" at position 2, mCurSetting is the take_pictures resource id and the
            // label shows that string.
            if (m_sChooseSetting.equals("sHeight") || m_sChooseSetting.equals("sWeight")) {
                mSelSetTxt.setText(String.valueOf(mCurSetting));
            } else {
                mSelSetTxt.setText(mCurSetting);
            }

            // Reading back from the label turns a resource id into its displayed text, so
            // UserInfor receives that text rather than the id.
            onEndFlingValue = mSelSetTxt.getText().toString(); // 把放下的数值保存下来，跳转到设置界面更换值

            // The same string is also returned to the TosGallery that raised the event.
            return onEndFlingValue;
        }
    };
}
